// Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves.
// The check answers later (a tenth of a second, as a network round trip) on the main looper:
// a form is available and consent is not required.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface UpdateSuccessListener {
        void onUpdated();
    }

    public interface UpdateFailureListener {
        void onFailed(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         UpdateSuccessListener success, UpdateFailureListener failure) {
        // Unlike the real SDK, this stub never calls the failure listener.
        new Handler(Looper.getMainLooper()).postDelayed(success::onUpdated, 100);
    }

    public int getConsentStatus() {
        return ConsentStatus.NOT_REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }
}

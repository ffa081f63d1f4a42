// Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves.
// A form load answers later on the main looper with a form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface LoadSuccessListener {
        void onLoaded(ConsentForm form);
    }

    public interface LoadFailureListener {
        void onFailed(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadConsentForm(Context context, LoadSuccessListener success, LoadFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> success.onLoaded(new ConsentForm()));
    }
}

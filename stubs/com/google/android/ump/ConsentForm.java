// Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves.
// Showing the form reports it dismissed at once.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    public interface DismissedListener {
        void onDismissed(FormError formError);
    }

    public void show(Activity activity, DismissedListener listener) {
        listener.onDismissed(null);
    }
}

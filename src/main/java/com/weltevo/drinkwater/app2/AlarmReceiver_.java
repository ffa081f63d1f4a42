/*
 * Handles the alarm broadcast: when the intent carries the "N_E" extra, it constructs a
 * ReminderNotifier from the context and intent, printing any exception rather than throwing it.
 */
package com.weltevo.drinkwater.app2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver_ extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("N_E")) {
                try {
                    new ReminderNotifier(context, intent);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
    }

}

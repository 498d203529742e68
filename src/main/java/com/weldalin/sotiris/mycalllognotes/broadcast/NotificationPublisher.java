/*
 * Posts a ready-built Notification delivered in a broadcast, first setting its flags from the
 * "Settings" preferences. The Notification comes from the "notification" extra and its id from the
 * "phone-id" extra. A later post with the same id replaces the one already shown. Both fields are
 * reassigned on every onReceive, so nothing carries over between broadcasts.
 */
package com.weldalin.sotiris.mycalllognotes.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    /**
     * Extra key under which senders put the Notification that onReceive reads; the sender must
     * include it, because the flag assignments below dereference it.
     */
    public static String NOTIFICATION = "notification";
    NotificationManager notificationManager;
    SharedPreferences SettingsSharedpreferences;
    String prefs3 = "Settings";

    public NotificationPublisher() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsSharedpreferences = context.getSharedPreferences(prefs3, Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing "phone-id" extra falls back to id 0, so all such notifications replace one
        // another.
        int id = intent.getIntExtra("phone-id", 0);


        // A missing "Notification_repeating_sound" key repeats the sound until the user looks,
        // the same as a stored true. Only a stored false plays it once.
        if (SettingsSharedpreferences.contains("Notification_repeating_sound")) {
            if ((SettingsSharedpreferences.getBoolean("Notification_repeating_sound", true))) {
                notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
            }
            // Both checks run. A stored true sets the insistent flags in the first check and skips
            // this one; a stored false skips the first and sets alert-once here.
            if (!(SettingsSharedpreferences.getBoolean("Notification_repeating_sound", false))) {
                notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            }
        } else {
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        }
        // Every branch includes FLAG_AUTO_CANCEL, so the notification is removed when the user
        // taps it.
        notificationManager.notify(id, notification);
        Log.d("Created Notifi with ID ", String.valueOf(id));
    }
}

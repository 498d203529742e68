/*
 * Builds one call-back reminder notification in the constructor from a phone list, text, record id
 * and contact name, reading LED, vibration and sound choices from the "Settings" preferences file.
 * Two activity PendingIntents keyed by the record id become the "Call" and "Open Notifications"
 * actions. On Android O and later it also creates the channel whose id the builder uses, since
 * there the channel, not the builder, decides lights, vibration and importance. Nothing is posted
 * here: callers take the result from getNotification and post it themselves.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.activities.AllNotificationsList;
import com.weldalin.sotiris.mycalllognotes.activities.PhoneCallBackDIalog;
import com.weldalin.sotiris.mycalllognotes.broadcast.NotificationPublisher;

import java.util.ArrayList;
import java.util.List;

public class NotificationBuilder {
    /**
     * Set once at the end of the constructor, so every getNotification call returns the same
     * object.
     */
    Notification notification;

    /**
     * phone must be non-null and, because it is cast below, an ArrayList; any other List type
     * throws ClassCastException. db_id is the PendingIntent request code, so reminders for
     * different records keep separate intents.
     */
    public NotificationBuilder(Context context, List<String> phone, String text, int db_id, String contact) {

        int blinkRate;
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        PendingIntent callBackPendingIntent = null;

        // The whole list, even when empty, goes to the call-back activity with db_id;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // target, so the extras are always this call's.
        if (phone.size() <= 1){
            Intent callBackIntent = new Intent(context, PhoneCallBackDIalog.class);
            callBackIntent.putExtra("db_id",db_id);
            callBackIntent.putStringArrayListExtra("phone", (ArrayList<String>) phone);
            callBackPendingIntent = PendingIntent.getActivity(context, db_id, callBackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        if (phone.size() > 1){
            Intent callBackIntent = new Intent(context, PhoneCallBackDIalog.class);
            callBackIntent.putExtra("db_id",db_id);
            callBackIntent.putStringArrayListExtra("phone", (ArrayList<String>) phone);
            callBackPendingIntent = PendingIntent.getActivity(context, db_id, callBackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // This intent shares db_id as its request code with the call intent but targets another
        // activity, so the two PendingIntents stay distinct.
        Intent openNotesIntent = new Intent(context, AllNotificationsList.class);
        openNotesIntent.putExtra("db_id",db_id);
        PendingIntent openNotesPendingIntent = PendingIntent.getActivity(context, db_id, openNotesIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dismissNotificationIntend = new Intent(context, NotificationPublisher.class);
        openNotesIntent.putExtra("DismissIntent",1);
        PendingIntent.getActivity(context, 1, dismissNotificationIntend, PendingIntent.FLAG_CANCEL_CURRENT);

        // blinkRate is the LED on-time in ms given to setLights, and the off-time is a fixed 200
        // ms. A stored false gives 1 ms on, while true or an absent key gives 200 ms, an even
        // 200/200 blink.
        if (settings.contains("Led_blinking")) {
            if (!settings.getBoolean("Led_blinking", true)) {
                blinkRate = 1;
            } else blinkRate = 200;
        } else {
            blinkRate = 200;
        }

        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, "MyCallLogNotes.NotificationBuilder");
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setContentTitle("Call back reminder for " + contact);
        mBuilder.setContentText(text);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);

        // Stored codes 1–7 select red, blue, yellow, green, white, cyan or magenta; for example, 4
        // with blinking on gives green at 200 ms on and 200 ms off. Any other stored code sets no
        // light, and an absent key falls back to red.
        if (settings.contains("Led_SelectedColor")) {

            switch (settings.getInt("Led_SelectedColor", 0)) {
                case 1:
                    mBuilder.setLights(Color.RED, blinkRate, 200);
                    break;
                case 2:
                    mBuilder.setLights(Color.BLUE, blinkRate, 200);
                    break;
                case 3:
                    mBuilder.setLights(Color.YELLOW, blinkRate, 200);
                    break;
                case 4:
                    mBuilder.setLights(Color.GREEN, blinkRate, 200);
                    break;
                case 5:
                    mBuilder.setLights(Color.WHITE, blinkRate, 200);
                    break;
                case 6:
                    mBuilder.setLights(Color.CYAN, blinkRate, 200);
                    break;
                case 7:
                    mBuilder.setLights(Color.MAGENTA, blinkRate, 200);
                    break;
            }
        } else {
            mBuilder.setLights(Color.RED, blinkRate, 200);
        }

        // Vibration is on unless a false is stored. The pattern begins with a delay and then
        // alternates on and off: wait 1 s, then buzz and pause 1 s each, twice.
        if (settings.contains("Notification_vibrate")) {
            if (settings.getBoolean("Notification_vibrate", true)) {
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            }
        } else {
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        // A stored sound string is parsed as a URI unchanged; with no key, the system default
        // notification sound is used.
        if (settings.contains("Notification_selected_sound")) {
            mBuilder.setSound(Uri.parse(settings.getString("Notification_selected_sound", "")));
        } else {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }


        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id must match the one given to the builder, or the notification has no
        // channel to post to. Re-creating an existing channel updates only its name and
        // description, so the light and vibration values take effect only when the channel is
        // first made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "myCallLogNotesNotificationChannel";
            // The reminder text doubles as the channel description, so each call replaces the
            // description with the latest text.
            String description = text;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("MyCallLogNotes.NotificationBuilder", name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);

            // Same 1–7 colour mapping as the builder; other codes leave the channel's default
            // light colour.
            if (settings.contains("Led_SelectedColor")) {

                switch (settings.getInt("Led_SelectedColor", 0)) {
                    case 1:
                        mChannel.setLightColor(Color.RED);
                        break;
                    case 2:
                        mChannel.setLightColor(Color.BLUE);
                        break;
                    case 3:
                        mChannel.setLightColor(Color.YELLOW);
                        break;
                    case 4:
                        mChannel.setLightColor(Color.GREEN);
                        break;
                    case 5:
                        mChannel.setLightColor(Color.WHITE);
                        break;
                    case 6:
                        mChannel.setLightColor(Color.CYAN);
                        break;
                    case 7:
                        mChannel.setLightColor(Color.MAGENTA);
                        break;
                }
            } else {
                mChannel.setLightColor(Color.RED);
            }

            // No contains check is needed here, because the default true gives the same result as
            // an absent key.
            mChannel.enableVibration(settings.getBoolean("Notification_vibrate", true));

            if (settings.getBoolean("Notification_vibrate", true)) {
                mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            }

            mChannel.setShowBadge(false);
            mNM.createNotificationChannel(mChannel);
        }

        // From KITKAT_WATCH on, actions are made with Action.Builder; older versions use the plain
        // addAction overload, where the second action gets its own note icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            NotificationCompat.Action callAction = new NotificationCompat.Action.Builder(R.drawable.ic_phone_icon,"Call",callBackPendingIntent).build();
            NotificationCompat.Action openNotesAction = new NotificationCompat.Action.Builder(R.drawable.ic_phone_icon,"Open Notifications",openNotesPendingIntent).build();

            mBuilder.addAction(callAction);
            mBuilder.addAction(openNotesAction);
        } else {

            mBuilder.addAction(R.drawable.ic_phone_icon, "Call", callBackPendingIntent);
            mBuilder.addAction(R.drawable.ic_event_note_black_24dp, "Open Notifications", openNotesPendingIntent);
        }

        // Every path sets the small icon, which a notification needs before it can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            mBuilder.setSmallIcon(R.drawable.ic_reminder_monotone);
        } else mBuilder.setSmallIcon(R.drawable.ic_reminder_monotone);

        mBuilder.setAutoCancel(true);
        notification = mBuilder.build();
    }

    public Notification getNotification(){
        return notification;
    }
}

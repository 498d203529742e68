/*
 * Reacts to phone-state broadcasts by clearing the app's notifications and, when the popup is
 * enabled, starting the Popup service. Settings from the "Settings" preferences decide when it
 * starts: "popupInitiate" 1 means ringing and 2 means off-hook. The caller's number is handed over
 * in a "ContentValues" broadcast with a "Number" extra. That broadcast is sent once at once and
 * once more after two chained 1 ms delays, so a receiver registered after the first send can still
 * get the number.
 */
package com.weldalin.sotiris.mycalllognotes.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.weldalin.sotiris.mycalllognotes.activities.Popup;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;

public class PhoneStateReceiver extends BroadcastReceiver {
    String incomingNumber;
    String state;
    String name;
    DatabaseHelper myDb;

    //shared preferences settings
    String prefs = "Settings";
    SharedPreferences sharedpreferences;

    //Popup settings
    int initiatePopup = 1;
    Boolean enablePopup = false;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(final Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app posted, including those from NotificationPublisher,
        // on each phone-state change, whether or not the popup is enabled.
        notificationManager.cancelAll();

        myDb = new DatabaseHelper(context);
        // get shared preferences
        sharedpreferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);

        //check if settings contain configuration setting for Popup
        if (sharedpreferences.contains("popupInitiate")) {
            initiatePopup = sharedpreferences.getInt("popupInitiate", 1);
        }
        //check if settings contain configuration setting for Popup
        if (sharedpreferences.contains("enablePopup")) {
            enablePopup = sharedpreferences.getBoolean("enablePopup", false);
        }

        //retrieve incoming call extras from package
        Log.v("ContentValues", "phoneNr: " + intent.getExtras().getString("incoming_number"));
        state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A null number extra becomes the text "Private", so the "Number" extra is never null.
        if (incomingNumber == null) {
            incomingNumber = "Private";
        }

        if (enablePopup) {
            try {
                System.out.println("Receiver start");

                //if number is incoming
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && (initiatePopup) == 1) {
                    // From Android O a service started from the background must use
                    // startForegroundService, which then requires the service to call
                    // startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, Popup.class));
                    } else {
                        context.startService(new Intent(context, Popup.class));
                    }
                    Intent intents = new Intent("ContentValues");
                    intents.putExtra("Number", incomingNumber);
                    context.sendBroadcast(intents);

                    // new Handler() binds to the current thread's Looper. The outer post waits
                    // delay1 ms and the inner one waits another 1 ms, so the repeat broadcast goes
                    // out about 2 ms after the first.
                    final Handler h1 = new Handler();
                    int delay1 = 1; //milliseconds

                    h1.postDelayed(new Runnable() {
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // The inner runnable reads the incomingNumber field when it
                                    // runs, not when it was posted.
                                    Intent intents = new Intent("ContentValues");
                                    //pass number as a variable to Popup service
                                    intents.putExtra("Number", incomingNumber);
                                    context.sendBroadcast(intents);
                                }

                            }, 1);
                        }
                    }, delay1);

                    Log.e("ContentValues", "started");
                }


                // Mode 2 repeats the same steps at off-hook, which covers both answered incoming
                // calls and dialled outgoing ones.
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && (initiatePopup) == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, Popup.class));
                    } else {
                        context.startService(new Intent(context, Popup.class));
                    }
                    Intent intents = new Intent("ContentValues");
                    intents.putExtra("Number", incomingNumber);
                    context.sendBroadcast(intents);

                    final Handler h1 = new Handler();
                    int delay1 = 1; //milliseconds

                    h1.postDelayed(new Runnable() {
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intents = new Intent("ContentValues");
                                    //pass number as a variable to Popup service
                                    intents.putExtra("Number", incomingNumber);
                                    context.sendBroadcast(intents);
                                }

                            }, 1);
                        }
                    }, delay1);

                    Log.e("ContentValues", "started");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

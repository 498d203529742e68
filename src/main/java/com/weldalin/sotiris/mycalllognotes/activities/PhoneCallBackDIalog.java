/*
 * Started from a reminder, it removes that reminder's notification by the "db_id" extra and then
 * opens the dialer rather than placing the call. Blank and null numbers are dropped first; with
 * none left a message shows and the screen closes, with one the dialer opens at once, and with
 * more a picker appears whose cancel also closes the screen.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The reminder notification's "Call" action: clears the notification and dials the contact,
 * asking first which number when there are several.
 */
public class PhoneCallBackDIalog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is passed on as the id to cancel.
        AllNotificationsList.cancelNotification(getApplicationContext(), getIntent().getIntExtra("db_id", 0));

        ArrayList<String> phone = new ArrayList<>();
        ArrayList<String> extra = getIntent().getStringArrayListExtra("phone");
        if (extra != null) {
            for (String number : extra) {
                if (number != null && !number.trim().isEmpty()) {
                    phone.add(number);
                }
            }
        }

        if (phone.isEmpty()) {
            Toast.makeText(this, "No number to call", Toast.LENGTH_LONG).show();
            finish();
        } else if (phone.size() == 1) {
            call(phone.get(0));
        } else {
            new AlertDialog.Builder(this).setTitle("Choose the number to call")
                    .setItems(phone.toArray(new String[0]), (dialog, which) -> call(phone.get(which)))
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }

    private void call(String number) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // starts the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        // Every path through this screen ends in finish, so it never stays behind the dialer.
        finish();
    }
}

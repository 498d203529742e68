/*
 * Binds each control to a value in SharedPreferencesHelper or the settings SharedPreferences and
 * writes every change straight away. Turning on the popup or a calendar sync also asks for
 * permissions, and onRequestPermissionsResult resumes the calendar choice, back-up or restore once
 * everything is granted, or turns the calendar switch off again when it is not. Back-up and
 * restore go through DatabaseHelper, and after a restore bindRestoredNotes rewrites the restored
 * contact ids to this phone's. Each request uses its own code so that its result is routed back to
 * the action that needed it.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.FileChooser;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the preferences that the other screens, the popup and the reminders read, and backs up,
 * restores and empties the notes database. Leaving it opens the main screen anew, as Call_Log
 * does, so that a new theme or an emptied list shows at once.
 */
public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Request codes 1 to 5 tell the permission results apart, and PICK_SOUND marks the ringtone
     * picker's result.
     */
    static final int PERMISSIONS_POPUP = 1;
    static final int PERMISSIONS_NOTES_CALENDAR = 2;
    static final int PERMISSIONS_NOTIFICATIONS_CALENDAR = 3;
    static final int PERMISSIONS_BACK_UP = 4;
    static final int PERMISSIONS_RESTORE = 5;
    static final int PICK_SOUND = 6;
    /**
     * Preference keys under which the chosen calendar ids are stored.
     */
    static final String NOTES_CALENDAR = "calendarIdNotesSync";
    static final String NOTIFICATIONS_CALENDAR = "calendarIdNotificationsSync";
    /**
     * A stored index picks the radio button at that position in these arrays, and indexOf maps a
     * checked id back to its position.
     */
    static final int[] THEMES = {R.id.themeDefault, R.id.themeBlue, R.id.themeRed};
    static final int[] POSITIONS = {R.id.popupTop, R.id.popupMiddle, R.id.popupBottom};

    SharedPreferencesHelper preferencesHelper;
    SharedPreferences settingsPreferences;
    DatabaseHelper myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = SharedPreferencesHelper.applySavedTheme(this);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settingsPreferences = preferencesHelper.getSettingsPreferences();
        myDb = new DatabaseHelper(this);

        // Each control opens on the stored value before its listener is set.
        RadioGroup theme = findViewById(R.id.settingsTheme);
        // The stored theme is clamped to 0..2, so for example -1 selects the first button and 5
        // the last.
        theme.check(THEMES[Math.max(0, Math.min(2, preferencesHelper.getSelectedTheme()))]);
        theme.setOnCheckedChangeListener((group, checkedId) -> {
            preferencesHelper.setSelectedTheme(indexOf(THEMES, checkedId));
            // recreate rebuilds this screen so the new theme, applied in onCreate, shows at once.
            recreate();
        });

        setSwitch(R.id.settingsPopup, preferencesHelper.isEnablePopup());
        RadioGroup openOn = findViewById(R.id.settingsPopupOpenOn);
        // A stored 2 selects opening on answer; any other value, including none stored, selects
        // ringing, and a change writes 1 or 2.
        openOn.check(preferencesHelper.getOpenPopUpOn() == 2 ? R.id.popupOnAnswer : R.id.popupOnRinging);
        openOn.setOnCheckedChangeListener((group, checkedId) -> preferencesHelper.setOpenPopUpOn(checkedId == R.id.popupOnAnswer ? 2 : 1));
        // Popup places the card in the middle while no position is stored.
        RadioGroup position = findViewById(R.id.settingsPopupPosition);
        int popupPosition = preferencesHelper.getPopupPosition();
        // Stored positions run 1..3: for example 1 checks the top button at index 0, and any value
        // outside that range checks the middle one.
        position.check(POSITIONS[popupPosition >= 1 && popupPosition <= 3 ? popupPosition - 1 : 1]);
        position.setOnCheckedChangeListener((group, checkedId) -> preferencesHelper.setPopupPosition(indexOf(POSITIONS, checkedId) + 1));
        EditText seconds = findViewById(R.id.settingsPopupSeconds);
        // 8 seconds shows when nothing is stored under "dismissPopup".
        seconds.setText(String.valueOf(settingsPreferences.getInt("dismissPopup", 8)));
        seconds.addTextChangedListener(new NumberWatcher() {
            @Override
            void onNumber(int number) {
                preferencesHelper.setDismissPopupSec(number);
            }
        });

        setSwitch(R.id.settingsVibrate, preferencesHelper.isNotificationVibrate());
        setSwitch(R.id.settingsRepeating, preferencesHelper.isRepeating());
        setSwitch(R.id.settingsBlinking, preferencesHelper.isBlinking());
        Spinner ledColour = findViewById(R.id.settingsLedColour);
        // A negative stored index is raised to 0, so the spinner starts on its first entry.
        ledColour.setSelection(Math.max(0, preferencesHelper.getColSelect()));
        ledColour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its first selection too; only a change is stored.
                if (position != preferencesHelper.getColSelect()) {
                    preferencesHelper.setColSelect(position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.settingsSound).setOnClickListener(this);

        setSwitch(R.id.settingsNotesSync, preferencesHelper.isSyncNotesGoogleCalendar());
        setSwitch(R.id.settingsNotificationsSync, preferencesHelper.isSyncNotificationsGoogleCalendar());
        EditText minutesBefore = findViewById(R.id.settingsMinutesBefore);
        minutesBefore.setText(String.valueOf(preferencesHelper.getCalendarMinutesBefore()));
        minutesBefore.addTextChangedListener(new NumberWatcher() {
            @Override
            void onNumber(int number) {
                // Written directly under the "calendarMinutesBefore" key instead of through a
                // helper setter.
                settingsPreferences.edit().putInt("calendarMinutesBefore", number).apply();
            }
        });

        findViewById(R.id.settingsBackUp).setOnClickListener(this);
        findViewById(R.id.settingsRestore).setOnClickListener(this);
        findViewById(R.id.settingsDeleteAll).setOnClickListener(this);
    }

    private void setSwitch(int id, boolean checked) {
        SwitchCompat switchCompat = findViewById(id);
        switchCompat.setChecked(checked);
        // Because the state is set before the listener, setChecked here fires nothing on first
        // use; when a denied permission turns a switch off later, the listener is already in place
        // and stores false.
        switchCompat.setOnCheckedChangeListener(this);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // An id missing from the array maps to index 0.
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.settingsPopup:
                preferencesHelper.setEnablePopup(isChecked);
                if (isChecked) {
                    // Permissions are asked for only when switching on; switching off just stores
                    // false.
                    askForPopupPermissions();
                }
                break;
            case R.id.settingsVibrate:
                preferencesHelper.setNotificationVibrate(isChecked);
                break;
            case R.id.settingsRepeating:
                preferencesHelper.setRepeating(isChecked);
                break;
            case R.id.settingsBlinking:
                preferencesHelper.setBlinking(isChecked);
                break;
            case R.id.settingsNotesSync:
                preferencesHelper.setSyncNotesGoogleCalendar(isChecked);
                if (isChecked) {
                    // Only switching on asks for a calendar, whose id chooseCalendar stores under
                    // its own key.
                    chooseCalendar(NOTES_CALENDAR, PERMISSIONS_NOTES_CALENDAR);
                }
                break;
            case R.id.settingsNotificationsSync:
                preferencesHelper.setSyncNotificationsGoogleCalendar(isChecked);
                if (isChecked) {
                    chooseCalendar(NOTIFICATIONS_CALENDAR, PERMISSIONS_NOTIFICATIONS_CALENDAR);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settingsSound:
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // The current sound is preselected in the picker; the picked one returns through
                // onActivityResult under PICK_SOUND.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, preferencesHelper.getTitleUri());
                startActivityForResult(intent, PICK_SOUND);
                break;
            case R.id.settingsBackUp:
                backUp();
                break;
            case R.id.settingsRestore:
                restore();
                break;
            case R.id.settingsDeleteAll:
                new AlertDialog.Builder(this).setTitle("Delete all notes?")
                        .setPositiveButton("Delete", (dialog, which) -> {
                            // Runs only after the user confirms in the dialog.
                            myDb.deleteallData();
                            Toast.makeText(this, "All notes deleted", Toast.LENGTH_LONG).show();
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
                break;
        }
    }

    /**
     * The card needs the caller's number (phone state and call log), the contact's name, and the
     * right to draw over other apps.
     */
    private void askForPopupPermissions() {
        // The runtime permissions are requested first; the overlay right has no runtime dialog and
        // needs its own system screen.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS}, PERMISSIONS_POPUP);
        // Below Android M the overlay right comes with installation, so the check and the screen
        // are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.canDrawOverlays(this)) {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
    }

    private boolean granted(String... permissions) {
        for (String permission : permissions) {
            // Every permission must be granted; the first missing one returns false.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists the phone's calendars and stores the id of the one chosen under key.
     */
    AlertDialog chooseCalendar(String key, int requestCode) {
        String[] calendarPermissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (!granted(calendarPermissions)) {
            // Returns at once; onRequestPermissionsResult calls this method again with the same
            // key once both permissions are granted.
            ActivityCompat.requestPermissions(this, calendarPermissions, requestCode);
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        if (ids.isEmpty()) {
            Toast.makeText(this, "No calendar found on this phone", Toast.LENGTH_LONG).show();
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Choose a calendar")
                .setItems(names.toArray(new String[0]), (dialog, which) -> settingsPreferences.edit().putInt(key, ids.get(which)).apply())
                .create();
        alertDialog.show();
        return alertDialog;
    }

    private void backUp() {
        if (!granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // After the grant, onRequestPermissionsResult calls backUp again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_BACK_UP);
            return;
        }
        // The message follows the boolean that BackUpDatabase returns.
        if (myDb.BackUpDatabase()) {
            Toast.makeText(this, "Notes backed up to MyCallLogNotes/BackUp", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Back-up failed", Toast.LENGTH_LONG).show();
        }
    }

    private void restore() {
        // Restore needs both read and write; once they are granted the request code
        // PERMISSIONS_RESTORE leads back here.
        if (!granted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_RESTORE);
            return;
        }
        new FileChooser(this).setFileListener(file -> {
            // The file is copied over the database, so no connection may stay open on it.
            myDb.close();
            if (!myDb.RestoreDatabase(file)) {
                Toast.makeText(this, "Restore failed", Toast.LENGTH_LONG).show();
                return;
            }
            // Ids are rebound only after the copy succeeded.
            bindRestoredNotes();
            Toast.makeText(this, "Notes restored", Toast.LENGTH_LONG).show();
        }).showDialog();
    }

    /**
     * Contact ids differ from phone to phone: each restored contact id is replaced by the id of
     * the contact that this phone has for its note's number, where there is one.
     */
    void bindRestoredNotes() {
        // Without READ_CONTACTS the restored ids stay as they are, and no message is shown.
        if (!granted(Manifest.permission.READ_CONTACTS)) {
            return;
        }
        Map<String, String> newIds = new HashMap<>();
        Cursor notes = myDb.getallNotes();
        while (notes.moveToNext()) {
            // Column 5 of getallNotes is read as the note's contact id and column 2 as its number.
            String oldId = notes.getString(5);
            String number = notes.getString(2);
            // Each old id is looked up once, so later notes of the same contact are skipped, as
            // are notes without an id or a number.
            if (oldId == null || newIds.containsKey(oldId) || number == null || number.isEmpty()) {
                continue;
            }
            Cursor contact = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)), new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (contact != null) {
                // A number with no contact on this phone leaves its old id unmapped and unchanged.
                if (contact.moveToFirst()) {
                    newIds.put(oldId, contact.getString(0));
                }
                contact.close();
            }
        }
        notes.close();
        // The updates run after the notes cursor is closed, and both notes and reminders receive
        // the new id.
        for (Map.Entry<String, String> ids : newIds.entrySet()) {
            myDb.RestoreDBUpdateNotes(ids.getKey(), ids.getValue());
            myDb.RestoreDBUpdateNotifications(ids.getKey(), ids.getValue());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial stops here, so an action resumes only when every permission it asked for
        // was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                // A calendar switch without its permission goes back off, which stores false.
                if (requestCode == PERMISSIONS_NOTES_CALENDAR) {
                    setSwitch(R.id.settingsNotesSync, false);
                } else if (requestCode == PERMISSIONS_NOTIFICATIONS_CALENDAR) {
                    setSwitch(R.id.settingsNotificationsSync, false);
                }
                return;
            }
        }
        // Popup requests end here, since nothing waits on them.
        if (requestCode == PERMISSIONS_NOTES_CALENDAR) {
            chooseCalendar(NOTES_CALENDAR, requestCode);
        } else if (requestCode == PERMISSIONS_NOTIFICATIONS_CALENDAR) {
            chooseCalendar(NOTIFICATIONS_CALENDAR, requestCode);
        } else if (requestCode == PERMISSIONS_BACK_UP) {
            backUp();
        } else if (requestCode == PERMISSIONS_RESTORE) {
            restore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result for another request, leaves the stored sound as it
        // was.
        if (requestCode == PICK_SOUND && resultCode == RESULT_OK && data != null) {
            Uri sound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (sound != null) {
                settingsPreferences.edit().putString("Notification_selected_sound", sound.toString()).apply();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so both ways out reopen the main screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing task, so the main screen starts fresh with
        // no old screens behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Stores whole numbers as they are typed.
     */
    abstract static class NumberWatcher implements TextWatcher {
        /**
         * Called with each non-empty value; the subclass decides where it is stored.
         */
        abstract void onNumber(int number);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field stores nothing, so the previous value stays until a number is
            // typed.
            if (s.length() > 0) {
                onNumber(Integer.parseInt(s.toString()));
            }
        }
    }
}

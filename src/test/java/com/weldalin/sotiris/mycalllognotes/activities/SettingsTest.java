/*
 * Opens Settings from MainActivity's menu and checks that each choice reaches the code that reads
 * it. The choices covered are the theme of the next main screen, when the incoming-call Popup
 * service starts, the reminder notification channel and stored sound and vibration, calendar sync
 * of reminders, back-up and restore, and deleting every note. Settings writes its choices to the
 * "Settings" shared preferences, which tests read back directly. listIn and pick search the
 * restore dialog's view tree and tap entries by name, so the chooser is driven as a user would
 * drive it.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    /** Settings as the main menu opens it. */
    static Settings open() {
        // Settings is built from the intent MainActivity starts for action_settings, so the menu
        // path is part of every test.
        MainActivity main = MainScreenTest.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    static ListView listIn(View view) {
        // A depth-first search returns the first ListView in the view tree, or null when none is
        // found.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps name in the file chooser's list. */
    static void pick(Dialog chooser, String name) {
        ListView files = listIn(chooser.getWindow().getDecorView());
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < files.getCount(); i++) {
            shown.add(files.getItemAtPosition(i));
        }
        // indexOf compares with equals, so the list items must be the names as strings. On failure
        // the assertion message lists every name that was shown.
        int position = shown.indexOf(name);
        assertTrue(name + " in " + shown, position >= 0);
        // The click is sent with a null view and the position doubling as the row id, which is
        // enough for the chooser's item listener.
        files.performItemClick(null, position, position);
    }

    @Test
    public void themeChosenHereIsTheThemeOfTheNextMainScreen() {
        Settings settings = open();
        // The blue theme is applied to a MainActivity created afterwards, whose colorPrimary then
        // resolves to colorPrimaryBlue.
        settings.findViewById(R.id.themeBlue).performClick();
        TestPhone.idle();
        MainActivity main = MainScreenTest.start();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryBlue), primary.data);
    }

    @Test
    public void cardSetToOpenOnAnswerStartsOnOffHookAndNotOnRinging() {
        Settings settings = open();
        settings.findViewById(R.id.settingsPopup).performClick();
        // Turning the popup on first asks for READ_PHONE_STATE, which the incoming-call states
        // below depend on.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        settings.findViewById(R.id.popupOnAnswer).performClick();
        settings.findViewById(R.id.popupBottom).performClick();
        ((EditText) settings.findViewById(R.id.settingsPopupSeconds)).setText("12");
        assertEquals(3, TestPhone.app().getSharedPreferences("Settings", 0).getInt("popupPosition", 0));
        assertEquals(12, TestPhone.app().getSharedPreferences("Settings", 0).getInt("dismissPopup", 0));

        // With "open on answer" chosen, a ringing state starts no service, while the off-hook
        // state starts Popup.
        IncomingCallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555 100");
        assertNull(shadowOf(TestPhone.app()).getNextStartedService());
        IncomingCallTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "555 100");
        assertEquals(Popup.class.getName(), shadowOf(TestPhone.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ledColourVibrationAndSoundChosenHereShapeTheNextReminder() {
        Settings settings = open();
        ((Spinner) settings.findViewById(R.id.settingsLedColour)).setSelection(3);
        TestPhone.idle();
        // Clicking the vibrate switch turns vibration off, which is stored as false below.
        settings.findViewById(R.id.settingsVibrate).performClick();
        settings.findViewById(R.id.settingsSound).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        // The ringtone picker's result is handed back with the chosen sound URI, which ends up
        // stored under Notification_selected_sound.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));

        RemindersTest.saveInMinutes(RemindersTest.reminderFor("7", "Anna", "555 100"), "5");
        ShadowAlarmManager.ScheduledAlarm alarm = RemindersTest.alarms().peekNextScheduledAlarm();
        // The alarm's PendingIntent carries the built Notification in the extra "notification".
        // Its channel id leads to the channel whose light colour is checked.
        Notification reminder = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra("notification");
        NotificationChannel channel = ((NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(reminder.getChannelId());
        // The channel's light colour is the value for spinner position 3.
        assertEquals(0xFF00FF00, channel.getLightColor());
        // From Android 8 the channel holds sound and vibration; NotificationBuilder reads them
        // for older phones from the preferences written here.
        SharedPreferences stored = TestPhone.app().getSharedPreferences("Settings", 0);
        assertEquals(sound.toString(), stored.getString("Notification_selected_sound", null));
        assertFalse(stored.getBoolean("Notification_vibrate", true));
    }

    @Test
    public void remindersSyncWritesAnEventInTheChosenCalendarWithItsAlert() {
        Settings refused = open();
        SwitchCompat sync = refused.findViewById(R.id.settingsNotificationsSync);
        sync.performClick();
        // The calendar permissions are refused, so the switch returns to unchecked and
        // calendarNotificationsSync is stored false.
        refused.onRequestPermissionsResult(Settings.PERMISSIONS_NOTIFICATIONS_CALENDAR,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(sync.isChecked());
        assertFalse(TestPhone.app().getSharedPreferences("Settings", 0).getBoolean("calendarNotificationsSync", true));

        Settings settings = open();
        settings.findViewById(R.id.settingsNotificationsSync).performClick();
        // The grant is made before the callback so Settings sees the permissions held. It then
        // lists calendars, and the second one listed is picked; its id, 7, is what the event
        // carries.
        TestPhone.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        settings.onRequestPermissionsResult(Settings.PERMISSIONS_NOTIFICATIONS_CALENDAR,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog calendars = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(calendars).clickOnItem(1);
        ((EditText) settings.findViewById(R.id.settingsMinutesBefore)).setText("15");

        RemindersTest.saveInMinutes(RemindersTest.reminderFor("7", "Anna", "555 100"), "5");
        // Saving a reminder makes two writes: the event first, then its "reminders" row.
        assertEquals(2, TestPhone.calendarWrites.size());
        ContentValues event = (ContentValues) TestPhone.calendarWrites.get(0)[1];
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Anna", event.getAsString(CalendarContract.Events.TITLE));
        ContentValues alert = (ContentValues) TestPhone.calendarWrites.get(1)[1];
        assertEquals("reminders", TestPhone.calendarWrites.get(1)[0]);
        assertEquals(15, (int) alert.getAsInteger(CalendarContract.Reminders.MINUTES));
        Cursor row = RemindersTest.rows();
        row.moveToFirst();
        // Column 8 of the stored reminder row is then 1.
        assertEquals(1L, row.getLong(8));
        row.close();
    }

    @Test
    public void backUpThenRestoreBringsADeletedNoteBackBoundToThisPhonesContact() {
        TestPhone.contacts.add(new String[]{"7", "Anna", "555 100"});
        TestPhone.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        DatabaseHelper db = new DatabaseHelper(TestPhone.app());
        // The note and reminder are stored under contact id "70", which this phone's contacts do
        // not have. After restore both are found under "7", the id of this phone's Anna.
        db.insertData("70", "Anna", "555 100", "from the old phone", "2026-12-01 10:00:00");
        db.insertNotification("70", "Anna", 0, "12-1-2026", "10:0", "5", "Remember to call back Anna", "2026-12-01 10:00:00", 0);
        Settings settings = open();
        settings.findViewById(R.id.settingsBackUp).performClick();
        assertEquals("Notes backed up to MyCallLogNotes/BackUp", ShadowToast.getTextOfLatestToast());
        // Deleting note 1 empties the table, so finding it again proves the restore worked.
        db.deleteNote("1");
        assertEquals(0, db.getallNotes().getCount());

        // Android 10's legacy storage, which targets above 29 lose, lets the back-up folder be written.
        assertTrue(TestPhone.app().getApplicationInfo().targetSdkVersion <= 29);
        // Restore opens a file chooser whose title shows the external storage root. Tapping the
        // folder, then the subfolder, then the file performs the restore.
        settings.findViewById(R.id.settingsRestore).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        TextView folder = chooser.findViewById(android.R.id.title);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), folder.getText().toString());
        for (String name : new String[]{"MyCallLogNotes", "BackUp", "MyCallLogNotes.db"}) {
            pick(chooser, name);
        }
        // A screen opened after the restore reads the restored file.
        Cursor notes = new DatabaseHelper(TestPhone.app()).getNotesForContact("7");
        assertTrue(notes.moveToFirst());
        assertEquals("from the old phone", notes.getString(3));
        notes.close();
        // The back-up carried the reminder with its contact's number.
        Cursor reminder = RemindersTest.rows();
        assertTrue(reminder.moveToFirst());
        assertEquals("7", reminder.getString(1));
        // The restored reminder has contact id "7" in column 1 and the number "555 100" in column
        // 10.
        assertEquals("555 100", reminder.getString(10));
        reminder.close();
    }

    @Test
    public void backUpOrRestoreThatFailsSaysSoAndKeepsTheNotes() {
        TestPhone.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DatabaseHelper(TestPhone.app()).insertData("7", "Anna", "555 100", "a note", "2026-12-01 10:00:00");
        File backUp = new File(Environment.getExternalStorageDirectory(), "MyCallLogNotes/BackUp/MyCallLogNotes.db");
        // A folder where the back-up file goes makes the write fail.
        assertTrue(backUp.mkdirs());
        Settings settings = open();
        settings.findViewById(R.id.settingsBackUp).performClick();
        assertEquals("Back-up failed", ShadowToast.getTextOfLatestToast());
        assertTrue(backUp.delete());

        settings.findViewById(R.id.settingsBackUp).performClick();
        settings.findViewById(R.id.settingsRestore).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        pick(chooser, "MyCallLogNotes");
        pick(chooser, "BackUp");
        // The listed file is gone when it is tapped.
        assertTrue(backUp.delete());
        pick(chooser, "MyCallLogNotes.db");
        // The file was listed in the chooser but deleted before it was tapped, so restore fails
        // and the one stored note is kept.
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHelper(TestPhone.app()).getallNotes().getCount());
    }

    @Test
    public void deleteAllEmptiesTheMainList() {
        new DatabaseHelper(TestPhone.app()).insertData("7", "Anna", "555 100", "a note", "2026-12-01 10:00:00");
        Settings settings = open();
        settings.findViewById(R.id.settingsDeleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        // Going back from Settings starts MainActivity, and the test builds that screen from the
        // started intent.
        settings.onBackPressed();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestPhone.idle();
        assertTrue(shown.NotesListAdapter.notesItemsList.isEmpty());
        // After deleting everything, the new main screen's list is empty and its noNotes view is
        // visible.
        assertEquals(View.VISIBLE, shown.noNotes.getVisibility());
    }
}

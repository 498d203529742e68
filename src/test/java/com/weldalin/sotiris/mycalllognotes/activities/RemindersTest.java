/*
 * Covers reminders from end to end. Notifications stores a reminder row and schedules an
 * AlarmManager alarm; firing that alarm posts a notification whose actions open
 * AllNotificationsList or PhoneCallBackDIalog. AllNotificationsList lists, searches, edits and
 * deletes the stored rows. The helpers open the reminder screen with the extras MainActivity
 * sends, save with a minutes value, set a date and time through the real picker dialogs, and read
 * the Notifications table through a fresh DatabaseHelper. Alarms are fired by hand through the
 * shadow AlarmManager, so their effects show only after idle or waitFor.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    static ShadowAlarmManager alarms() {
        // The shadow manager lets tests peek at, list and fire scheduled alarms, since nothing
        // fires them on its own under Robolectric.
        return shadowOf((AlarmManager) TestPhone.app().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) TestPhone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The reminder screen for a contact, as MainActivity starts it after the contact is picked. */
    static Notifications reminderFor(String id, String name, String... numbers) {
        // "update" "0" opens the screen for a new reminder. The edit flow from the list sends "1"
        // instead, as editFromTheList checks.
        Intent intent = new Intent(TestPhone.app(), Notifications.class).putExtra("phone_id", id)
                .putExtra("name", name).putExtra("update", "0")
                .putStringArrayListExtra("phone", new ArrayList<>(List.of(numbers)));
        return Robolectric.buildActivity(Notifications.class, intent).setup().get();
    }

    static void saveInMinutes(Notifications reminder, String minutes) {
        ((EditText) reminder.findViewById(R.id.notificationMinutes)).setText(minutes);
        reminder.findViewById(R.id.notificationSave).performClick();
        TestPhone.idle();
    }

    /** Picks the day with the date picker and 09:30 with the time picker. */
    static void pickDateAndTime(Notifications reminder, int year, int month, int day) {
        reminder.findViewById(R.id.notificationDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero as in Calendar.MONTH, so (2020, 0, 1) is 1 January 2020.
        date.updateDate(year, month, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        reminder.findViewById(R.id.notificationTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is always 09:30, which is why the list card for a date reminder reads "09:30".
        time.updateTime(9, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
    }

    static Cursor rows() {
        // The cursor is returned open, so callers either close it or only read its count.
        return new DatabaseHelper(TestPhone.app()).getAllNotifications();
    }

    static View card(AllNotificationsList list, int position) {
        // TestPhone.row supplies the card view at a position in the reminders RecyclerView, so its
        // child views can be found and clicked.
        return TestPhone.row(list.findViewById(R.id.Notifications_list), position);
    }

    @Test
    public void reminderInMinutesFromFab3IsStoredAndItsAlarmPostsTheNotification() {
        TestPhone.contacts.add(new String[]{"7", "Anna", "555 100"});
        TestPhone.grant(Manifest.permission.READ_CONTACTS);
        MainActivity main = MainScreenTest.start();
        main.fab3.performClick();
        // READ_CONTACTS is already granted, so the neutral button of fab3's dialog goes straight
        // to the contact picker without a permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestPhone.idle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), started.getComponent().getClassName());

        Notifications reminder = Robolectric.buildActivity(Notifications.class, started).setup().get();
        // The trigger time is checked against this timestamp: 5 minutes is 300000 ms, allowed to
        // be off by under 5000 ms for the time the save itself takes.
        long before = System.currentTimeMillis();
        saveInMinutes(reminder, "5");
        assertEquals(1, shadowOf(reminder).getResultCode());

        Cursor row = rows();
        assertTrue(row.moveToFirst());
        // The row holds contact id in column 1, name in 2, 0 in column 3 and the minutes text in
        // 6. The hand-inserted minutes reminder for Bob also uses 0 in column 3.
        assertEquals("7", row.getString(1));
        assertEquals("Anna", row.getString(2));
        assertEquals(0, row.getInt(3));
        assertEquals("5", row.getString(6));
        // The row's id in column 0 is the id the fired alarm posts its notification under, so it
        // is kept for the lookup below.
        int id = row.getInt(0);
        row.close();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // before is taken just ahead of the save, so the 5-minute trigger is checked within a 5000
        // ms margin.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 5 * 60000) < 5000);
        alarms().fireAlarm(alarm);
        TestPhone.idle();
        Notification posted = shadowOf(notifications()).getNotification(id);
        assertEquals("Call back reminder for Anna", shadowOf(posted).getContentTitle().toString());
        // Settings shows "Repeat the sound" on until it is turned off.
        assertTrue((posted.flags & Notification.FLAG_INSISTENT) != 0);
    }

    @Test
    public void noMinutesOrAPastMomentSavesNothing() {
        Notifications reminder = reminderFor("7", "Anna", "555 100");
        // Both refusals leave the screen open, store no row and schedule no alarm, as the last
        // three assertions show.
        saveInMinutes(reminder, "");
        assertEquals("Please set time in minutes first", ShadowToast.getTextOfLatestToast());

        pickDateAndTime(reminder, 2020, 0, 1);
        // Once a date and time are set, save checks that moment rather than the minutes field, and
        // 1 January 2020 at 09:30 is in the past.
        reminder.findViewById(R.id.notificationSave).performClick();
        assertEquals("Please choose a moment in the future", ShadowToast.getTextOfLatestToast());

        assertFalse(reminder.isFinishing());
        assertEquals(0, rows().getCount());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void reminderByDateShowsAsPendingInTheListAndSearchFindsIt() throws Exception {
        Notifications reminder = reminderFor("7", "Anna", "555 100");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDateAndTime(reminder, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        reminder.findViewById(R.id.notificationSave).performClick();
        // Bob's minutes reminder is saved too, so the list holds two rows, and Anna's date
        // reminder is the card at position 1.
        saveInMinutes(reminderFor("8", "Bob", "555 200"), "10");

        AllNotificationsList list = Robolectric.buildActivity(AllNotificationsList.class).setup().get();
        TestPhone.idle();
        View anna = card(list, 1);
        // A date reminder shows its date and time, hides the minutes line, and shows the
        // ic_alarm_activate icon while it is still pending.
        assertEquals(View.VISIBLE, anna.findViewById(R.id.nlDate).getVisibility());
        assertEquals(View.GONE, anna.findViewById(R.id.nlInMinutes).getVisibility());
        assertEquals("09:30", ((android.widget.TextView) anna.findViewById(R.id.nlTime)).getText().toString());
        assertEquals(R.drawable.ic_alarm_activate, shadowOf(((ImageView) anna.findViewById(R.id.notificationIcon)).getDrawable()).getCreatedFromResId());

        // onQueryTextChange is called directly. The filtered list arrives later, so waitFor polls
        // the adapter count instead of asserting at once.
        list.onQueryTextChange("anna");
        RecyclerView recycler = list.findViewById(R.id.Notifications_list);
        TestPhone.waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        // A reminder deleted while a search shows it stays gone when the search is cleared.
        card(list, 0).findViewById(R.id.nlDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.waitFor(() -> recycler.getAdapter().getItemCount() == 0);
        // Clearing the search brings back only Bob's reminder, a count of 1 and not 2, because
        // Anna's row is gone from the table.
        list.onQueryTextChange("");
        TestPhone.waitFor(() -> recycler.getAdapter().getItemCount() == 1);
    }

    @Test
    public void searchBeforeTheListHasLoadedIsSafeAndARowReusedBySearchShowsItsOwnReminder() throws Exception {
        // Bob's reminder in minutes went off long ago; Anna's, by date, is due tomorrow.
        new DatabaseHelper(TestPhone.app()).insertNotification("8", "Bob", 0, "12-1-2026", "10:0", "10",
                "Remember to call back Bob", "2026-12-01 10:00:00", 0);
        // Anna's reminder is set for tomorrow at 09:30, so the list holds one date reminder and
        // one minutes reminder.
        Notifications reminder = reminderFor("7", "Anna", "555 100");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDateAndTime(reminder, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        reminder.findViewById(R.id.notificationSave).performClick();

        List<Runnable> loading = new ArrayList<>();
        // The list's AsyncTask work is collected instead of run. This lets the search "b" happen
        // before any rows have loaded; running the collected tasks afterwards must end with card 0
        // showing a date reminder.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        AllNotificationsList list = Robolectric.buildActivity(AllNotificationsList.class).setup().get();
        list.onQueryTextChange("b");
        loading.forEach(Runnable::run);
        TestPhone.idle();
        assertEquals(View.VISIBLE, card(list, 0).findViewById(R.id.nlDate).getVisibility());

        // Bob's row takes the place of Anna's.
        list.onQueryTextChange("bob");
        RecyclerView recycler = list.findViewById(R.id.Notifications_list);
        TestPhone.waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        View bob = card(list, 0);
        assertEquals("Bob", ((android.widget.TextView) bob.findViewById(R.id.nlName)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.nlInMinutes).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.nlDate).getVisibility());
        assertEquals(R.drawable.ic_alarm_off, shadowOf(((ImageView) bob.findViewById(R.id.notificationIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editFromTheListChangesTheRowAndReplacesTheAlarm() {
        saveInMinutes(reminderFor("7", "Anna", "555 100"), "5");
        AllNotificationsList list = Robolectric.buildActivity(AllNotificationsList.class).setup().get();
        TestPhone.idle();
        card(list, 0).findViewById(R.id.nlEdit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        // The edit intent carries "update" "1". The reminder screen opened from it refills the
        // minutes field with the stored "5".
        assertEquals("1", edit.getStringExtra("update"));

        Notifications reminder = Robolectric.buildActivity(Notifications.class, edit).setup().get();
        EditText minutes = reminder.findViewById(R.id.notificationMinutes);
        assertEquals("5", minutes.getText().toString());
        long before = System.currentTimeMillis();
        saveInMinutes(reminder, "30");

        Cursor row = rows();
        row.moveToFirst();
        assertEquals("30", row.getString(6));
        // There is still one row and one alarm, set about 30 minutes from before. Editing changes
        // the row in place and the new alarm replaces the old one rather than adding to it.
        assertEquals(1, row.getCount());
        row.close();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - before - 30 * 60000) < 5000);

        // Returning result 1 makes the list reload, so the card shows the new 30-minute text.
        shadowOf(list).receiveResult(edit, 1, null);
        TestPhone.idle();
        assertEquals("The reminder will go off in: 30 Min",
                ((android.widget.TextView) card(list, 0).findViewById(R.id.nlInMinutes)).getText().toString());
    }

    @Test
    public void deleteInTheListRemovesTheRowCancelsTheAlarmAndTheCalendarEvent() throws Exception {
        saveInMinutes(reminderFor("7", "Anna", "555 100"), "5");
        // CALENDAR_EVENT_ID is set to 42 straight in SQL, and calendar sync is switched on with
        // WRITE_CALENDAR granted. Deleting then has an event to remove, recorded as "delete 42".
        new DatabaseHelper(TestPhone.app()).getWritableDatabase().execSQL("update Notifications set CALENDAR_EVENT_ID = 42");
        TestPhone.grant(Manifest.permission.WRITE_CALENDAR);
        TestPhone.app().getSharedPreferences("Settings", 0).edit().putBoolean("calendarNotificationsSync", true).commit();
        AllNotificationsList list = Robolectric.buildActivity(AllNotificationsList.class).setup().get();
        TestPhone.idle();

        card(list, 0).findViewById(R.id.nlDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test polls because the row and the alarm are not both gone right after the dialog's
        // positive click returns.
        TestPhone.waitFor(() -> rows().getCount() == 0 && alarms().getScheduledAlarms().isEmpty());
        assertEquals("delete 42", TestPhone.calendarWrites.get(0)[0]);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.Notifications_list)).getAdapter().getItemCount());
    }

    @Test
    public void upArrowOfTheListReturnsResultOne() {
        AllNotificationsList list = Robolectric.buildActivity(AllNotificationsList.class).setup().get();
        // The home item finishes the list with result 1, the same code the note and reminder
        // screens return.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
    }

    @Test
    public void notificationsOpenActionOpensTheListAndClearsIt() {
        saveInMinutes(reminderFor("7", "Anna", "555 100"), "5");
        saveInMinutes(reminderFor("8", "Bob", "555 200"), "5");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each fired alarm posts under its row id, so Anna's notification is 1 and Bob's is 2.
            alarms().fireAlarm(alarm);
        }
        TestPhone.idle();
        assertEquals(2, shadowOf(notifications()).size());

        Notification anna = shadowOf(notifications()).getNotification(1);
        // Action 1 of Anna's notification opens the list. Opening the list cancels notification 1
        // and leaves Bob's, so one remains.
        Intent open = shadowOf(anna.actions[1].actionIntent).getSavedIntent();
        assertEquals(AllNotificationsList.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AllNotificationsList.class, open).setup();
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void callActionAsksWhichNumberOrDialsTheOnlyOne() {
        saveInMinutes(reminderFor("7", "Anna", "555 100", "555 200"), "5");
        saveInMinutes(reminderFor("8", "Bob", "555 300"), "5");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
        }
        TestPhone.idle();

        // Bob's reminder leaves the actions of Anna's in force.
        assertFalse(shadowOf(shadowOf(notifications()).getNotification(1).actions[0].actionIntent).isCanceled());
        // Action 0 of Anna's notification starts the call screen. Because she has two numbers, a
        // chooser lists both, and choosing item 1 dials "tel:555 200". Opening the screen also
        // cancels notification 1.
        Intent callAnna = shadowOf(shadowOf(notifications()).getNotification(1).actions[0].actionIntent).getSavedIntent();
        PhoneCallBackDIalog dialog = Robolectric.buildActivity(PhoneCallBackDIalog.class, callAnna).setup().get();
        assertNull(shadowOf(notifications()).getNotification(1));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555 200", dial.getDataString());

        Intent callBob = shadowOf(shadowOf(notifications()).getNotification(2).actions[0].actionIntent).getSavedIntent();
        // Bob has a single number, so it is dialled with no chooser and the screen finishes.
        PhoneCallBackDIalog bob = Robolectric.buildActivity(PhoneCallBackDIalog.class, callBob).setup().get();
        assertEquals("tel:555 300", shadowOf(bob).getNextStartedActivity().getDataString());
        assertTrue(bob.isFinishing());

        // A number list holding only an empty string gives the "No number to call" toast and
        // finishes without dialling. db_id 3 matches no posted notification.
        Intent none = new Intent(TestPhone.app(), PhoneCallBackDIalog.class).putExtra("db_id", 3)
                .putStringArrayListExtra("phone", new ArrayList<>(List.of("")));
        PhoneCallBackDIalog nobody = Robolectric.buildActivity(PhoneCallBackDIalog.class, none).setup().get();
        assertEquals("No number to call", ShadowToast.getTextOfLatestToast());
        assertTrue(nobody.isFinishing());
    }
}

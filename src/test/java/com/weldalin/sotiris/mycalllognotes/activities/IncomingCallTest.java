/*
 * Tests the card that appears over the screen while a call rings. setUp stores contact Anna,
 * grants contact access and turns the popup setting on. phoneState sends the system's phone-state
 * broadcast, the app's receiver asks for the Popup service, startedPopup builds that service from
 * the recorded intent, and shown and text read views from the newest window the service added. The
 * static controller keeps the running service, so a test can destroy it and ring again. Each click
 * is followed by a check of the intent it started or of the service having stopped itself.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
        TestPhone.contacts.add(new String[]{"7", "Anna", "555 100"});
        TestPhone.grant(Manifest.permission.READ_CONTACTS);
        // commit writes synchronously, so the setting is in place before the first broadcast is
        // received.
        TestPhone.app().getSharedPreferences("Settings", 0).edit().putBoolean("enablePopup", true).commit();
    }

    /** The phone's call-state broadcast, as the system sends it. */
    static void phoneState(String state, String number) {
        TestPhone.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling runs the receiver, so the service it asked for is recorded before the test looks
        // for it.
        TestPhone.idle();
    }

    /**
     * Static, so a test can destroy the current service before startedPopup builds the next one.
     */
    static ServiceController<Popup> controller;

    /** Starts the service that the receiver asked for; it then gets the receiver's later broadcasts. */
    static Popup startedPopup() {
        Intent started = shadowOf(TestPhone.app()).getNextStartedService();
        assertEquals(Popup.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(Popup.class, started).create().startCommand(0, 1);
        // Runs main-looper work due within the next 10 ms, which puts the card on screen before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return controller.get();
    }

    /** The card that the service put over the screen. */
    static View shown() {
        WindowManager windowManager = (WindowManager) TestPhone.app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The last window added is the newest, so after a second ring the new card is read, not an
        // earlier one.
        return views.get(views.size() - 1);
    }

    /**
     * Reads the text of one view on the newest card.
     */
    static String text(Popup popup, int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void ringingCallShowsTheCallersNameAndLastNote() {
        DatabaseHelper db = new DatabaseHelper(TestPhone.app());
        db.insertData("7", "Anna", "555 100", "older note", "2026-12-01 10:00:00");
        // Two notes for Anna; the card must show the one with the later date, along with that
        // date.
        db.insertData("7", "Anna", "555 100", "asked for the invoice", "2026-12-02 10:00:00");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555 100");
        Popup popup = startedPopup();
        assertEquals("Anna", text(popup, R.id.ppName));
        assertEquals("asked for the invoice", text(popup, R.id.ppReason));
        assertEquals("2026-12-02 10:00:00", text(popup, R.id.ppDate));
        // The card's foreground notification has no icon of its own, so Android needs the app's.
        assertTrue(TestPhone.app().getApplicationInfo().icon != 0);

        shown().findViewById(R.id.btnSearch).performClick();
        Intent notes = shadowOf(TestPhone.app()).getNextStartedActivity();
        assertEquals(ContactNotes.class.getName(), notes.getComponent().getClassName());
        // The search button passes Anna's contact id, not her number, and the service then stops
        // itself.
        assertEquals("7", notes.getStringExtra("phone_id"));
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void callerWithoutNotesIsOfferedANewNoteAndTheCardClosesByItself() throws Exception {
        // Set before the call, so the card started below reads it.
        TestPhone.app().getSharedPreferences("Settings", 0).edit().putInt("dismissPopup", 1).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555 999");
        Popup popup = startedPopup();
        View newNote = shown().findViewById(R.id.ppNewNote);
        assertEquals(View.VISIBLE, newNote.getVisibility());
        assertEquals("555 999", text(popup, R.id.ppPhone));

        shown().findViewById(R.id.btnSearch).performClick();
        // 555 999 belongs to no contact, so the search button starts no activity.
        assertNull(shadowOf(TestPhone.app()).getNextStartedActivity());
        // Polls until the service has stopped itself.
        TestPhone.waitFor(() -> shadowOf(popup).isStoppedBySelf());

        // newNote was looked up before the service stopped, so this click goes to the view already
        // held.
        newNote.performClick();
        Intent note = shadowOf(TestPhone.app()).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(List.of("555 999"), note.getStringArrayListExtra("phone"));
        // A number that no contact has gets the no-contact id, the same at every call.
        assertEquals("-999", note.getStringExtra("phone_id"));
    }

    @Test
    public void callBackReminderFromTheCardIsStoredUnderTheCallersContact() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555 100");
        Popup popup = startedPopup();
        shown().findViewById(R.id.btnCallBack).performClick();
        // cbBack leaves the call-back panel; the card still shows the caller's name.
        shown().findViewById(R.id.cbBack).performClick();
        assertEquals("Anna", text(popup, R.id.ppName));

        shown().findViewById(R.id.btnCallBack).performClick();
        shown().findViewById(R.id.cbMoreoptions).performClick();
        Intent more = shadowOf(TestPhone.app()).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), more.getComponent().getClassName());
        assertEquals(List.of("555 100"), more.getStringArrayListExtra("phone"));

        // The system destroys a service that stopped itself.
        controller.destroy();
        popup = startedPopupAgain();
        shown().findViewById(R.id.btnCallBack).performClick();
        // A fresh card offers 5 in cbsetTime before any change.
        assertEquals("5", text(popup, R.id.cbsetTime));
        // Notes sync alone puts no reminder in a calendar.
        TestPhone.grant(Manifest.permission.WRITE_CALENDAR);
        // Calendar permission, notes sync and both calendar ids are all present, yet
        // calendarWrites must stay empty after the save.
        TestPhone.app().getSharedPreferences("Settings", 0).edit().putBoolean("calendarNotesSync", true)
                .putInt("calendarIdNotesSync", 3).putInt("calendarIdNotificationsSync", 4).commit();
        shown().findViewById(R.id.cbSaveCallBack).performClick();
        assertTrue(TestPhone.calendarWrites.isEmpty());
        Cursor row = new DatabaseHelper(TestPhone.app()).getAllNotifications();
        assertTrue(row.moveToFirst());
        // Column 1 holds Anna's contact id, found from the ringing number.
        assertEquals("7", row.getString(1));
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the + 1; the stored date is month-day-year with
        // no zero padding.
        assertEquals((today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE) + "-" + today.get(Calendar.YEAR), row.getString(4));
        // Column 6 matches the 5 shown in cbsetTime.
        assertEquals("5", row.getString(6));
        // The first reminder row gets id 1.
        assertEquals(1, row.getInt(0));
        row.close();
        assertEquals(1, RemindersTest.alarms().getScheduledAlarms().size());
        // The alarm's request code is the row's id, which the reminders list cancels by.
        assertEquals(1, shadowOf(RemindersTest.alarms().peekNextScheduledAlarm().operation).getRequestCode());
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    /**
     * Rings 555 100 again so a new Popup starts after the destroyed one.
     */
    private static Popup startedPopupAgain() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555 100");
        return startedPopup();
    }
}

/*
 * Drives NewNoteActivity the way MainActivity's floating buttons launch it, then checks what a
 * save leaves behind. The effects checked are the notes table read through a fresh DatabaseHelper,
 * the SimpleCrypto-encrypted free-note counter, the "purchases" preferences and the calendar
 * writes that TestPhone records. Most tests call MainScreenTest.start first, so the main screen
 * has run before a note screen opens. The static helpers open, write and notes hold the shared
 * steps. write always ends with TestPhone.idle, so work queued by the save button has run before
 * any assertion reads its results.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SimpleCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewNoteTest {

    @Before
    public void setUp() {
        // Every test here adds to TestPhone's contacts, grants and calendarWrites, so this runs
        // before each one.
        TestPhone.setUp();
    }

    static NewNoteActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks as soon as it returns.
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    /** A note with no contact, as fab1 asks for it. */
    static Intent noContact() {
        // A phone_id of "-999" with a one-item number list holding an empty string is the intent
        // shape the fab1 test expects. The saved row keeps that id, as the first test asserts.
        return new Intent(TestPhone.app(), NewNoteActivity.class).putExtra("phone_id", "-999")
                .putStringArrayListExtra("phone", new ArrayList<>(List.of("")));
    }

    static void write(NewNoteActivity note, String text) {
        ((EditText) note.findViewById(R.id.newNoteText)).setText(text);
        // The text is set first because the save button reads the field when clicked.
        // Whitespace-only text is refused, as emptyNoteIsNotSaved shows.
        note.findViewById(R.id.btnSaveNote).performClick();
        // Without idling, work the save posts to the main looper may not have run when the caller
        // asserts on finishing, toasts or rows.
        TestPhone.idle();
    }

    static int notes() {
        // A new helper on the application context sees the rows the activity wrote through its own
        // myDb. The cursor is closed after counting, so repeated calls leave none open.
        Cursor cursor = new DatabaseHelper(TestPhone.app()).getallNotes();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void noteWithoutContactFromFab1ShowsInTheMainList() {
        MainActivity main = MainScreenTest.start();
        main.fab1.performClick();
        // fab1 starts the note screen for a result. That same intent is reused both to open the
        // note and to hand the result back at the end.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.PICK_CONTACT_FOR_NEW_NOTE, started.requestCode);

        NewNoteActivity note = open(started.intent);
        write(note, "buy milk");
        assertTrue(note.isFinishing());
        // The screen finishes with result code 1, not Activity.RESULT_OK (-1), and that 1 is the
        // code passed back to MainActivity further down.
        assertEquals(1, shadowOf(note).getResultCode());
        // The counter is stored encrypted and decrypts to "9" after this one save. In
        // freeNotesRunOut a counter of "1" allows exactly one more note, so the counter holds the
        // number of notes still allowed and each save takes one off.
        assertEquals("9", new SimpleCrypto().decrypt(note.myDb.getCount()));

        shadowOf(main).receiveResult(started.intent, 1, null);
        // A newly built MainActivity reloads from the database. The note has no contact, so its
        // listed name is the empty string.
        MainActivity shown = MainScreenTest.start();
        assertEquals(List.of(""), MainScreenTest.listedNames(shown));
        assertEquals("buy milk", shown.NotesListAdapter.notesItemsList.get(0).getReason());
        assertEquals("-999", shown.NotesListAdapter.notesItemsList.get(0).getphone_id());
    }

    @Test
    public void emptyNoteIsNotSaved() {
        MainScreenTest.start();
        Intent intent = noContact();
        NewNoteActivity note = open(intent);
        // Three spaces count as empty: the screen stays open, no row is stored and a toast asks
        // for text.
        write(note, "   ");
        assertFalse(note.isFinishing());
        assertEquals(0, notes());
        assertEquals("Please write a note first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteForAPickedContactKeepsItsNameAndChosenNumber() throws Exception {
        // The contact is entered as id "7", name "Anna" and two numbers, and the note screen's
        // number spinner is expected to hold exactly those two.
        TestPhone.contacts.add(new String[]{"7", "Anna", "555 100", "555 200"});
        MainActivity main = MainScreenTest.start();
        main.fab2.performClick();
        TestPhone.idle();
        // The READ_CONTACTS request is answered by calling onRequestPermissionsResult directly
        // with a grant. Only after that does MainActivity start the ACTION_PICK picker.
        TestPhone.continueToPermissionRequest(main);
        main.onRequestPermissionsResult(main.READ_CONTACTS_PERMISSION_FOR_NEW_NOTE,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Uri anna = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // The picker returns a contact URI ending in id "7". MainActivity then starts the note
        // screen with that contact's name in the "name" extra.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(anna));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("Anna", started.getStringExtra("name"));

        NewNoteActivity note = open(started);
        Spinner numbers = note.findViewById(R.id.newNotePhone);
        assertEquals(2, numbers.getCount());
        // Picking position 1 checks that the second number, not the default first, is stored in
        // column 1 of the row. The note text is in column 3.
        numbers.setSelection(1);
        write(note, "call about the car");
        Cursor cursor = note.myDb.getNotesForContact("7");
        assertTrue(cursor.moveToFirst());
        assertEquals(numbers.getItemAtPosition(1), cursor.getString(1));
        assertEquals("call about the car", cursor.getString(3));
        cursor.close();
    }

    @Test
    public void freeNotesRunOutThenTheOfferOpensAndBillingAnswersUnpaid() {
        MainActivity main = MainScreenTest.start();
        // With the counter at encrypted "1", the first save succeeds and uses it up. The second
        // save is refused: the row count stays 1, the screen stays open and the "Unlimited notes"
        // offer appears.
        main.myDb.updateCount(new SimpleCrypto().encrypt("1"));
        Intent intent = noContact();
        write(open(intent), "last free note");
        assertEquals(1, notes());

        NewNoteActivity note = open(intent);
        write(note, "one too many");
        assertEquals(1, notes());
        assertFalse(note.isFinishing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlimited notes", shadowOf(offer).getTitle().toString());
        // The positive button starts the purchase. Under Robolectric the billing service answers
        // that it is unavailable, so a toast says so and unlimitedNotes stays false.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertEquals("Purchase not completed: Billing service unavailable on device", ShadowToast.getTextOfLatestToast());
        assertFalse(TestPhone.app().getSharedPreferences("purchases", 0).getBoolean("unlimitedNotes", false));
    }

    @Test
    public void storeConfirmedPurchaseUnlocksUnlimitedNotes() {
        MainActivity main = MainScreenTest.start();
        // With the counter at "0", the first save already brings up the offer, and its positive
        // button is pressed to start a purchase.
        main.myDb.updateCount(new SimpleCrypto().encrypt("0"));
        NewNoteActivity note = open(noContact());
        write(note, "a note");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();

        // A reply for another product, then the store's reply for unlimited notes.
        Intent other = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_SKU", "something_else");
        // Both replies use request code 10001 and a RESPONSE_CODE of 0, and differ only in
        // INAPP_SKU. The unlimitedNotes flag is set only for the unlimited_notes reply.
        note.onActivityResult(10001, Activity.RESULT_OK, other);
        assertFalse(TestPhone.app().getSharedPreferences("purchases", 0).getBoolean("unlimitedNotes", false));
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_SKU", "unlimited_notes");
        note.onActivityResult(10001, Activity.RESULT_OK, paid);
        assertTrue(TestPhone.app().getSharedPreferences("purchases", 0).getBoolean("unlimitedNotes", false));

        // With the flag set, a save goes through even though the counter is still "0".
        NewNoteActivity unlimited = open(noContact());
        write(unlimited, "now saved");
        assertEquals(1, notes());
        MainActivity noAds = MainScreenTest.start();
        // Once the flag is set, the main screen's adViewMain view is left with empty text.
        assertEquals("", ((android.widget.TextView) noAds.findViewById(R.id.adViewMain)).getText().toString());
    }

    @Test
    public void templateSavedIsOfferedPickedAndDeleted() {
        MainScreenTest.start();
        NewNoteActivity note = open(noContact());
        EditText text = note.findViewById(R.id.newNoteText);
        text.setText("Call back about the offer");
        // The current text is stored as a template. The field is then cleared so the later pick
        // can be seen refilling it.
        note.findViewById(R.id.btnSaveTemplate).performClick();
        text.setText("");

        note.findViewById(R.id.btnTemplates).performClick();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, templates.getListView().getCount());
        // Tapping item 0 of the templates dialog copies that template into the note field.
        shadowOf(templates).clickOnItem(0);
        assertEquals("Call back about the offer", text.getText().toString());

        note.findViewById(R.id.btnTemplates).performClick();
        templates = ShadowAlertDialog.getLatestAlertDialog();
        // The long-press listener is called directly with position 0 and a null view, which
        // deletes the template. The next tap on btnTemplates finds none and shows a toast instead
        // of a dialog.
        templates.getListView().getOnItemLongClickListener().onItemLongClick(templates.getListView(), null, 0, 0);
        note.findViewById(R.id.btnTemplates).performClick();
        assertEquals("No templates saved yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedNoteGoesToTheChosenCalendarOnlyWhenNotesSyncIsOn() {
        MainScreenTest.start();
        TestPhone.grant(Manifest.permission.WRITE_CALENDAR);
        Intent intent = new Intent(TestPhone.app(), NewNoteActivity.class).putExtra("phone_id", "7").putExtra("name", "Anna")
                .putStringArrayListExtra("phone", new ArrayList<>(List.of("555 100")));
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(TestPhone.app());
        // SharedPreferencesHelper starts its thread thrd. Joining it first makes the preference
        // writes below come after whatever that thread does.
        TestPhone.waitForJoin(preferences.thrd);
        // Reminders sync alone puts no note in a calendar.
        preferences.setSyncNotificationsGoogleCalendar(true);
        // Notes sync uses calendar 3 and reminders sync uses calendar 4, so an event landing in 3
        // proves the notes setting was read.
        preferences.getSettingsPreferences().edit().putInt("calendarIdNotesSync", 3).putInt("calendarIdNotificationsSync", 4).commit();
        write(open(intent), "not synced");
        assertTrue(TestPhone.calendarWrites.isEmpty());

        preferences.setSyncNotesGoogleCalendar(true);
        write(open(intent), "synced note");
        // Turning notes sync on produces exactly one write. Each calendarWrites entry pairs the
        // target, here "events", with the ContentValues inserted.
        assertEquals(1, TestPhone.calendarWrites.size());
        assertEquals("events", TestPhone.calendarWrites.get(0)[0]);
        ContentValues event = (ContentValues) TestPhone.calendarWrites.get(0)[1];
        // The event takes its calendar from calendarIdNotesSync (3), its title from the contact
        // name and its description from the note text.
        assertEquals(3L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Anna", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("synced note", event.getAsString(CalendarContract.Events.DESCRIPTION));
    }
}

/*
 * Exercises MainActivity's note list. start builds the activity and idles TestPhone so its loading
 * work finishes; listedNames reads the adapter's current notesItemsList, and card lays out one
 * row. Notes are put straight into myDb, and each test calls start again afterwards so a new
 * activity loads them. The tests cover first-launch state, ordering, search, edit, delete, a
 * contact's notes, row expansion and the rating prompt, and they rest on stored preferences and on
 * polling with TestPhone.waitFor.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SimpleCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    static MainActivity start() {
        // setup drives the activity through its launch lifecycle; idle then lets the work it
        // queued run before any checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestPhone.idle();
        return main;
    }

    static List<String> listedNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's current items, so a filtered search shows up here as fewer names.
        for (MainActivity.NotesHistory note : main.NotesListAdapter.notesItemsList) {
            names.add(note.getName());
        }
        return names;
    }

    /** The card at position, laid out as the list shows it. */
    static View card(MainActivity main, int position) {
        return TestPhone.row(main.findViewById(R.id.NoteHistoryList), position);
    }

    @Test
    public void firstLaunchShowsNoNotesStoresTenFreeNotesAndThenListsNotesNewestFirst() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.noNotes.getVisibility());
        // The list ends above the banner.
        int[] list = new int[2];
        // Index 1 of each location is the vertical position in the window, so list top plus list
        // height must not reach below the banner's top.
        int[] banner = new int[2];
        View notes = main.findViewById(R.id.NHRecycleViewLayout);
        notes.getLocationInWindow(list);
        main.findViewById(R.id.adViewMain).getLocationInWindow(banner);
        assertTrue(list[1] + notes.getHeight() <= banner[1]);
        // getCount returns the stored count encrypted; decrypting it gives the ten free notes.
        assertEquals("10", new SimpleCrypto().decrypt(main.myDb.getCount()));
        assertEquals("Ad banner", ((TextView) main.findViewById(R.id.adViewMain)).getText().toString());
        // The first launch counts as launch 1 for the rating prompt.
        assertEquals(1, TestPhone.app().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        // The version name is stored, so the next launch is no update.
        assertEquals("64", TestPhone.app().getSharedPreferences("Settings", 0).getString("versionName", null));

        main.myDb.insertData("5", "Anna", "555 100", "older note", "2026-12-01 10:00:00");
        main.myDb.insertData("6", "Bob", "555 200", "newer note", "2026-12-02 10:00:00");
        // A new activity is started so the two inserted notes are loaded; Bob's later date puts
        // him first.
        MainActivity again = start();
        assertEquals(View.INVISIBLE, again.noNotes.getVisibility());
        assertEquals(List.of("Bob", "Anna"), listedNames(again));
        assertEquals("newer note", ((TextView) card(again, 0).findViewById(R.id.nhReason)).getText().toString());
        // The second launch keeps the free note count at 10.
        assertEquals("10", new SimpleCrypto().decrypt(again.myDb.getCount()));
    }

    @Test
    public void searchBoxFiltersByNameNumberAndText() throws Exception {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "about the invoice", "2026-12-01 10:00:00");
        main.myDb.insertData("6", "Bob", "777 200", "call about the car", "2026-12-02 10:00:00");
        main = start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // main is reassigned above, so lambdas can't capture it; shown is a copy that never
        // changes.
        MainActivity shown = main;

        // Upper-case ANN still finds Anna, so matching ignores case.
        search.setQuery("ANN", false);
        // waitFor polls until the filtered list matches, rather than reading it once.
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Anna")));
        // 777 matches only Bob's number.
        search.setQuery("777", false);
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Bob")));
        // invoice matches only Anna's note text.
        search.setQuery("invoice", false);
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Anna")));
        // An empty query brings back every note, newest first.
        search.setQuery("", false);
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Bob", "Anna")));
    }

    @Test
    public void editButtonSavesTheNewTextAndOffersAReminder() throws Exception {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "old text", "2026-12-01 10:00:00");
        main = start();
        card(main, 0).findViewById(R.id.nhEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is the edit box, prefilled with
        // the note's text.
        EditText text = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("old text", text.getText().toString());
        text.setText("new text");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity shown = main;
        TestPhone.waitFor(() -> shown.NotesListAdapter.notesItemsList.get(0).getReason().equals("new text"));

        card(main, 0).findViewById(R.id.nhEdit).performClick();
        // The neutral button opens Notifications for a reminder, passing the name, the numbers as
        // a list and contact id 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestPhone.idle();
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), reminder.getComponent().getClassName());
        assertEquals("Anna", reminder.getStringExtra("name"));
        assertEquals(List.of("555 100"), reminder.getStringArrayListExtra("phone"));
        assertEquals("5", reminder.getStringExtra("phone_id"));
    }

    @Test
    public void editKeepsTheNoteWhenTheNewTextIsShorterThanTwoCharacters() {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "old text", "2026-12-01 10:00:00");
        main = start();
        card(main, 0).findViewById(R.id.nhEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("x");
        // A one-character text is not saved, so the note keeps its old text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        Cursor notes = main.myDb.getallNotes();
        notes.moveToFirst();
        // Column 4 of the notes table holds the text.
        assertEquals("old text", notes.getString(4));
        notes.close();
    }

    @Test
    public void deleteButtonAndLongPressRemoveTheNoteFromListAndTable() throws Exception {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "one", "2026-12-01 10:00:00");
        main.myDb.insertData("6", "Bob", "555 200", "two", "2026-12-02 10:00:00");
        MainActivity shown = start();
        // A note deleted while a search shows it stays gone when the search is cleared.
        Toolbar toolbar = shown.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bob", false);
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Bob")));

        // Deleting from the filtered list needs the confirmation's positive button.
        card(shown, 0).findViewById(R.id.nhDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.waitFor(() -> listedNames(shown).isEmpty());
        search.setQuery("", false);
        // After clearing, only Anna is left, so the delete reached the full list as well as the
        // filtered one.
        TestPhone.waitFor(() -> listedNames(shown).equals(List.of("Anna")));

        // A long press on the card asks the same confirmation and deletes too.
        card(shown, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.waitFor(() -> listedNames(shown).isEmpty());
        // The table is emptied, not only the list.
        assertEquals(0, shown.myDb.getallNotes().getCount());
    }

    @Test
    public void searchButtonOpensTheContactsNotesNewestFirst() {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "first call", "2026-12-01 10:00:00");
        main.myDb.insertData("6", "Bob", "555 200", "other contact", "2026-12-02 10:00:00");
        // Anna's second note uses another number but the same contact id 5, so the contact's
        // screen lists both.
        main.myDb.insertData("5", "Anna", "555 101", "second call", "2026-12-03 10:00:00");
        main = start();
        card(main, 0).findViewById(R.id.nhSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactNotes.class.getName(), intent.getComponent().getClassName());

        ContactNotes notes = Robolectric.buildActivity(ContactNotes.class, intent).setup().get();
        assertEquals("Anna", ((TextView) notes.findViewById(R.id.contactNotesName)).getText().toString());
        ListView list = notes.findViewById(R.id.contactNotesList);
        assertEquals(2, list.getCount());
        // Each row reads number, three spaces, date, a line break and the text, newest first.
        assertEquals("555 101   2026-12-03 10:00:00\nsecond call", list.getItemAtPosition(0));
        assertEquals("555 100   2026-12-01 10:00:00\nfirst call", list.getItemAtPosition(1));
    }

    @Test
    public void arrowsExpandAndCollapseTheNumbersAndTheText() {
        MainActivity main = start();
        main.myDb.insertData("5", "Anna", "555 100", "a long note", "2026-12-01 10:00:00");
        main = start();
        View card = card(main, 0);
        ViewGroup.LayoutParams phones = card.findViewById(R.id.phonesLayout).getLayoutParams();
        ViewGroup.LayoutParams text = card.findViewById(R.id.reasonLayout).getLayoutParams();
        int collapsedPhones = phones.height;
        int collapsedText = text.height;
        // Collapsed rows start with fixed positive heights, which the second clicks must restore
        // exactly.
        assertTrue(collapsedPhones > 0 && collapsedText > 0);

        card.findViewById(R.id.nhExpandPhones).performClick();
        card.findViewById(R.id.nhExpandNotes).performClick();
        // Expanded parts take WRAP_CONTENT, so they grow to fit all the numbers and the whole
        // text.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, phones.height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.height);

        card.findViewById(R.id.nhExpandPhones).performClick();
        card.findViewById(R.id.nhExpandNotes).performClick();
        assertEquals(collapsedPhones, phones.height);
        assertEquals(collapsedText, text.height);
    }

    @Test
    public void ratingPromptShowsAfterThirtyLaunchesAndFiveDaysUntilDismissed() throws Exception {
        SharedPreferences rater = TestPhone.app().getSharedPreferences("apprater", 0);
        // 24 * 60 * 60 is 86400 as an int, and * 1000L turns it into the long 86,400,000 ms of one
        // day.
        long day = 24 * 60 * 60 * 1000L;
        // Each start adds one launch: 28 becomes 29 here, so no prompt shows even though six days
        // have passed since the first launch.
        rater.edit().putLong("launch_count", 28).putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).commit();
        start();
        assertNull("29 launches", ShadowDialog.getLatestDialog());

        // This start makes 30 launches, but the first launch is only four days back, so there is
        // still no prompt.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
        start();
        assertNull("4 days", ShadowDialog.getLatestDialog());

        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).commit();
        // 31 launches and six days: the prompt shows.
        MainActivity main = start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.sadBtn).performClick();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.giveSuggestionsLayout).getVisibility());
        prompt.findViewById(R.id.sendFeedbackBtn).performClick();
        // Send feedback starts an intent whose EXTRA_INTENT holds the mail intent, with Negative
        // in its subject.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Negative"));
        prompt.findViewById(R.id.btnGoBack).performClick();
        // The happy button is tapped after btnGoBack, and it shows the rating part instead of the
        // suggestions.
        prompt.findViewById(R.id.happyBtn).performClick();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.rateUsLayout).getVisibility());
        // Idling lets layout run, so the rating button has a real height and at least its minimum
        // width.
        TestPhone.idle();
        View rate = prompt.findViewById(R.id.openRatingPageBtn);
        assertTrue(rate.getHeight() > 0 && rate.getWidth() >= rate.getMinimumWidth());

        // Not now waits another five days.
        prompt.findViewById(R.id.notNow).performClick();
        // Not now moves date_firstlaunch to about now, which the poll checks as less than a day
        // old.
        TestPhone.waitFor(() -> System.currentTimeMillis() - rater.getLong("date_firstlaunch", 0) < day);
        TestPhone.waitFor(() -> !prompt.isShowing());

        // Moved back six days again so the prompt shows on the next start.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * day).commit();
        start();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.dismissBtn).performClick();
        // The dismiss button stores dontshowagain.
        TestPhone.waitFor(() -> rater.getBoolean("dontshowagain", false));
        // Clears the recorded latest dialog, so the null check sees only what the next start
        // shows.
        ShadowDialog.reset();
        start();
        assertNull("dismissed for good", ShadowDialog.getLatestDialog());
    }
}

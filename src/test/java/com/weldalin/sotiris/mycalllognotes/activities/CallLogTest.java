/*
 * Walks the call log path end to end under Robolectric. TestPhone supplies a contact and two
 * calls, and the main menu's call log item goes through the permission request before it starts
 * Call_Log, whose list names each caller and marks the call type. Tapping a known caller's row
 * opens a new note saved under that contact's id, while tapping an unknown number only warns. The
 * steps must stay in this order, because each check reads the intent or dialog that the previous
 * click left behind.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.sotiris.mycalllognotes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Before
    public void setUp() {
        TestPhone.setUp();
    }

    @Test
    public void menuAsksForTheCallLogThenListsCallsAndATapStartsANote() throws Exception {
        // The contact with id 7 owns 555 100, so the note written from that call is later found
        // under 7.
        TestPhone.contacts.add(new String[]{"7", "Anna", "555 100"});
        TestPhone.calls.add(new String[]{"555 100", String.valueOf(CallLog.Calls.INCOMING_TYPE), "1765000000000", "42"});
        // No contact has 555 999, so its row shows Unregistered Number.
        TestPhone.calls.add(new String[]{"555 999", String.valueOf(CallLog.Calls.MISSED_TYPE), "1764000000000", "0"});
        MainActivity main = MainScreenTest.start();

        shadowOf(main).clickMenuItem(R.id.action_call_log);
        // The menu tap starts nothing until the permissions are granted.
        assertNull(shadowOf(main).getNextStartedActivity());
        TestPhone.continueToPermissionRequest(main);
        TestPhone.grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // The grant result is handed to the activity under its own request code; Call_Log starts
        // only after both permissions come back granted.
        main.onRequestPermissionsResult(main.READ_CALL_LOG_PERMISSION,
                new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Call_Log.class.getName(), started.getComponent().getClassName());

        Call_Log log = Robolectric.buildActivity(Call_Log.class, started).setup().get();
        // Lets queued loading work run before the rows are counted.
        TestPhone.idle();
        RecyclerView list = log.findViewById(R.id.callLog_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View anna = TestPhone.row(list, 0);
        View unknown = TestPhone.row(list, 1);
        assertEquals("Anna", ((TextView) anna.findViewById(R.id.call_log_Name)).getText().toString());
        assertEquals("Unregistered Number", ((TextView) unknown.findViewById(R.id.call_log_Name)).getText().toString());
        // getCreatedFromResId shows which drawable resource each icon was made from.
        assertEquals(R.drawable.ic_incoming, shadowOf(((ImageView) anna.findViewById(R.id.call_log_Type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_missed, shadowOf(((ImageView) unknown.findViewById(R.id.call_log_Type)).getDrawable()).getCreatedFromResId());

        anna.performClick();
        Intent noteIntent = shadowOf(log).getNextStartedActivity();
        assertEquals("555 100", noteIntent.getStringExtra("phone"));
        NewNoteActivity note = NewNoteTest.open(noteIntent);
        assertEquals("555 100", ((Spinner) note.findViewById(R.id.newNotePhone)).getSelectedItem());
        NewNoteTest.write(note, "returned the call");
        Cursor saved = note.myDb.getNotesForContact("7");
        saved.moveToFirst();
        // Column 1 of the saved note holds the number the note was written from.
        assertEquals("555 100", saved.getString(1));
        saved.close();

        // A number that no contact has gets the no-contact id, so its tap warns first.
        shadowOf(log).clearNextStartedActivities();
        // The started activities were cleared just above, so a null here means this tap itself
        // started nothing.
        unknown.performClick();
        assertNull(shadowOf(log).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No contact found"));
        // Back opens a fresh main screen in place of the old one.
        log.onBackPressed();
        // Only the two task flags are masked out, so other flags on the intent don't affect the
        // check.
        int flags = shadowOf(log).getNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}

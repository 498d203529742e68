/*
 * Fakes the system side of the phone for activity tests. Static row lists that a test fills feed
 * in-memory content providers registered under the contacts, call log and calendar authorities,
 * and every calendar write is recorded for the test to check. setUp must run before each test,
 * because the lists are shared static state and the registration binds these fakes to the
 * authorities. Helpers then grant permissions, pump the main looper while the app's own threads
 * finish, and lay out a RecyclerView so that its rows exist.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone around the app in tests: contacts, call log and calendar providers with rows the
 * test gives, permissions, and waiting for the app's own threads.
 */
class TestPhone {
    /** Contacts as {id, name, number, number...}. */
    static final List<String[]> contacts = new ArrayList<>();
    /** Calls as {number, type, date millis, duration}. */
    static final List<String[]> calls = new ArrayList<>();
    /** What the app wrote to the calendar: {table, values}. */
    static final List<Object[]> calendarWrites = new ArrayList<>();

    /** Sets the phone up empty, with AsyncTasks run where they are started. */
    static void setUp() {
        // The lists are static and outlive a single test, so they are emptied here or rows from an
        // earlier test would leak into the next.
        contacts.clear();
        calls.clear();
        calendarWrites.clear();
        // With this executor the background work of an AsyncTask runs inline when the task is
        // executed, not on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each call creates a provider instance and binds it to the authority, so queries the app
        // makes through its ContentResolver reach these fakes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds, for work done on the app's own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This makes up to 500 rounds with a 10 ms sleep each, about five seconds in all, and
        // pumps the main looper every round so that callbacks posted by other threads get to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever was posted after the final check; the assertion fails with
        // "timed out" if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Taps Continue on the app's permission dialog and takes off the queue the request that its
     * thread then sends to the system.
     */
    static void continueToPermissionRequest(Activity activity) throws InterruptedException {
        // getLatestAlertDialog gives null if no dialog was shown, and then this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike peek, so later checks
        // of started activities do not see the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    static void waitForJoin(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The interruption is turned into an AssertionError, so callers need no throws clause
            // and the test fails.
            throw new AssertionError(e);
        }
    }

    /** The row at position of a list, laid out as a phone screen shows it. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080x1920 makes the list bind its visible rows; a
        // position that falls off that screen has no holder, so itemView throws on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onCreate returns true so that registration succeeds; getType and insert give null, and
     * delete and update change nothing and report zero rows, unless a subclass overrides them.
     */
    abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static class Contacts extends Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment picks the table: "contacts" looks a contact up by the id at
            // the end of the URI, "data" by the id in the first selection argument, and
            // "phone_lookup" by the number at the end of the URI.
            String table = uri.getPathSegments().get(0);
            String key = table.equals("data") ? args[0] : uri.getLastPathSegment();
            // With no projection the cursor has id, name and number columns.
            String[] columns = projection != null ? projection : new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] contact : contacts) {
                // Every entry from index 2 onward is one of the contact's numbers.
                List<String> numbers = Arrays.asList(contact).subList(2, contact.length);
                List<String> matched = new ArrayList<>();
                // Example: for {"5","Ann","111","222"}, "contacts" with id 5 gives one row with a
                // null number, "data" with "5" gives rows for 111 and 222, and "phone_lookup" for
                // 222 gives one row, while "+111" gives none because numbers must match as exact
                // strings.
                if (table.equals("contacts") && contact[0].equals(key)) {
                    matched.add(null);
                } else if (table.equals("data") && contact[0].equals(key)) {
                    matched.addAll(numbers);
                } else if (table.equals("phone_lookup") && numbers.contains(key)) {
                    matched.add(key);
                }
                for (String number : matched) {
                    // RowBuilder.add by column name ignores columns missing from the projection,
                    // so a narrow projection still works.
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add(ContactsContract.Contacts._ID, contact[0]);
                    row.add(ContactsContract.Contacts.DISPLAY_NAME, contact[1]);
                    row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                }
            }
            return cursor;
        }
    }

    public static class Calls extends Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI, projection, selection and sort order are ignored: every query returns all
            // calls in list order, with a null cached name.
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION});
            for (String[] call : calls) {
                cursor.addRow(new Object[]{call[0], call[1], call[2], null, call[3]});
            }
            return cursor;
        }
    }

    public static class Calendar extends Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME});
            // Every query returns the same two calendars, with ids 3 and 7.
            cursor.addRow(new Object[]{3, "Home"});
            cursor.addRow(new Object[]{7, "Work"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied so that later changes by the app do not alter the record; the
            // table name is the URI's last path segment.
            calendarWrites.add(new Object[]{uri.getLastPathSegment(), new ContentValues(values)});
            // The new id is the count of all recorded writes, updates and deletes included: after
            // one update, the next insert gets id 2.
            return ContentUris.withAppendedId(uri, calendarWrites.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // The record keeps the first selection argument and the values; selection arguments
            // must be given, and one changed row is always reported.
            calendarWrites.add(new Object[]{"update " + selectionArgs[0], new ContentValues(values)});
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // A delete is recorded with null values and always reports one deleted row.
            calendarWrites.add(new Object[]{"delete " + selectionArgs[0], null});
            return 1;
        }
    }
}

/*
 * Writes call-related entries to the device calendar through CalendarContract. The two setEvent
 * overloads read sync flags, calendar ids and a reminder lead time from the "Settings"
 * preferences. They insert an event 1 ms long, starting now or at a given time, and for
 * notification entries with a positive lead time also an alert reminder; they return the new event
 * id or -1. updateCalendarEvent and deleteCalendarEvent change or remove an event by its id. Every
 * write first checks WRITE_CALENDAR, and when it is missing shows a toast and returns -1 or false.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEvents {
    /**
     * Selects which preference keys setEvent uses: NotesCall never adds a reminder, while
     * NotificationsCall may.
     */
    public enum CalendarCallStatus {
        NotificationsCall,
        NotesCall
    }

    /**
     * Creates the event at the current time.
     */
    public static long setEvent(Context ctx, String title,
                                String desc, CalendarCallStatus calendarCallStatus) {

        SharedPreferences SettingsSharedpreferences = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // -1 doubles as the "no calendar" result; a stored id replaces it.
        long calID = -1;
        // 0 means no reminder row is written.
        int minutes = 0;

        boolean calendarNotesSync = false;
        boolean calendarNotificationSync = false;
        if (SettingsSharedpreferences.contains("calendarNotesSync"))
            calendarNotesSync = SettingsSharedpreferences.getBoolean("calendarNotesSync", false);
        if (SettingsSharedpreferences.contains("calendarNotificationsSync"))
            calendarNotificationSync = SettingsSharedpreferences.getBoolean("calendarNotificationsSync", false);


        long eventID = -1;
        // Each kind is written only while its own sync flag is on and its calendar id is stored.
        if (calendarNotesSync || calendarNotificationSync) {
            switch (calendarCallStatus) {
                case NotesCall:
                    if (calendarNotesSync && SettingsSharedpreferences.contains("calendarIdNotesSync"))
                        calID = SettingsSharedpreferences.getInt("calendarIdNotesSync", 0);
                    break;
                case NotificationsCall:
                    if (calendarNotificationSync && SettingsSharedpreferences.contains("calendarIdNotificationsSync"))
                        calID = SettingsSharedpreferences.getInt("calendarIdNotificationsSync", 0);
                    // The lead time is read whether or not notification sync is on; it only
                    // matters once a calendar id was found.
                    if (SettingsSharedpreferences.contains("calendarMinutesBefore"))
                        minutes = SettingsSharedpreferences.getInt("calendarMinutesBefore", 0);
                    break;
            }
            // Example: notes sync off, notification sync on, NotesCall requested. The switch sets
            // nothing, so -1 is returned before the calendar is touched.
            if (calID == -1)
                return calID;
            long startMillis;
            Calendar beginTime = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            startMillis = beginTime.getTimeInMillis();
            // The end is one millisecond after the start, giving a near-zero-length event at that
            // instant.
            long endMillis = beginTime.getTimeInMillis() + 1;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            // The provider requires EVENT_TIMEZONE on inserts; the device's default zone is used.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            values.put(CalendarContract.Events.DESCRIPTION, desc);

            // insert event to calendar
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ctx, "Add Calendar event permissions not granted", Toast.LENGTH_LONG).show();
                return -1;
            }
            Uri uri = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            // The URI returned by insert ends in the new event's id, which is parsed here.
            eventID = new Long(uri.getLastPathSegment());
            // Example: a stored "calendarMinutesBefore" of 15 adds an alert 15 minutes before
            // DTSTART; 0 or a negative value adds none.
            if (minutes > 0) {
                // clear empties the same ContentValues so the reminder insert carries only
                // reminder columns.
                values.clear();
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values.put(CalendarContract.Reminders.MINUTES, minutes);
                ctx.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            }
        }
        // Still -1 when neither sync flag is on.
        return eventID;

    }

    /**
     * Same steps as the other overload, except the start time comes from calButton instead of the
     * current time.
     */
    public static long setEvent(Context ctx, String title,
                                String desc, Calendar calButton, CalendarCallStatus calendarCallStatus) {
        long calID = -1;
        int minutes = 0;
        SharedPreferences SettingsSharedpreferences = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean calendarNotesSync = false;
        boolean calendarNotificationSync = false;
        if (SettingsSharedpreferences.contains("calendarNotesSync"))
            calendarNotesSync = SettingsSharedpreferences.getBoolean("calendarNotesSync", false);
        if (SettingsSharedpreferences.contains("calendarNotificationsSync"))
            calendarNotificationSync = SettingsSharedpreferences.getBoolean("calendarNotificationsSync", false);
        long eventID = -1;
        if (calendarNotesSync || calendarNotificationSync) {

            switch (calendarCallStatus) {
                case NotesCall:
                    if (calendarNotesSync && SettingsSharedpreferences.contains("calendarIdNotesSync"))
                        calID = SettingsSharedpreferences.getInt("calendarIdNotesSync", 0);
                    break;
                case NotificationsCall:
                    if (calendarNotificationSync && SettingsSharedpreferences.contains("calendarIdNotificationsSync"))
                        calID = SettingsSharedpreferences.getInt("calendarIdNotificationsSync", 0);
                    if (SettingsSharedpreferences.contains("calendarMinutesBefore"))
                        minutes = SettingsSharedpreferences.getInt("calendarMinutesBefore", 0);
                    break;
            }
            if (calID == -1)
                return calID;

            TimeZone timeZone = TimeZone.getDefault();
            long startMillis = calButton.getTimeInMillis();
            long endMillis = calButton.getTimeInMillis() + 1;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            values.put(CalendarContract.Events.DESCRIPTION, desc);


            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ctx, "Add Calendar event permissions not granted", Toast.LENGTH_LONG).show();
                return -1;
            }
            Uri uri = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            eventID = new Long(uri.getLastPathSegment());
            if (minutes > 0) {
                values.clear();
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values.put(CalendarContract.Reminders.MINUTES, minutes);
                ctx.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            }
        }

        return eventID;
    }

    /**
     * Moves an event to calDate, again 1 ms long, and replaces its description; title and calendar
     * stay as they are. Returns the number of rows updated, which is 0 when no event has eventID,
     * or -1 without permission.
     */
    public static long updateCalendarEvent(Context ctx, Calendar calDate, String msgTxt, long eventID) {
        long result = -1;

        ContentValues values = new ContentValues();
        long startMillis = calDate.getTimeInMillis();
        long endMillis = calDate.getTimeInMillis() + 1;
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.DESCRIPTION, msgTxt);

        String[] selArgs = new String[]{Long.toString(eventID)}; //eventID

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ctx, "Calendar Write permissions are required to complete this action", Toast.LENGTH_LONG).show();
            return -1;
        }

        // Matches on _ID, so at most the one event with that id is changed.
        int rows = ctx.getContentResolver().update(
                CalendarContract.Events.CONTENT_URI,
                values,
                CalendarContract.Events._ID + " =? ",
                selArgs);
        result = rows;

        return result;
    }

    /**
     * Returns true only when the provider reports at least one deleted row; an unknown id gives
     * false, the same as missing permission.
     */
    public static boolean deleteCalendarEvent(Context ctx, long eventID) {
        int result = -1;
        boolean success = false;
        String[] selArgs = new String[]{Long.toString(eventID)}; //eventID
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ctx, "Calendar Write permissions are required to complete this action", Toast.LENGTH_LONG).show();
            return false;
        }
        result = ctx.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._ID + " =? ", selArgs);
        if (result > 0) {
            success = true;
        }
        return success;
    }
}

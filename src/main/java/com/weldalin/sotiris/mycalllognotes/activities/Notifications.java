/*
 * Builds a reminder from either a delay in minutes or a picked date and time, stores it as a
 * reminder row with a calendar event, and schedules a broadcast to NotificationPublisher that
 * carries a prebuilt Notification for that moment. The fields date and time are shared by the two
 * pickers, by the editing path that preloads them from the stored row, and by save, which rewrites
 * them in minutes mode. The contact's numbers come from the extras or, when absent, from the
 * contacts provider, and go into the notification. save relies on onCreate having filled every
 * field.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.broadcast.NotificationPublisher;
import com.weldalin.sotiris.mycalllognotes.helperClasses.AsyncGetContactDetails;
import com.weldalin.sotiris.mycalllognotes.helperClasses.CalendarEvents;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.NotificationBuilder;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sets a call-back reminder for one contact, in N minutes or at a date and time, or edits one
 * ("update" "1" with "update_id"). The alarm's request code is the reminder's row id, which
 * AllNotificationsList cancels by.
 */
public class Notifications extends AppCompatActivity implements View.OnClickListener {
    DatabaseHelper myDb;
    String phone_id, name, update_id;
    boolean update;
    /**
     * Event id of the stored calendar entry, or -1 when the extra is missing; save updates the
     * event only for a positive id.
     */
    long calendarEventId;
    List<String> phone;
    RadioButton byDate;
    EditText minutesText, reminderText;
    Button dateButton, timeButton;
    /**
     * Kept as text in the "yyyy-MM-dd" and "HH:mm" forms, which save joins and parses back.
     */
    String date = "", time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesHelper.applySavedTheme(this);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        myDb = new DatabaseHelper(this);

        Intent intent = getIntent();
        phone_id = intent.getStringExtra("phone_id");
        name = intent.getStringExtra("name");
        // Any value other than "1", or no extra at all, means a new reminder.
        update = "1".equals(intent.getStringExtra("update"));
        update_id = intent.getStringExtra("update_id");
        calendarEventId = intent.getLongExtra("calendarEventId", -1);
        phone = intent.getStringArrayListExtra("phone");
        if (phone == null) {
            // Falls back to a lookup that returns an empty list whenever it cannot read the
            // numbers.
            phone = contactNumbers(phone_id);
        }

        ((TextView) findViewById(R.id.notificationName)).setText(name);
        byDate = findViewById(R.id.notificationByDate);
        minutesText = findViewById(R.id.notificationMinutes);
        reminderText = findViewById(R.id.notificationText);
        dateButton = findViewById(R.id.notificationDate);
        timeButton = findViewById(R.id.notificationTime);
        reminderText.setText("Remember to call back " + name);

        if (update) {
            Cursor cursor = myDb.getNotification(update_id);
            while (cursor.moveToNext()) {
                // Column 3 is the stored by-date flag, 1 for a date and time; any other value
                // leaves the radio button as it is.
                if (cursor.getInt(3) == 1) {
                    byDate.setChecked(true);
                }
                // If several rows came back, the values of the last one remain.
                date = cursor.getString(4);
                time = cursor.getString(5);
                minutesText.setText(cursor.getString(6));
                reminderText.setText(cursor.getString(8));
            }
            cursor.close();
            dateButton.setText(date);
            timeButton.setText(time);
        }

        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        findViewById(R.id.notificationSave).setOnClickListener(this);
    }

    /**
     * An edited reminder carries no numbers, so the contact's are read when contacts may be read.
     */
    private List<String> contactNumbers(String contactId) {
        // A null id or a missing READ_CONTACTS permission skips the lookup and yields an empty
        // list.
        if (contactId != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try {
                AsyncGetContactDetails details = new AsyncGetContactDetails(getApplicationContext(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
                // join blocks this thread until the helper's lookup thread ends, so getPhone is
                // read only after the lookup has finished.
                details.thread.join();
                if (details.getPhone() != null) {
                    return details.getPhone();
                }
            } catch (InterruptedException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        Calendar now = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.notificationDate:
                new DatePickerDialog(this, (picker, year, month, day) -> {
                    // The picker counts months from 0, hence month + 1: choosing March arrives as
                    // 2 and is stored as "03".
                    date = String.format("%04d-%02d-%02d", year, month + 1, day);
                    dateButton.setText(date);
                    // Picking a date or a time switches the reminder to date mode, so save parses
                    // date and time instead of reading the minutes.
                    byDate.setChecked(true);
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.notificationTime:
                new TimePickerDialog(this, (picker, hour, minute) -> {
                    // Stored in 24-hour form, so 9:05 in the morning becomes "09:05".
                    time = String.format("%02d:%02d", hour, minute);
                    timeButton.setText(time);
                    byDate.setChecked(true);
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                break;
            case R.id.notificationSave:
                save();
                break;
        }
    }

    /**
     * Saves nothing without minutes, or for a date and time that has passed.
     */
    void save() {
        String text = reminderText.getText().toString();
        String minutes = minutesText.getText().toString();
        int setByDate = byDate.isChecked() ? 1 : 0;
        Calendar cal = Calendar.getInstance();
        // Minutes mode: the reminder fires that many minutes from now, and date and time are
        // rewritten from that moment; for example "90" entered at 22:45 gives "00:15" on the next
        // day.
        if (setByDate == 0) {
            if (minutes.isEmpty()) {
                Toast.makeText(this, "Please set time in minutes first", Toast.LENGTH_LONG).show();
                return;
            }
            cal.add(Calendar.MINUTE, Integer.parseInt(minutes));
            date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        } else {
            try {
                // Date mode: if the date or the time was never picked, the joined string such as "
                // 09:05" fails to parse and nothing is saved.
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time));
            } catch (ParseException e) {
                Toast.makeText(this, "Please choose a date and a time first", Toast.LENGTH_LONG).show();
                return;
            }
            // A moment equal to now is refused as well, since after is strict.
            if (!cal.after(Calendar.getInstance())) {
                Toast.makeText(this, "Please choose a moment in the future", Toast.LENGTH_LONG).show();
                return;
            }
            // A date-mode reminder stores "0" as its minutes.
            minutes = "0";
        }
        // Time of this change, stored with the row.
        String modifiedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        int db_id = 0;
        if (update) {
            // An edited reminder moves its calendar event only when one was recorded; otherwise no
            // event is created.
            if (calendarEventId > 0) {
                CalendarEvents.updateCalendarEvent(getApplicationContext(), cal, text, calendarEventId);
            }
            myDb.update_notifications(update_id, setByDate, date, time, minutes, text, modifiedDate, calendarEventId);
            // The edited row keeps its id, so the alarm set below takes the place of the one set
            // when the reminder was made.
            db_id = Integer.parseInt(update_id);
        } else {
            // setEvent returns the event id, which is stored with the row so that a later edit can
            // update the same event.
            long eventId = CalendarEvents.setEvent(getApplicationContext(), name, text, cal, CalendarEvents.CalendarCallStatus.NotificationsCall);
            myDb.insertNotification(phone_id, name, setByDate, date, time, minutes, text, modifiedDate, eventId);
            // The row just inserted holds the highest id.
            Cursor maxId = myDb.getNotificationsMaxId();
            while (maxId.moveToNext()) {
                db_id = maxId.getInt(0) - 1;
            }
            maxId.close();
        }
        // The notification is built now, with the current text and numbers, and travels inside the
        // alarm's intent instead of being built when the alarm fires.
        Notification notification = new NotificationBuilder(getApplicationContext(), phone, text, db_id, name).getNotification();
        scheduleNotification(notification, db_id, cal.getTimeInMillis());
        Toast.makeText(this, "Reminder set for " + date + " " + time, Toast.LENGTH_LONG).show();
        setResult(1);
        finish();
    }

    /**
     * An alarm with the same request code replaces the earlier one.
     */
    private void scheduleNotification(Notification notification, int db_id, long atMillis) {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        // The reminder's row id travels under the key "phone-id".
        notificationIntent.putExtra("phone-id", db_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so an edited text
        // reaches the publisher.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, db_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set gives an inexact alarm on Android 4.4 and later, so the system may deliver it
        // somewhat after the chosen moment.
        alarmManager.set(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent);
    }
}

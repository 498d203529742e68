/*
 * Shows up to the most recent calls from the device call log in a list and lets the user start a
 * note for any entry. The saved theme is applied before the layout is inflated. An AsyncTask then
 * runs listview_fill off the main thread: it reads call-log rows, looks up a contact id and name
 * for each number, and wraps each row in a calllog object. Back on the UI thread, the list goes
 * into a UsersAdapter. A tap on a row opens NewNoteActivity directly when the row's id is not
 * -999; for -999 it first shows a warning dialog.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Call_Log extends AppCompatActivity {

    /**
     * The preferences file and its key share the name "SelectedTheme"; selectedTheme keeps 0
     * (default theme) when the key was never written.
     */
    SharedPreferences sharedpreferences;
    int selectedTheme = 0;
    String prefs = "SelectedTheme";
    DatabaseHelper myDb;
    /**
     * The list view and its adapter are created in onCreate and onPostExecute on the UI thread,
     * and the progress bar is shown and hidden around the background load.
     */
    private RecyclerView CallLogListRecyclerView;
    private UsersAdapter calllogListAdapter;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(prefs, Context.MODE_PRIVATE);

        // The theme must be set before setContentView, or the inflated views keep the previous
        // theme. A stored value other than 0, 1 or 2 makes no setTheme call at all.
        if (sharedpreferences.contains("SelectedTheme")) {
            selectedTheme = sharedpreferences.getInt("SelectedTheme", 0);
        }
        // Selecting application theme
        if (selectedTheme == 0) {//DEFAULT
            setTheme(R.style.AppTheme);
            Log.d("Theme saved ", "Default theme");
        }
        if (selectedTheme == 1) {//BLUE
            setTheme(R.style.AppThemeBlue);
            Log.d("Theme saved ", "Blue theme");
        }
        if (selectedTheme == 2) {//RED
            setTheme(R.style.AppThemeRed);
            Log.d("Theme saved ", "Red theme");
        }

        // Creating View
        setContentView(R.layout.activity_call__log);
        // Creating Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        // Creating progressbar
        progressBar = findViewById(R.id.progressBarCallLog);
        // Creating database object
        myDb = new DatabaseHelper(this);

        // Creating instance of Recycleviews
        CallLogListRecyclerView = findViewById(R.id.callLog_list);

        // Setting layout for Recycleview
        CallLogListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Loading call log in background
        new AsyncTaskGetCallLog().execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes this screen and starts MainActivity in a cleared task, so the
        // main screen becomes the only one left; back presses do the same below.
        if (id == android.R.id.home) {
            finish();
            final Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(myIntent, 1);
            return super.onOptionsItemSelected(item);
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same finish-and-relaunch of MainActivity
        // used for the Up button.
        finish();
        final Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(myIntent, 1);

    }

    // DATA FILL FOR RECYCLER VIEW
    public List<calllog> listview_fill() {
        List<calllog> call_log = new ArrayList<calllog>();
        // Without READ_CALL_LOG the query is skipped and an empty list is returned, so the screen
        // shows no rows.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // A null projection returns every column. The sort clause orders rows newest first and
            // also carries a limit asking for at most 100 rows.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC limit 100;");
            // Column indexes are resolved once before the loop rather than per row.
            int number = c.getColumnIndex(CallLog.Calls.NUMBER);
            int type = c.getColumnIndex(CallLog.Calls.TYPE);
            int date = c.getColumnIndex(CallLog.Calls.DATE);
            int nameIndex = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int durationInt = c.getColumnIndex(CallLog.Calls.DURATION);
            while (c.moveToNext()) {
                String contactNumber = c.getString(number);
                int callType = c.getInt(type);
                String callDate = c.getString(date);
                c.getString(nameIndex);

                String PrivateNumber = null;
                // A null number is shown as "Private Number", so PrivateNumber is non-null from
                // here on.
                if (contactNumber == null) {
                    PrivateNumber = "Private Number";
                } else {
                    PrivateNumber = contactNumber;
                }
                String id;
                String contact_name;
                // DATE holds epoch milliseconds as text; it is parsed to a long and formatted in
                // the device's default date-time style.
                Date dateFormat = new Date(Long.valueOf(callDate));
                String callDate_TimeFormated = DateFormat.getDateTimeInstance().format(dateFormat);
                // DURATION is the call length in seconds, kept as raw text; the row later shows it
                // as e.g. "Duration: 42" with no unit.
                String duration = c.getString(durationInt);

                // Provider types are remapped to 1 outgoing, 2 incoming and 3 missed, matching the
                // adapter's icon switch. Any other type becomes 0, which shows no icon.
                switch (callType) {
                    // CALL TYPE
                    case CallLog.Calls.OUTGOING_TYPE: {
                        callType = 1;
                        break;
                    }
                    case CallLog.Calls.INCOMING_TYPE: {
                        callType = 2;
                        break;
                    }
                    case CallLog.Calls.MISSED_TYPE:
                        callType = 3;
                        break;
                    default: {
                        callType = 0;
                        break;
                    }
                }
                Log.d("PrivateNumber ", (PrivateNumber == null ? "is null" : PrivateNumber));
                // Only an empty number skips the contact lookups; it gets id "0" and the name
                // "Private Number". Because "0" is not -999, tapping such a row opens a note
                // directly, without the warning.
                if (!PrivateNumber.equals("")) {
                    // Each number costs two separate contact queries, so 100 rows can mean 200
                    // extra queries; this is one reason the method runs on a background thread.
                    id = String.valueOf(getContactIDFromNumber(PrivateNumber, this));
                    contact_name = getContactNameFromNumber(PrivateNumber, this);
                } else {
                    id = "0";
                    contact_name = "Private Number";
                }

                calllog log = new calllog(id, callType, callDate_TimeFormated, contact_name, PrivateNumber, duration);
                call_log.add(log);
            }
            c.close();
        }

        return call_log;
    }

    // phone number -> contact_id
    public static int getContactIDFromNumber(String contactNumber, Context context) {
        // Encoding keeps characters such as '+' or '#' from breaking the path segment appended to
        // the lookup URI.
        String numberMod = Uri.encode(contactNumber);
        Log.d("ContactNumber Uri: ", Uri.encode(numberMod));
        // With no matching contact, the returned id is -999, the app's no-contact id.
        // With several matches, the last row's _ID wins.
        int phoneContactId = -999;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, numberMod), new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactId = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactId;
    }

    // phone number -> contact_name
    public static String getContactNameFromNumber(String contactNumber, Context context) {

        String numberMod = Uri.encode(contactNumber);
        // With no matching contact the name stays "Unregistered Number"; with several matches the
        // last row's DISPLAY_NAME wins.
        String phoneContactName = "Unregistered Number";
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, numberMod), new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactName = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
        }
        contactLookupCursor.close();

        return phoneContactName;
    }

    // START NEW NOTE - NEW NOTE ACTIVITY
    public void AddNewNote(String id, String name, String phone) {
        // NewNoteActivity receives the id under "phone_id", plus "name" and "phone", and is
        // started with request code 1.
        Intent intent = new Intent(getApplicationContext(), NewNoteActivity.class);
        intent.putExtra("phone_id", id);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, 1);
    }

    // ERROR DIALOLG IF CONTACT DOESNT EXIST
    private AlertDialog contact_does_not_exist(String id, String name, String phone) {
        // The dialog is only built here; the caller shows it. Continue passes the unchanged values
        // on, so the note is created with id "-999".
        return new AlertDialog.Builder(Call_Log.this)
                .setTitle("Warning")
                .setMessage("No contact found for this number. If you add a note it will not bind to any contact")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        AddNewNote(id, name, phone);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    // CALL LOG CLASS
    public class calllog {
        /**
         * contacts_id holds the id as text ("-999" for no contact, "0" for an empty number), type
         * is the remapped 0 to 3 code, and date is the already formatted string.
         */
        public String contacts_id;
        public int type;
        public String date;
        public String cached_name;
        public String cached_phone;
        public String duration;

        public int getType() {
            return type;
        }

        public String getName() {
            return cached_name;
        }

        public String getdate() {
            return date;
        }

        public String getNumber() {
            return cached_phone;
        }

        public String getId() {
            return contacts_id;
        }

        public String getduration() {
            return duration;
        }

        public void setName(String name) {
            cached_name = name;
        }

        public calllog(String id, int type, String date, String name, String number, String duration) {
            this.contacts_id = id;
            this.type = type;
            this.date = date;
            this.cached_name = name;
            this.cached_phone = number;
            this.duration = duration;
        }


    }

    // AsyncTask for data loading
    class AsyncTaskGetCallLog extends AsyncTask<Void, Void, List<calllog>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Current loading item : ", "Call Logs");
            // onPreExecute runs on the UI thread before the background work, so the spinner is
            // visible while the log loads.
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected List<calllog> doInBackground(Void... voids) {
            List<calllog> calllogItems = new ArrayList<>();
            // listview_fill runs here on a worker thread, away from the UI thread.
            calllogItems = listview_fill();
            return calllogItems;
        }

        @Override
        protected void onPostExecute(List<calllog> calllogItems) {
            super.onPostExecute(calllogItems);
            // onPostExecute runs on the UI thread; each load builds a new adapter rather than
            // updating an existing one.
            progressBar.setVisibility(View.GONE);
            calllogListAdapter = new UsersAdapter(Call_Log.this, calllogItems);
            CallLogListRecyclerView.setAdapter(calllogListAdapter);
        }
    }

    // ADAPTER CLASS
    public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
        Context context;
        List<calllog> callLogItemsList;
        /**
         * Overwritten on every bind, so it only ever holds the last item bound, not the item for
         * any given holder.
         */
        calllog calLogItems;

        public UsersAdapter(Context context, List<calllog> callLogItemsList) {
            this.context = context;
            this.callLogItemsList = callLogItemsList;
        }

        @NonNull
        @Override
        public UsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calllog, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final UsersAdapter.ViewHolder holder, final int position) {

            calLogItems = callLogItemsList.get(position);
            // Setting name, phone, duration, date and id from list
            holder.name.setText(calLogItems.getName());
            holder.phone.setText(calLogItems.getNumber());
            holder.duration.setText("Duration: " + calLogItems.getduration());
            holder.date.setText(calLogItems.getdate());
            // Type and id are copied into the holder because the click handler reads them from the
            // holder, not from the list.
            holder.typeInt = calLogItems.getType();
            holder.id = calLogItems.getId();
            // Determine CALL TYPE int
            switch (holder.typeInt) {
                case 1:
                    holder.type.setImageResource(R.drawable.ic_outgoing);
                    break;
                case 2:
                    holder.type.setImageResource(R.drawable.ic_incoming);
                    break;
                case 3:
                    holder.type.setImageResource(R.drawable.ic_missed);
                    break;
                default:
                    // Holders are reused, so an unknown type must clear the icon, or the previous
                    // row's icon would remain.
                    holder.type.setImageDrawable(null);
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return callLogItemsList == null ? 0 : callLogItemsList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView name, phone, date, duration;
            ImageView type;
            int typeInt;
            String id;

            public ViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.call_log_Name);
                phone = (TextView) itemView.findViewById(R.id.call_log_Phone);
                type = (ImageView) itemView.findViewById(R.id.call_log_Type);
                duration = (TextView) itemView.findViewById(R.id.call_log_Duration);
                date = (TextView) itemView.findViewById(R.id.call_log_date);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // Name and phone are read back from the shown text, so the note receives exactly
                // what the row displays.
                String phoneNumber = phone.getText().toString();
                String contactName = name.getText().toString();
                // The id always comes from String.valueOf of an int or the literal "0", so it
                // parses. For example, "-999" leads to the warning dialog, while "0" or a real
                // contact id opens the note screen at once.
                int tempCheckForNullContact = Integer.parseInt(id);

                if (tempCheckForNullContact != -999) {
                    AddNewNote(id, contactName, phoneNumber);
                }
                if (tempCheckForNullContact == -999) {
                    AlertDialog theMessage = contact_does_not_exist(id, contactName, phoneNumber);
                    theMessage.show();
                }
                Log.e("ID == ", id);
            }
        }
    }

}

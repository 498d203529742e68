/*
 * Shows every saved reminder from the local database in a searchable list and lets the user edit
 * or delete each one. onCreate waits for the preferences thread, applies the saved theme and
 * dismisses the notification whose id came in the intent. It then starts
 * AsyncTaskGetNotifications, which reads the rows off the main thread and installs a fresh
 * UsersAdapter. Search text goes through the adapter's Filter. Editing opens another activity with
 * request code 1, and the list reloads when it returns. Deleting removes the row at once and runs
 * calendar, database and alarm cleanup on a separate thread.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.broadcast.NotificationPublisher;
import com.weldalin.sotiris.mycalllognotes.helperClasses.CalendarEvents;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AllNotificationsList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Created in onCreate before the load task starts; both the background load and the delete
     * thread go through it.
     */
    DatabaseHelper myDb;
    SharedPreferencesHelper sharedPreferenceshelper;
    private RecyclerView NotificationListRecyclerView;
    private UsersAdapter NotificationListAdapter;
    TextView noNotifications;
    /**
     * Taken from the launching intent; the same number is used as the id of the shown notification
     * to dismiss.
     */
    int db_id;
    /**
     * Read once in onCreate; each ViewHolder checks it again to pick card backgrounds, so the
     * values 0, 1 and 2 must mean the same theme in both places.
     */
    int selectedTheme = 0;
    /**
     * Copied from preferences once in onCreate and read when a delete is confirmed, so a change to
     * the preference while this screen is open is not seen here.
     */
    boolean syncCalendar = false;


    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Setting saved theme before on create
        SharedPreferencesHelper sP = new SharedPreferencesHelper(this);

        // The theme must be known before setContentView inflates the layout, so the activity
        // blocks until the helper's thread has finished. An interrupt only prints the trace, and
        // the theme is read anyway.
        try {
            //Calling Join to wait until thread ends execution
            sP.thrd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        selectedTheme = sP.getSelectedTheme();

        super.onCreate(savedInstanceState);

        // No setTheme call is made for values other than 0, 1 or 2, so the activity keeps the
        // theme it already had.
        if(selectedTheme == 0){
            setTheme(R.style.AppTheme);
            Log.d("Theme saved ","Default theme");
        }
        if(selectedTheme == 1){
            setTheme(R.style.AppThemeBlue);
            Log.d("Theme saved ","Blue theme");
        }
        if(selectedTheme == 2){
            setTheme(R.style.AppThemeRed);
            Log.d("Theme saved ","Red theme");
        }

        setContentView(R.layout.activity_all_notifications_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        noNotifications = (TextView)findViewById(R.id.noNotificationsTextView);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Setting Notification id
        Intent intent = getIntent ();
        // 0 is the fallback when the extra is missing. Reminder ids start at 1, and only those
        // dismiss a shown notification.
        db_id = intent.getIntExtra ("db_id" , 0);

        Log.d("Notification id = " , String.valueOf(db_id));

        //Dismiss the notification with this id
        if (db_id > 0)
            cancelNotification(getApplicationContext(), db_id);

        myDb = new DatabaseHelper(getApplicationContext());

        progressBar = (ProgressBar) findViewById(R.id.progressBarNotifications);



        NotificationListRecyclerView = (RecyclerView) findViewById(R.id.Notifications_list);
        // The adapter field is still null here, so the list starts empty; the loading task
        // attaches a new adapter when it finishes.
        NotificationListRecyclerView.setAdapter(NotificationListAdapter);
        NotificationListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        sharedPreferenceshelper = sP;

        //Get from sharedPreferences if the notifications sync with google calendar
        syncCalendar = sharedPreferenceshelper.isSyncNotificationsGoogleCalendar();

        // Loading runs off the main thread; the progress bar stays visible until onPostExecute
        // swaps in the adapter.
        new AsyncTaskGetNotifications().execute();
    }


    @Override
    public void onBackPressed() {
        // Result code 1 goes back to the activity that started this one, the same code the up
        // arrow sends.
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifictions, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search box is the action view of the menu item; its text reaches this activity
        // through onQueryTextChange and onQueryTextSubmit.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow ends the screen with the same result code as the back button.
            case android.R.id.home:
                Log.d("Back Presed","Now");
                setResult(1);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before the rows have loaded filters nothing.
        if (NotificationListAdapter != null)
            NotificationListAdapter.getFilter(). filter(newText);
        // Returning false leaves the SearchView's own handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same filter as typing, with the same null guard.
        if (NotificationListAdapter != null)
            NotificationListAdapter.getFilter().filter(query);
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RESULT CODE HERE ---> ", String.valueOf(requestCode));

        // Request code 1 is the one the Edit button uses, so returning from editing reloads every
        // row from the database. The result code is not checked, so the reload happens however the
        // editor closed.
        if (requestCode == 1) {
            new AsyncTaskGetNotifications().execute();
        }
    }


    /**
     * Runs on the AsyncTask's worker thread. Columns are read by position, so the order 0 to 9
     * must match the query behind getAllNotifications: set_by_date is read as an int, the calendar
     * event id as a long and the rest as strings.
     */
    public List<NotificationItemsClass> listview_fill() {
        Log.d("Current loading item : ", "Listview Fill ");

        List<NotificationItemsClass> items = new ArrayList<NotificationItemsClass>();

        Cursor res = null;
        res = myDb.getAllNotifications();

        while (res.moveToNext()) {

            String  id = res.getString(0);
            String phone_id = res.getString(1);
            String name = res.getString(2);
            int set_by_date = res.getInt(3);
            String date = res.getString(4);
            String time = res.getString(5);
            String in_minutes = res.getString(6);
            String modified_date = res.getString(7);
            long calendarEventId = res.getLong(8);
            String text = res.getString(9);

            NotificationItemsClass item = new NotificationItemsClass(id,phone_id, name,set_by_date,date, time, in_minutes, modified_date, calendarEventId, text);

            //Insert Item at the top of the list
            items.add(0, item);
        }
        // Closed once every row is copied; the items hold plain values and keep no reference to
        // the cursor.
        res.close();
        return items;
    }


    /**
     * One reminder held in memory. onBindViewHolder reads set_by_date 1 as a fixed moment given by
     * date and time. It reads 0 as a delay of in_minutes counted from modified_date.
     */
    public class NotificationItemsClass {

        public String id;
        public String phone_id;
        public String name;
        public int set_by_date;
        public String date;
        public String time;
        public String in_minutes;
        public String modified_date;
        public String text;
        public long calendarEventId;


        public String getId() {
            return id;
        }

        public String getPhone_id() {
            return phone_id;
        }

        public String getName() {
            return name;
        }

        public int getSetByDate() {
            return set_by_date;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getInMinutes() {
            return  in_minutes;
        }

        public long getCalendarEventId() {
            return calendarEventId;
        }

        public void setCalendarEventId(long calendarEventId) {
            this.calendarEventId = calendarEventId;
        }

        public String getModified_date() {
            return modified_date;
        }

        public String getText() {
            return text;
        }


        public void setName(String name) {
            this.name = name;
        }


        public NotificationItemsClass(String id, String phone_id, String name, int set_by_date, String date, String time, String in_minutes, String modified_date, long calendarEventId, String text) {
            this.id = id;
            this.phone_id = phone_id;
            this.name = name;
            this.set_by_date = set_by_date;
            this.date = date;
            this.time = time;
            this.in_minutes = in_minutes;
            this.modified_date = modified_date;
            this.calendarEventId = calendarEventId;
            this.text = text;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; only doInBackground
     * reads the database.
     */
    class AsyncTaskGetNotifications extends AsyncTask< Void, Void,  List<NotificationItemsClass>> {

        @Override
        protected  void onPreExecute() {
            super.onPreExecute();
            Log.d("Current loading item : ", "Notes History");
            progressBar.setVisibility(View.VISIBLE);

            Log.d("Current loading item : ", "On pre execute async task");

        }

        @Override
        protected  List<NotificationItemsClass> doInBackground(Void... params) {
            Log.d("Current loading item : ", "do In backround");
            List<NotificationItemsClass> items = new ArrayList<NotificationItemsClass>();
            //Call list fill from here
            items = listview_fill();
            Log.d("Current loading item : ", "ListView Fill");
            return items;
        }

        @Override
        protected void  onPostExecute( List<NotificationItemsClass> items) {
            super.onPostExecute(items);
            progressBar.setVisibility(View.GONE);
            // Each load builds a new adapter, so the previous adapter and its filter copy are
            // dropped, and search text typed earlier is not applied to the new list.
            NotificationListAdapter = new UsersAdapter(getApplicationContext(), items);
            Log.d("Current loading item : ", "Post Execute Set adapter");
            NotificationListRecyclerView.setAdapter(NotificationListAdapter);

            // The empty-state text shows only when the database returned no rows.
            if(items.size() > 0){
                noNotifications.setVisibility(View.GONE);
            }else{
                noNotifications.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Asks for confirmation, then removes one reminder. The row leaves the list at once on the
     * main thread. Calendar removal, the database delete and the alarm cancel run on a new thread.
     * pos is the adapter position captured when the button was pressed.
     */
    private AlertDialog DeleteNotification(final String _id, final long calendarEventId, final String name, final int pos) {
        AlertDialog myQuittingDialogBox = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete this notification?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        //Remove event from Google Calendar if the notifications sync is on
                        if(syncCalendar) {
                            CalendarEvents.deleteCalendarEvent(getApplicationContext(), calendarEventId);
                        }

                        //DATABASE TRANSACTION
                        myDb.deleteNotification(_id);

                        // AlarmManager.cancel removes any alarm whose PendingIntent matches this
                        // one by component and request code; extras take no part in that matching,
                        // so the phone-id extra does not change which alarm is found. The request
                        // code is the row id parsed as an int, so the id must be numeric text.
                        Intent intent = new Intent(getApplicationContext(), NotificationPublisher.class);
                        intent.putExtra("phone-id", _id);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                Integer.parseInt(_id), intent, PendingIntent.FLAG_CANCEL_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                        // Cancelling the PendingIntent too means it can no longer be sent.
                        pendingIntent.cancel();

                        dialogInterface.dismiss();
                    }
                };

                Thread thread = new Thread(r);
                thread.start();

                // Runs without waiting for the thread, so the row disappears from the screen
                // before the database delete has finished.
                NotificationListAdapter.deleteItem(pos);

                Toast.makeText(getApplicationContext(),"Notification has been deleted", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        myQuittingDialogBox = builder.create();

        // Any exception from show is printed, and the dialog is still returned.
        try {
            myQuittingDialogBox.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myQuittingDialogBox;
    }

    /**
     * Binds reminder rows to item_notifications cards and filters them by name or text.
     * NotificationsItemsList and FilteredNotificationItemList start as the same list object, and
     * the filter relies on that when it refills the display.
     */
    public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable {

        Context context;
        List<NotificationItemsClass> NotificationsItemsList;
        /**
         * Scratch field set on each onBindViewHolder call to the item being bound; the minutes
         * branch reads it again within the same call.
         */
        NotificationItemsClass NotificationsItems;

        List<NotificationItemsClass> FilteredNotificationItemList;
        Filter userFilter;

        /**
         * Both fields get the same reference, so the list handed in by the loading task is the one
         * shown and later changed in place by filtering and deletion.
         */
        public UsersAdapter(Context ctx, List< NotificationItemsClass> notifications) {
            context = ctx;
            NotificationsItemsList = notifications;
            FilteredNotificationItemList = notifications;
        }

        /**
         * Keeps the ids, set_by_date and calendar event id of the bound row, so the edit and
         * delete handlers can act without looking the item up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

            String id,phone_id,modifiedDate;
            TextView name;
            TextView in_minutes;
            TextView date;
            TextView time;
            TextView text;
            int set_by_date;
            ImageView notificationImage;
            ImageButton btnDelete;
            ImageButton btnEdit;
            RelativeLayout headerLayout;
            RelativeLayout CardViewLayout;
            long calendarEventId;



            public ViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.nlName);
                in_minutes = (TextView) itemView.findViewById(R.id.nlInMinutes);
                date = (TextView) itemView.findViewById(R.id.nlDate);
                time = (TextView) itemView.findViewById(R.id.nlTime);
                text = (TextView) itemView.findViewById(R.id.nlText);
                notificationImage = (ImageView) itemView.findViewById(R.id.notificationIcon);
                headerLayout = (RelativeLayout) itemView.findViewById(R.id.nlNameLayout);
                CardViewLayout = (RelativeLayout) itemView.findViewById(R.id.nlCardViewLayout);


                // Picks card drawables for the theme read in onCreate. Before Jelly Bean only
                // setBackgroundDrawable exists, so the API level chooses the setter.
                if(selectedTheme == 0){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
                    }else{
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
                    }
                }
                if(selectedTheme == 1){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));
                    }else{
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));
                    }
                }
                if(selectedTheme == 2){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
                    }else{
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
                    }
                }

                btnDelete = (ImageButton) itemView.findViewById(R.id.nlDelete);
                btnEdit = (ImageButton) itemView.findViewById(R.id.nlEdit);
                // Both buttons share one onClick, which tells them apart by view id.
                btnEdit.setOnClickListener(this);
                btnDelete.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }


            @Override
            public void onClick(View v) {

                String name_;
                switch (v.getId()) {
                    case R.id.nlEdit:
                        Log.d("Button pressed : ", "Edit ");
                        name_ = name.getText().toString();
                        //Call activity to edit Notification Info
                        Intent intent = new Intent(getApplicationContext(), Notifications.class);
                        intent.putExtra("phone_id", phone_id);
                        intent.putExtra("update_id", id);
                        intent.putExtra("update", "1");
                        intent.putExtra("name", name_);
                        intent.putExtra("calendarEventId", calendarEventId);

                        startActivityForResult(intent, 1);  // Activiy for result to update listview
                        Log.d("Selected Contact", name_);
                        break;
                    case R.id.nlDelete:

                        //Delete Notification
                        DeleteNotification(id, calendarEventId, name.getText ().toString (), getAdapterPosition());
                        break;

                }
            }


            @Override
            public boolean onLongClick(View v) {

                //Delete Notification
                 DeleteNotification(id, calendarEventId, name.getText ().toString (), getAdapterPosition ());
                 return true;

            }



        }



        @Override
        public Filter getFilter() {
            if (userFilter == null) {
                userFilter = new FilterClass( this, NotificationsItemsList);
            }

            return userFilter;
        }


        /**
         * As with any Filter, performFiltering runs on a worker thread and publishResults on the
         * main thread.
         */
        private class FilterClass extends Filter {

            private final UsersAdapter adapter;
            private final List<NotificationItemsClass> originalList;
            private List<NotificationItemsClass> filteredList;

            private FilterClass(UsersAdapter adapter, List<NotificationItemsClass> originalList) {
                this.adapter = adapter;
                // A private copy, so clearing the displayed list in publishResults does not lose
                // rows that a later, wider search needs again.
                this.originalList = new LinkedList<>(originalList);
                this.filteredList = new ArrayList<>();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // A new list each call, so a pass never empties the one that an earlier pass
                // handed to publishResults.
                filteredList = new ArrayList<>();
                final Filter.FilterResults results = new Filter.FilterResults();

                // The empty check looks at the raw text. A query of only spaces trims to an empty
                // pattern, which every name contains, so all rows come back.
                if (constraint.length() == 0) {
                    filteredList.addAll(originalList);
                } else {
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final NotificationItemsClass nic: originalList) {

                        // Matching is case-insensitive, on name first and then text; the else-if
                        // keeps a row matching both from being added twice. For example, pattern
                        // "back" keeps a row whose text is "Call Back".
                        if (nic.getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(nic);
                        } else if (nic.getText().toLowerCase().contains(filterPattern)) {
                            filteredList.add(nic);
                        }
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // NotificationsItemsList and FilteredNotificationItemList are the same list
                // object, so clearing one and adding to the other replaces the shown rows in
                // place.
                adapter.NotificationsItemsList.clear();
                adapter.FilteredNotificationItemList.addAll((ArrayList<NotificationItemsClass>) results.values);
                // A full refresh, since the filtered set can differ from the old one at any
                // position.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public UsersAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
            return new UsersAdapter.ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(UsersAdapter.ViewHolder holder, int position) {
            // Every field, icon and visibility is set on each bind because holders are reused for
            // other rows.
            NotificationsItems = NotificationsItemsList.get(position);
            holder.id = NotificationsItems.getId();
            holder.phone_id = NotificationsItems.getPhone_id();
            holder.set_by_date = NotificationsItems.getSetByDate();
            holder.name.setText(NotificationsItems.getName());
            holder.date.setText(NotificationsItems.getDate());
            holder.time.setText(NotificationsItems.getTime());
            holder.in_minutes.setText("The reminder will go off in: " + NotificationsItems.getInMinutes() + " Min");
            holder.modifiedDate = NotificationsItems.getModified_date();
            holder.text.setText(NotificationsItems.getText());
            holder.calendarEventId = NotificationsItems.getCalendarEventId();
            // A reused row starts from the expired icon.
            holder.notificationImage.setImageResource(R.drawable.ic_alarm_off);

            // Date mode joins date and time and parses them as yyyy-MM-dd HH:mm, so the stored
            // strings must follow those patterns for the parse to succeed. The reminder counts as
            // pending while that moment is later than now.
            if(holder.set_by_date == 1){

                Calendar calendar_now = Calendar.getInstance ();
                Calendar calendar_setDate = Calendar.getInstance ();
                String time = holder.time.getText ().toString ();
                String date = holder.date.getText ().toString ();

                SimpleDateFormat format_modified_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date_ = null;
                try {
                    date_ = format_modified_date.parse( date + " " + time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendar_setDate.setTime(date_);

                Log.d(" Set Date /time", date + " " +  time);
                Log.d("Calendar Set", String.valueOf(calendar_setDate));
                Log.d("Calendar Now", String.valueOf(calendar_now));

                long set = calendar_setDate.getTimeInMillis ();
                long Now = calendar_now.getTimeInMillis ();

                Log.d("Integer set", String.valueOf(set));
                Log.d("Integer Now", String.valueOf(Now));


                // Date mode hides the countdown and clock icon and shows the date, time and
                // calendar icon.
                holder.itemView.findViewById(R.id.nlInMinutes).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.nlClockImage).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.nlDate).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.nlTime).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.nlDateImage).setVisibility(View.VISIBLE);


                if( set > Now ) {
                    // Reminder still pending
                    holder.notificationImage.setImageResource(R.drawable.ic_alarm_activate);
                    Log.d("Set by d", "now");
                }
            }
            // Values other than 0 and 1 match neither branch, so such a row keeps the expired icon
            // and whatever visibilities the reused holder had.
            if(holder.set_by_date == 0){
                Calendar calendar_now = Calendar.getInstance ();
                Calendar calendar_modified = Calendar.getInstance ();

                // Minutes mode shows the countdown and clock icon and hides the date views.
                holder.itemView.findViewById(R.id.nlInMinutes).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.nlClockImage).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.nlDate).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.nlTime).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.nlDateImage).setVisibility(View.GONE);



                SimpleDateFormat format_modified_date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date_ = null;
                try {
                    date_ = format_modified_date.parse( NotificationsItems.getModified_date ());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The due moment is modified_date plus in_minutes. With in_minutes "15", 15 ×
                // 60000 = 900000 ms is added, so a reminder modified 10 minutes ago still shows as
                // pending.
                calendar_modified.setTime(date_);

                //Min.toMilis = 60000
                long set = calendar_modified.getTimeInMillis () + (Integer.parseInt (NotificationsItems.getInMinutes ()) * 60000);
                long Now = calendar_now.getTimeInMillis ();

                if( set > Now ){
                    // Reminder still pending
                    holder.notificationImage.setImageResource(R.drawable.ic_alarm_activate);
                    Log.d("Set by date 0 change ","now");
                }

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so RecyclerView asks for no rows.
            return NotificationsItemsList == null ? 0 : NotificationsItemsList.size();
        }

        /**
         * Removes the row from the shown list and, if a filter exists, the same instance from its
         * copy, so a later search cannot bring it back. The copy holds the same object references
         * and NotificationItemsClass keeps Object's equals, so that removal is by identity.
         */
        private void deleteItem(int position){
            if (position == RecyclerView.NO_POSITION) return;
            NotificationItemsClass removed = NotificationsItemsList.remove(position);
            if (userFilter != null) ((FilterClass) userFilter).originalList.remove(removed);
            notifyItemRemoved(position);
        }

    }

    /**
     * Static, so it needs only a Context; it removes the notification posted under this id from
     * the status bar.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

}

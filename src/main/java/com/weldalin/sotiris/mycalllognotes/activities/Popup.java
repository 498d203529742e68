/*
 * Shows a draggable overlay card over other apps for an incoming number and lets the user act on
 * it. onCreate themes the popup card and adds it to the window, then waits for an in-app broadcast
 * whose number fillCard resolves to a contact and its latest note. The buttons swap the same
 * window slot between the popup card and a call-back reminder card, open note activities, or stop
 * the service. Saving a reminder schedules an alarm, adds a calendar event and inserts a database
 * row. rootView, params and the view fields are shared by both cards, so each swap removes the old
 * view, rebinds the fields and re-adds the new view with the same params.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.broadcast.NotificationPublisher;
import com.weldalin.sotiris.mycalllognotes.helperClasses.CalendarEvents;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.NotificationBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that owns the overlay window and is its own touch and click listener for every
 * card button, so onClick routes by view id across both cards.
 */
public class Popup extends Service implements View.OnTouchListener,View.OnClickListener   {

    private WindowManager windowManager;
    /**
     * The card currently added to the window, popup or reminder; each swap replaces it, and
     * onDestroy removes whichever one it holds.
     */
    private View rootView;
    /**
     * Card root inside rootView; listeners are attached through it after each inflation.
     */
    private View headerView;
    TextView contact_name;
    TextView contact_number;
    TextView date;
    TextView reason;
    TextView newNote;
    ImageView reasonImage;
    DatabaseHelper MyDb;
    /**
     * Filled by the receiver and fillCard, and passed on by the buttons: id is the contact id as
     * text, or "-999" when contacts can't be read. callback holds the minutes typed on the
     * reminder card.
     */
    String id,name,number,callback;
    Calendar cal;
    int phone_id;
    AdRequest adRequest;
    /**
     * One set of window params serves both cards; dragging changes x and y in place, so a
     * swapped-in card appears where the previous one was left.
     */
    private WindowManager.LayoutParams params;


    /**
     * Three preference files, named by prefs, prefs2 and prefs3: theme choice, purchases and
     * settings.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences PurchaseSharedPreferences;
    SharedPreferences SettingsSharedpreferences;
    RelativeLayout headerLayout;
    RelativeLayout CardViewLayout;
    RelativeLayout bannerLayout;

    final int THRES_HOLD = 5;
    private int initX;
    private int initY;
    private float touchX;
    private float touchY;

    /**
     * Each received number is inserted at index 0, so the newest comes first; the list goes to the
     * Notifications activity and to the reminder notification.
     */
    List<String> phone = new ArrayList<>();
    /**
     * Set from the notifications max-id query in AddCallBackReminder; it is also the alarm's
     * request code and the extra the publisher receives.
     */
    Integer db_id = 0;
    /**
     * A second DatabaseHelper; this one serves the note lookups, while MyDb serves the
     * notification queries and the insert.
     */
    DatabaseHelper myDb;
    AlarmManager manager;
    TextView setCallBackTime;
    /**
     * 1 puts the card at top left, 2 (kept when no setting is stored) centred vertically, 3 below
     * the vertical centre.
     */
    int popupPosition = 2;
    /**
     * One Timer for the service's life; once cancelled it accepts no new tasks, so the
     * auto-dismiss can't be restarted.
     */
    Timer timer = new Timer();
    /**
     * 0 default, 1 blue, 2 red; any other stored value matches no branch and keeps the base style
     * and the layouts' own backgrounds.
     */
    int selectedTheme = 0;

    String prefs = "SelectedTheme";
    String prefs2 = "purchases";
    String prefs3 = "Settings";


    /**
     * Seconds before the card closes itself; the settings key dismissPopup overrides the 8.
     */
    int dismissAfter = 8 ;

    Boolean purchasedUnlimNotifications;
    boolean UnlimitedNotes   = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // From O the service goes foreground with an empty notification on a silent, badge-less,
        // low-importance channel. Creating a channel that already exists does not reset what the
        // user changed on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "MyCallLogNotes";
            String channelName = "MyCallLogNotes_Popup";

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setShowBadge(false);


            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.build();
            startForeground(1,notification);
        }

        // Each preference is read only when its key is present, so absent keys keep the field
        // defaults.
        sharedpreferences = getSharedPreferences(prefs, Context.MODE_PRIVATE);
        PurchaseSharedPreferences =  getSharedPreferences(prefs2, Context.MODE_PRIVATE);
        SettingsSharedpreferences = getSharedPreferences(prefs3, Context.MODE_PRIVATE);

        if (sharedpreferences.contains("SelectedTheme"))
        {
            selectedTheme = sharedpreferences.getInt("SelectedTheme", 0 );
        }

        // setTheme must run before the layout is inflated below, since the inflater resolves style
        // attributes through this service's theme.
        if (selectedTheme == 0 )
        {
            setTheme(R.style.AppTheme);
            Log.d("Theme saved ","Default theme");
        }

        if (selectedTheme == 1 )
        {
            setTheme(R.style.AppThemeBlue);
            Log.d("Theme saved ","Blue theme");
        }

        if (selectedTheme == 2 )
        {
            setTheme(R.style.AppThemeRed);
            Log.d("Theme saved ","Red theme");
        }


        if (PurchaseSharedPreferences.contains("unlimitedNotes"))
        {
            UnlimitedNotes = PurchaseSharedPreferences.getBoolean("unlimitedNotes",false);

        }


        MyDb = new DatabaseHelper(getApplicationContext());
        manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // No parent is passed: the view becomes a window of its own, and its size and place come
        // from params.
        rootView = layoutInflater.inflate(R.layout.popup, null);
        headerView = rootView.findViewById(R.id.popupCard);


        contact_name = (TextView) rootView.findViewById(R.id.ppName);
        contact_number = (TextView) rootView.findViewById(R.id.ppPhone);
        date = (TextView) rootView.findViewById(R.id.ppDate);
        reason = (TextView) rootView.findViewById(R.id.ppReason);
        reasonImage = (ImageView) rootView.findViewById(R.id.ppReasonImage);
        newNote = (TextView) rootView.findViewById(R.id.ppNewNote);
        headerLayout = (RelativeLayout)  rootView.findViewById(R.id.ppNameLayout);
        headerLayout = (RelativeLayout)  rootView.findViewById(R.id.ppNameLayout);
        CardViewLayout = (RelativeLayout) rootView.findViewById(R.id.ppCardViewLayout);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.ppBanerLayout);

        myDb = new DatabaseHelper(getApplicationContext());

        // Registered as not exported, so other apps can't deliver the "ContentValues" action;
        // until such a broadcast arrives, fillCard has not run.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("ContentValues"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The same three-way background choice is repeated in AddCallBackReminder and
        // backToRootView for each freshly inflated card.
        if (selectedTheme == 0 )
        {
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
            }
        }

        if (selectedTheme == 1 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));
            }

        }

        if (selectedTheme == 2 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme_backround));

            }
        }


        // popupCard gets both a click and a touch listener; the touch handler drags the card.
        headerView.findViewById(R.id.popupCard).setOnClickListener(this);
        headerView.findViewById(R.id.popupCard).setOnTouchListener(this);
        headerView.findViewById(R.id.btnClose).setOnClickListener(this);
        headerView.findViewById(R.id.btnCallBack).setOnClickListener(this);
        headerView.findViewById(R.id.btnNew).setOnClickListener(this);
        headerView.findViewById(R.id.ppNewNote).setOnClickListener(this);
        headerView.findViewById(R.id.btnSearch).setOnClickListener(this);

        if (SettingsSharedpreferences.contains("popupPosition"))
        {
            // The default 1 here is never reached, since the key is checked first; with no stored
            // key the field's 2 holds.
            popupPosition = SettingsSharedpreferences.getInt("popupPosition",1);
        }

        if (SettingsSharedpreferences.contains("dismissPopup"))
        {
            dismissAfter = SettingsSharedpreferences.getInt("dismissPopup",8);
        }

        // Overlays need TYPE_APPLICATION_OVERLAY from O and TYPE_PHONE before it. NOT_TOUCH_MODAL
        // lets touches outside the card reach the app behind, and the lock-screen flags let the
        // card show on a locked device and turn the screen on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        } else {

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }

        // Place the popup in the selected screen part
        if (popupPosition == 1 )
        {   params.gravity = Gravity.TOP | Gravity.LEFT;
            // With LEFT and TOP gravity, x and y are pixel offsets from the left and top edges.
            params.x = 50;
            params.y = 100;

        }
        if (popupPosition == 2 )
        {   params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            params.x = 50;
            // With CENTER_VERTICAL, y is an offset from the vertical centre, so 0 is centred and
            // the 400 in case 3 sits 400 px lower.
            params.y = 0;

        }
        if (popupPosition == 3 )
        {   params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            params.x = 50;
            params.y = 400;

        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            windowManager.addView(rootView, params);
        }


        // Starts the countdown once the card is in the window; a touch or onDestroy cancels it.
        DismissTimer();


        Log.d("ContentValues","started Popup");
    }

    /**
     * The system creates services itself and needs this no-argument constructor.
     */
    public Popup() { }

    @Override
    public void onDestroy() {
        // Removes whichever card is showing at the moment, popup or reminder, and its dismiss timer.
        timer.cancel();
        windowManager.removeView(rootView);
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();

    }


    // Receives the incoming number and fills the card with it
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects the number under the extra key "Number"; it is kept in number for the
            // buttons and prepended to phone.
            Bundle bundle = intent.getExtras();
            number = bundle.getString("Number");
            phone.add(0,number);
            Log.d("Number: ", number);
            fillCard(number);

        }
    };

    public void fillCard( String number)
    {
        int permissionCheck;
        // Before M the permission is granted at install, so every version checks the app's own
        // grant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            permissionCheck = getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);

        }else
        {
            permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        }

        // Without the contacts permission the card falls back to the id "-999" and an empty name,
        // so records stored under -999 are what check_for_records looks up.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            int contact_id = getContactIDFromNumber(number,getApplicationContext());
            id = String.valueOf(contact_id);
            name  = getContactName(number,getApplicationContext());
        }else
        {
            id = "-999";
            name = "";
        }
        contact_name.setText(name);

        boolean called = myDb.check_for_records(id);


        if (called == true) {
            // Columns 1, 2 and 3 of the cursor fill number, date and reason; if the cursor holds
            // several rows, the last one shown wins.
            Cursor viewAll = myDb.getNotesForContactTop1(id);

            while (viewAll.moveToNext()) {

                contact_number.setText(viewAll.getString(1));
                contact_name.setText(name);
                date.setText(viewAll.getString(2));
                reason.setText(viewAll.getString(3));

            }
            viewAll.close();

        }
        else
        {
            // No stored note: show the raw number and swap the note fields for the new-note
            // prompt.
            contact_name.setText(name);
            contact_number.setText(number);
            date.setVisibility(View.INVISIBLE);
            reason.setVisibility(View.INVISIBLE);
            reasonImage.setVisibility(View.INVISIBLE);
            newNote.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // One handler serves both cards; the cb ids occur only while the reminder card is in the
        // window.
        switch (v.getId()) {

            case R.id.btnCallBack:

                // Replaces the popup card with the reminder card in the same window position.
                AddCallBackReminder(id,number,name);
                break;

            case R.id.btnNew:
                AddNewNote(id,name,number);
                stopSelf();
                break;

            case R.id.ppNewNote:
                AddNewNote(id,name,number);
                stopSelf();
                break;

            case R.id.btnSearch:

                // Opens the contact's notes only when records exist for id; otherwise a toast
                // appears and the card stays.
                if (myDb.check_for_records(id)) {
                    Intent intent = new Intent(getApplicationContext(), ContactNotes.class);
                    // A service has no activity task, so NEW_TASK is required to start an activity
                    // from here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("phone_id", id);
                    intent.putExtra("name", name);

                    startActivity(intent);
                    stopSelf();


                }
                if (myDb.check_for_records(id) == false) {
                    Toast.makeText(getApplicationContext(), "No record found", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.cbBack:


                // Rebuilds the popup card for the same number, which runs the contact and note
                // lookups again.
                backToRootView(number);
                break;

            case R.id.cbClose:
                stopSelf();
                break;

            case R.id.cbSaveCallBack:
                // Saving closes the service only when the database insert succeeds.
                Save_Setup_Notification();
                break;

            case R.id.cbMoreoptions:
                Intent intent = new Intent(getApplicationContext(), Notifications.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("phone_id", id);
                intent.putExtra("name", name);
                // Passes update "0" together with the contact id, the name and the whole list of
                // numbers received so far.
                intent.putExtra("update", "0" );
                // The cast holds because phone was created as an ArrayList.
                intent.putStringArrayListExtra("phone", (ArrayList<String>) phone);

                startActivity(intent);
                stopSelf();

                break;

            case R.id.btnClose:

                stopSelf();
                Log.e("ContentValues","Close Pressed");
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int x_cord, y_cord;


        // Any touch, tap or drag, cancels the auto-dismiss for good, since the Timer can't be
        // rescheduled.
        timer.cancel();

        switch (motionEvent.getAction())
        {
            // Remembers the window offset and the finger's raw screen position; returning true
            // keeps the move events coming.
            case MotionEvent.ACTION_DOWN:
                initX = params.x;
                initY = params.y;
                touchX = motionEvent.getRawX();
                touchY = motionEvent.getRawY();

                return true;

            // Lifting the finger leaves params as the last move set them and falls through to
            // return false.
            case MotionEvent.ACTION_UP:
                int Xdiff = (int) (motionEvent.getRawX() - touchX);
                int ydiff = (int) (motionEvent.getRawY() - touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                x_cord = (int) (motionEvent.getRawX() - touchX);
                y_cord = (int) (motionEvent.getRawY() - touchY);

                // The new offset is the start offset plus finger travel: down at raw (300, 500)
                // with params (50, 0), then a move to (320, 540), gives (70, 40).
                int x_cord_Destination = initX + x_cord;
                int y_cord_Destination = initY + y_cord;

                params.x = x_cord_Destination;
                params.y = y_cord_Destination;

                // Applies the new offset to the live window.
                windowManager.updateViewLayout(rootView, params);
                return  true;

        }
        return false;
    }

    public static int getContactIDFromNumber(String contactNumber,Context context)
    {
        // Encoded so characters such as + and # stay inside the one path segment of the filter
        // URI.
        contactNumber = Uri.encode(contactNumber);
        // If no contact matches, the caller gets -999, the app's no-contact id. If several match,
        // the last row wins.
        int phoneContactID = -999;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,contactNumber),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},null, null, null);
        while(contactLookupCursor.moveToNext()){
            phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactID;
    }


    /**
     * Uses the same PhoneLookup query as getContactIDFromNumber but keeps the first row's display
     * name, and returns "" when nothing matches. Because the two lookups run separately, they can
     * pick different rows when several contacts share a number.
     */
    public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName="";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(0);
        }
        cursor.close();

        return contactName;
    }


    public void AddNewNote(String id, String name, String number)
    {
        // A fresh one-element list holding only this number, not the phone field.
        List<String> phone = new ArrayList<>();
        phone.add(number);

        // stopSelf only asks the system to stop the service, so the activity start below still
        // runs on this context.
        stopSelf();
        Intent i = new Intent(getApplicationContext(), NewNoteActivity.class);
        // CLEAR_TASK together with NEW_TASK clears any existing task for the activity before it
        // starts.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("phone_id", id);
        i.putExtra("name", name);
        i.putStringArrayListExtra("phone", (ArrayList<String>) phone);
        startActivity(i);

    }


    private void AddCallBackReminder(final String phone_id, final String number, final String name)
    {
        // The popup view must leave the window before rootView is reassigned, or it could no
        // longer be removed.
        windowManager.removeView(rootView);


        int position = 0;
        // db_id takes column 0 of the last row. On an empty cursor it keeps its previous value,
        // which starts at 0. An empty table gives NULL, and its first row gets the id 1.
        Cursor viewAll = MyDb.getNotificationsMaxId();
        while (viewAll.moveToNext()) {
            db_id = viewAll.isNull(position) ? 1 : viewAll.getInt(position);
        }
        viewAll.close();
        Log.d("Number = ", number);


        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The reminder layout goes into the same window slot with the same params, so it appears
        // where the popup was.
        rootView = layoutInflater.inflate(R.layout.callbackreminder, null);


        headerLayout = (RelativeLayout) rootView.findViewById(R.id.cbHeaderLayout);
        CardViewLayout = (RelativeLayout) rootView.findViewById(R.id.callBackLayout);

        if (selectedTheme == 0 )
        {
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
            }
        }

        if (selectedTheme == 1 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));

            }

        }

        if (selectedTheme == 2 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
            }
        }

        headerView = rootView.findViewById(R.id.callBackCard);

        windowManager.addView(rootView, params);
        headerView.findViewById(R.id.callBackCard).setOnClickListener(this);
        headerView.findViewById(R.id.callBackCard).setOnTouchListener(this);
        headerView.findViewById(R.id.cbClose).setOnClickListener(this);
        headerView.findViewById(R.id.cbClose).setOnClickListener(this);
        headerView.findViewById(R.id.cbBack).setOnClickListener(this);
        headerView.findViewById(R.id.cbSaveCallBack).setOnClickListener(this);
        headerView.findViewById(R.id.cbMoreoptions).setOnClickListener(this);
        setCallBackTime = (TextView) headerView.findViewById(R.id.cbsetTime);
        // Pre-fills 5 minutes; Save_Setup_Notification reads this field back.
        setCallBackTime.setText("5");
    }

    private void backToRootView(String number) {

        // Removes the reminder card before rootView points at the new popup.
        windowManager.removeView(rootView);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rootView = layoutInflater.inflate(R.layout.popup, null);
        headerView = rootView.findViewById(R.id.popupCard);

        headerView.findViewById(R.id.popupCard).setOnClickListener(this);
        headerView.findViewById(R.id.popupCard).setOnTouchListener(this);
        headerView.findViewById(R.id.btnClose).setOnClickListener(this);
        headerView.findViewById(R.id.btnCallBack).setOnClickListener(this);
        headerView.findViewById(R.id.btnNew).setOnClickListener(this);
        headerView.findViewById(R.id.ppNewNote).setOnClickListener(this);
        headerView.findViewById(R.id.btnSearch).setOnClickListener(this);

        // These fields must point at the new card's views, because fillCard writes into them and
        // the earlier views have left the window.
        contact_name = (TextView) rootView.findViewById(R.id.ppName);
        contact_number = (TextView) rootView.findViewById(R.id.ppPhone);
        date = (TextView) rootView.findViewById(R.id.ppDate);
        reason = (TextView) rootView.findViewById(R.id.ppReason);
        reasonImage = (ImageView) rootView.findViewById(R.id.ppReasonImage);
        newNote = (TextView) rootView.findViewById(R.id.ppNewNote);
        headerLayout = (RelativeLayout)  rootView.findViewById(R.id.ppNameLayout);
        CardViewLayout = (RelativeLayout) rootView.findViewById(R.id.ppCardViewLayout);

        if (selectedTheme == 0 )
        {
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
            }
        }

        if (selectedTheme == 1 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));

            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));

            }

        }

        if (selectedTheme == 2 )
        {

            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
            }else{
                headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme));
                CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
            }
        }




        windowManager.addView(rootView, params);
        // Fills the card again from the stored number; the lookups run again rather than reusing
        // id and name.
        fillCard(number);


    }
    private void scheduleNotification(Notification notification,int delay) {

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        // The alarm carries db_id under "phone-id" and the prepared notification, for
        // NotificationPublisher to post.
        notificationIntent.putExtra("phone-id", db_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // db_id is the request code: a later call with the same db_id and an equal intent updates
        // this PendingIntent's extras rather than making a second one, and set then replaces its
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, db_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed time since boot, so wall-clock changes don't move the alarm, and WAKEUP fires it
        // even while the device sleeps. For 5 minutes the delay is 300000 ms.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }


    public void Save_Setup_Notification() {

        // The minutes as typed on the reminder card; once checked as non-empty, the text goes to
        // Integer.parseInt.
        callback = setCallBackTime.getText().toString();
        cal = Calendar.getInstance();


        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        String call_time = String.valueOf(hour) + ":" + String.valueOf(min);


        // Calendar.MONTH is zero-based, so one is added: January is stored as 1. Hour and minute
        // are not zero-padded: 9:05 becomes "9:5".
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Month-day-year with no padding, so the fourth month's ninth day gives "4-9-" followed by
        // the year. This local string shadows the date TextView field, and the string is what gets
        // saved.
        String date = month + "-" + day + "-" + year;


            String notesTxt = "Remember to call back " + name;

            // An empty field leaves the card open with a prompt; nothing is scheduled or saved.
            if (!callback.equals("")){

                // Built before the delay is parsed; it carries the newest-first phone list and
                // db_id.
                Notification notification = new NotificationBuilder(getApplicationContext(),phone,notesTxt,db_id,name).getNotification();
                int delay = Integer.parseInt(callback) * 60000;

                scheduleNotification(notification,delay);

                // cal moves forward by the delay, so the calendar event sits at the reminder time,
                // while date and call_time above keep the moment of saving.
                long datatime=cal.getTimeInMillis()+delay;

                cal.setTimeInMillis(datatime);

                Toast.makeText(getApplicationContext(), "Notification Set", Toast.LENGTH_LONG).show();

                String currentDateAndtime = currentDateTimeString(new Date());
                String futureTime =  String.valueOf(Integer.parseInt(callback) * 60000);
                Log.d("Notification T : " +currentDateAndtime,"Will occur in " +futureTime);
                Toast.makeText(getApplicationContext(), "Notification set in : " + Integer.parseInt(callback) + " minutes", Toast.LENGTH_LONG).show();
                // The returned event id is stored with the notification row.
                long event_id = CalendarEvents.setEvent(getApplicationContext(),name,notesTxt,cal, CalendarEvents.CalendarCallStatus.NotificationsCall);

                // Stores the contact id, the name, a literal 0, the save date and time, the
                // minutes, the text, a formatted creation stamp and the calendar event id.
                boolean ToNotes = MyDb.insertNotification(id, name, 0, date, call_time, callback, notesTxt, currentDateTimeString(new Date()),event_id);
                // Only a successful insert closes the service; otherwise the card stays.
                if (ToNotes) {

                    Log.d("Create Notification = ", String.valueOf(db_id));
                    Log.d("Database id = ", String.valueOf(db_id));
                    stopSelf();
                }
            }else {
                Toast.makeText(getApplicationContext(), "Please set time in minutes first", Toast.LENGTH_LONG).show();
            }
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; recreation runs
        // onCreate and adds a new card, which fills only when a number broadcast arrives.
        return Service.START_STICKY;
    }




    private String currentDateTimeString(Date veCurrentDate)
    {

        // 24-hour and zero-padded, in the default time zone: 9:05:03 in the evening gives the time
        // part "21:05:03".
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String strCurTimeDate = formatDate.format(veCurrentDate);

        return strCurTimeDate;
    }

    /**
     * Runs stopSelf on the Timer's own thread after dismissAfter seconds, unless a touch or
     * onDestroy cancelled the timer first.
     */
    private void DismissTimer()
    {
        // The delay is in milliseconds, so the default 8 seconds becomes 8000.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        }, dismissAfter * 1000);
    }
}

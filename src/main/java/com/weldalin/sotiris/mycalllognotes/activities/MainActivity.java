/*
 * Shows the saved call notes in a searchable list and routes the app's main actions. onCreate
 * waits for preferences, applies the theme, calls GetFirst10Notes on a first launch with no notes,
 * tells the database about a changed version name, sets up ads, then loads notes through
 * AsyncTaskGetNotesHistory, which builds a fresh UsersAdapter each time. Floating buttons, card
 * buttons and the menu open dialogs or activities, and request codes carry permission replies and
 * activity results to the next step. The edit and delete dialogs hand their work to listener
 * classes that call back into myDb and NotesListAdapter.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.AppRater;
import com.weldalin.sotiris.mycalllognotes.helperClasses.AsyncGetContactDetails;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SimpleCrypto;
import com.weldalin.sotiris.mycalllognotes.helperClasses.purchaseDialogHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import util.IabBroadcastReceiver;
import util.IabHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Request codes for startActivityForResult. Their values 1 and 2 equal the permission codes
     * below, but the two kinds arrive in different callbacks, so they never mix.
     */
    static final int PICK_CONTACT_FOR_NEW_NOTE = 1;
    static final int PICK_CONTACT_FOR_NOTIFICATION = 2;
    /**
     * fab opens and closes the menu holding fab1 (new note without a contact), fab2 (new note for
     * a picked contact) and fab3 (reminder dialog).
     */
    FloatingActionButton fab;
    FloatingActionButton fab1;
    FloatingActionButton fab2;
    FloatingActionButton fab3;
    TextView noNotes;
    /**
     * 0, 1 or 2 choose the default, blue or red style and card drawables; any other value leaves
     * both unchanged.
     */
    int selectedTheme = 0;
    int textMaxLength = 150;
    DatabaseHelper myDb;
    /**
     * Replaced by every load in AsyncTaskGetNotesHistory.onPostExecute; it stays null until the
     * first load finishes, which the search callbacks check.
     */
    UsersAdapter NotesListAdapter;
    private RecyclerView NotesListRecyclerView;
    Animation fab_open, fab_close, rotate_forward, rotate_backward, shadow_on, shadow_off;
    /**
     * Overlay that is animated in and out with the FAB menu; it is hidden at the end of onCreate.
     */
    View shadowView;
    private ProgressBar progressBar;
    SearchView searchItem;
    SharedPreferences sharedpreferences;
    String prefs= "SelectedTheme";
    String prefs3= "Settings";
    SharedPreferencesHelper preferencesHelper;
    SharedPreferences settingsPreferences;
    SharedPreferences.Editor settingsEditor;
    SharedPreferences.Editor versionEditor;
    /**
     * True while fab1 to fab3 are shown; animateFAB flips it on every call.
     */
    private  Boolean isFabOpen = false;
    /**
     * Launch count read from preferences; a value of exactly 1 allows the GetFirst10Notes call in
     * onCreate.
     */
    long openedTimes = 1;
    private SimpleCrypto simpleCrypto = new SimpleCrypto();
    boolean CheckUnlimitedNotes = false;
    boolean UnlimitedNotes = false;
    private AdView mAdView;
    String prefs2 = "purchases";
    AdRequest adRequest;
    SharedPreferences purchaseSharedPreferences;
    SharedPreferences.Editor purchaceEditor;
    purchaseDialogHelper Purchases;
    IabHelper mHelper;
    String base64EncodedPublicKey;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Permission request codes matched in onRequestPermissionsResult; any code other than the
     * first and the third ends in the reminder contact picker.
     */
    int READ_CONTACTS_PERMISSION_FOR_NEW_NOTE = 1;
    int READ_CONTACTS_PERMISSION_FOR_NEW_NOTIFICATION = 2;
    int READ_CALL_LOG_PERMISSION = 3;
    Vibrator vibe;


    @Override
    public void receivedBroadcast() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferencesHelper = new SharedPreferencesHelper(getApplicationContext());
        try {
            // The helper runs work on thrd. Joining it before the getters below makes them read
            // after that work ends, at the cost of blocking onCreate until then.
            preferencesHelper.thrd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        settingsPreferences = preferencesHelper.getSettingsPreferences();
        // versionEditor writes into the same settings preferences that isAppUpdated later reads.
        versionEditor = settingsPreferences.edit();
        selectedTheme = preferencesHelper.getSelectedTheme();///getting the saved theme to set it
        openedTimes = preferencesHelper.getLaunch_count();
        UnlimitedNotes = preferencesHelper.isUnlimitedNotes();
        super.onCreate(savedInstanceState);


        // setTheme has to run before setContentView for the style to reach the inflated views.
        if (selectedTheme == 0) {
            setTheme(R.style.AppTheme);
            Log.d("Theme saved ", "Default theme");
        }
        if (selectedTheme == 1) {
            setTheme(R.style.AppThemeBlue);
            Log.d("Theme saved ", "Blue theme");
        }
        if (selectedTheme == 2) {
            setTheme(R.style.AppThemeRed);
            Log.d("Theme saved ", "Red theme");
        }


        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        AppRater.app_launched(this);
        myDb = new DatabaseHelper(this);

        fab = findViewById(R.id.fab);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab3 = findViewById(R.id.fab3);

        NotesListRecyclerView = (RecyclerView) findViewById(R.id.NoteHistoryList);
        NotesListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressBar = (ProgressBar) findViewById(R.id.NotesHistoryLoading);

        shadowView = findViewById(R.id.shadowView);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);//loading fab animation open
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);//loading fab animation close
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);//loading fab animation rotate forward
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);//loading fab animation rotate backward
        shadow_on = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shadow_visible);//loading shadow View animation on
        shadow_off = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shadow_invisible);//loading shadow view animation off

        noNotes = (TextView) findViewById(R.id.noNotesTextView);
        searchItem = (SearchView) findViewById(R.id.action_search);


        fab.setOnClickListener(this);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);
        fab3.setOnClickListener(this);

        // The string "10" is encrypted and handed to GetFirst10Notes; the encrypted value is also
        // logged.
        String text = 10+"";

        String encryptedVal=simpleCrypto.encrypt(text);
        Log.d("Encrypted text = ",encryptedVal);
        // One-element arrays carry results out of the lambdas, which can only capture effectively
        // final locals.
        Boolean returnedBoolean[] = new Boolean[1];

        Runnable fisrtRun = () ->{
            returnedBoolean[0] =  myDb.GetFirst10Notes(encryptedVal);
        };
        Boolean returnedHaveNotesBoolean[]= new Boolean[1];

        Runnable haveNotes = () -> {
            returnedHaveNotesBoolean[0] = myDb.haveNotes();
        };

        // Each query runs on its own thread but is joined at once, so onCreate waits for the
        // result just as if the query ran inline.
        Thread checkWhetherHaveNotes = new Thread(haveNotes);
        checkWhetherHaveNotes.start();
        try {
            checkWhetherHaveNotes.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // checks whether the user has Notes
        if(!returnedHaveNotesBoolean[0]  & openedTimes == 1){
            // Reached only when the database has no notes and this is launch 1; for example, a
            // second launch with an empty database skips this call.
            Thread thread = new Thread(fisrtRun);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (returnedBoolean[0]){
                Log.d("First Time Opened","Got 10 notes");
            }else {
                Log.d("First 10 notes","Returned error");
            }
        }


        Log.d("Opened times = ",String.valueOf(openedTimes));
        // isAppUpdated compares against the version name saved on the previous run, so it must
        // come before saveVersionNameAndCode overwrites that value; if the two were swapped, it
        // would always see the current name.
        if(isAppUpdated(getApplicationContext())){
            PackageInfo info = null;
            try {
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String versionName = info.versionName;
            // The database gets the new version name only when it differs from the stored one,
            // which includes a first run with nothing stored.
            myDb.UpgradeDBVersion(versionName);

        }

        v55ChangePopupFunctionality();

        saveVersionNameAndCode(getApplicationContext());
        // Also creates Purchases, whose mHelper onActivityResult relies on for every result.
        checkIfUnlimitedNotesArePurchased();
        turnOffToolbarScrolling();
        shadowView.setVisibility(View.INVISIBLE);
        // The notes list is filled off the UI thread; the progress bar shows until onPostExecute
        // sets the adapter.
        AsyncTaskGetNotesHistory getNotesHistory = new AsyncTaskGetNotesHistory();
        getNotesHistory.execute();
    }

    /**
     * Parses versionName as a whole number. Only at 56, with the popup setting never stored and
     * more than one launch, does it enable the popup. A non-numeric name such as "5.6" throws
     * NumberFormatException, which is caught below, so nothing changes.
     */
    public void v55ChangePopupFunctionality() {
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int currentversionCode = Integer.parseInt(pInfo.versionName);

            if(currentversionCode == 56){
                boolean hasBeenSet = preferencesHelper.enablePopupHasBeenSet();
                long launchCount = preferencesHelper.getLaunch_count();
                if(hasBeenSet == false && launchCount>1){
                    preferencesHelper.setEnablePopup(true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current versionName under "versionName" in the settings preferences for the next
     * isAppUpdated check. commit writes synchronously; any exception is ignored, leaving the
     * stored value unchanged.
     */
    public void saveVersionNameAndCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            //Saves version name
            String versionName = pInfo.versionName;
            Log.d("Version Name", versionName);
            versionEditor.putString("versionName",versionName);
            versionEditor.commit();
            Log.d("Saved Version Name = ",versionName);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when the stored version name differs from the installed one. With no stored
     * name the comparison uses "", so a first run counts as an update; for example, stored "55"
     * and installed "56" gives true. Any exception yields false.
     */
    public boolean isAppUpdated(Context context) {
        boolean isAppUpdated = false;
        try {
            //Get the package info
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String currentVersion = pInfo.versionName;
            String previousVersion = "";

            if (settingsPreferences.contains("versionName")) {
                previousVersion = settingsPreferences.getString("versionName", "1");
            }

            Log.d("Previous Version = "+previousVersion,"New Version = "+currentVersion);
            if (!previousVersion.equals(currentVersion)) {
                Log.d("","App Updated");
                isAppUpdated = true;
            } else {
                Log.d("","App Not updated");
                isAppUpdated = false;
            }

        } catch (Exception e) {

        }
        return isAppUpdated;
    }

    /**
     * Ads are set up only without the unlimited-notes purchase; with it, the ad view is never
     * loaded.
     */
    public void checkIfUnlimitedNotesArePurchased(){
        Purchases = new purchaseDialogHelper(MainActivity.this);
        UnlimitedNotes = preferencesHelper.isUnlimitedNotes();
        if(UnlimitedNotes != true){
            RelativeLayout NotesListLayout = (RelativeLayout) findViewById(R.id.NHRecycleViewLayout);
            RelativeLayout.LayoutParams addViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Once the ads SDK finishes initializing, the list layout is given MATCH_PARENT width and
        // WRAP_CONTENT height.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("Adds: ","Adds Loaded");
                NotesListLayout.setLayoutParams(addViewLayout);
            }
        });

            mAdView = findViewById(R.id.adViewMain);
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * fab toggles the menu. fab1 and fab2 also close it before starting their action, while fab3
     * leaves closing it to the reminder dialog's buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                animateFAB();
                break;
            case R.id.fab1:
                Log.d("FabMenu", "Fab 1");
                animateFAB();
                // No contact is chosen here, so NewNoteActivity gets phone_id "-999" and a
                // one-item list holding an empty number.
                Intent intent = new Intent(MainActivity.this, NewNoteActivity.class);
                ArrayList<String> phoneNumber = new ArrayList<>();
                phoneNumber.add("");
                String phone_id = "-999";
                intent.putExtra("phone_id", phone_id);
                intent.putStringArrayListExtra("phone", phoneNumber);
                // The result returns with code 1 and is handled in the first case of
                // onActivityResult.
                startActivityForResult(intent, PICK_CONTACT_FOR_NEW_NOTE);
                break;
            case R.id.fab2:
                Log.d("FabMenu", "Fab 2");
                animateFAB();
                // -1 equals PERMISSION_DENIED. On API 19 to 22 neither branch assigns a value, so
                // it stays -1 and the permission dialog is shown.
                int hasReadContactsPermission = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasReadContactsPermission = getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    hasReadContactsPermission = getApplicationContext().checkCallingPermission(Manifest.permission.READ_CONTACTS);
                }
                if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    String message = "Permission to read the contacts is required to complete this action";
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    // The grant reply arrives in onRequestPermissionsResult with code 1 and opens
                    // the same picker as the else branch.
                    askForPermissions(message, permissions, READ_CONTACTS_PERMISSION_FOR_NEW_NOTE).show();
                } else {

                    Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactsIntent, PICK_CONTACT_FOR_NEW_NOTE);
                }
                break;
            case R.id.fab3:
                notifications();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the secondary buttons and the shadow overlay together; clickability follows
     * visibility, so hidden buttons can't be pressed.
     */
    public void animateFAB() {

        if (isFabOpen) {
            fab1.startAnimation(fab_close);
            fab2.startAnimation(fab_close);
            fab3.startAnimation(fab_close);
            shadowView.startAnimation(shadow_off);
            fab1.setClickable(false);
            fab2.setClickable(false);
            fab3.setClickable(false);
            isFabOpen = false;
            Log.d("FabMenu", "close");

        } else {
            fab1.startAnimation(fab_open);
            fab2.startAnimation(fab_open);
            fab3.startAnimation(fab_open);
            shadowView.startAnimation(shadow_on);
            fab1.setClickable(true);
            fab2.setClickable(true);
            fab3.setClickable(true);
            isFabOpen = true;
            Log.d("FabMenu", "open");

        }
    }
    /**
     * Builds, but does not show, a dialog that explains the request; callers call show(). Continue
     * calls requestPermissions with the given code, whose reply reaches
     * onRequestPermissionsResult; Cancel only closes the dialog.
     */
    private AlertDialog askForPermissions(String message, final String[] permissions, final int requestCode) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("The following permissions are required")
                .setMessage(message)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runnable runnable = () -> {
                            ActivityCompat.requestPermissions(MainActivity.this, permissions, requestCode);
                        };
                        Thread thread = new Thread(runnable);
                        thread.start();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        return alertDialog;
    }
    /**
     * Every result first recreates the activity and is then offered to the billing helper. Request
     * code 1 also covers results from NewNoteActivity, Notifications and AllNotificationsList,
     * since all of them are started with 1.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        recreate();
        Log.d("reqCode HERE ---> ", String.valueOf(reqCode));

        // Pass on the activity result to the helper for handling
        if (!Purchases.mHelper.handleActivityResult(reqCode, resultCode, data)) {
            // not handled by the in-app billing helper
            super.onActivityResult(reqCode, resultCode, data);
        } else {
            Log.i("Activity Result", "onActivityResult handled by IABUtil.");
        }

        switch (reqCode) {
            //If request code = PICK_CONTACT_FOR_NEW_NOTE then goto Add new note Activity
            case (PICK_CONTACT_FOR_NEW_NOTE):
                if (resultCode == Activity.RESULT_OK) {
                    // AsyncGetContactDetails resolves the picked contact's URI; joining its thread
                    // makes phone, id and name ready before they are read.
                    Uri contactData = data.getData();
                    AsyncGetContactDetails GetDetails = new AsyncGetContactDetails(getApplicationContext(), contactData);
                    try {
                        GetDetails.thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    List<String> phone = GetDetails.getPhone();
                    String phone_id = GetDetails.getId();
                    String name = GetDetails.getName();

                    Intent intent = new Intent(MainActivity.this, NewNoteActivity.class);
                    intent.putExtra("phone_id", phone_id);
                    intent.putExtra("name", name);
                    intent.putStringArrayListExtra("phone", (ArrayList<String>) phone);
                    // Sent on with the same code, so when NewNoteActivity finishes, its result
                    // lands in this case again.
                    startActivityForResult(intent, PICK_CONTACT_FOR_NEW_NOTE);
                    Log.d("Selected Contact", name);
                }

                // A result code of 1 from a started activity reloads the list, so new or changed
                // notes appear.
                if (resultCode == 1){
                    AsyncTaskGetNotesHistory getNotesHistory = new AsyncTaskGetNotesHistory();
                    getNotesHistory.execute();
                }
                break;
            case (PICK_CONTACT_FOR_NOTIFICATION):
                // Like the first case, but opens Notifications with update "0" for the chosen
                // contact; its result returns under code 1.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    AsyncGetContactDetails GetDetails = new AsyncGetContactDetails(getApplicationContext(), contactData);

                    try {
                        GetDetails.thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    List<String> phone = GetDetails.getPhone();
                    String phone_id = GetDetails.getId();
                    String name = GetDetails.getName();

                    Log.d("Phone Number = ", String.valueOf(phone));
                    Intent intent = new Intent(MainActivity.this, Notifications.class);
                    intent.putExtra("phone_id", phone_id);
                    intent.putExtra("name", name);
                    intent.putExtra("update", "0");
                    intent.putStringArrayListExtra("phone", (ArrayList<String>) phone);
                    startActivityForResult(intent, 1);
                    Log.d("Selected Contact", name);
                }
                break;
        }
    }

    /**
     * Only the first grant result is checked; openCallLog checks both of its permissions again.
     * The call log's request code opens it, and every request code other than those two opens
     * the picker for a reminder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == READ_CONTACTS_PERMISSION_FOR_NEW_NOTE) {
                //ready to work with contacts
                Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactsIntent, PICK_CONTACT_FOR_NEW_NOTE);
            } else if (requestCode == READ_CALL_LOG_PERMISSION) {
                openCallLog();
            } else {
                Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactsIntent, PICK_CONTACT_FOR_NOTIFICATION);

            }
        } else {
            // An empty grantResults, which a cancelled request can produce, also lands here.
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Typing in the action bar search box calls onQueryTextChange on this activity, which
        // filters the list.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intentSettings = new Intent(MainActivity.this,Settings.class);
            startActivity(intentSettings);
            return true;
        }
        if (id == R.id.action_call_log) {
            openCallLog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Call_Log reads the call log and looks the callers up in the contacts, and asks for neither
     * itself, so both are asked for here first.
     */
    private void openCallLog() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(MainActivity.this, Call_Log.class));
        } else {
            String message = "Permission to read the call log and the contacts is required to complete this action";
            String[] permissions = {Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
            askForPermissions(message, permissions, READ_CALL_LOG_PERMISSION).show();
        }
    }

    /**
     * One note row as read by listview_fill; only name can change after construction. equals and
     * hashCode use all six fields, which lets deleteItem find the same note in the filter's copy.
     */
    public class NotesHistory {
        public String id,name,phone,date,reason,phone_id;

        public NotesHistory(String i, String n, String p, String d, String r, String phone_id){

            id=i;
            name=n;
            phone=p;
            date=d;
            reason=r;
            this.phone_id =phone_id;
        }

        public String  getId(){return id;}
        public String  getName(){return name;}
        public String  getNumber(){return phone;}
        public String  getDate(){return date;}
        public String  getReason(){return reason;}
        public String  getphone_id(){return phone_id;}
        public void setName(String name) {this.name = name;}
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            MainActivity.NotesHistory that = (MainActivity.NotesHistory) o;

            // id and phone_id are dereferenced without null checks, so both must be non-null; the
            // other four fields may be null on either side.
            if (!id.equals(that.id)) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
            if (date != null ? !date.equals(that.date) : that.date != null) return false;
            if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;
            return phone_id.equals(that.phone_id);
        }

        @Override
        public int hashCode() {
            // Uses the usual 31 multiplier over the same fields as equals, so equal notes hash
            // alike.
            int result = id.hashCode();
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (phone != null ? phone.hashCode() : 0);
            result = 31 * result + (date != null ? date.hashCode() : 0);
            result = 31 * result + (reason != null ? reason.hashCode() : 0);
            result = 31 * result + phone_id.hashCode();
            return result;
        }
    }
    /**
     * Binds notesItemsList to the note cards and filters it on search. filteredNotesItemsList is
     * the same list object as notesItemsList, so both names change together, while the filter
     * keeps its own copy of the unfiltered notes.
     */
    public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable {

        /**
         * Scratch field, overwritten on each bind with the note being shown.
         */
        NotesHistory NotesItems;
        List<NotesHistory> notesItemsList;
        List<NotesHistory> filteredNotesItemsList;
        Context context;
        Filter userFilter;




        /**
         * Holds one card's views plus the id and phone_id of the note last bound to it; button
         * presses read those fields, so they act on the note currently shown.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
            TextView name, phone, date, reason;
            RelativeLayout headerLayout, CardViewLayout, phonesExpandLayout, reasonExpandLayout;
            ViewGroup.LayoutParams paramsPhonesLayout, paramsReasonLayout;
            String id;
            String phone_id;
            ImageButton  btnDelete, btnEdit, btnSearch;
            ImageView btnExpandNotes, btnExpandPhones;


            public ViewHolder(View itemView)
            {
                super(itemView);
                name = (TextView)itemView.findViewById(R.id.nhName);
                phone = (TextView)itemView.findViewById(R.id.nhPhone);
                date = (TextView)itemView.findViewById(R.id.nhDate);
                reason = (TextView)itemView.findViewById(R.id.nhReason);
                headerLayout = (RelativeLayout)itemView.findViewById(R.id.nhNameLayout);
                CardViewLayout = (RelativeLayout)itemView.findViewById(R.id.nhCardViewLayout);
                phonesExpandLayout = (RelativeLayout)itemView.findViewById(R.id.phonesLayout);
                reasonExpandLayout = (RelativeLayout)itemView.findViewById(R.id.reasonLayout);
                // The expand buttons change these LayoutParams objects in place, and
                // onBindViewHolder does not reset them, so a collapsed or expanded height stays
                // with this holder across rebinds.
                paramsPhonesLayout = phonesExpandLayout.getLayoutParams();
                paramsReasonLayout = reasonExpandLayout.getLayoutParams();


                // Below API 16 setBackground is absent, so setBackgroundDrawable is used instead.
                // The drawables follow selectedTheme, and values other than 0 to 2 keep the
                // layout's own backgrounds.
                if (selectedTheme == 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
                    } else {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_default_theme_backround));
                    }
                }

                if (selectedTheme == 1) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));
                    } else {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_blue_theme_backround));
                    }
                }

                if (selectedTheme == 2) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme));
                        CardViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
                    } else {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme));
                        CardViewLayout.setBackground(getResources().getDrawable(R.drawable.card_view_red_theme_backround));
                    }
                }

                btnDelete = (ImageButton) itemView.findViewById(R.id.nhDelete);
                btnEdit = (ImageButton) itemView.findViewById(R.id.nhEdit);
                btnSearch = (ImageButton) itemView.findViewById(R.id.nhSearch);
                btnExpandNotes = (ImageView) itemView.findViewById(R.id.nhExpandNotes);
                btnExpandPhones = (ImageView) itemView.findViewById(R.id.nhExpandPhones);

                btnExpandPhones.setOnClickListener(this);
                btnExpandNotes.setOnClickListener(this);
                btnEdit.setOnClickListener(this);
                btnDelete.setOnClickListener(this);
                btnSearch.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

            }

            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.nhDelete:
                        // getAdapterPosition is read at press time and carried through the dialog
                        // to deleteItem; it can be NO_POSITION, which deleteItem ignores.
                        DeleteNote(id,getAdapterPosition());
                        Log.d("Button pressed : ", "Delete ");
                        break;
                    case R.id.nhEdit:
                        Log.d("Button pressed : ", "Edit ");
                        // The values come from the card's text views, so the dialog shows what is
                        // displayed.
                        EditNote(id,name.getText().toString(),reason.getText().toString(),phone.getText().toString(),phone_id);
                        break;
                    case R.id.nhSearch:
                        // Opens ContactNotes only when the database has records for this phone_id;
                        // otherwise shows a toast.
                        if (myDb.check_for_records(phone_id) == true){
                            Intent intent = new Intent(getApplicationContext(), ContactNotes.class);
                            intent.putExtra("phone_id",phone_id);
                            intent.putExtra("name",name.getText().toString());
                            startActivity(intent);
                        }
                        if (myDb.check_for_records(phone_id) == false) {
                            Toast.makeText(getApplicationContext(), "No record found", Toast.LENGTH_LONG).show();
                        }

                        break;
                    case R.id.nhExpandPhones:
                        // 35dp converted to pixels for the collapsed height, e.g. 70 px at a
                        // density of 2.0. A WRAP_CONTENT layout collapses and any other height
                        // expands, so the first press depends on the height set in the layout
                        // file.
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
                        if(paramsPhonesLayout.height == RelativeLayout.LayoutParams.WRAP_CONTENT){
                            ImageView iv = (ImageView) view.findViewById(R.id.nhExpandPhones);
                            paramsPhonesLayout.height = px;
                            iv.setImageResource(R.drawable.ic_expand_more_black_24dp);
                            phonesExpandLayout.setLayoutParams(paramsPhonesLayout);
                        }else{
                            ImageView iv = (ImageView) view.findViewById(R.id.nhExpandPhones);
                            paramsPhonesLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            iv.setImageResource(R.drawable.ic_expand_less_black_24dp);
                            phonesExpandLayout.setLayoutParams(paramsPhonesLayout);
                        }
                        break;
                    case R.id.nhExpandNotes:
                        // The same toggle for the note text, collapsing to 30dp, e.g. 90 px at a
                        // density of 3.0.
                        int pxNotes = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                        if(paramsReasonLayout.height == RelativeLayout.LayoutParams.WRAP_CONTENT){
                            ImageView iv = (ImageView) view.findViewById(R.id.nhExpandNotes);
                            paramsReasonLayout.height = pxNotes;
                            iv.setImageResource(R.drawable.ic_expand_more_black_24dp);
                            reasonExpandLayout.setLayoutParams(paramsReasonLayout);
                        }else{
                            ImageView iv = (ImageView) view.findViewById(R.id.nhExpandNotes);
                            paramsReasonLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            iv.setImageResource(R.drawable.ic_expand_less_black_24dp);
                            reasonExpandLayout.setLayoutParams(paramsReasonLayout);
                        }
                        break;
                }
            }

            /**
             * A long press anywhere on the card opens the same delete confirmation; returning true
             * consumes the event.
             */
            @Override
            public boolean onLongClick(View view) {
                DeleteNote(id,getAdapterPosition());
                return true;
            }
        }

        /**
         * The list is kept by reference, so removals through deleteItem and publishResults also
         * change the list that onPostExecute passed in.
         */
        public UsersAdapter(Context context, List<NotesHistory> notesItemsList){
            this.context = context;
            this.notesItemsList = notesItemsList;
            filteredNotesItemsList = notesItemsList;
        }

        @Override
        public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notes_history, parent, false);
            final  ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }
        @Override
        public int getItemCount() {
            // A null list renders as an empty one.
            if (notesItemsList == null) {
                return 0;
            }
            else{
                return notesItemsList.size();
            }
        }

        /**
         * Created once per adapter. The filter copies the list at that moment and sees later
         * deletes only. A reload builds a new adapter, and with it a new filter.
         */
        @Override
        public Filter getFilter(){
            if(userFilter==null){
                userFilter=new MainActivity.UsersAdapter.FilterClass(this,notesItemsList);
            }
            return userFilter;
        }

        @Override
        public void onBindViewHolder(UsersAdapter.ViewHolder holder, final int position) {
            // Each bind rewrites the holder's text and ids from the note at this position.
            NotesItems = notesItemsList.get(position);
            holder.name.setText(NotesItems.getName());
            holder.phone.setText(NotesItems.getNumber());
            holder.date.setText(NotesItems.getDate());
            holder.reason.setText(NotesItems.getReason());
            holder.id = NotesItems.getId();
            holder.phone_id = NotesItems.getphone_id();


        }
        /**
         * Searches a LinkedList copy of the notes taken when the filter was built.
         * performFiltering runs on Filter's worker thread, and publishResults writes the matches
         * back into the adapter's list on the UI thread.
         */
        private class FilterClass extends Filter{
            private final MainActivity.UsersAdapter adapter;
            private final List<NotesHistory>originalList;
            private List<NotesHistory>filteredList;



            private FilterClass(MainActivity.UsersAdapter adapter, List<NotesHistory> originalList){
                super();
                this.adapter=adapter;
                this.originalList=new LinkedList<NotesHistory>(originalList);
                filteredList=new ArrayList<NotesHistory>();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Each call fills a new list, so a pass never empties the one that an earlier pass
                // handed to publishResults.
                filteredList=new ArrayList<NotesHistory>();
                final FilterResults results = new FilterResults();

                // The raw constraint is tested before trimming: "  " has length 2, goes to the
                // loop and trims to "", which every note contains, so all notes match.
                if(constraint.length()==0){
                    filteredList.addAll(originalList);
                }else{
                    // Both sides are lowercased, so "BACK" matches a reason of "call back later".
                    // The else-if chain adds each note at most once, even when several fields
                    // match.
                    final String filterPattern=constraint.toString().toLowerCase().trim();

                    for(final MainActivity.NotesHistory nh:originalList){

                        if (nh.getName().toLowerCase().contains(filterPattern)){
                            filteredList.add(nh);
                        }
                        else if(nh.getNumber().toLowerCase().contains(filterPattern)){
                            filteredList.add(nh);
                        }
                        else if(nh.getReason().toLowerCase().contains(filterPattern)){
                            filteredList.add(nh);
                        }

                    }
                }
                results.values=filteredList;
                results.count=filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // notesItemsList and filteredNotesItemsList are one list, so clearing then adding
                // replaces the shown rows with the matches. results.values is a new list from
                // performFiltering, so it isn't cleared along with them.
                adapter.notesItemsList.clear();
                adapter.filteredNotesItemsList.addAll((ArrayList<MainActivity.NotesHistory>)results.values);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Removes the row and animates it out. NO_POSITION, a row that had already left the list
         * when it was pressed, removes nothing.
         */
        final void deleteItem(int position) {
            if (position == RecyclerView.NO_POSITION) return;
            NotesHistory removed = notesItemsList.remove(position);
            // NotesHistory.equals finds the note in the filter's copy, so later searches no longer
            // return it; if two notes are equal in every field, only the first is removed.
            if (userFilter != null) ((FilterClass) userFilter).originalList.remove(removed);
            notifyItemRemoved(position);
        }
    }

    /**
     * Both submit and every keystroke re-run the filter. Before the first load the adapter is null
     * and the query is ignored; returning false keeps the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        MainActivity.UsersAdapter adapter = NotesListAdapter;

        if(adapter!=null) {
            adapter.getFilter().filter(query);
        }
        return false;
    }


    /**
     * A cleared box passes "", which restores every note in the filter's copy.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        MainActivity.UsersAdapter adapter = NotesListAdapter;

        if(adapter!=null) {
            adapter.getFilter().filter(newText);
        }

        return false;
    }


    /**
     * Loads all notes from the database on a background thread and installs a fresh adapter, with
     * a fresh filter, on the UI thread. As AsyncTask requires, it must be created and executed on
     * the UI thread.
     */
    class AsyncTaskGetNotesHistory extends AsyncTask<Void, Void, List<NotesHistory>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Current loading item : ", "Notes History");
            progressBar.setVisibility(View.VISIBLE);
            Log.d("Current loading item : ", "On pre execute async task");
        }

        @Override
        protected List<NotesHistory> doInBackground(Void... voids) {
            Log.d("Current loading item : ", "do In backround");

            List<NotesHistory> NotesItemsList = new ArrayList<NotesHistory>();
            // listview_fill reads the database here, off the UI thread.
            NotesItemsList = listview_fill();
            Log.d("Current loading item : ", "ListView Fill");

            return NotesItemsList;
        }

        @Override
        protected void onPostExecute(final List<NotesHistory>notesItemsList) {
            super.onPostExecute(notesItemsList);
            progressBar.setVisibility(View.GONE);
            // A new adapter replaces the old one, so filter state from the last search is dropped.
            NotesListAdapter = new UsersAdapter(getApplicationContext(),notesItemsList);
            Log.d("Current loading item : ", "Post Execute Set adapter");
            NotesListRecyclerView.setAdapter(NotesListAdapter);
            // An empty list reveals the no-notes text; otherwise the text is hidden but keeps its
            // space (INVISIBLE, not GONE).
            if(notesItemsList.size()==0){
                noNotes.setVisibility(View.VISIBLE);
            }else{
                noNotes.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a dialog with two choices: pick a contact for a call-back reminder, or list all
     * reminders. Both buttons close the FAB menu that fab3 left open; dismissing the dialog
     * another way leaves the menu open.
     */
    private AlertDialog notifications() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        builder.setView(layout);
        builder.setTitle("What would you like to do");
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);
        builder.setView(layout);
        builder.setNeutralButton("Add Call Back Reminder", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                animateFAB();
                // The same permission check as fab2, but a grant reply uses code 2, which
                // onRequestPermissionsResult routes to the reminder picker.
                int hasReadContactsPermission = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasReadContactsPermission = getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    hasReadContactsPermission = getApplicationContext().checkCallingPermission(Manifest.permission.READ_CONTACTS);
                }
                if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    String message = "Permission to read the contacts is required to complete this action";
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    askForPermissions(message, permissions, READ_CONTACTS_PERMISSION_FOR_NEW_NOTIFICATION).show();
                } else {
                    Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactsIntent, PICK_CONTACT_FOR_NOTIFICATION);
                }
            }
        });

        builder.setPositiveButton("See all reminders", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), AllNotificationsList.class);
                // Started with code 1, so its result reaches the new-note case of
                // onActivityResult, where result code 1 reloads the list.
                startActivityForResult(intent ,1);
                animateFAB();
            }
        });

        AlertDialog alertDialog = builder.create();
        // An exception from show() is only logged; the built dialog is returned either way.
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Asks for confirmation. Yes passes the id and the row position to DeleteNoteClickListener,
     * which deletes on a background thread and removes the row on success.
     */
    private AlertDialog DeleteNote (String id,int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete this note?");
        builder.setPositiveButton("Yes", new DeleteNoteClickListener(this, id, position))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Opens an editor prefilled with the note text. OK hands the EditText itself to
     * EditNoteClickListener, which reads its text when pressed; Add Notification opens
     * Notifications for the note's one shown number with update "0".
     */
    private AlertDialog EditNote(String id, String name, String reason, String phone, String phone_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        builder.setView(layout);
        builder.setTitle("Edit note of " + name);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

        final EditText noteText= new EditText(this);
        noteText.setText(reason);
        // LengthFilter cuts typed or pasted text at textMaxLength, so a 200-character paste keeps
        // its first 150 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(textMaxLength);//maximum length of the note
        noteText.setFilters(FilterArray);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(noteText,noteParams);
        builder.setView(layout);


        builder.setPositiveButton("OK", new EditNoteClickListener(this,id,noteText))
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d("Selected Contact", name);
                    }
                }).setNeutralButton("Add Notification", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> Phone = new ArrayList<>();
                Phone.add(phone);
                Intent intent = new Intent(getApplicationContext(), Notifications.class);
                intent.putExtra("phone_id", phone_id);
                intent.putExtra("name", name);
                intent.putExtra("update", "0");
                intent.putStringArrayListExtra("phone", (ArrayList<String>) Phone);
                // Started with code 1, so its result reaches the first case of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Reads every note through getallNotes and returns them with the last cursor row first:
     * inserting at index 0 reverses the order, so rows A, B, C become C, B, A. The column indexes
     * assume getallNotes returns id, name, phone, date, reason and phone_id in that order.
     */
    public List<NotesHistory> listview_fill() {
        Log.d("Current loading item : ", "Listview Fill ");
        String id,name,phone,date,reason,phone_id;
        List<NotesHistory> NotesItemsList = new ArrayList<NotesHistory>();
        ArrayList<String> Phone = new ArrayList<>();
        Cursor cursor = myDb.getallNotes();//get all database records and store them in the cursor
        while (cursor.moveToNext()) {
            //read the columns of the current record
            id = cursor.getString(0);
            name = cursor.getString(1);
            phone = cursor.getString(2);
            date = cursor.getString(3);
            reason = cursor.getString(4);
            phone_id = cursor.getString(5);

            NotesItemsList.add(0,new NotesHistory(id,name,phone,date,reason,phone_id));

            Log.d("Inserted note with id: ", id);

        }

        // Closed after the loop, once all rows have been copied, so the cursor's resources are
        // released.
        cursor.close();
        return NotesItemsList;
    }

    /**
     * Keeps the toolbar fixed while the list scrolls. Clearing its scroll flags stops AppBarLayout
     * from moving it, and removing the app bar's CoordinatorLayout behavior stops scroll events
     * from reaching the app bar.
     */
    public void turnOffToolbarScrolling(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        //Classes used to turn off scrolling in search bar
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
        layoutParams.setBehavior(null); //should disable default scroll
        appBarLayout.setLayoutParams(layoutParams);
    }



}

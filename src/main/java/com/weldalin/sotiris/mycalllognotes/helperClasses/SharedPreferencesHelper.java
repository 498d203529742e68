/*
 * Caches the app's theme, purchase, launch-counter and settings preferences in fields and writes
 * changes back through editors. The constructor starts a background thread whose run opens the
 * four preference files, creates the editors and copies each stored value that exists into its
 * field. Until that thread ends, fields hold their initial values and the editors are null.
 * Callers must join thrd before any getter or setter, as applySavedTheme does; the join also makes
 * the thread's writes visible to the caller. Setters update the field and the stored value
 * together, some with commit and some with apply.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.weldalin.sotiris.mycalllognotes.R;

public class SharedPreferencesHelper implements Runnable {

    /**
     * Public so callers can join it; the helper is ready only after this thread has finished run.
     */
    public Thread thrd;
    /**
     * Field initializers are the values reported when a key is absent; fields without one report
     * 0, false or null.
     */
    private int selectedTheme = 0;
    private long launch_count = 1;
    private boolean UnlimitedNotes = false;
    private boolean enablePopup = false;
    private int popupPosition;
    private int OpenPopUpOn;
    private int dismissPopupSec;
    private Context ctx;
    private boolean notificationVibrate = true;
    private boolean repeating = true;
    private boolean syncNotesGoogleCalendar = false;
    private Uri titleUri;
    private boolean blinking =true;
    private int colSelect;
    private SharedPreferences purchaseSharedPreferences;
    private SharedPreferences.Editor purchaceEditor;
    private SharedPreferences.Editor versionEditor;
    /**
     * Shared by every settings setter, so pending puts from one setter are written by the next
     * apply or commit as well.
     */
    private SharedPreferences.Editor settingsEditor;
    private SharedPreferences.Editor ThemesEditor;

    private SharedPreferences settingsPreferences;
    private SharedPreferences ThemePreferences;
    private String ThemesPrefs = "SelectedTheme";
    private String SettingsPrefs = "Settings";
    private String purchasePrefs = "purchases";
    private String appRaterPreferences = "apprater";
    private SharedPreferences appraterPreferences;
    private boolean syncNotificationsGoogleCalendar = false;
    private int calendarMinutesBefore = 0;
    private int selectedNotesCalendar;
    private int selectedNotificationsCalendar;

    /**
     * Returns at once; the preferences are read on the new thread, so the fields are not yet
     * loaded when the constructor ends.
     */
    public SharedPreferencesHelper(Context ctx) {
        this.ctx = ctx;
        thrd = new Thread(this, "SharedPreferencesThread");
        thrd.start();
    }


    /**
     * Runs once on thrd. Each value is copied only if its key exists, so the defaults passed to
     * the getX calls are never used; for example, with no "popupPosition" key the field stays 0,
     * not the 1 given below.
     */
    @Override
    public void run() {
        this.purchaseSharedPreferences = ctx.getSharedPreferences(purchasePrefs,
                Context.MODE_PRIVATE);
        this.ThemePreferences = ctx.getSharedPreferences(ThemesPrefs,
                Context.MODE_PRIVATE);
        this.settingsPreferences = ctx.getSharedPreferences(SettingsPrefs,
                Context.MODE_PRIVATE);
        this.appraterPreferences = this.ctx.getSharedPreferences(appRaterPreferences,
                Context.MODE_PRIVATE);
        // All editors are created here, so a setter called before the thread finishes throws
        // NullPointerException.
        this.versionEditor = settingsPreferences.edit();
        this.purchaceEditor = purchaseSharedPreferences.edit();
        this.settingsEditor = settingsPreferences.edit();
        ThemesEditor = ThemePreferences.edit();


        if (ThemePreferences.contains("SelectedTheme")) {
            selectedTheme = ThemePreferences.getInt("SelectedTheme", 0);
        }

        if (appraterPreferences.contains("launch_count")) {
            launch_count = appraterPreferences.getLong("launch_count", 1);
        }

        if (purchaseSharedPreferences.contains("unlimitedNotes")) {

            UnlimitedNotes = purchaseSharedPreferences.getBoolean("unlimitedNotes", true);
        }

        if (settingsPreferences.contains("enablePopup")) {

            enablePopup = settingsPreferences.getBoolean("enablePopup", false);
        }

        if (settingsPreferences.contains("Notification_vibrate")) {

            notificationVibrate = settingsPreferences.getBoolean("Notification_vibrate", true);
        }

        if (settingsPreferences.contains("Notification_repeating_sound")) {

            repeating = settingsPreferences.getBoolean("Notification_repeating_sound", true);
        }

        if (settingsPreferences.contains("calendarNotesSync")) {

            syncNotesGoogleCalendar = settingsPreferences.getBoolean("calendarNotesSync", false);
        }

        if (settingsPreferences.contains("calendarNotificationsSync")) {

            syncNotificationsGoogleCalendar = settingsPreferences.getBoolean("calendarNotificationsSync", false);
        }

        if (settingsPreferences.contains("calendarMinutesBefore")) {

            calendarMinutesBefore = settingsPreferences.getInt("calendarMinutesBefore", 0);
        }

        if (settingsPreferences.contains("Notification_selected_sound")) {
            // titleUri stays null when no sound has been chosen.
            titleUri = Uri.parse(settingsPreferences.getString("Notification_selected_sound", "Default"));
        }

        if (settingsPreferences.contains("Led_blinking")){
            blinking = settingsPreferences.getBoolean("Led_blinking", true);
        }

        if (settingsPreferences.contains("Led_SelectedColor")){
            // The stored value uses the 1–7 colour coding that NotificationBuilder reads; an
            // absent key leaves 0.
            colSelect = settingsPreferences.getInt("Led_SelectedColor", 1);
        }

        if (settingsPreferences.contains("popupPosition")){
            popupPosition = settingsPreferences.getInt("popupPosition",1);
        }

        if (settingsPreferences.contains("popupInitiate")){
            OpenPopUpOn = settingsPreferences.getInt("popupInitiate",1);
        }

        if (settingsPreferences.contains("dismissPopup")){
            dismissPopupSec = settingsPreferences.getInt("dismissPopup",0);
        }

        if (settingsPreferences.contains("calendarIdNotesSync")){
            selectedNotesCalendar = settingsPreferences.getInt("calendarIdNotesSync",0);
        }

        if (settingsPreferences.contains("calendarIdNotificationsSync")){
            selectedNotificationsCalendar = settingsPreferences.getInt("calendarIdNotificationsSync",0);
        }
    }


    /**
     * Loads the preferences and sets the saved theme (0 default, 1 blue, 2 red) on the activity,
     * which must be before its setContentView. Returns the loaded helper.
     */
    public static SharedPreferencesHelper applySavedTheme(Activity activity) {
        // Passes the application context, so the helper keeps no reference to the activity.
        SharedPreferencesHelper helper = new SharedPreferencesHelper(activity.getApplicationContext());
        try {
            // Blocks the calling thread until run has loaded every file; if interrupted, the theme
            // comes from whatever selectedTheme holds, which is 0 if not yet read.
            helper.thrd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A stored value outside 0–2 applies no theme here.
        if (helper.selectedTheme == 0) {
            activity.setTheme(R.style.AppTheme);
        }
        if (helper.selectedTheme == 1) {
            activity.setTheme(R.style.AppThemeBlue);
        }
        if (helper.selectedTheme == 2) {
            activity.setTheme(R.style.AppThemeRed);
        }
        return helper;
    }

    public SharedPreferences getSettingsPreferences() {
        return settingsPreferences;
    }

    public SharedPreferences getThemePreferences() {
        return ThemePreferences;
    }

    public SharedPreferences getPurchaseSharedPreferences() {
        return purchaseSharedPreferences;
    }

    public int getSelectedTheme() {
        return selectedTheme;
    }

    public long getLaunch_count() {
        return launch_count;
    }

    public boolean isUnlimitedNotes() {
        return UnlimitedNotes;
    }

    public void setUnlimitedNotes(boolean unlimitedNotes) {

        this.UnlimitedNotes = unlimitedNotes;

        // commit writes to the purchases file before returning; its boolean result is ignored.
        this.purchaceEditor.putBoolean("unlimitedNotes", unlimitedNotes);
        this.purchaceEditor.commit();
    }

    public void setSelectedTheme(int selectedTheme) {
        this.selectedTheme = selectedTheme;

        ThemesEditor.putInt("SelectedTheme", this.selectedTheme);
        ThemesEditor.commit();
    }

    public boolean enablePopupHasBeenSet(){
        // Checks the live file rather than the cached field, so an absent key is told apart from a
        // stored false.
        return settingsPreferences.contains("enablePopup");
    }

    public boolean isEnablePopup() {
        return enablePopup;
    }

    public boolean isNotificationVibrate() {
        return notificationVibrate;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public int getCalendarMinutesBefore() {
        return calendarMinutesBefore;
    }

    public boolean isSyncNotesGoogleCalendar() {
        return syncNotesGoogleCalendar;
    }

    public boolean isSyncNotificationsGoogleCalendar() {
        return syncNotificationsGoogleCalendar;
    }

    public Uri getTitleUri() {
        return titleUri;
    }

    public boolean isBlinking() {
        return blinking;
    }

    public int getColSelect() {
        // Turns the stored 1–7 code into a zero-based value, so 3 gives 2; with no stored colour
        // it returns -1. setColSelect stores its argument unshifted, so callers must add the 1
        // back.
        return colSelect -1;
    }

    public int getPopupPosition() {
        return popupPosition;
    }

    public int getOpenPopUpOn() {
        return OpenPopUpOn;
    }

    public int getDismissPopupSec() {
        return dismissPopupSec;
    }

    public int getSelectedNotesCalendar() {
        return selectedNotesCalendar;
    }

    public int getSelectedNotificationsCalendar() {
        return selectedNotificationsCalendar;
    }

    public void setEnablePopup(boolean enablePopup) {
        this.enablePopup = enablePopup;

        settingsEditor.putBoolean("enablePopup", this.enablePopup);
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the popup position and trigger setters use commit, which writes before returning.
        settingsEditor.apply();
    }

    public void setNotificationVibrate(boolean notificationVibrate) {
        this.notificationVibrate = notificationVibrate;

        settingsEditor.putBoolean("Notification_vibrate", this.notificationVibrate);
        settingsEditor.apply();
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;

        settingsEditor.putBoolean("Notification_repeating_sound", this.repeating);
        settingsEditor.apply();
    }

    public void setSyncNotesGoogleCalendar(boolean syncNotesGoogleCalendar) {
        this.syncNotesGoogleCalendar = syncNotesGoogleCalendar;

        settingsEditor.putBoolean("calendarNotesSync", this.syncNotesGoogleCalendar);
        settingsEditor.apply();
    }

    public void setSyncNotificationsGoogleCalendar(boolean syncNotificationsGoogleCalendar) {
        this.syncNotificationsGoogleCalendar = syncNotificationsGoogleCalendar;

        settingsEditor.putBoolean("calendarNotificationsSync", this.syncNotificationsGoogleCalendar);
        settingsEditor.apply();
    }

    public void setSelectedNotificationsCalendar(int selectedNotificationsCalendar) {
        // Changes only the cached field; no preference is written.
        this.selectedNotificationsCalendar = selectedNotificationsCalendar;
    }
    public void setBlinking(boolean blinking) {
        this.blinking = blinking;

        settingsEditor.putBoolean("Led_blinking",blinking);
        settingsEditor.apply();
    }

    /**
     * Takes the 1–7 code that NotificationBuilder maps to a colour.
     */
    public void setColSelect(int colSelect) {
        this.colSelect = colSelect;

        settingsEditor.putInt("Led_SelectedColor", colSelect);
        settingsEditor.apply();
    }

    public void setPopupPosition(int popupPosition) {
        this.popupPosition = popupPosition;

        settingsEditor.putInt("popupPosition", popupPosition);
        settingsEditor.commit();
    }

    public void setOpenPopUpOn(int openPopUpOn) {
        OpenPopUpOn = openPopUpOn;

        settingsEditor.putInt("popupInitiate", openPopUpOn);
        settingsEditor.commit();
    }

    public void setDismissPopupSec(int dismissPopupSec) {
        this.dismissPopupSec = dismissPopupSec;

        settingsEditor.putInt("dismissPopup", this.dismissPopupSec);
        settingsEditor.apply();
    }
}

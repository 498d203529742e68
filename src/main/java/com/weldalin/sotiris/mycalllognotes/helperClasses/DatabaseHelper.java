/*
 * Stores call notes, reminder notifications, note templates and a note-count history in one SQLite
 * database, and copies that database file to and from external storage. Every query and write
 * opens the database through getWritableDatabase, so SQLiteOpenHelper creates or upgrades the
 * schema on first use by running onCreate or onUpgrade. The NotesCount methods read the row with
 * the highest ID as the current count, whether a trigger added in onUpgrade appended it or an
 * update changed it in place. Methods that return a Cursor leave closing it to the caller.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "MyCallLogNotes.db";

    /**
     * Resolved once in the constructor to the app's private database path; the backup and restore
     * methods copy bytes to and from this file directly.
     */
    private final File databaseFile;

    public DatabaseHelper(Context context) {
        // The last argument is the schema version; when the stored version is lower,
        // SQLiteOpenHelper calls onUpgrade with the stored value as oldVersion.
        super(context, DATABASE_NAME, null, 3064);
        databaseFile = context.getDatabasePath(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so onUpgrade and deleteallData can call this again
        // to recreate only the tables that are missing. DATE_TIME and REASON have no declared
        // type, so SQLite keeps whatever type is bound.
        db.execSQL("create table IF NOT EXISTS Notes " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PHONE_ID INTEGER," +
                "CONTACT_NAME TEXT," +
                "CALLED_PHONE NUMBER," +
                "DATE_TIME," +
                "REASON)");
        db.execSQL("create table IF NOT EXISTS Notifications " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PHONE_ID INTEGER," +
                "CONTACT_NAME TEXT," +
                "SET_BY_DATE INTEGER," +
                "DATE TEXT," +
                "TIME TEXT," +
                "IN_MINUTES TEXT," +
                "MODIFIED_DATE TEXT," +
                "CALENDAR_EVENT_ID LONG," +
                "TEXT TEXT," +
                "NUMBER TEXT)");
        db.execSQL("create table IF NOT EXISTS NoteTemplates " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "PHONE_ID INTEGER," +
                "TEXT TEXT," +
                "MODIFIED_DATE TEXT)");
        // Holds a history of count values; readers take the row with the highest ID as the current
        // one.
        db.execSQL("create table IF NOT EXISTS NotesCount " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "COUNT TEXT," +
                "MODIFIED_DATE TEXT)");
    }

    /**
     * Overwrites the version number SQLite keeps in the file header, which SQLiteOpenHelper
     * compares with the constructor's version on the next open to decide whether onUpgrade runs.
     */
    public void UpgradeDBVersion(String version_code) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("PRAGMA user_version = " + version_code);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion<=5) {
            // The old table is renamed aside so onCreate can build Notifications with the current
            // columns; rows are then copied by column name, leaving CALENDAR_EVENT_ID and NUMBER
            // null, and the renamed table is dropped.
            db.execSQL("ALTER TABLE Notifications RENAME TO Notifications_BackUp;");
            onCreate(db);
            db.execSQL("INSERT INTO Notifications (PHONE_ID ,CONTACT_NAME ,SET_BY_DATE ,DATE ,TIME ,IN_MINUTES ,MODIFIED_DATE ,TEXT) SELECT PHONE_ID ,CONTACT_NAME ,SET_BY_DATE ,DATE ,TIME ,IN_MINUTES ,MODIFIED_DATE ,TEXT FROM Notifications_BackUp;");
            db.execSQL("DROP TABLE Notifications_BackUp;");
        }

        if (oldVersion<=7) {
            // After any update that changes COUNT, this appends a fresh row with the new count and
            // the current time, so a change from "10" to "9" keeps the edited row and adds a newer
            // one holding "9". onCreate never creates this trigger.
            db.execSQL("CREATE TRIGGER update_modifieddate AFTER UPDATE ON NotesCount\n" +
                    "                    WHEN old.COUNT <> new.COUNT \n" +
                    "                    BEGIN \n" +
                    "                    insert into NotesCount ( \n" +
                    "                    COUNT, \n" +
                    "                    MODIFIED_DATE) \n" +
                    "                    Values ( \n" +
                    "                    new.COUNT, \n" +
                    "                    DATETIME('NOW')); \n" +
                    "                    END;");
        }

        if (oldVersion<=3041) {
            // table_info yields one row per column with the column name at index 1; the column is
            // added only when no row matches, so running this on a table that already has it
            // changes nothing.
            Cursor res = db.rawQuery("PRAGMA table_info(Notifications)",null);
            boolean columnMissing = true;
            while (res.moveToNext()) {
                if (res.getString(1).equals("CALENDAR_EVENT_ID")) {
                    columnMissing = false;
                }
            }
            res.close();
            if (columnMissing) {
                db.execSQL("ALTER TABLE Notifications ADD COLUMN CALENDAR_EVENT_ID long");
            }
        }

        // Creates any table that did not exist at the old version; existing tables are left as
        // they are.
        onCreate(db);
    }

    public Cursor getNotesForContact(String PhoneID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest first, because IDs grow with each insert.
        Cursor res = db.rawQuery("select ID,CALLED_PHONE,DATE_TIME,REASON,PHONE_ID from Notes where PHONE_ID = ? order by id desc", new String[] { String.valueOf(PhoneID) });
        return res;
    }

    public Cursor getNotesForContactTop1(String PhoneID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same ordering with limit 1, so the cursor holds at most the latest note for the contact.
        Cursor res = db.rawQuery("select ID,CALLED_PHONE,DATE_TIME,REASON from Notes where PHONE_ID = ? order by id desc limit 1", new String[] { String.valueOf(PhoneID) });
        return res;
    }

    public Cursor getallNotes() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select ID,CONTACT_NAME,CALLED_PHONE,DATE_TIME,REASON,PHONE_ID from Notes ",null);
        return res;
    }

    /**
     * Returns true when at least one note row has this PHONE_ID; the cursor is closed on both
     * paths.
     */
    public boolean check_for_records(String PhoneID){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select id from notes where PHONE_ID = ?", new String[] { String.valueOf(PhoneID) });
        if(res.getCount() <= 0){
            res.close();
            return false;
        }
        res.close();
        return true;
    }

    public Cursor getNotificationsMaxId() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Yields the ID after the highest one; on an empty table max is NULL and NULL plus one
        // stays NULL.
        Cursor res = db.rawQuery("select (max(ID) +1) from Notifications",null);
        return res;
    }

    public Cursor getAllNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select ID,PHONE_ID,CONTACT_NAME,SET_BY_DATE,DATE,TIME,IN_MINUTES,MODIFIED_DATE,CALENDAR_EVENT_ID,TEXT,NUMBER from Notifications ",null);
        return res;
    }

    public Cursor getNotification(String NotificationID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Selects fewer columns than getAllNotifications: CALENDAR_EVENT_ID and NUMBER are not
        // included.
        Cursor res = db.rawQuery("select ID,PHONE_ID,CONTACT_NAME,SET_BY_DATE,DATE,TIME,IN_MINUTES,MODIFIED_DATE,TEXT from Notifications where ID = ?", new String[] { String.valueOf(NotificationID) });
        return res;
    }
    public Cursor getNoteTemplate() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select ID, TEXT , MODIFIED_DATE from NoteTemplates ", null);
        return res;
    }
    public Cursor getNoteTemplatesMaxId() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select max(ID) AS max_id from NoteTemplates", null);
        return res;
    }

    /**
     * Returns true whatever the number of matched rows, including when no row has this ID; the
     * other update methods here behave the same way.
     */
    public boolean update_note(String id, String REASON) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("REASON",REASON);
        db.update("Notes", contentValues, "ID = ?", new String[] { id });
        return true;
    }

    public boolean update_note_name(String id, String CONTACT_NAME) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CONTACT_NAME",CONTACT_NAME);
        db.update("Notes", contentValues, "ID = ?", new String[] { id });
        return true;
    }

    public boolean update_phone_id(String id, String PHONE_ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PHONE_ID",PHONE_ID);
        db.update("Notes", contentValues, "ID = ?", new String[] { id });
        return true;
    }

    public boolean update_notifications(String id, int SET_BY_DATE, String DATE, String TIME, String IN_MINUTES, String TEXT, String MODIFIED_DATE, long CALENDAR_EVENT_ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SET_BY_DATE",SET_BY_DATE);
        contentValues.put("DATE",DATE);
        contentValues.put("TIME",TIME);
        contentValues.put("IN_MINUTES",IN_MINUTES);
        contentValues.put("TEXT",TEXT);
        contentValues.put("CALENDAR_EVENT_ID",CALENDAR_EVENT_ID);
        contentValues.put("MODIFIED_DATE",MODIFIED_DATE);
        db.update("Notifications", contentValues, "ID = ?", new String[] { id });
        return true;
    }

    /**
     * Reports false only when SQLiteDatabase.insert signals an error with -1.
     */
    public boolean insertData(String PHONE_ID, String CONTACT_NAME, String CALLED_PHONE , String reason, String DATE_TIME) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PHONE_ID", PHONE_ID);
        contentValues.put("CONTACT_NAME", CONTACT_NAME);
        contentValues.put("CALLED_PHONE",CALLED_PHONE);
        contentValues.put("DATE_TIME",DATE_TIME);
        contentValues.put("REASON",reason);
        long result = db.insert("Notes",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    public boolean insertNotification(String PHONE_ID, String CONTACT_NAME, int SET_BY_DATE, String DATE, String TIME, String IN_MINUTES, String TEXT, String MODIFIED_DATE, long CALENDAR_EVENT_ID) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("PHONE_ID", PHONE_ID);
        contentValues.put("CONTACT_NAME",CONTACT_NAME);
        contentValues.put("SET_BY_DATE",SET_BY_DATE);
        contentValues.put("DATE",DATE);
        contentValues.put("TIME",TIME);
        contentValues.put("IN_MINUTES",IN_MINUTES);
        contentValues.put("MODIFIED_DATE",MODIFIED_DATE);
        contentValues.put("CALENDAR_EVENT_ID",CALENDAR_EVENT_ID);
        contentValues.put("TEXT",TEXT);

        // A one-element array lets the lambda hand its result back, since a lambda may only
        // capture effectively final locals.
        final long[] result = new long[1];

        // The insert runs on a new thread and join blocks the caller until it finishes, so the
        // result is read only after the write completes. If the wait is interrupted, result[0]
        // keeps its initial 0 and the method returns true.
        Runnable runnable = () -> result[0] = db.insert("Notifications",null ,contentValues);

        Thread thread= new Thread(runnable );

        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(result[0] == -1)
            return false;
        else
            return true;
    }

    public boolean insertTempNote(String TEXT, String MODIFIED_DATE) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TEXT", TEXT);
        contentValues.put("MODIFIED_DATE",MODIFIED_DATE);
        long result = db.insert("NoteTemplates",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * First fills Notifications.NUMBER from the notes so the copied file carries phone numbers,
     * then creates the MyCallLogNotes/BackUp folders and copies the database file there byte for
     * byte. Returns true only when storage is writable, the database file exists and the copy
     * finishes; any exception yields false.
     */
    public boolean BackUpDatabase(){

        copyPhoneToNotifications();

        try {
            File sd = Environment.getExternalStorageDirectory();

            File yourDir = new File(Environment.getExternalStorageDirectory() + "/MyCallLogNotes");
            if (!yourDir.exists())
                yourDir.mkdir();

            File yourDir2 = new File(Environment.getExternalStorageDirectory() + "/MyCallLogNotes/BackUp");
            if (!yourDir2.exists())
                yourDir2.mkdir();

            if (sd.canWrite()) {
                String backupDBPath = "//MyCallLogNotes//BackUp//MyCallLogNotes.db";
                File currentDB = databaseFile;
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // transferFrom copies src.size() bytes into the destination starting at
                        // its position 0.
                        dst.transferFrom(src, 0, src.size());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void copyPhoneToNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();

        // The correlated subquery takes a called_phone from a note with the same phone_id; a
        // notification with no matching note gets NULL.
        String query = "UPDATE notifications SET number = (SELECT called_phone FROM notes WHERE phone_id = notifications.phone_id)";

        db.execSQL(query);
    }

    /**
     * Overwrites the live database file with the bytes of inFileName, so the chosen file replaces
     * every table at once. Requires writable external storage and an existing database file,
     * otherwise returns false.
     */
    public boolean RestoreDatabase (File inFileName){

        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String restoreDBPath = inFileName.toString();
                File currentDB = databaseFile;
                File restoreDB = new File(restoreDBPath);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(restoreDB).getChannel();
                         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves every note from one PHONE_ID to another, so notes restored from a backup can be
     * reattached to a contact whose ID differs on this device.
     */
    public boolean RestoreDBUpdateNotes(String PhoneID, String NewPhoneID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PHONE_ID",NewPhoneID);
        db.update("Notes", contentValues, "PHONE_ID = ?", new String[] { PhoneID });
        return true;
    }

    public boolean RestoreDBUpdateNotifications(String PhoneID, String NewPhoneID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PHONE_ID",NewPhoneID);
        db.update("Notifications", contentValues, "PHONE_ID = ?", new String[] { PhoneID });
        return true;
    }

    /**
     * Returns the number of rows removed, 0 when no note has this ID.
     */
    public Integer deleteNote(String ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Notes" ,"ID = ?" , new String[]{ID});
    }

    /**
     * Drops only Notes; onCreate then recreates it empty and leaves the other tables as they are.
     */
    public void deleteallData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS Notes");
        onCreate(db);
    }

    public Integer deleteNotification(String ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("Notifications" ,"ID = ?" , new String[]{ID});
    }
    public Integer deleteNoteTemp(String ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("NoteTemplates" ,"ID = ?" , new String[]{ID});
    }
    /**
     * Takes the highest ID in NotesCount and sets its COUNT; max always returns exactly one row,
     * so ID ends as that row's value rather than the "1" default. If the trigger exists and the
     * value changes, a newer row is appended and becomes the current one.
     */
    public boolean buyNotes(String COUNT) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("select max(ID) AS max_id from NotesCount",null);
        String ID = "1";
        while (res.moveToNext()) {
            ID = res.getString(0);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("COUNT", COUNT);
        db.update("NotesCount", contentValues, "ID = ?", new String[] { ID });
        return true;
    }
    /**
     * Does the same as buyNotes.
     */
    public boolean updateCount(String COUNT) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("select max(ID) AS max_id from NotesCount",null);
        String ID = "1";
        while (res.moveToNext()) {
            ID = res.getString(0);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("COUNT", COUNT);
        db.update("NotesCount", contentValues, "ID = ?", new String[] { ID });
        return true;
    }

    /**
     * Inserts a new NotesCount row, which becomes the current count because its ID is the highest.
     */
    public boolean GetFirst10Notes(String COUNT) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("COUNT", COUNT);
        long result = db.insert("NotesCount",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * True once NotesCount has any row, whether it came from GetFirst10Notes or from the trigger.
     */
    public boolean haveNotes(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select id from NotesCount ", null);
        if(res.getCount() <= 0){
            res.close();
            return false;
        }
        res.close();
        return true;
    }

    public String getCount(){
        SQLiteDatabase db = this.getWritableDatabase();
        // When the table is empty the subquery gives NULL, no row matches, and "0" is returned.
        Cursor res = db.rawQuery("select count from NotesCount where id = (select max(ID) AS max_id from NotesCount)", null);
        String count = "0";
        while (res.moveToNext()) {
            count = res.getString(0);
        }
        return count;
    }

}

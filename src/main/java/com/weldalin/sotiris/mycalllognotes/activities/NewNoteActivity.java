/*
 * Collects the text of one note and the number chosen in a spinner, then stores them with the
 * contact id, the name and a "yyyy-MM-dd HH:mm:ss" timestamp through DatabaseHelper. Before a
 * save, the free-note allowance is read from the database and decrypted with SimpleCrypto. After a
 * successful insert it is written back one lower and encrypted again, and the purchase dialog
 * opens when nothing is left. A saved note also goes to CalendarEvents, and the screen finishes
 * with result 1. Templates live apart through insertTempNote and are picked or removed in a
 * dialog.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.CalendarEvents;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SimpleCrypto;
import com.weldalin.sotiris.mycalllognotes.helperClasses.purchaseDialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes one note for the contact in the extras ("-999" is no contact), counting it against the
 * free notes unless unlimited notes were bought, and keeps note templates.
 */
public class NewNoteActivity extends AppCompatActivity implements View.OnClickListener {
    DatabaseHelper myDb;
    SharedPreferencesHelper preferencesHelper;
    purchaseDialogHelper Purchases;
    /**
     * Decrypts the allowance string read through getCount and encrypts the lowered value for
     * updateCount.
     */
    private SimpleCrypto simpleCrypto = new SimpleCrypto();
    /**
     * May be null when the extras carry no id; it is passed to insertData as it is.
     */
    String phone_id;
    String name;
    Spinner phoneSpinner;
    EditText noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applySavedTheme both sets the theme and returns the helper that saveNote reads the
        // unlimited-notes flag from.
        preferencesHelper = SharedPreferencesHelper.applySavedTheme(this);
        setContentView(R.layout.activity_new_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        myDb = new DatabaseHelper(this);
        Purchases = new purchaseDialogHelper(this);

        Intent intent = getIntent();
        phone_id = intent.getStringExtra("phone_id");
        name = intent.getStringExtra("name");
        // The main list filters on the name, so a note without a contact stores "".
        if (name == null) {
            name = "";
        }
        // Call_Log hands the number over as a plain String, the other screens as a list.
        ArrayList<String> phone = intent.getStringArrayListExtra("phone");
        // When only a single string was sent, it becomes a one-item list, so the spinner is filled
        // the same way for every caller.
        if (phone == null) {
            phone = new ArrayList<>();
            phone.add(intent.getStringExtra("phone"));
        }

        ((TextView) findViewById(R.id.newNoteName)).setText(name);
        phoneSpinner = findViewById(R.id.newNotePhone);
        phoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, phone));
        noteText = findViewById(R.id.newNoteText);

        findViewById(R.id.btnSaveNote).setOnClickListener(this);
        findViewById(R.id.btnSaveTemplate).setOnClickListener(this);
        findViewById(R.id.btnTemplates).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The three buttons share this listener; any other view id is ignored.
        switch (view.getId()) {
            case R.id.btnSaveNote:
                saveNote();
                break;
            case R.id.btnSaveTemplate:
                saveTemplate();
                break;
            case R.id.btnTemplates:
                showTemplates();
                break;
        }
    }

    /**
     * Without unlimited notes, a note is saved only while the encrypted allowance is above zero,
     * and each saved note takes one from it. At zero the offer of unlimited notes opens instead.
     */
    void saveNote() {
        String text = noteText.getText().toString();
        // Whitespace alone counts as empty, but a note with text is saved untrimmed.
        if (text.trim().length() == 0) {
            Toast.makeText(this, "Please write a note first", Toast.LENGTH_LONG).show();
            return;
        }
        boolean unlimitedNotes = preferencesHelper.isUnlimitedNotes();
        int count = 0;
        if (!unlimitedNotes) {
            // An allowance that does not decrypt to a number counts as none left.
            try {
                // Example: if the stored value decrypts to " 5 ", trim and parseInt give 5, so the
                // note is saved and 4 is encrypted and stored.
                count = Integer.parseInt(simpleCrypto.decrypt(myDb.getCount()).trim());
            } catch (RuntimeException e) {
                count = 0;
            }
            // A negative allowance is treated like zero and opens the purchase offer.
            if (count <= 0) {
                Purchases.showPurchaseDialog();
                return;
            }
        }
        // getSelectedItem is null when the spinner has no items, and an empty string is stored in
        // its place.
        Object number = phoneSpinner.getSelectedItem();
        // The allowance is lowered only once insertData reports success, so a failed insert costs
        // no free note.
        if (myDb.insertData(phone_id, name, number == null ? "" : number.toString(), text, currentDateTimeString(new Date()))) {
            if (!unlimitedNotes) {
                // The lowered value is stored encrypted, the same form that the decrypt above
                // expects on the next save.
                myDb.updateCount(simpleCrypto.encrypt(String.valueOf(count - 1)));
            }
            CalendarEvents.setEvent(getApplicationContext(), name, text, CalendarEvents.CalendarCallStatus.NotesCall);
            Toast.makeText(this, "Note saved", Toast.LENGTH_SHORT).show();
            // Result 1 goes back to an activity that started this one for a result.
            setResult(1);
            finish();
        } else {
            Toast.makeText(this, "Note not saved", Toast.LENGTH_LONG).show();
        }
    }

    void saveTemplate() {
        String text = noteText.getText().toString();
        if (text.trim().length() == 0) {
            Toast.makeText(this, "Please write the template text first", Toast.LENGTH_LONG).show();
            return;
        }
        myDb.insertTempNote(text, currentDateTimeString(new Date()));
        Toast.makeText(this, "Template saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Lists the saved templates: a tap puts one into the note, a long press deletes it.
     */
    AlertDialog showTemplates() {
        // ids and texts are filled in step, so a position in the dialog is the same index in both
        // lists.
        List<String> ids = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        Cursor cursor = myDb.getNoteTemplate();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            texts.add(cursor.getString(1));
        }
        cursor.close();
        // null is returned when there is nothing to show, so any use of the return value must
        // allow for it.
        if (texts.isEmpty()) {
            Toast.makeText(this, "No templates saved yet", Toast.LENGTH_LONG).show();
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Templates (long press deletes)")
                .setItems(texts.toArray(new String[0]), (dialog, which) -> noteText.setText(texts.get(which)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();
        // getListView is called after create, once the item list exists, and before show.
        alertDialog.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            myDb.deleteNoteTemp(ids.get(position));
            Toast.makeText(this, "Template deleted", Toast.LENGTH_SHORT).show();
            alertDialog.dismiss();
            // Returning true consumes the long press, so the tap listener does not also put the
            // deleted template into the note.
            return true;
        });
        alertDialog.show();
        return alertDialog;
    }

    /**
     * The purchase flow answers here, as MainActivity's does there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper's mHelper sees the result first; only results it does not handle
        // reach the default handling.
        if (!Purchases.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String currentDateTimeString(Date date) {
        // A new formatter is made on each call and uses the device's default locale and time zone;
        // notes and templates share this timestamp form.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}

/*
 * Shows a read-only list of every note stored for the contact whose id comes in the "phone_id"
 * extra, under the name from the "name" extra. Each row is built from one cursor row of
 * getNotesForContact, and the Up arrow simply closes the screen.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldalin.sotiris.mycalllognotes.R;
import com.weldalin.sotiris.mycalllognotes.helperClasses.DatabaseHelper;
import com.weldalin.sotiris.mycalllognotes.helperClasses.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * All notes of one contact ("phone_id"), newest first: number, date and text.
 */
public class ContactNotes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is set before the layout is inflated, since a theme set afterwards would
        // not reach views already built.
        SharedPreferencesHelper.applySavedTheme(this);
        setContentView(R.layout.activity_contact_notes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.contactNotesName)).setText(getIntent().getStringExtra("name"));

        // getNotesForContact orders by id descending, so the newest note comes first.
        List<String> notes = new ArrayList<>();
        Cursor cursor = new DatabaseHelper(this).getNotesForContact(getIntent().getStringExtra("phone_id"));
        while (cursor.moveToNext()) {
            // Columns 1 and 2 share the first line, three spaces apart, and column 3 takes the
            // second line; a null column shows as "null" through string concatenation.
            notes.add(cursor.getString(1) + "   " + cursor.getString(2) + "\n" + cursor.getString(3));
        }
        // The cursor is closed once its rows are copied, so the adapter holds only plain strings
        // and no open database cursor.
        cursor.close();
        ((ListView) findViewById(R.id.contactNotesList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whichever screen started this one rather than building a parent
            // activity anew.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Looks up a contact on a background thread started by the constructor. The thread reads the row
 * at the given URI for its _ID and display name, then queries every phone number with that contact
 * id. The getters return these fields; they stay null until the thread finishes, and also when the
 * URI has no row, so callers join the public thread before reading.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class AsyncGetContactDetails implements Runnable {
    List<String> phone;
    public Thread thread;
    String name;
    Uri contactData;
    Context ctx;
    String id;

    public AsyncGetContactDetails(Context contxt, Uri contactDetails) {
        contactData = contactDetails;
        ctx = contxt;
        // Starting in the constructor means the lookup begins as soon as the object exists.
        thread = new Thread(this, "GetContactsThread");
        thread.start();

    }

    @Override
    public void run() {
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = cr.query(contactData, null, null, null, null);

        // An empty cursor leaves id, name and phone all null.
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            phone = new ArrayList<String>();
            Cursor crs = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            while (crs.moveToNext()) {
                // Inserting at index 0 reverses the cursor order, so the last number read comes
                // first.
                phone.add(0, crs.getString(crs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            crs.close();
        }
        c.close();
    }

    public List<String> getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

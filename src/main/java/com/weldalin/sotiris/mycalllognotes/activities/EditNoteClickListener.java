/*
 * Handles the OK button of the edit dialog. Text that passes the check is saved on a new thread,
 * and the UI thread then shows a toast and, on success, reloads the notes list. The dialog closes
 * whether or not anything is saved.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class EditNoteClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String id;
    final EditText noteText;

    EditNoteClickListener(MainActivity activity, String id, EditText noteText) {
        this.activity = activity;
        this.id = id;
        this.noteText = noteText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Text of one character or less, such as "a", is dropped without a message; only two or
        // more characters reach the database.
        if (id != null && noteText.getText().toString().length() > 1) {

            Runnable runnable = () -> {

                if (activity.myDb.update_note(id, noteText.getText().toString())) {
                    activity.runOnUiThread(new EditNoteUpdatedRunnable(this));
                    // the list reload has to be started on the UI thread
                    activity.runOnUiThread(() -> {
                        MainActivity.AsyncTaskGetNotesHistory getNotesHistory = activity.new AsyncTaskGetNotesHistory();
                        getNotesHistory.execute();
                    });
                } else {
                    activity.runOnUiThread(new EditNoteNotUpdatedRunnable(this));
                }
            };
            new Thread(runnable).start();
        }
        dialog.dismiss();
    }
}

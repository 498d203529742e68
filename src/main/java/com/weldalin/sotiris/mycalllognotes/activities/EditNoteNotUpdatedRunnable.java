/*
 * Posted to the UI thread when update_note returns false for the edited note; it only shows a
 * failure toast.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.widget.Toast;

class EditNoteNotUpdatedRunnable implements Runnable {

    final EditNoteClickListener listener;

    EditNoteNotUpdatedRunnable(EditNoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(), "Note not Updated", Toast.LENGTH_LONG).show();
    }
}

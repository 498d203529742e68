/*
 * Posted to the UI thread after a successful update; it shows a toast using the activity itself as
 * the context.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.widget.Toast;

class EditNoteUpdatedRunnable implements Runnable {

    final EditNoteClickListener listener;

    EditNoteUpdatedRunnable(EditNoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity, "Note Updated", Toast.LENGTH_LONG).show();
    }
}

/*
 * Posted to the UI thread when the delete removed no rows; it only tells the user with a toast.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.widget.Toast;

class DeleteNoteNotDeletedRunnable implements Runnable {

    final DeleteNoteClickListener listener;

    DeleteNoteNotDeletedRunnable(DeleteNoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(), "Note not Deleted", Toast.LENGTH_LONG).show();
    }
}

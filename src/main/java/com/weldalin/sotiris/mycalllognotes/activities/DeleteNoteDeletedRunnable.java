/*
 * Runs on the UI thread after a successful delete: removes the row at the position captured when
 * the dialog opened, then shows a toast.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.widget.Toast;

class DeleteNoteDeletedRunnable implements Runnable {

    final DeleteNoteClickListener listener;
    final int position;

    DeleteNoteDeletedRunnable(DeleteNoteClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        listener.activity.NotesListAdapter.deleteItem(position);
        Toast.makeText(listener.activity.getApplicationContext(), "Note Deleted", Toast.LENGTH_LONG).show();
    }
}

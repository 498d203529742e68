/*
 * Handles the Yes button of the delete dialog. The note is deleted on a new thread, and the
 * outcome is posted to the UI thread as either a row removal or a toast.
 */
package com.weldalin.sotiris.mycalllognotes.activities;

import android.content.DialogInterface;

class DeleteNoteClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String id;
    final int position;

    DeleteNoteClickListener(MainActivity activity, String id, int position) {
        this.activity = activity;
        this.id = id;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Runnable runnable = () -> {
            // A count above zero means a row was deleted; zero takes the failure path.
            if (activity.myDb.deleteNote(id) > 0) {
                activity.runOnUiThread(new DeleteNoteDeletedRunnable(this, position));
            } else {
                activity.runOnUiThread(new DeleteNoteNotDeletedRunnable(this));
            }
            dialog.dismiss();
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}

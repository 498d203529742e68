/*
 * Decides on each app launch whether to show a rating dialog, keeping its counters in the
 * "apprater" preferences. app_launched counts launches and records the first-launch time on a
 * worker thread that it joins at once. It shows the dialog once at least 30 launches and 5 days
 * since the first launch are both reached, unless "dontshowagain" is set. The dialog opens on a
 * happy, normal or sad choice that leads to a rate-us panel or a feedback panel. Its buttons open
 * the store page, send feedback mail, block the dialog for good, or restart the 5-day wait. All
 * state lives in static fields shared across calls.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldalin.sotiris.mycalllognotes.R;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 5;
    private final static int LAUNCHES_UNTIL_PROMPT = 30;
    static long launch_count;
    static boolean dontShowMessage;
    static long date_firstLaunch;
    static boolean sadUser;

    /**
     * Set inside app_launched and reused by the dialog buttons, so the dialog relies on
     * app_launched having run first.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    private static final String APP_TITLE = "My Call Log Notes";
    private static final String APP_PNAME = "com.weldalin.sotiris.mycalllognotes";

    public static void app_launched(Context mContext) {

        Runnable runnable = () -> {
            prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            if (prefs.getBoolean("dontshowagain", false)) {
                dontShowMessage = true;
            }

            editor = prefs.edit();

            // Increment launch counter
            launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch has been recorded yet; the first launch writes the
            // current time and later launches keep it.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            editor.commit();

        };

        Thread thread = new Thread(runnable);
        thread.start();
        try {
            // join blocks the caller until the worker has read and committed the preferences, so
            // the static fields below hold this launch's values.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // dontShowMessage is only ever set to true, so once it is set it stays set for the rest of
        // the process.
        if (dontShowMessage) {
            return;
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 = 432,000,000 ms (five days), which fits in
            // an int before it is added to the long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showCustomerExperienceDialog(mContext, editor);
            }
        }
    }

    private static void showCustomerExperienceDialog(Context mContext, SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.rating_dialog);

        final LinearLayout rateUsLayout = (LinearLayout) dialog.findViewById(R.id.rateUsLayout);
        final LinearLayout giveFeedbackLayout = (LinearLayout) dialog.findViewById(R.id.giveSuggestionsLayout);
        final LinearLayout userExperienceLayout = (LinearLayout) dialog.findViewById(R.id.userExperienceLayout);
        final ImageView goBackBtn = (ImageView) dialog.findViewById(R.id.btnGoBack);

        final ImageView happyBtn = (ImageView) dialog.findViewById(R.id.happyBtn);
        final ImageView normalBtn = (ImageView) dialog.findViewById(R.id.normalBtn);
        final ImageView sadBtn = (ImageView) dialog.findViewById(R.id.sadBtn);
        final TextView sadBtnTxt = (TextView) dialog.findViewById(R.id.tvUserFeedbackMsg);

        Button rateUsBtn = (Button) dialog.findViewById(R.id.openRatingPageBtn);
        Button sendFeedbackBtn = (Button) dialog.findViewById(R.id.sendFeedbackBtn);

        Button dismissBtn = (Button) dialog.findViewById(R.id.dismissBtn);
        Button notNowBtn = (Button) dialog.findViewById(R.id.notNow);

        // Back returns to the first panel: both follow-up panels and the back arrow itself are
        // hidden.
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUsLayout.setVisibility(View.GONE);
                giveFeedbackLayout.setVisibility(View.GONE);
                userExperienceLayout.setVisibility(View.VISIBLE);
                goBackBtn.setVisibility(View.GONE);
            }
        });
        // Happy leads to the rate-us panel and clears sadUser.
        happyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUsLayout.setVisibility(View.VISIBLE);
                userExperienceLayout.setVisibility(View.GONE);
                goBackBtn.setVisibility(View.VISIBLE);
                sadUser = false;
            }
        });
        // Normal and sad share the feedback panel; they differ only in the message text and in
        // sadUser, which later picks the mail subject.
        normalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giveFeedbackLayout.setVisibility(View.VISIBLE);
                userExperienceLayout.setVisibility(View.GONE);
                goBackBtn.setVisibility(View.VISIBLE);
                sadBtnTxt.setText("Thank you for your feedback, \nWould you like to tell us how we can improve?");
                sadUser = false;
            }
        });
        sadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giveFeedbackLayout.setVisibility(View.VISIBLE);
                userExperienceLayout.setVisibility(View.GONE);
                goBackBtn.setVisibility(View.VISIBLE);
                sadUser = true;
                sadBtnTxt.setText("We are sorry to hear that, \nWould you like to tell us what is wrong?");
            }
        });
        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_PNAME));
                // resolveActivity is null when no app handles the market URI. Either way the
                // dialog closes without setting "dontshowagain", so the dialog can appear again on
                // later launches.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {

                    mContext.startActivity(intent);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "dontshowagain" is committed on a worker thread, and app_launched then returns
                // early on every later launch.
                Runnable runnable = () -> {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                    dialog.dismiss();
                };
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
        // ACTION_SENDTO with a mailto URI offers mail apps only. If starting the chooser throws
        // ActivityNotFoundException, a toast is shown instead.
        sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        sadUser ? APP_TITLE + ", Negative customer Feedback" : APP_TITLE + ", Customer Feedback");
                intent.setData(Uri.parse("mailto:feedback@app.example"));
                try {
                    mContext.startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }

            }
        });
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the first-launch time to now. Because launch_count is already at least
                // 30, the dialog returns on the first launch five days later.
                Runnable runnable = () -> {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                    editor.commit();
                    dialog.dismiss();
                };
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
        dialog.show();
    }
}

/*
 * Shows an offer dialog for unlimited notes whose Buy button starts an in-app purchase through
 * mHelper, and handles the purchase result in purchaseFinishedListener. Only that listener changes
 * stored state. On a matching successful purchase it waits for a fresh SharedPreferencesHelper's
 * thrd to end, then sets unlimited notes and tells the user.
 */
package com.weldalin.sotiris.mycalllognotes.helperClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import util.IabHelper;

/**
 * Offers unlimited notes through the in-app billing helper. mHelper exists from construction,
 * because the hosting activity hands every activity result to it.
 */
public class purchaseDialogHelper {
    static final String SKU_UNLIMITED_NOTES = "unlimited_notes";
    /**
     * Request code the purchase flow is started with, so its activity result can be told apart
     * from others.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;
    public IabHelper mHelper;
    Activity activity;

    public purchaseDialogHelper(Activity activity) {
        this.activity = activity;
        mHelper = new IabHelper(activity);
    }

    /**
     * Shows the offer and returns it. Buy starts the billing helper's purchase flow.
     */
    public AlertDialog showPurchaseDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("Unlimited notes")
                .setMessage("You have used all your free notes. Buy unlimited notes to keep writing notes, without ads.")
                .setPositiveButton("Buy", (dialog, which) -> mHelper.launchPurchaseFlow(activity,
                        SKU_UNLIMITED_NOTES, PURCHASE_REQUEST_CODE, purchaseFinishedListener, ""))
                .setNegativeButton("Not now", (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();
        // Returned already showing, so the caller can dismiss it.
        return alertDialog;
    }

    /**
     * Only a successful purchase of the unlimited notes product unlocks them.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = (result, purchase) -> {
        // A success for any other product, or a null purchase, takes the failure branch.
        if (result.isSuccess() && purchase != null && SKU_UNLIMITED_NOTES.equals(purchase.getSku())) {
            SharedPreferencesHelper preferencesHelper = new SharedPreferencesHelper(activity.getApplicationContext());
            try {
                // setUnlimitedNotes runs only after thrd has ended; an interrupted wait prints the
                // trace and still writes the flag.
                preferencesHelper.thrd.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            preferencesHelper.setUnlimitedNotes(true);
            Toast.makeText(activity, "Unlimited notes unlocked", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Purchase not completed: " + result.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
}

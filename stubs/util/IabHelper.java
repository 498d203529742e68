package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper (billing is not served by the registries here, and no
 * store runs on this machine). It answers unpaid: a purchase flow ends at once with "billing
 * unavailable". A purchase is reported only when the store's answer reaches handleActivityResult
 * for the pending flow with a success code and the bought product, which here only a test's own
 * call can do.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_SKU = "INAPP_SKU";

    int mRequestCode = -1;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx) {
    }

    /**
     * Reports billing unavailable at once and ignores the product; the sample's helper needs setup
     * first and opens the store's purchase screen.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device"), null);
    }

    /**
     * Returns false for results that are not the pending purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // Null data counts as billing unavailable here; the sample's helper reports a bad
        // response.
        int response = data == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        String sku = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SKU);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && sku != null) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(sku));
        } else {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
        }
        return true;
    }
}

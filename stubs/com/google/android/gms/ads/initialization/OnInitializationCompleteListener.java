package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's initialization callback.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

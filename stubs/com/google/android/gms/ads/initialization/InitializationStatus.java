package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's initialization status; nothing reads it here.
 */
public interface InitializationStatus {
}

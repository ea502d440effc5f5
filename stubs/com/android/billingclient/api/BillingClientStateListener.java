// Stand-in for the Play billing library's BillingClientStateListener (older int-code API).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}

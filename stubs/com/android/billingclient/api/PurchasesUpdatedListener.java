// Stand-in for the Play billing library's PurchasesUpdatedListener (older int-code API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

// Stand-in for the Play billing library's Purchase: the product id bought (the billing stand-in sells nothing), and the result of a purchases query.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public abstract String getSku();

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

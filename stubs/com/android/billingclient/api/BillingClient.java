// Stand-in for the Play billing library's BillingClient (older int-code API): connects at once and answers unpaid: no purchases, and a purchase flow ends as canceled, unless a test set a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static String purchasedSku;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: makes the given product count as bought (queryPurchases lists it, a purchase flow completes); null is unpaid again. */
    public static void setPurchasedSku(String sku) {
        purchasedSku = sku;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases());
    }

    /** Answers with a details entry (the id only) for each product asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = purchasedSku != null ? BillingResponse.OK : BillingResponse.USER_CANCELED;
        List<Purchase> purchases = code == BillingResponse.OK ? purchases() : null;
        handler.post(() -> listener.onPurchasesUpdated(code, purchases));
        return BillingResponse.OK;
    }

    private static List<Purchase> purchases() {
        if (purchasedSku == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new Purchase(purchasedSku));
    }
}

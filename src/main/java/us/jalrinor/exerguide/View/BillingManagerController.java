/*
 * Wraps the Play Billing client for two subscription products, a monthly one and an annual one.
 * The constructor connects to the service and, once connected, loads the current purchases and the
 * product details. All later requests go through executeServiceRequest, which runs them at once
 * when connected or reconnects first. Purchase results come back through onPurchasesUpdated. That
 * method refreshes the subscription state and notifies the listener given to initiatePurchaseFlow.
 * mSkuDetails, mPurchases and subscriptionEnum hold the state that the getters read.
 */
package us.jalrinor.exerguide.View;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.jalrinor.library.utility.TPUtility;

public class BillingManagerController implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManagerController";
    private static final String SKU_MONTHLY = "monthly1";
    private static final String SKU_ANNUAL = "annual1";
    /**
     * Starting value of mBillingClientResponseCode before the first setup callback, so
     * isBillingClientConnectionStarted reports false until setup finishes.
     */
    private static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private static List<String> getSkuList() {
        return Arrays.asList(SKU_MONTHLY, SKU_ANNUAL);
    }
    public enum SubscriptionEnum {
        NONE,
        MONTHLY,
        ANNUAL
    }
    private Context context;
    private BillingClientListener mBillingClientListener;
    private BillingClient mBillingClient;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private boolean mIsServiceConnected;
    private final List<SkuDetails> mSkuDetails = new ArrayList<>();
    private final List<Purchase> mPurchases = new ArrayList<>();
    private SubscriptionEnum subscriptionEnum = SubscriptionEnum.NONE;

    public BillingManagerController(Context context) {
        this.context = context;
        this.mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        this.startServiceConnection(() -> {
            queryPurchases();
            querySkuDetails();
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                this.queryPurchases();
                // mBillingClientListener is only set by initiatePurchaseFlow.
                this.mBillingClientListener.onPurchasesUpdated();
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                break;
            default:
                TPUtility.logErrorInCrashlytics(TAG, "Issue with onPurchasesUpdated, Response Code: " + responseCode);
                break;
        }
    }

    /**
     * The details arrive asynchronously. Until the callback has added them,
     * getMonthlySubscriptionDetails and getAnnualSubscriptionDetails return null.
     */
    private void querySkuDetails() {
        this.executeServiceRequest(() -> {
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(getSkuList());
            skuDetailsParamsBuilder.setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                    (response, skuDetailsList) -> {
                        if (response == BillingClient.BillingResponse.OK) {
                            mSkuDetails.addAll(skuDetailsList);
                        } else {
                            TPUtility.logErrorInCrashlytics(TAG, "Issue with querying SkuDetails, response code: " + response);
                        }
                    });
        });
    }

    /**
     * The purchase query itself is synchronous. The list is emptied first so that a failed query
     * leaves it empty instead of stale.
     */
    private void queryPurchases() {
        this.executeServiceRequest(() -> {
            mPurchases.clear();
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                ExerGuideController.shared().clearPurchase();
                mPurchases.addAll(purchasesResult.getPurchasesList());
                // The first purchase whose product id matches decides the state, and the lambda
                // returns there. For example, purchases [annual1] set ANNUAL. If no purchase
                // matches, subscriptionEnum keeps its previous value.
                for(Purchase p : this.mPurchases) {
                    if(p.getSku().equalsIgnoreCase(SKU_MONTHLY)) {
                        this.subscriptionEnum = SubscriptionEnum.MONTHLY;
                        return;
                    } else if(p.getSku().equalsIgnoreCase(SKU_ANNUAL)) {
                        this.subscriptionEnum = SubscriptionEnum.ANNUAL;
                        return;
                    }
                }
            }  else {
                TPUtility.logErrorInCrashlytics(TAG, "Issue with querying purchases, response code: " + purchasesResult.getResponseCode());
            }

        });
    }

    /**
     * The listener is stored inside the request, so it is only set once the service is connected.
     */
    public void initiatePurchaseFlow(AppCompatActivity context, SkuDetails sku, BillingClientListener listener) {
        this.executeServiceRequest(() ->  {
            this.mBillingClientListener = listener;
            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
            flowBuilder.setSkuDetails(sku);
            //If subscription exists then its a replacement
            switch(this.subscriptionEnum) {
                case MONTHLY:
                    flowBuilder.setOldSku(SKU_MONTHLY);
                    break;
                case ANNUAL:
                    flowBuilder.setOldSku(SKU_ANNUAL);
                    break;
            }
            BillingFlowParams flowParams = flowBuilder.build();
            mBillingClient.launchBillingFlow(context, flowParams);
        });
    }

    /**
     * Reports whether the most recent setup callback returned OK. It can stay true after a
     * disconnect, because only mIsServiceConnected is reset then.
     */
    public boolean isBillingClientConnectionStarted() {
        return mBillingClientResponseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Product ids are compared ignoring case. The result is null if the details have not loaded or
     * the product is missing.
     */
    public SkuDetails getMonthlySubscriptionDetails() {
        if(this.mSkuDetails.size() > 0) {
            for (SkuDetails sku : this.mSkuDetails) {
                if(sku.getSku().equalsIgnoreCase(SKU_MONTHLY)) return sku;
            }
        }
        return null;
    }

    public SkuDetails getAnnualSubscriptionDetails() {
        if(this.mSkuDetails.size() > 0) {
            for (SkuDetails sku : this.mSkuDetails) {
                if(sku.getSku().equalsIgnoreCase(SKU_ANNUAL)) return sku;
            }
        }
        return null;
    }

    public SubscriptionEnum getSubscriptionEnum() {
        return this.subscriptionEnum;
    }

    /**
     * The callback runs only when setup returns OK. mIsServiceConnected is set before the callback
     * runs, so requests made from inside it, such as queryPurchases, run directly and do not start
     * another connection.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // The code is stored for every outcome, after the callback has run.
                mBillingClientResponseCode = billingResponseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * A request made while disconnected becomes the success callback of a new connection, so it
     * runs only if that setup returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            this.startServiceConnection(runnable);
        }
    }

    /**
     * The connection is ended only when the client is ready, and only in that case is the client
     * field cleared.
     */
    public void destroy() {
        if (this.mBillingClient != null && this.mBillingClient.isReady()) {
            this.mBillingClient.endConnection();
            this.mBillingClient = null;
        }
    }

    /**
     * Implemented by screens that start a purchase. It is called after a successful purchase
     * update once purchases have been queried again.
     */
    public interface BillingClientListener{
        void onPurchasesUpdated();
    }
}

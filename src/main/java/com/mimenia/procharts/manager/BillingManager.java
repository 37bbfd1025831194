/*
 * Keeps one shared billing handler that starts subscription purchases through the anjlab
 * BillingProcessor and reports each completed purchase to the app's server. Callers set mActivity
 * and call setupBillingclient before any purchase method, because the purchase methods use
 * billingProcessor directly and the callbacks use mActivity as the context for DataManager and
 * ApiManager. purchaseAnual and purchaseMonthly remember the account fragment. When the processor
 * reports a purchase, the stored profile and the purchase token are sent through ApiManager, and
 * that fragment is told to refresh.
 */
package com.mimenia.procharts.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.fragments.account.AccountFragment;
import com.mimenia.procharts.model.User;

import org.json.JSONObject;

public class BillingManager implements BillingProcessor.IBillingHandler {

    private static final String TAG = "PROCHART";

    private static BillingManager _instance;

    /**
     * Synchronized so that two threads calling this at the same time cannot each create a separate
     * instance.
     */
    public static synchronized BillingManager getInstance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }
        return _instance;
    }


    final static String MONTHLY_SUBSCRIPTION = "com.miratrex.procharts.1m";
    private String mMonthlyPrice;
    final static String ANNUAL_SUBSCRIPTION = "com.miratrex.procharts.1y";
    private String mAnnualPrice;

    private SharedPreferences mSharedPreferences;
    public MainActivity mActivity;

    public BillingProcessor billingProcessor;
    private AccountFragment mFragment;

    /**
     * Must be set before a purchase completes, since onProductPurchased passes this activity as
     * the context for DataManager and ApiManager.
     */
    public void setmActivity(MainActivity activity) { mActivity = activity; }

    /**
     * Passes this object as the handler, so the processor's results arrive in the callbacks below.
     * It must run before purchaseAnual or purchaseMonthly, which use billingProcessor without
     * creating it.
     */
    public void setupBillingclient(Context context) {
        billingProcessor = new BillingProcessor(context, "YOUR_LICENSE_KEY", this);
        billingProcessor.initialize();
    }
    /**
     * Stores the fragment for onProductPurchased to refresh. The yearly subscription flow starts
     * only when isOneTimePurchaseSupported returns true; otherwise the call does nothing.
     */
    public void purchaseAnual(Activity activity, AccountFragment fragment) {
        mFragment = fragment;
        if(billingProcessor.isOneTimePurchaseSupported() == true) {
            billingProcessor.subscribe(activity, ANNUAL_SUBSCRIPTION);
        }
    }
    /**
     * Same as purchaseAnual, but for the monthly product id.
     */
    public void purchaseMonthly(Activity activity, AccountFragment fragment) {
        mFragment = fragment;
        if(billingProcessor.isOneTimePurchaseSupported() == true) {
            billingProcessor.subscribe(activity, MONTHLY_SUBSCRIPTION);
        }
    }

    /**
     * The null check lets this run even when setupBillingclient was never called.
     */
    public void releaseBilling() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    /**
     * Callbacks from the BillingProcessor class
     */

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // When no profile is stored, a freshly built User is used, so user.id is whatever a new
        // User holds.
        User user = DataManager.getInstance(mActivity).getValue(DataManager.MY_PROFILE, new User());
        ApiManager.getInstance(mActivity).sendPurchaseInfo(user.id, productId, details.purchaseToken, new ApiListener() {
            @Override
            public void successCallback(String jsonString) {
                // Calls mFragment directly, so this path relies on a purchase method having stored
                // a fragment first.
                mFragment.refreshAccount();
            }

            @Override
            public void successCallback(JSONObject jsonObject) {
                if (mFragment != null) {
                    mFragment.refreshAccount();
                }
            }

            @Override
            public void errorCallback(String errorString) {

            }
        });
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the numeric error code is logged. The Throwable is not recorded.
        Log.d(TAG, Integer.toString(errorCode));


    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "Initialized");
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }


}

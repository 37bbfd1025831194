/*
 * Decides whether the signed-in user currently holds an active PRO CHARTS subscription, re-signs
 * the user in with stored credentials, and shows the dialog that sends the user to the account
 * screen. The object is a lazily created singleton with no context of its own; setContext must
 * supply the MainActivity before the other methods run, because every DataManager, ApiManager,
 * dialog and navigation call goes through that activity. validateExpiration caches its result in
 * the public isExpired field, which keeps its previous value when no user is logged in.
 */
package com.mimenia.procharts.manager;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.Subscription;
import com.mimenia.procharts.model.User;

import org.json.JSONObject;

public class SubscriptionManager {

    private MainActivity mActivity;

    private static SubscriptionManager mInstance;

    /**
     * Starts true, so a new process counts the subscription as expired until validateExpiration
     * finds an active one.
     */
    public boolean isExpired = true;

    /**
     * Unlike the other managers, no Context is taken here, so a fresh instance has a null activity
     * until setContext runs.
     */
    public static synchronized SubscriptionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SubscriptionManager();
        }
        return mInstance;
    }

    public void setContext(MainActivity activity) {
        // Writes through the static instance rather than this; both refer to the same object once
        // getInstance has been called.
        mInstance.mActivity = activity;
    }

    // Refresh account
    public void refreshAccount() {
        // Signs in again with the email and password kept in DataManager, defaulting each to an
        // empty string when none is stored.
        ApiManager.getInstance(mActivity).signIn(
                DataManager.getInstance(mActivity).getValue("EMAIL", ""),
                DataManager.getInstance(mActivity).getValue("PASSWORD", ""),
                new ApiListener() {
                    @Override
                    public void successCallback(JSONObject response) {
                        // Only the JSON success path dismisses the HUD; the string success and
                        // error callbacks do nothing, so nothing is dismissed on those paths.
                        UIManager.getInstance().dismissHud();
                    }

                    @Override
                    public void successCallback(String requestName) {

                    }

                    @Override
                    public void errorCallback(String requestName) {

                    }
                }
        );
    }

    /*!
     *
     * VALIDATING EXPIRATION DATE
     *
     */
    public boolean validateExpiration() {

        // Get profile
        User profile = DataManager.getInstance(mActivity).getValue("MY_PROFILE", new User());

        // This account never expires
        if (profile.email.equals("exempt.user@example.com")) {
            // One specific account is always reported as not expired, before the login check and
            // without reading its subscriptions.
            return false;
        }

        // Verify if user is logged in
        if (DataManager.getInstance(mActivity).getValue("IS_LOGIN", false)) {

            // Default value
            isExpired = true;

            // Check the profile's subscriptions
            if (profile.subscriptions.size() != 0) {
                // Any single entry is enough to set the result to false. For example, entries
                // ("PRO CHARTS", "0") and ("PRO CHARTS", "3") give false, while an empty list
                // keeps true.
                for (int i = 0; i < profile.subscriptions.size(); i++) {
                    Subscription subscription = profile.subscriptions.get(i);

                    // IF pro chart subscription
                    if (subscription.description.equals("PRO CHARTS") &&
                            Float.parseFloat(subscription.remaining) != 0) {
                        // A remaining value that does not parse as a float throws
                        // NumberFormatException out of this method rather than being skipped.
                        isExpired = false;
                    }
                }
            }
        }

        // When the user is not logged in, no reset happens, so this returns whatever an earlier
        // call left, or true on a fresh instance.
        return isExpired;

    }

    /*!
     *
     * DISPLAYING SUBSCRIPTION ALERT
     *
     */
    public void showSubscriptionAlert(Fragment fragment) {

        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // Sets the default title
        builder.setTitle(R.string.subscription_required);

        // Insert custom layout view
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Reuses the waypoint alert layout and only replaces its details text with the
        // subscription message.
        View layout = inflater.inflate(R.layout.layout_waypoint_alert, null);
        TextView details = layout.findViewById(R.id.txv_details);
        details.setText(R.string.subscription_details);
        builder.setView(layout);

        // Add the buttons
        builder.setPositiveButton(R.string.account_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no fragment given, the navigation action from the main fragment is used.
                if (fragment == null) {
                    mActivity.navController.navigate(R.id.action_mainFragment_to_accountFragment);
                } else {
                    // Dispatch is by the calling fragment's simple class name; a fragment whose
                    // name matches none of the three cases makes the button close the dialog
                    // without navigating.
                    switch (fragment.getClass().getSimpleName()) {
                        case "MainFragment":
                            mActivity.navController.navigate(R.id.action_mainFragment_to_accountFragment);
                            break;
                        case "ChartSettingFragment":
                            mActivity.navController.navigate(R.id.action_chartsettingFragment_to_accountFragment);
                            break;
                        case "CreateWaypointFragment":
                            mActivity.navController.navigate(R.id.action_createWaypointFragment_to_accountFragment);
                            break;
                    }
                }
            }
        });
        // The listener is empty because AlertDialog already closes itself when a button is
        // pressed.
        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

}

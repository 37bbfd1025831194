/*
 * Shows the signed-in user's profile and subscription state and runs the account actions: refresh,
 * rename, password change, logout, subscription purchase, and syncing or deleting waypoints on the
 * device or the server. The cached profile stored under MY_PROFILE is the shared state:
 * configureUI, onClick and updateDisplayName each read it, and updateDisplayName writes it back.
 * Server work goes through ApiManager callbacks that show a progress HUD first and dismiss it in
 * the result callbacks, while local waypoint database work runs on AsyncTask.execute background
 * threads. onAttach must run first because mActivity is used from onCreateView on, and the billing
 * client set up in onCreateView is released in onDestroy.
 */
package com.mimenia.procharts.fragments.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.LoginActivity;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.PoiManager;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Subscription;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener {


    // ui objects
    MainActivity mActivity;
    /**
     * Filled by initUI and read by configureUI and updateDisplayName, so those two must only run
     * after the view has been created.
     */
    TextView profileTextView, subscriptionStatusTextView, subscriptionExpireTextView;
    LinearLayout expireLayout;

    // alert dialog builder
    AlertDialog.Builder builder;

    // Empty constructor, required by system
    public AccountFragment() {
    }

    // static fragment instance
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // Billing manager setup(inapp payment) - subscription for application.
        BillingManager.getInstance().setupBillingclient(mActivity);

        // init ui
        initUI(view);
        return view;
    }

    // Initializing Views Elements.
    private void initUI(View view) {

        UIManager.getInstance().removeCustomActionBar();
        UIManager.getInstance().configureActionBar(false, R.string.title_account);

        // Every button below is routed to onClick, which switches on the clicked view's id.
        view.findViewById(R.id.btn_refresh_account).setOnClickListener(this);
        view.findViewById(R.id.change_password).setOnClickListener(this);
        view.findViewById(R.id.update_display_name).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.btn_monthly_subscription).setOnClickListener(this);
        view.findViewById(R.id.btn_annual_subscription).setOnClickListener(this);
        view.findViewById(R.id.btn_sync_waypoints).setOnClickListener(this);
        view.findViewById(R.id.btn_deletewaypoints_device).setOnClickListener(this);
        view.findViewById(R.id.btn_deletewaypoints_server).setOnClickListener(this);

        profileTextView = view.findViewById(R.id.txv_profile);
        expireLayout = view.findViewById(R.id.ll_expiredate);
        subscriptionStatusTextView = view.findViewById(R.id.txv_subscription_status);
        subscriptionExpireTextView = view.findViewById(R.id.txv_subscription_expire_date);
        builder = new AlertDialog.Builder(getActivity());
        // A blank User is used when no profile is stored, so the token request and configureUI
        // still run, against empty fields.
        User profile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        ApiManager.getInstance(getActivity()).getToken(profile.email, Integer.toString(profile.id));
        // configure UI
        configureUI();
    }

    // refresh account functionality.
    public void refreshAccount() {
        // Signs in again with the stored email and password. On JSON success the HUD ends and
        // configureUI re-reads MY_PROFILE; on error the message is shown as a long toast. The
        // string success callback is empty, so it neither dismisses the HUD nor refreshes the
        // screen.
        UIManager.getInstance().showHud(getActivity());
        ApiManager.getInstance(getActivity()).signIn(DataManager.getInstance(getActivity()).getValue("EMAIL", ""),
                DataManager.getInstance(getActivity()).getValue("PASSWORD", ""),
                new ApiListener() {
                    @Override
                    public void successCallback(JSONObject resultJson) {
                        UIManager.getInstance().dismissHud();
                        configureUI();
                    }

                    @Override
                    public void errorCallback(String errorMessage) {
                        UIManager.getInstance().dismissHud();
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void successCallback(String resultStr) {

                    }
                });
    }

    // All Button click listener.
    @Override
    public void onClick(View view) {
        // Read on every click so the rename dialog starts from the latest stored display name.
        User profile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        // A fresh builder each click, so no dialog keeps the title or buttons of an earlier one.
        builder = new AlertDialog.Builder(getActivity());
        switch (view.getId()) {
            case R.id.change_password:
                // The password change happens on its own screen, reached through the activity's
                // nav controller.
                mActivity.navController.navigate(R.id.action_accountFragment_to_changepasswordFragment);
                break;
            case R.id.btn_refresh_account:
                refreshAccount();
                break;
            case R.id.update_display_name:
                EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(profile.displayName);
                input.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_nav_color)));
                builder.setView(input);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read only when OK is pressed, so the text typed in the
                        // dialog is what gets sent; Cancel sends nothing.
                        updateDisplayName(input.getText().toString());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.logout:

                // Clears the login flag and calls clearInstance on the waypoint, POI and track
                // managers before leaving the main activity for the login screen.
                DataManager.getInstance(getActivity()).put("IS_LOGIN", false);
                WaypointManager.clearInstance();
                PoiManager.clearInstance();
                TrackManager.clearInstance();
                mActivity.finish();
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
            case R.id.btn_annual_subscription:

                // Both purchase buttons hand BillingManager the host activity and this fragment,
                // using the billing client set up in onCreateView and released in onDestroy.
                BillingManager.getInstance().purchaseAnual(mActivity, this);

                break;
            case R.id.btn_monthly_subscription:

                BillingManager.getInstance().purchaseMonthly(mActivity, this);

                break;
            case R.id.btn_sync_waypoints:
                // The dialog's three rows are looked up on the shown dialog, which is why
                // builder.show() has to come before the findViewById calls below.
                builder.setView(R.layout.dialog_sync_waypoint);
                final AlertDialog dialog = builder.show();
                dialog.findViewById(R.id.rl_dialog_upload_waypoint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIManager.getInstance().showHud(mActivity);
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The database read runs on a background thread, and the upload is
                                // then posted to the main looper so the API call starts on the UI
                                // thread; both upload outcomes only end the HUD.
                                final  List<Waypoint> mWaypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiManager.getInstance(getActivity()).uploadWaypoint(mActivity, mWaypointList, new ApiManager.S3BucketUploadListner() {
                                            @Override
                                            public void onUploadCompleted(String fileName) {
                                                UIManager.getInstance().dismissHud();
                                            }

                                            @Override
                                            public void onUploadFailed() {
                                                UIManager.getInstance().dismissHud();
                                            }
                                        });
                                    }
                                });                            }
                        });

                        // The dialog closes as soon as the work is queued; from then on only the
                        // HUD shows that the upload is still running.
                        dialog.dismiss();
                    }
                });


                dialog.findViewById(R.id.rl_dialog_download_waypoint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chooser is dismissed first, so the HUD is the only thing shown while
                        // the download runs.
                        dialog.dismiss();

                        UIManager.getInstance().showHud(mActivity);
                        ApiManager.getInstance(getActivity()).downloadWaypoint(getActivity(), new ApiListener() {
                            @Override
                            public void successCallback(JSONObject resultJson) {
                                // JSON-shaped success ends the HUD but imports nothing; only the
                                // string callback carries waypoints.
                                UIManager.getInstance().dismissHud();
                            }

                            // Download waypoint OnSucccess.
                            @Override
                            public void successCallback(String resultStr) {
                                // The HUD is already gone before parsing, so a JSONException is
                                // only logged and the user sees nothing. A valid array goes to
                                // createWaypoints, which inserts on a background thread.
                                UIManager.getInstance().dismissHud();
                                JSONArray waypointArray;
                                try {
                                    waypointArray = new JSONArray(resultStr);
                                    createWaypoints(waypointArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void errorCallback(String errorMessage) {
                                UIManager.getInstance().dismissHud();
                            }
                        });

                    }
                });

                dialog.findViewById(R.id.rl_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                break;
            case R.id.btn_deletewaypoints_device:
                builder.setTitle(R.string.delete_waypoint);
                // Inflated without a parent so that it can be handed to the dialog as its content.
                View layout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                ((TextView) layout.findViewById(R.id.txv_details)).setText(R.string.delete_waypoints_device_alert);
                if (layout.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(layout);
                }
                builder.setView(layout);
                // Set up the buttons
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loads every stored waypoint off the main thread and deletes them one at
                        // a time; no HUD or message is shown, and an empty list deletes nothing.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Waypoint> mWaypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();
                                for (int index = 0; index < mWaypointList.size(); index++) {
                                    Waypoint waypoint = mWaypointList.get(index);
                                    AppDatabase.getInstance(getActivity()).waypointDao().deleteWaypoint(waypoint);
                                }
                            }
                        });

                    }
                });
                // An empty handler is enough, since pressing an AlertDialog button dismisses the
                // dialog by itself.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;

            case R.id.btn_deletewaypoints_server:
                builder.setTitle(R.string.delete_waypoint);
                View serverLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                ((TextView) serverLayout.findViewById(R.id.txv_details)).setText(R.string.delete_waypoints_server_alert);

                builder.setView(serverLayout);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Server deletion reuses the upload listener type; both outcomes just end
                        // the HUD, with no message to the user.
                        UIManager.getInstance().showHud(getActivity());
                        ApiManager.getInstance(getActivity()).deleteWaypoints(getActivity(), new ApiManager.S3BucketUploadListner() {
                            @Override
                            public void onUploadCompleted(String fileName) {
                                UIManager.getInstance().dismissHud();
                            }

                            @Override
                            public void onUploadFailed() {
                                UIManager.getInstance().dismissHud();
                            }
                        });
                    }
                });
                // Set up the buttons
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;

            default:
                break;
        }
    }

    //Create all waypoints
    private void createWaypoints(final JSONArray waypointlist) {
        // Imports downloaded waypoints on a background thread and appends them after the waypoints
        // already stored.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Waypoint waypoint;
                try {
                    // Read once before the loop, so the numbers for unnamed entries count the
                    // waypoints stored before this import, not the ones it inserts.
                    List<Waypoint> mWaypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();

                    for (int i = 0; i < waypointlist.length(); i++) {
                        JSONObject jsonObject = waypointlist.getJSONObject(i);
                        // Example: with 5 waypoints stored, an unnamed entry at i = 2 gets 5 + 2 +
                        // 1 = 8 and is named 0008 by the %04d format.
                        int wayPoinNumber = mWaypointList.size() + i + 1;

                        waypoint = new Waypoint();
                        if (!jsonObject.isNull("name"))
                            waypoint.name = jsonObject.getString("name");
                        else
                            waypoint.name = String.format("%04d", wayPoinNumber);
                        // depth, latitude and longitude are required. getDouble throws
                        // JSONException when one is missing or not numeric, which jumps to the
                        // catch below: entries already inserted stay, and the rest are skipped.
                        waypoint.depth = (float) jsonObject.getDouble("depth");
                        waypoint.latitude = jsonObject.getDouble("latitude");
                        waypoint.longitude = jsonObject.getDouble("longitude");
                        if (!jsonObject.isNull("note"))
                            waypoint.note = jsonObject.getString("note");
                        else
                            waypoint.note = "";
                        // Without an icon the field keeps whatever default Waypoint has.
                        if (!jsonObject.isNull("icon"))
                            waypoint.icon = jsonObject.getString("icon");
                        waypoint.visible = true;

                        // Missing dates fall back to the current time, written as month/day/year
                        // with a 12-hour clock and an AM or PM marker.
                        if (!jsonObject.isNull("create_date"))
                            waypoint.create_date = jsonObject.getString("create_date");
                        else
                            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                        if (!jsonObject.isNull("modified_date"))
                            waypoint.modified_date = jsonObject.getString("modified_date");
                        else
                            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                        // Each entry is inserted as a new row; nothing here checks for a matching
                        // waypoint already on the device.
                        AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    // Update Changed Display Name.
    private void updateDisplayName(final String displayName) {
        // Sends the stored credentials with the new name. Only after the server's string success
        // is the name written into the cached profile, saved under MY_PROFILE and shown.
        String email = DataManager.getInstance(getActivity()).getValue("EMAIL", "");
        String password = DataManager.getInstance(getActivity()).getValue("PASSWORD", "");

        UIManager.getInstance().showHud(getActivity());
        // Read before the request, so the success callback saves this copy with only the display
        // name changed.
        final User profile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        ApiManager.getInstance(getActivity()).updateDisplayName(email, password, displayName, new ApiListener() {
            // This callback does nothing, not even dismiss the HUD; success is handled in the
            // string callback.
            @Override
            public void successCallback(JSONObject resultJson) {
            }

            @Override
            public void successCallback(String resultStr) {
                UIManager.getInstance().dismissHud();
                profile.displayName = displayName;
                DataManager.getInstance(getActivity()).put("MY_PROFILE", profile);
                profileTextView.setText(profile.displayName + " (" + profile.email + ")");
            }

            @Override
            public void errorCallback(String errorMessage) {
                UIManager.getInstance().dismissHud();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Configures the user interface according to user profile info and subscriptions info.
    private void configureUI() {
        User profile = DataManager.getInstance(getActivity()).getValue("MY_PROFILE", new User());
        profileTextView.setText(profile.displayName + " (" + profile.email + ")");
        // A fixed default fills the expiry text first, so it has a value even when no subscription
        // below replaces it.
        subscriptionExpireTextView.setText(DateUtils.getExpireDate(Float.parseFloat("1.3")));
        // With no subscriptions the row is hidden, and the status text keeps whatever the layout
        // set.
        if (profile.subscriptions.size() == 0) {
            expireLayout.setVisibility(View.GONE);
            return;
        }
        boolean no_money = true;
        // Only subscriptions described exactly PRO CHARTS with a remaining value other than zero
        // count. When several qualify, the last one sets the expiry shown. Example: remaining
        // values "0" and "12.5" skip the first and show getExpireDate(12.5). A null description,
        // or a remaining string that is not a number, makes this loop throw.
        for (int i = 0; i < profile.subscriptions.size(); i++) {
            Subscription subscription = profile.subscriptions.get(i);
            if (subscription.description.equals("PRO CHARTS")) {
                if (Float.parseFloat(subscription.remaining) != 0) {
                    no_money = false;
                    subscriptionExpireTextView.setText(DateUtils.getExpireDate(Float.parseFloat(subscription.remaining)));
                }
            }
        }
        // The row is hidden when no matching subscription has time left, and shown again when one has.
        if (no_money)
            expireLayout.setVisibility(View.GONE);
        else {
            expireLayout.setVisibility(View.VISIBLE);
            subscriptionStatusTextView.setText("Current");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is MainActivity; mActivity is needed
        // from onCreateView on for billing, navigation and logout.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setupBillingclient in onCreateView, so the billing client lives only as long
        // as this fragment.
        BillingManager.getInstance().releaseBilling();
    }
}

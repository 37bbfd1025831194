/*
 * Help screen with rows for contacting support, rating the app, and reading the privacy policy or
 * terms of service. The contact and rate rows launch external activities through startIfHandled,
 * which shows a short toast instead of crashing when no app can handle the intent. The policy and
 * terms rows navigate to an in-app web view screen, passing a title string resource id under
 * "type" and the page address under "url". mActivity, set in onAttach, supplies both the
 * NavController and the context used to start activities and show toasts.
 */
package com.mimenia.procharts.fragments.help;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the context, so the host must be a MainActivity.
     */
    MainActivity mActivity;


    public HelpFragment() {
        // Required empty public constructor
    }

    public static HelpFragment newInstance(String param1, String param2) {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_help);

        view.findViewById(R.id.ll_contact_support).setOnClickListener(this);
        view.findViewById(R.id.ll_rate_app).setOnClickListener(this);
        view.findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.ll_terms_of_service).setOnClickListener(this);
        view.findViewById(R.id.ll_subscription).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only the two web view cases fill this Bundle.
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.ll_contact_support:
                // Uses a mailto URI with ACTION_VIEW, taking the subject and body from string
                // resources. With no installed app to handle it, a message says so.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@vendor.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body));
                startIfHandled(intent);
                break;

            case R.id.ll_rate_app:
                // Opens the app store listing for this app's package name, with the store reached
                // through a market URI.
                startIfHandled(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mActivity.getPackageName())));
                break;

            case R.id.ll_privacy_policy:
                // "type" holds a string resource id, not text, so the receiving screen must
                // resolve it to a string.
                bundle.putInt("type", R.string.privacy_policy);
                bundle.putString("url", "http://www.vendor.example/procharts/privacy/");
                mActivity.navController.navigate(R.id.action_helpFragment_to_helpwebviewFragment, bundle);
                break;

            case R.id.ll_terms_of_service:
                bundle.putInt("type", R.string.terms_of_service);
                bundle.putString("url", "http://www.vendor.example/procharts/terms-of-use/");
                mActivity.navController.navigate(R.id.action_helpFragment_to_helpwebviewFragment, bundle);
                break;
        }
    }

    /**
     * Starts the intent from the hosting activity. If no installed app matches, it catches
     * ActivityNotFoundException and tells the user with a short toast.
     */
    private void startIfHandled(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No app can open this", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = ((MainActivity)context);
    }
}

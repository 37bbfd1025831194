package com.mimenia.procharts.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;

/**
 * Shows a web page in the app: the "type" argument is the string resource id of the title and
 * "url" the page to load. Help passes both; the user manual destination gives them as defaults.
 */
public class HelpWebViewFragment extends Fragment {

    WebView webView;

    public HelpWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_webview, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, getArguments().getInt("type"));

        webView = view.findViewById(R.id.webView);
        webView.loadUrl(getArguments().getString("url"));
    }
}

/*
 * Lets the signed-in user set a new password. The form checks locally that the new password is not
 * empty and that both fields match, then sends the stored current password, the new one and the
 * stored email to the server. On failure the server message appears as a toast; on success the
 * screen returns to the previous one after a short delay.
 */
package com.mimenia.procharts.fragments.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for its navController once a change succeeds.
     */
    MainActivity mActivity;
    EditText newPasswordEditText, confirmPasswordEditText;

    @Override  // Inflates the fragment layout.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        initUI(view);
        return view;
    }

    // Initialize all the ui elements.
    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false,R.string.change_password);
        newPasswordEditText = view.findViewById(R.id.edt_new_password);
        confirmPasswordEditText = view.findViewById(R.id.edt_confirm_password);
        (view.findViewById(R.id.txv_change_password)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case  R.id.txv_change_password:
                // The keyboard is hidden before validation, whatever the outcome.
                UIUtility.hideSoftKeyboard(getActivity());
                // Only the new password is checked for emptiness; an empty confirmation with a
                // filled-in new password falls through to the mismatch branch.
                if (newPasswordEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Password is empty", Toast.LENGTH_SHORT).show();
                }
                else if(newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
                    UIManager.getInstance().showHud(getActivity());
                    // Argument order is the stored current password, the new password, then the
                    // stored email.
                    ApiManager.getInstance(getActivity()).changePassword(DataManager.getInstance(getActivity()).getValue("PASSWORD", ""), newPasswordEditText.getText().toString(),
                            DataManager.getInstance(getActivity()).getValue("EMAIL", ""),
                            new ApiListener() {
                                @Override
                                public void successCallback(JSONObject resultJson) {
                                }

                                @Override
                                public void successCallback(String resultStr) {
                                    UIManager.getInstance().dismissHud();
                                    // new Handler() binds to the looper of the thread running this
                                    // callback and throws if that thread has none; after 500 ms
                                    // this screen is popped off the navigation back stack.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.navController.popBackStack();
                                        }
                                    }, 500);
                                }

                                @Override
                                public void errorCallback(String errorMessage) {
                                    UIManager.getInstance().dismissHud();
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                }
                            });
                }
                else {
                    Toast.makeText(getActivity(), "Password mismatch", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is MainActivity.
        mActivity = (MainActivity) context;
    }
}

/*
 * Sends a password-reset request for the entered email address. The send button shows the progress
 * HUD and calls ApiManager.forgotPassword with this activity as the listener. A JSON success
 * dismisses the HUD, shows a confirmation toast and closes the screen one second later. An error
 * dismisses the HUD and shows the returned message. Tapping the background layout hides the soft
 * keyboard.
 */
package com.mimenia.procharts;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, ApiListener {

    EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initUI();
    }

    private void initUI() {
        emailEditText = findViewById(R.id.edt_email);

        findViewById(R.id.ll_content).setOnClickListener(this);
        findViewById(R.id.txv_dismiss).setOnClickListener(this);
        findViewById(R.id.txv_send_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_content:
                UIUtility.hideSoftKeyboard(this);
                break;
            case R.id.txv_dismiss:
                finish();
                break;
            case R.id.txv_send_password:
                UIManager.getInstance().showHud(this);
                // The email is sent exactly as typed; no format or empty check is made before the
                // request.
                ApiManager.getInstance(this).forgotPassword(emailEditText.getText().toString(), this);
                break;
        }
    }

    @Override
    public void successCallback(JSONObject responseObject) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(this, R.string.send_passoword_message, Toast.LENGTH_SHORT).show();
        // A Handler built without a Looper binds to the current thread's looper; the 1000 ms delay
        // keeps the screen open briefly after the toast appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void successCallback(String responseString) {

    }

    @Override
    public void errorCallback(String error) {
        UIManager.getInstance().dismissHud();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}

/*
 * Registers a new account and then signs straight into it. A click on the create button checks
 * that the two password fields match, shows the progress HUD and asks ApiManager to create the
 * account through an inline listener. A plain-string success from that call chains a sign-in with
 * the same email and password, with this activity as the listener. The HUD stays up across both
 * requests and is dismissed by whichever callback ends the chain. A successful sign-in opens
 * MainActivity and closes this screen.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, ApiListener {

    EditText emailEditText;
    EditText passwordEditText;
    EditText confirmEditText;
    EditText displayEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        initUI();
    }

    private void initUI() {
        emailEditText = findViewById(R.id.edt_email);
        passwordEditText = findViewById(R.id.edt_password);
        confirmEditText = findViewById(R.id.edt_confirm_password);
        displayEditText = findViewById(R.id.edt_displayname);

        findViewById(R.id.txv_create_account).setOnClickListener(this);
        findViewById(R.id.txv_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txv_create_account:
                // The check is an exact string comparison, so two empty fields count as a match
                // and go on to the server.
                if(!passwordEditText.getText().toString().equals(confirmEditText.getText().toString())) {
                    Toast.makeText(this, "Password not match.", Toast.LENGTH_LONG).show();
                    return;
                }
                UIManager.getInstance().showHud(this);
                // The inline listener handles only the account-creation step; its result decides
                // whether the sign-in request is made at all.
                ApiManager.getInstance(this).createAccount(emailEditText.getText().toString(), passwordEditText.getText().toString(), new ApiListener() {
                    @Override
                    public void successCallback(JSONObject responseObject) {
                    }

                    @Override
                    public void successCallback(String responseString) {
                        // The fields are read again at callback time, so any edits made while the
                        // create request was running are what signIn receives.
                        ApiManager.getInstance(CreateAccountActivity.this).signIn(emailEditText.getText().toString(), passwordEditText.getText().toString(), CreateAccountActivity.this);
                    }

                    @Override
                    public void errorCallback(String error) {
                        // An error at the creation step ends the chain here, so the HUD must be
                        // dismissed in this callback rather than in the activity's own.
                        UIManager.getInstance().dismissHud();
                        Toast.makeText(CreateAccountActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.txv_dismiss:
                finish();
                break;
        }
    }

    @Override
    public void successCallback(JSONObject responseObject) {
        UIManager.getInstance().dismissHud();
        // This clears the flag that LoginActivity checks before prefilling its fields, so
        // credentials from a registration are not remembered.
        DataManager.getInstance(this).put("REMEMBER", false);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so pressing Back in MainActivity does
        // not return to registration.
        finish();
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

/*
 * Signs a user in with email and password and can remember those credentials. On creation it
 * prefills the fields when the stored REMEMBER flag is set. The login button shows the HUD and
 * calls ApiManager.signIn with this activity as the listener, while the create-account and
 * forgot-password buttons open those screens on top. On a JSON success the switch decides whether
 * the typed email and password are stored, or whether the flag is cleared and the fields are
 * emptied. MainActivity then opens and this screen finishes; errors dismiss the HUD and show the
 * message.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiListener {

	EditText emailEditText;
	EditText passwordEditText;
	Switch rememberSwitch;

	int REQUEST_CODE = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The GPSTracker singleton is called with this activity at startup; its return value is
		// not used here.
		GPSTracker.getInstance(this).canGetLocation();

		initUI();
	}

	private void initUI() {
		emailEditText = findViewById(R.id.edt_email);
		passwordEditText = findViewById(R.id.edt_password);
		rememberSwitch = findViewById(R.id.sw_remember);
		// The switch starts unchecked, so only a stored REMEMBER flag in configureFields can turn
		// it on.
		rememberSwitch.setChecked(false);

		findViewById(R.id.rl_content).setOnClickListener(this);
		findViewById(R.id.txv_create_account).setOnClickListener(this);
		findViewById(R.id.txv_login).setOnClickListener(this);
		findViewById(R.id.txv_forgot_password).setOnClickListener(this);

		configureFields();
	}

	private void configureFields() {
		// The defaults false and "" mean a first launch leaves the switch off and both fields
		// empty.
		if (DataManager.getInstance(getApplicationContext()).getValue("REMEMBER", false)) {
			rememberSwitch.setChecked(true);
			emailEditText.setText(DataManager.getInstance(getApplicationContext()).getValue("REMEMBER_EMAIL", ""));
			passwordEditText.setText(DataManager.getInstance(getApplicationContext()).getValue("REMEMBER_PASSWORD", ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_content:
				UIUtility.hideSoftKeyboard(this);
				break;
			case R.id.txv_login:
				UIManager.getInstance().showHud(this);
				ApiManager.getInstance(this).signIn(emailEditText.getText().toString(), passwordEditText.getText().toString(), this);
				break;
			case R.id.txv_create_account:
				startActivity(new Intent(this, CreateAccountActivity.class));
				break;
			case R.id.txv_forgot_password:
				startActivity(new Intent(this, ForgotPasswordActivity.class));
				break;
		}
	}

	@Override
	public void successCallback(JSONObject responseObject) {
		UIManager.getInstance().dismissHud();
		// The switch is read when the response arrives, so toggling it while the request runs
		// changes what gets stored.
		if (rememberSwitch.isChecked()) {
			DataManager.getInstance(getApplicationContext()).put("REMEMBER", true);
			DataManager.getInstance(getApplicationContext()).put("REMEMBER_EMAIL", emailEditText.getText().toString());
			DataManager.getInstance(getApplicationContext()).put("REMEMBER_PASSWORD",passwordEditText.getText().toString());
		} else {
			// Only the flag is reset here. Earlier REMEMBER_EMAIL and REMEMBER_PASSWORD values
			// stay stored but are not used, because configureFields checks the flag first.
			DataManager.getInstance(this).put("REMEMBER", false);
			emailEditText.setText("");
			passwordEditText.setText("");
		}

		startActivity(new Intent(this, MainActivity.class));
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

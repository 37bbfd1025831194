/*
 * Checks that the manifest's launcher intent resolves to LoginActivity and that, after setup, its
 * six sign-in controls are all visible. It runs without AppSession, so no stub server is started
 * and no singletons are reset.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherStartsAndShowsItsFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mimenia.procharts");
        // Fails if another activity is declared as the launcher.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.edt_email, R.id.edt_password, R.id.sw_remember, R.id.txv_login,
                R.id.txv_create_account, R.id.txv_forgot_password}) {
            assertTrue(activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}

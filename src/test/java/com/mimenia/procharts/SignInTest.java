/*
 * Creates a fresh account, signs in through the app, and checks that the map opens and the account
 * is stored. The email, password, sign-in flag and profile must all be kept in DataManager, and
 * the subscription check must pass after sign-in.
 */
package com.mimenia.procharts;

import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.SubscriptionManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppSession {

    @Test
    public void signInOpensTheMapAndStoresTheAccount() throws Exception {
        // A new email each run, so the account does not exist yet when createAccount is called.
        String email = newEmail();
        createAccount(email, PASSWORD);
        MainActivity main = signIn(email, PASSWORD);

        assertNotNull(main.mainFragment);
        DataManager data = DataManager.getInstance(app);
        assertEquals(email, data.getValue("EMAIL", ""));
        assertEquals(PASSWORD, data.getValue("PASSWORD", ""));
        assertTrue(data.getValue("IS_LOGIN", false));
        // A new User is only the fallback when no profile is stored; the stored profile's email
        // must match the one signed in with.
        assertEquals(email, data.getValue("MY_PROFILE", new com.mimenia.procharts.model.User()).email);
        assertTrue(SubscriptionManager.getInstance().validateExpiration());
    }
}

/*
 * Each test drives real activities and fragments under Robolectric by clicking views by id and
 * then running the main looper. Results are checked through toasts, the queue of started
 * activities, the navigation destination and values kept by DataManager. Database work runs on a
 * separate thread that is joined before the test goes on. Private fields such as ApiManager's
 * token and UIManager's hud are read by reflection.
 */
package com.mimenia.procharts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, account screen, waypoint sync and subscription gating against the stub cloud. */
public class AccountTest extends AppSession {

    @Test
    public void loginRefusesAWrongPasswordAndRemembersTheFields() throws Exception {
        // The account exists before the screen opens, so only the password is wrong.
        String email = newEmail();
        createAccount(email, PASSWORD);
        LoginActivity login = launchLogin();
        type(root(login), R.id.edt_email, email);
        type(root(login), R.id.edt_password, "wrong");
        click(root(login), R.id.txv_login);
        // The toast is read only once idleUntil sees one, since it follows the sign-in answer.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect email or password.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in must start nothing, keep the screen open and leave the login flag
        // unset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(data().getValue("IS_LOGIN", false));

        // The same screen is reused: the email field still holds the address, only the password
        // changes, and the remember switch is set so a later launch can refill both fields.
        type(root(login), R.id.edt_password, PASSWORD);
        ((Switch) login.findViewById(R.id.sw_remember)).setChecked(true);
        click(root(login), R.id.txv_login);
        // Finishing the login screen is the sign here that sign-in succeeded.
        idleUntil(login::isFinishing);
        // A new LoginActivity shows that the switch, email and password were persisted, not just
        // kept in the old screen.
        LoginActivity next = launchLogin();
        assertTrue(((Switch) next.findViewById(R.id.sw_remember)).isChecked());
        assertEquals(email, text(root(next), R.id.edt_email));
        assertEquals(PASSWORD, text(root(next), R.id.edt_password));
    }

    @Test
    public void createAccountChecksThePasswordsThenSignsIn() {
        LoginActivity login = launchLogin();
        click(root(login), R.id.txv_create_account);
        // The create screen is built from the intent the login screen started, as Android would
        // build it.
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String email = newEmail();
        type(root(create), R.id.edt_email, email);
        type(root(create), R.id.edt_password, PASSWORD);
        type(root(create), R.id.edt_confirm_password, "other");
        click(root(create), R.id.txv_create_account);
        // The toast is read with no idling, so the mismatch is caught before any request could
        // run.
        assertEquals("Password not match.", ShadowToast.getTextOfLatestToast());

        // Had the mismatch been sent, this email would now be taken.
        type(root(create), R.id.edt_confirm_password, PASSWORD);
        click(root(create), R.id.txv_create_account);
        // Success goes straight to MainActivity with the profile stored and IS_LOGIN set, with no
        // separate sign-in.
        idleUntil(create::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, data().getValue("MY_PROFILE", new User()).email);
        assertTrue(data().getValue("IS_LOGIN", false));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() throws Exception {
        String email = newEmail();
        createAccount(email, PASSWORD);
        LoginActivity login = launchLogin();
        click(root(login), R.id.txv_forgot_password);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // An address with no account comes first; the screen must stay open after the error toast.
        type(root(forgot), R.id.edt_email, "nobody@example.com");
        click(root(forgot), R.id.txv_send_password);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account is registered with this email.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        type(root(forgot), R.id.edt_email, email);
        click(root(forgot), R.id.txv_send_password);
        // The wait is on the toast count, not on non-null text, because the first toast stays the
        // latest until the second is shown.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.send_passoword_message), ShadowToast.getTextOfLatestToast());
        // Finishing is checked only after the looper clock has moved one second on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void startUpRefreshesTheProfileAndFetchesTheToken() throws Exception {
        startSignedIn();
        // The cloud name changes after sign-in, so only a refresh at this start-up can bring Mate
        // into the stored profile.
        rename(data().getValue("EMAIL", ""), "Mate");
        startMain(new Intent(app, MainActivity.class));
        // The test passes once both the new name and a non-null token are seen; it makes no other
        // check.
        idleUntil(() -> "Mate".equals(data().getValue("MY_PROFILE", new User()).displayName)
                && field(ApiManager.getInstance(app), "token") != null);
    }

    @Test
    public void accountScreenShowsRefreshesAndChangesTheAccount() throws Exception {
        MainActivity main = startSignedIn();
        String email = data().getValue("EMAIL", "");
        // With the paid profile set locally, the status reads Current and the expiry row shows.
        setPaidProfile();
        View account = openAccount(main);
        assertEquals(" (" + email + ")", text(account, R.id.txv_profile));
        assertEquals("Current", text(account, R.id.txv_subscription_status));
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_expiredate).getVisibility());

        // The cloud name changes first, so the refresh has something new to show.
        rename(email, "Mate");
        // This first click does not idle, so the second refresh starts before the first answer;
        // the first HUD is kept to check that it is dismissed.
        account.findViewById(R.id.btn_refresh_account).performClick();
        KProgressHUD first = hud();
        click(account, R.id.btn_refresh_account); // again, before the first answer
        idleUntil(() -> text(account, R.id.txv_profile).equals("Mate (" + email + ")"));
        // Once all calls settle, the first HUD must not be left showing, and the refreshed profile
        // hides the expiry row, so the locally set paid state did not survive the refresh.
        awaitApiCalls();
        assertFalse(first.isShowing());
        assertEquals(View.GONE, account.findViewById(R.id.ll_expiredate).getVisibility());

        click(account, R.id.update_display_name);
        AlertDialog nameDialog = latestAlert();
        // The dialog's edit field is the first child of the AlertDialog custom container, and it
        // comes prefilled with the current name.
        EditText name = (EditText) ((ViewGroup) nameDialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("Mate", name.getText().toString());
        name.setText("Skipper");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(account, R.id.txv_profile).equals("Skipper (" + email + ")"));
        assertEquals("Skipper", data().getValue("MY_PROFILE", new User()).displayName);

        click(account, R.id.change_password);
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.changepasswordFragment);
        View change = current(main);
        type(change, R.id.edt_new_password, "newpass");
        type(change, R.id.edt_confirm_password, "newpas");
        click(change, R.id.txv_change_password);
        // The mismatch toast is checked at once; the second attempt waits until the new password
        // is stored under PASSWORD.
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edt_confirm_password, "newpass");
        click(change, R.id.txv_change_password);
        idleUntil(() -> "newpass".equals(data().getValue("PASSWORD", "")));
        // Half a second of looper time lets the screen return to the account page.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.id.accountFragment, main.navController.getCurrentDestination().getId());

        // Logout finishes MainActivity, opens LoginActivity and clears IS_LOGIN; signing in with
        // newpass then proves the cloud holds the changed password.
        click(current(main), R.id.logout);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(data().getValue("IS_LOGIN", false));
        signIn(email, "newpass");
    }

    @Test
    public void syncUploadsDownloadsAndDeletesWaypoints() throws Exception {
        MainActivity main = startSignedIn();
        // Two waypoints with every field set, so the round trip can be compared field by field;
        // their latitudes differ by name length, 43.25 + 4 = 47.25 for Reef and 43.25 + 7 = 50.25
        // for Harbour.
        onDb(() -> {
            for (String name : new String[]{"Reef", "Harbour"}) {
                Waypoint w = new Waypoint();
                w.name = name;
                w.latitude = 43.25 + name.length();
                w.longitude = -7.5;
                w.depth = 2.5f;
                w.note = name + " note";
                w.icon = "waypoint_icon3";
                w.visible = true;
                w.create_date = "03/07/2024 02:15 PM";
                w.modified_date = "03/08/2024 09:00 AM";
                AppDatabase.getInstance(app).waypointDao().insertWaypoint(w);
            }
        });
        String before = withoutIds(stored());
        View account = openAccount(main);

        // Upload, then clear the device, so the download below can only restore rows from the
        // cloud.
        click(syncDialog(account), R.id.rl_dialog_upload_waypoint);
        idleUntil(() -> !hud().isShowing());
        deleteOnDevice(account);
        View sync = syncDialog(account);
        // No button left over from the delete dialog.
        assertEquals(View.GONE, sync.findViewById(android.R.id.button1).getVisibility());
        click(sync, R.id.rl_dialog_download_waypoint);
        // The wait is for exactly two rows; the JSON comparison then checks that every other field
        // survived.
        idleUntil(() -> stored().size() == 2);
        assertEquals(before, withoutIds(stored()));

        // After the server copy is deleted, a download must leave the device empty; the extra 300
        // ms of idling gives late rows time to appear before the check.
        click(account, R.id.btn_deletewaypoints_server);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !hud().isShowing());
        deleteOnDevice(account);
        click(syncDialog(account), R.id.rl_dialog_download_waypoint);
        idleUntil(() -> !hud().isShowing());
        idleFor(300);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void unpaidAccountMeetsTheSubscriptionAlertAndBuysNothing() throws Exception {
        MainActivity main = startSignedIn();
        // Tracks, POI and the track button each raise the subscription alert, which leads to the
        // account screen and back to the map.
        for (int row : new int[]{R.id.ll_tracks, R.id.ll_poi, R.id.imv_track}) {
            click(row == R.id.imv_track ? current(main) : drawer(main), row);
            alertOpensAccount(main, R.id.mainFragment);
        }
        click(drawer(main), R.id.ll_chart);
        click(current(main), R.id.rl_chart_overlay);
        shadowOf(getMainLooper()).idle();
        ListView overlays = current(main).findViewById(R.id.listView);
        // Picking the overlay at position 1 must raise the same alert.
        overlays.performItemClick(overlays.getAdapter().getView(1, null, overlays), 1, 1);
        alertOpensAccount(main, R.id.mainFragment);

        // Saving a new waypoint is also gated; its alert returns to the account screen, and
        // nothing is stored.
        click(drawer(main), R.id.ll_waypoint);
        click(root(main), R.id.imv_add);
        shadowOf(getMainLooper()).idle();
        click(root(main), R.id.imv_waypoint_save);
        alertOpensAccount(main, R.id.accountFragment);
        assertTrue(stored().isEmpty());

        // With no subscription, neither purchase button starts an activity, and validateExpiration
        // still returns true.
        assertEquals("None", text(current(main), R.id.txv_subscription_status));
        click(current(main), R.id.btn_monthly_subscription);
        click(current(main), R.id.btn_annual_subscription);
        idleFor(300);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(SubscriptionManager.getInstance().validateExpiration());
    }

    // helpers

    /** Takes the subscription alert's Account settings button, then goes back to the given screen. */
    private void alertOpensAccount(MainActivity main, int backTo) {
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.subscription_details), text(alert.getWindow().getDecorView(), R.id.txv_details));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.accountFragment, main.navController.getCurrentDestination().getId());
        // With inclusive false, popBackStack leaves backTo as the current destination.
        main.navController.popBackStack(backTo, false);
        shadowOf(getMainLooper()).idle();
    }

    private DataManager data() {
        return DataManager.getInstance(app);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View syncDialog(View account) {
        click(account, R.id.btn_sync_waypoints);
        // The dialog's views are searched through its window's decor view.
        return latestAlert().getWindow().getDecorView();
    }

    private void deleteOnDevice(View account) {
        click(account, R.id.btn_deletewaypoints_device);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the table is empty, so the next step starts with no rows.
        idleUntil(() -> stored().isEmpty());
    }

    private static KProgressHUD hud() {
        // The HUD is a private field of UIManager, so it is read by reflection.
        return (KProgressHUD) field(UIManager.getInstance(), "hud");
    }

    private List<Waypoint> stored() {
        // A one-element array carries the result out of the lambda; join makes the write visible
        // to this thread.
        Object[] result = new Object[1];
        onDb(() -> result[0] = AppDatabase.getInstance(app).waypointDao().getWaypointList());
        return (List<Waypoint>) result[0];
    }

    private static String withoutIds(List<Waypoint> waypoints) {
        // This sets ids on the list passed in, so it should get a fresh list, such as one from
        // stored().
        waypoints.forEach(w -> w.id = 0);
        return new Gson().toJson(waypoints);
    }

    private static void onDb(Runnable work) {
        // Runs the work on a new thread and blocks until it ends; an interrupt becomes an
        // unchecked exception, so tests need not declare it.
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View openAccount(MainActivity main) {
        click(drawer(main), R.id.ll_account);
        assertEquals(R.id.accountFragment, main.navController.getCurrentDestination().getId());
        return current(main);
    }

    private static View drawer(MainActivity main) {
        // The navigation drawer is its own fragment, outside the nav host.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
    }

    private static View current(MainActivity main) {
        // The screen on show is the nav host's primary navigation fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each click runs posted work, such as fragment changes and dialogs, before
        // the next check.
        shadowOf(getMainLooper()).idle();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only in the owner's own class, not in its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes the display name on the cloud directly, as another device would. */
    private static void rename(String email, String displayName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://account-cloud.example/api/profile/display-name").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Values are put as-is into the JSON text, so they must hold no quotes or backslashes.
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\",\"displayName\":\""
                    + displayName + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the calling test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}

/*
 * Base class for the app-level Robolectric tests: before each test it resets the listed
 * singletons, empties FileProvider's static cache, grants the location and storage permissions and
 * registers a created BackgroundLocationService's binder for bindService. The helpers build on
 * each other in a fixed order: startSignedIn creates an account over HTTP, signIn drives the login
 * screen, startMain waits for the map fragment and the bound service, and awaitApiCalls then
 * drains Volley's pending requests. Every wait goes through idleUntil, which runs the paused main
 * looper against a wall-clock deadline. setPaidProfile edits the stored profile and is called
 * after sign-in.
 */
package com.mimenia.procharts;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.mimenia.procharts.fragments.map.PoiManager;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.BackgroundLocationService;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SensorUtils;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.DatabaseAccess;
import com.mimenia.procharts.model.Subscription;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.stubs.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would for a test: the stub server up behind the http proxy, the
 * app's singletons fresh, the location service bound as the host binds it, and a signed-in
 * start through the launcher's login screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppSession {

    /**
     * Combined with System.nanoTime in newEmail, so every address made in one JVM run differs from
     * the others.
     */
    private static final AtomicInteger accounts = new AtomicInteger();
    /**
     * startSignedIn uses this one password both to create the account and to sign in with it.
     */
    public static final String PASSWORD = "secret1";

    protected Application app;

    @Before
    public void startHost() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A singleton is reset by nulling each static field whose declared type is exactly its own
        // class, so a test does not see instances left by an earlier test. For example, a static
        // DataManager field in DataManager is cleared, but a static String field there is left
        // alone.
        for (Class<?> type : new Class<?>[]{AppDatabase.class, DatabaseAccess.class, BillingManager.class,
                GPSTracker.class, DataManager.class, ApiManager.class, StatusManager.class, UIManager.class,
                SensorUtils.class, SubscriptionManager.class, TrackManager.class, WaypointManager.class,
                PoiManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // The exact type match skips fields declared as a superclass or interface of the
                // class.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // Needed because these singleton fields are usually private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // FileProvider keeps each authority's roots for the JVM; each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granting these up front means the app's permission checks pass and no permission request
        // is shown.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built through Robolectric's service lifecycle so that its onCreate has run before
        // onBind.
        BackgroundLocationService service = Robolectric.buildService(BackgroundLocationService.class).create().get();
        // The binder returned by onBind is registered for this component, so the app's bindService
        // calls connect to this instance. startMain then waits for that connection through
        // gpsService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundLocationService.class),
                service.onBind(new Intent(app, BackgroundLocationService.class)));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // The 15-second limit is measured in real time, not looper time, because network answers
        // arrive on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // This runs every task already due on the paused main looper, so results posted from
            // background threads are handled before the condition is checked.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws an AssertionError, which is the only way out of the loop other than the
            // condition holding.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // The short sleep gives the network threads time to work between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so that callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background work and its posts finish for a while, for checks that nothing happens. */
    public static void idleFor(long millis) {
        // This still runs inside idleUntil's 15-second limit, so a wait longer than about 15000 ms
        // fails instead of returning.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    public static String newEmail() {
        // For example, the first call gives "sailor1.<nanoTime>@example.com".
        return "sailor" + accounts.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Makes an account on the stub account cloud, as Create Account would. */
    public static void createAccount(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://account-cloud.example/api/accounts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by concatenation, so the email and password must contain no quote
            // or backslash.
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and blocks until the answer arrives. Any status other
        // than 201 fails the test.
        assertEquals(201, c.getResponseCode());
        c.disconnect();
    }

    public LoginActivity launchLogin() {
        // Uses the manifest's launcher intent, so the activity starts with the same intent the
        // home screen would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Signs in on the login screen and starts the MainActivity it opens. */
    public MainActivity signIn(String email, String password) {
        LoginActivity login = launchLogin();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // The login answer arrives asynchronously, so the next activity is not started until the
        // looper has run.
        login.findViewById(R.id.txv_login).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent. Robolectric's
        // getNextStartedActivity removes the intent it returns, so it must be kept the moment it
        // appears.
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return startMain(next[0]);
    }

    public MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // gpsService is set only once the binding registered in startHost connects.
        idleUntil(() -> main.mainFragment != null && main.gpsService != null);
        // Called last, so the start-up calls that the map screen triggers are answered before the
        // test goes on.
        awaitApiCalls();
        return main;
    }

    /** Waits until every account-cloud call made so far is answered and handled (start-up refresh). */
    public void awaitApiCalls() {
        try {
            // Reads ApiManager's private queue and Volley's set of requests in flight. Volley
            // removes a request from that set when it finishes, after its response has been
            // delivered on the main looper.
            Field queueField = ApiManager.class.getDeclaredField("requestQueue");
            queueField.setAccessible(true);
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queueField.get(ApiManager.getInstance(app)));
            idleUntil(() -> {
                // Volley adds to and removes from this set while holding its lock, so the check
                // takes the same lock. Requests added during the wait also delay it.
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account, signed in from the app's start. */
    public MainActivity startSignedIn() throws Exception {
        String email = newEmail();
        createAccount(email, PASSWORD);
        return signIn(email, PASSWORD);
    }

    /** Test-only: a profile with subscription time, which the stub cloud never grants. */
    public void setPaidProfile() {
        // Reads the stored profile, or a new User if none is stored. It adds a subscription with
        // "30" remaining and writes the profile back under the same key, so screens that read
        // MY_PROFILE afterwards see paid time.
        User profile = DataManager.getInstance(app).getValue("MY_PROFILE", new User());
        Subscription paid = new Subscription();
        paid.description = "PRO CHARTS";
        paid.remaining = "30";
        profile.subscriptions.add(paid);
        DataManager.getInstance(app).put("MY_PROFILE", profile);
    }
}

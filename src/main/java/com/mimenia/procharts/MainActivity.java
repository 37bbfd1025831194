/*
 * Hosts the app's main screen: it builds the toolbar, navigation drawer and navigation graph,
 * starts and binds the background location service, and sets up the shared managers, the
 * subscription refresh and the cloud token request. Drawer selections reach onDrawerItemSelected
 * and become NavController actions, with the tracks and POI screens gated by a subscription expiry
 * check. Track recording moves between activity and service with the lifecycle: onStop hands it to
 * the service at the configured frequency, and onResume takes it back and redraws the track line.
 * gpsService is the state shared by these steps; it is set and cleared only by serviceConnection.
 */
package com.mimenia.procharts;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.mimenia.procharts.fragments.DrawerFragment;
import com.mimenia.procharts.fragments.map.MainFragment;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.BackgroundLocationService;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.User;

public class MainActivity extends BaseActivity implements DrawerFragment.FragmentDrawerListener {
    /**
     * Request code sent with the storage permission request in onCreate.
     */
    public static int       REQUEST_CODE            = 112;


    private DrawerLayout drawerLayout;
    public NavController         navController;
    public MainFragment mainFragment;
    public Toolbar toolbar;
    private DrawerFragment drawerFragment;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Null until the service connects and again after it disconnects.
     */
    public BackgroundLocationService gpsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request is asynchronous, so setup below goes on without waiting for the user's
        // answer, and the request is repeated on every creation while the permission is still
        // denied.
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
        }

        // Setup UI related functionality
        setupNavigation();

        Intent intent = new Intent(getApplication(), BackgroundLocationService.class);
        // Below API 26 the service is only bound, not started, so its life follows the binding
        // made just after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplication().startForegroundService(intent);
        }
        // Binding is done on the application context, and undone in onDestroy. gpsService stays
        // null until onServiceConnected runs later on the main thread, so every use of it is
        // null-checked.
        getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Initiate UI and services managers
        setupManagers();

        // Refresh paid account info
        SubscriptionManager.getInstance().setContext(MainActivity.this);
        // The context is set first so the refresh can use it.
        SubscriptionManager.getInstance().refreshAccount();

        // Get account token for cloud service
        User myProfileUser = DataManager.getInstance(MainActivity.this).getValue("MY_PROFILE",new User());
        ApiManager.getInstance(MainActivity.this).
                getToken(DataManager.getInstance(MainActivity.this).getValue("EMAIL",""),
                        Integer.toString(myProfileUser.id));
    }

    private void setupManagers(){
        // Gives UIManager this activity for its later UI work.
        UIManager.getInstance().setmActivity(MainActivity.this);
    }


    private void setupNavigation() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer fragment is declared in the layout, so it exists once setContentView has run.
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Setup navigation drawer using toolbar
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                0, 0){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            // slideOffset runs from 0 (closed) to 1 (open), so the toolbar fades from alpha 1 to
            // 0.5; at 0.5 the alpha is 0.75.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        // Tints the hamburger/arrow icon white.
        mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorWhite));

        drawerLayout.setDrawerListener(mDrawerToggle);

        // syncState is posted to run after the current layout pass, so the icon reflects the
        // drawer's real open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Routes the fragment's item clicks to onDrawerItemSelected below.
        drawerFragment.setDrawerListener(this);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The graph is set once the toolbar and drawer exist, so the map screen finds them.
        navController.setGraph(R.xml.nav_graph);

    }


    /**
     * Each branch closes the drawer before navigating, and an id with no case does nothing,
     * leaving the drawer open.
     */
    @Override
    public void onDrawerItemSelected(View view) {
        // display the fragment based on navigation item is selected
        switch (view.getId()) {
            case R.id.ll_general:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_generalFragment);
                break;
            case R.id.ll_chart:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_chartFragment);
                break;
            case R.id.ll_waypoint:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_waypointsFragment);
                break;
            case R.id.ll_tracks:
                drawerFragment.closeDrawer();
                // When validateExpiration returns true the subscription alert is shown and no
                // navigation happens; the POI case below uses the same rule.
                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(null);
                } else {
                    navController.navigate(R.id.action_mainFragment_to_tracksFragment);
                }
                break;
            case R.id.ll_poi:
                drawerFragment.closeDrawer();
                if(SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(null);
                } else {
                    navController.navigate(R.id.action_mainFragment_to_poiFragment);
                }
                break;
            case R.id.ll_account:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_accountFragment);
                break;
            case R.id.ll_usermanual:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_usermanualFragment);
                break;
            case R.id.ll_help:
                drawerFragment.closeDrawer();
                navController.navigate(R.id.action_mainFragment_to_helpFragment);
                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bind in onCreate holds this activity; a started service keeps running unbound
        getApplication().unbindService(serviceConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs only while a track is being recorded, so recording goes on in the service when the
        // screen is hidden.
        if (TrackManager.getInstance(mainFragment).trackStatus == StatusManager.TrackStatus.TRACK_ENABLED) {
            // The stored setting is an index into TRACK_FREQUENCY_ARRAY, not the frequency itself,
            // so it must stay within the array's bounds.
            int trackFrequencyValue = DataManager.TRACK_FREQUENCY_ARRAY[DataManager.getInstance(MainActivity.this).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT)];
            // If the service has not connected yet, recording is not handed over.
            if(gpsService != null)
                gpsService.startTracking(trackFrequencyValue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counterpart of onStop: the service stops recording and the map redraws the line, which
        // picks up the points it gathered.
        if (TrackManager.getInstance(mainFragment).trackStatus == StatusManager.TrackStatus.TRACK_ENABLED) {
            if(gpsService != null)
                gpsService.stopTracking();

            // Without a map fragment only the service handover happens.
            if (mainFragment != null) {
                TrackManager.getInstance(mainFragment).drawTrackLine();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results that carry an "INAPP_PURCHASE_DATA" extra are processed; other results,
        // including those with null data, reach neither the billing processor nor super.
        if (data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            // The billing processor gets the first chance, and super runs only when it does not
            // handle the result.
            if (!BillingManager.getInstance().billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Define the interface to bind service of location tracking
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // The class name is checked so that only the location service sets gpsService through
            // this connection.
            if(className.getClassName().endsWith("BackgroundLocationService")) {
                gpsService = ((BackgroundLocationService.LocationServiceBinder) serviceBinder).getService();
                // Bound after onResume (a new activity while the service records): take recording back
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    gpsService.stopTracking();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if(className.getClassName().endsWith("BackgroundLocationService")) {
                gpsService = null;
            }
        }
    };
}

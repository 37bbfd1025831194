/*
 * Drives the main activity's toolbar and progress overlays from one shared instance. A caller
 * first stores the activity with setmActivity, because every other method reads its toolbar,
 * drawer toggle or navigation controller through mActivity. The configureActionBar overloads
 * switch the toolbar between hamburger (drawer) mode and back-arrow mode, and in back-arrow mode
 * clicks reach onClick, which hides the keyboard and pops the navigation back stack. The hud field
 * holds the one KProgressHUD that showHud and showHudDetails replace and dismissHud closes, while
 * showSuccessHud shows a separate overlay that is not kept.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.utils.UIUtility;

public class UIManager implements View.OnClickListener {


    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UIManager _instance;

    /**
     * Synchronized, so two threads that both find _instance null cannot each build their own copy.
     */
    public static synchronized UIManager getInstance()
    {
        if (_instance==null)
        {
            _instance = new UIManager();
        }
        return _instance;
    }
    public UIManager() {
        super();
    }

    /**
     * The layout most recently inflated into the toolbar by configureCustomActionBar, or null when
     * none is attached; removeCustomActionBar uses it to find the view to take out.
     */
    View customView;
    /**
     * Null until setmActivity runs, so any other method called before that throws a
     * NullPointerException.
     */
    public MainActivity mActivity;

    public void setmActivity(MainActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The title is a string resource id. If the drawer toggle or toolbar is not set up yet,
     * nothing changes. Only the main-view branch sets the title text color, so the back-arrow
     * branch keeps whatever color was last applied.
     */
    public void configureActionBar(Boolean isMainView, int title){

        if(mActivity.mDrawerToggle == null || mActivity.toolbar == null){
            return;
        }

        //Set the title of the view
        mActivity.toolbar.setTitle(title);

        if(!isMainView){

            //If it is not the main view, enable the back button
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources()
                    .getColor(R.color.colorWhite));
            // Registers this object as the back-arrow listener, so a click runs onClick below.
            // This replaces any listener set earlier through addBackbuttonListener.
            mActivity.mDrawerToggle.setToolbarNavigationClickListener(this);
        } else{

            //If it is the main view, enable the hamburger button
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mActivity.toolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.main_text_color));
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources()
                    .getColor(R.color.colorWhite));
        }
    }

    /**
     * Does the same as the int overload, but takes the title as text instead of a resource id.
     */
    public void configureActionBar(Boolean isMainView, String title){

        if(mActivity.mDrawerToggle == null || mActivity.toolbar == null){
            return;
        }

        //Set the title of the view
        mActivity.toolbar.setTitle(title);

        if(!isMainView){

            //If it is not the main view, enable the back button
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources()
                    .getColor(R.color.colorWhite));
            mActivity.mDrawerToggle.setToolbarNavigationClickListener(this);
        } else{

            //If it is the main view, enable the hamburger button
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mActivity.toolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.main_text_color));
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources()
                    .getColor(R.color.colorWhite));
        }
    }

    /**
     * A screen that needs its own back handling calls this after configureActionBar(false, ...),
     * because configureActionBar registers this object again and would overwrite the listener.
     */
    public void addBackbuttonListener(View.OnClickListener listener){
        mActivity.mDrawerToggle.setToolbarNavigationClickListener(listener);
    }

    /**
     * Removing the previous custom view first keeps at most one custom layout in the toolbar. If
     * the drawer toggle or toolbar is missing, nothing is added.
     */
    public void configureCustomActionBar(int customLayout){
        if(mActivity.mDrawerToggle == null || mActivity.toolbar == null){
            return;
        }
        removeCustomActionBar();
        // Inflated without a parent, then added to the toolbar as its last child.
        customView = mActivity.getLayoutInflater().inflate(customLayout, null);
        mActivity.toolbar.addView(customView);
    }

    public void removeCustomActionBar(){
        if(customView != null){
            mActivity.toolbar.removeView(customView);
            customView = null;
        }
    }

    /**
     * Hides the keyboard before popping the back stack, so it does not stay open over the previous
     * screen.
     */
    @Override
    public void onClick(View v) {

        //This event is only set when the back button is clicked
        UIUtility.hideSoftKeyboard(mActivity);
        mActivity.navController.popBackStack();
    }

    /**
     * The overlay shown last by showHud or showHudDetails. dismissHud does not reset it, so the
     * field still refers to that overlay after dismissal.
     */
    KProgressHUD hud;

    /**
     * Dismisses any earlier HUD before keeping the new one, so dismissHud reaches the one showing.
     */
    public void showHud(Context context){
        dismissHud();
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Works like showHud, but also shows a title label and a details label under the spinner.
     */
    public void showHudDetails(Context context, String title, String details){
        dismissHud();
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setLabel(title)
                .setDetailsLabel(details)
                .show();
    }

    /**
     * Uses a local SVProgressHUD rather than the hud field, so dismissHud has no effect on this
     * success overlay.
     */
    public void showSuccessHud(Context context, String title){
        SVProgressHUD hud  = new SVProgressHUD(context);
        hud.showSuccessWithStatus(title, SVProgressHUD.SVProgressHUDMaskType.Black);
    }

    /**
     * Does nothing when no HUD has been shown yet.
     */
    public void dismissHud(){
        if (hud != null) {
            hud.dismiss();
        }
    }
}

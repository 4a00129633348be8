/*
 * Lets the user switch five status-icon check boxes on or off and copies each change into
 * HdvcmPreferenceManager. onCreate picks one of two preference layouts by connection mode and
 * binds a change listener to each box. It also colours the action bar from the service's current
 * state and registers three receivers that recolour it when a state broadcast arrives. onResume
 * closes the screen when the service is not ready, and otherwise reloads every box from the
 * manager, so onCreate must have bound the fields first. onDestroy unregisters the three
 * receivers, and the options menu offers one help link chosen by the same mode.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zennolor.psn.android.hdvcm.HdvcmService.SystemState;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

public class PreferenceIconStatusMenu extends PreferenceActivity {
    private SharedPreferences mSharedPreferences= null;
    /**
     * The five check-box fields are filled in onCreate from whichever layout was loaded and are
     * set again on each resume, so for the life of the activity they all belong to one layout.
     */
    private CheckBoxPreference mPreference_Network_Connection_Status= null;
    private CheckBoxPreference mPreference_Encryption_Status= null;
    private CheckBoxPreference mPreference_Camera_Status= null;
    private CheckBoxPreference mPreference_Mic_Detection= null;
    private CheckBoxPreference mPreference_Dualstream_Status= null;
    
    
    /**
     * Singleton obtained through getInstance: the listeners write through it and onResume reads
     * back from it, so it is the store the check boxes are kept in line with.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    ActionBar mBar;
    /**
     * All three receivers are registered in onCreate and unregistered in onDestroy, which calls
     * unregisterReceiver on each one, so each must have been assigned by then.
     */
    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;
    private BroadcastReceiver mStatusNoReadyReceiver;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onCreate()");
     // Draw system bar backgrounds with a black navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.BLACK);
        Utility.setLocalLocale(this.getApplicationContext());
        mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(this.getApplicationContext());
        // Connection mode "1" loads preference_icon_status with the pref_nat_* keys; any other
        // string loads preference_icon_status_ip_mode with the pref_ip_* keys. The same test is
        // repeated for the action bar, the receivers and the help link, and each of those reads
        // the mode anew rather than using a cached value.
        if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
            addPreferencesFromResource(R.xml.preference_icon_status);
            
            // findPreference takes its key text from string resources, and the cast assumes each
            // key names a CheckBoxPreference in the layout just loaded.
            mPreference_Network_Connection_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_nat_network_connection_status_key));
            mPreference_Encryption_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_nat_encryption_status_key));
            mPreference_Camera_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_nat_camera_status_key));
            mPreference_Mic_Detection = (CheckBoxPreference)findPreference(getText(R.string.pref_nat_mic_detection_key));
            mPreference_Dualstream_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_nat_dualstream_icon_status_key));
        } else {
            addPreferencesFromResource(R.xml.preference_icon_status_ip_mode);
            mPreference_Network_Connection_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_network_connection_status_key));
            mPreference_Encryption_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_encryption_status_key));
            mPreference_Camera_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_camera_status_key));
            mPreference_Mic_Detection = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_mic_detection_key));
            mPreference_Dualstream_Status = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_dualstream_icon_status_key));
        }
        
        // Each listener passes the new Boolean to the matching manager setter and returns true,
        // which lets the check box accept and store the new state; returning false would reject
        // the toggle. The Boolean cast holds because a CheckBoxPreference reports its new value as
        // a Boolean.
        mPreference_Network_Connection_Status.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setNetworkConnectionStatus((Boolean)newValue);
                return true;
            }
        });
        
        mPreference_Encryption_Status.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setEncryptionStatus((Boolean)newValue);
                return true;
            }
        });
        
        mPreference_Camera_Status.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setCameraStatus((Boolean)newValue);
                return true;
            }
        });
        
        mPreference_Mic_Detection.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setMicDetection((Boolean)newValue);
                return true;
            }
        });
        
        mPreference_Dualstream_Status.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setDualstreamIconStatus((Boolean)newValue);
                return true;
            }
        });
        
        
        // The bar's look comes from the service state at creation. READY gives title_1 with
        // icon_ct_2 in mode "1", or title_3 with icon_ct_4 otherwise. RESTRICTED gives title_11
        // with icon_ct_5 in mode "1", and any other state gives title_2 with icon_ct_1 or
        // icon_ct_3. The receivers below repeat this table for later state changes.
        mBar = getActionBar();
        SystemState state = HdvcmService.instance().getStateReady();
        if (state.equals(SystemState.SYSTEM_STATE_READY)) {
            if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon((R.drawable.icon_ct_2));
            }
            else{
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon((R.drawable.icon_ct_4));
            }
        }
        else if (state.equals(SystemState.SYSTEM_STATE_RESTRICTED)) {
            if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                mBar.setIcon((R.drawable.icon_ct_5));
            }
            else{
                // RESTRICTED outside mode "1" logs a warning and then uses the same look as a
                // not-ready state, title_2 with icon_ct_3.
                Log.w("PreferenceIconStatusMenu onCreate() Restricted in IP mode error :");
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                mBar.setIcon((R.drawable.icon_ct_3));
            }
        }
        else {
            mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
            if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                mBar.setIcon((R.drawable.icon_ct_1));
            }
            else{
                mBar.setIcon((R.drawable.icon_ct_3));
            }
        }
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setDisplayShowHomeEnabled(true);
        
        // These receivers are registered in onCreate rather than onResume, so the bar keeps
        // following state broadcasts while the screen is paused or stopped, up to onDestroy.
        IntentFilter statusReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                    mBar.setIcon((R.drawable.icon_ct_2));
                }
                else{
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                    mBar.setIcon((R.drawable.icon_ct_4));
                }
                // Turning title display off and then on leaves the title shown; the NOREADY
                // receiver uses the same order.
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };
        registerReceiver(mStatusReadyReceiver, statusReadyFilter);
        
        IntentFilter statusRestrictedFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon((R.drawable.icon_ct_5));
                }
                else{
                    Log.w("PreferenceIconStatusMenu BroadcastReceiver() Restricted in IP mode error :");                    
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon((R.drawable.icon_ct_3));
                }
                
                // Here the order is true then false, so after a RESTRICTED broadcast the title
                // ends up hidden, unlike after the other two broadcasts.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, statusRestrictedFilter);
        
        
        IntentFilter statusNoReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        mStatusNoReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                    mBar.setIcon((R.drawable.icon_ct_1));
                }
                else{
                    mBar.setIcon((R.drawable.icon_ct_3));
                }
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };
        registerReceiver(mStatusNoReadyReceiver, statusNoReadyFilter);
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume()");
        // Abnormal processing used when application was terminated
        try {
            // If isReady returns false or throws, the activity finishes, and the early return
            // keeps the rest of onResume from touching the check boxes.
            if(!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume() No service running  ");
                finish();
                return;
            }
        }
        catch (Exception e)
        {
            Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume() No service running Exception!!!  ");
            finish();
            return;
        }
        Utility.setLocalLocale(this.getApplicationContext());
        // On every resume the screen orientation is set to the value Utility returns from the
        // application context.
        int videoOrientation = Utility.getNonCommunicatingOrientationLockParam(this.getApplicationContext());
        this.setRequestedOrientation(videoOrientation);
     // Initial setting
        if (mHdvcmPreferenceMng.isEnabledNetworkConnectionStatus()) {
            mPreference_Network_Connection_Status.setChecked(true);
        }
        else {
            mPreference_Network_Connection_Status.setChecked(false);
        }
        
        // Initial setting
        if (mHdvcmPreferenceMng.isEnabledEncryptionStatus()) {
            mPreference_Encryption_Status.setChecked(true);
        }
        else {
            mPreference_Encryption_Status.setChecked(false);
        }
        
        // Initial setting
        if (mHdvcmPreferenceMng.isEnabledCameraStatus()) {
            mPreference_Camera_Status.setChecked(true);
        }
        else {
            mPreference_Camera_Status.setChecked(false);
        }
        
        // Initial setting
        if (mHdvcmPreferenceMng.isEnabledMicDetection()) {
            mPreference_Mic_Detection.setChecked(true);
        }
        else {
            mPreference_Mic_Detection.setChecked(false);
        }
        
        // Initial setting
        if (mHdvcmPreferenceMng.isEnabledDualstreamIconStatus()) {
            mPreference_Dualstream_Status.setChecked(true);
        }
        else {
            mPreference_Dualstream_Status.setChecked(false);
        }
       
        
        
    }
    
    @Override
    protected void onDestroy() {
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onDestroy()");
        // Releases the three receivers registered in onCreate; without this the activity would
        // stay registered after it is destroyed.
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver);
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onPause()");

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int index, size;
        // Adds one overflow item with group 0, id 1 and order 0; onOptionsItemSelected matches on
        // that id.
        menu.add(0, 1, 0, R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        try {
            size = menu.size();
            // Recolours each item's title white by wrapping it in a SpannableString with a
            // ForegroundColorSpan over its full length; with the one item added above, the loop
            // runs once. Any exception is printed, and the menu is still shown because true is
            // returned in every case.
            for(index = 0; index < size ; index++) {

                MenuItem item =menu.getItem(index);
                SpannableString spanString = new SpannableString(menu.getItem(index).getTitle().toString());
                int end = spanString.length();
                spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end,0);
                item.setTitle(spanString);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 opens the help page with ACTION_VIEW, choosing the NAT-traversal or IP-mode URL
        // string by the same "1" test. Any other id falls through and still returns true, which
        // marks it as handled.
        switch(item.getItemId()) {
        case 1:
            // online help
            if(mHdvcmPreferenceMng.getConnectionMode().equals("1")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_nat_traversal_mode))));
            }
            else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_ip_mode))));
            }
            break;
        default:
            break;
        }
            
        return true;
    }

}

/*
 * Shows a preference screen with two checkboxes: one turns dual-stream receive on or off, the
 * other sets dual decode. The connection mode is read once in onCreate and picks either the
 * NAT-traversal or the IP-mode layout and keys. Each checkbox change is saved through
 * HdvcmPreferenceManager, and then the HdvcmManager singleton reloads its configuration with
 * initFromConf. The action bar's background and icon follow the service's system state, first in
 * onCreate and then through three broadcast receivers that live from onCreate to onDestroy.
 * onResume closes the screen unless the service is ready, and otherwise reloads both checkboxes
 * from the stored settings.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager.HdvcmConfigException;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmStaticNATInfo;
import com.zennolor.psn.android.hdvcm.manager.Log;

public class PreferenceDualstreamMenu extends PreferenceActivity {

    /**
     * The only dialog id used here; onCreateDialog maps it to a one-button message dialog whose
     * text comes from the Bundle given to showDialog.
     */
    private static final int DIALOG_ID_MESSAGE = 1;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Bound in onCreate to the NAT or IP-mode checkbox, depending on the connection mode; the
     * decode box below is enabled only while this one is ticked.
     */
    private CheckBoxPreference mPreference_Dualstream_Recv = null;
    private CheckBoxPreference mPreference_Dualstream_Decode = null;
    /**
     * Holds the settings that are read and written here; the connection mode is read again on
     * every use, but the layout choice in onCreate is made only once.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    /**
     * Set and registered at the end of onCreate and unregistered in onDestroy; each receiver
     * changes mBar.
     */
    private BroadcastReceiver mStatusReadyReceiver ;
    private BroadcastReceiver mStatusNoReadyReceiver ;
    private BroadcastReceiver mStatusRestrictedReceiver;
    /**
     * Assigned in onCreate before the receivers are registered, so each receiver can use it when
     * restyling the action bar.
     */
    ActionBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onCreate()");

        //modify status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //modify navigation bar
        getWindow().setNavigationBarColor(Color.BLACK);

        Utility.setLocalLocale(getApplicationContext());

        mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        mHdvcmPreferenceMng = HdvcmPreferenceManager
                .getInstance(getApplicationContext());
        String connectionMode;
        // Decides which XML and keys are loaded, so the layout stays fixed for the life of this
        // activity even if the mode changes later.
        connectionMode = mHdvcmPreferenceMng.getConnectionMode();

        // "1" is NAT traversal mode, otherwise IP mode
        if (connectionMode.equals("1")) {
            addPreferencesFromResource(R.xml.preference_dualstream_menu);
            // Each key must exist in the loaded XML, because the listeners below are attached
            // without a null check.
            mPreference_Dualstream_Recv = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_dualstream_used_key));
            mPreference_Dualstream_Decode = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_dual_decode_setting_key));
        }else{
            addPreferencesFromResource(R.xml.preference_dualstream_menu_ip_mode);
            mPreference_Dualstream_Recv = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_dualstream_used_key));
            mPreference_Dualstream_Decode = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_dual_decode_setting_key));
        }
        
        // Dual stream receive check box
        mPreference_Dualstream_Recv
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference arg0,
                            Object onOff) {
                        
                        // Also serves as the return value: false makes the framework reject the
                        // change, so the box stays unticked.
                        boolean enableDecode = true;
                        
                        // Only ticking the box runs the checks; unticking just disables the decode
                        // box and returns true.
                        if ((Boolean) onOff) {
                            // Mode "2" is one of the non-"1" modes that load the IP layout; the
                            // static NAT check applies only when the static NAT flag is also set.
                            if (mHdvcmPreferenceMng.getConnectionMode().equals("2") && mHdvcmPreferenceMng.isEnabledStaticNATInfoFlag()) {
                                if(! isStaticNatPrefEnabledForDualstream()){
                                    // onOff is overwritten so that the value saved below is false,
                                    // matching the rejected box. Example: the user ticks the box
                                    // in mode "2" with static NAT on and an empty outside SIP
                                    // port; the instaticnat message is shown, false is saved and
                                    // the listener returns false.
                                    onOff = false;
                                    enableDecode = false;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Message", getString(R.string.msg_dualstream_on_instaticnat));
                                    // Discards the cached managed dialog so that onCreateDialog
                                    // runs again with this bundle; without it, showDialog would
                                    // reuse the earlier dialog with its old message.
                                    removeDialog(DIALOG_ID_MESSAGE);
                                    showDialog(DIALOG_ID_MESSAGE,bundle);
                                    mPreference_Dualstream_Decode.setEnabled(enableDecode);
                                }else{
                                    // Accepted: decode is enabled and a warning is shown; its OK
                                    // button does nothing, and the change has already gone
                                    // through.
                                    mPreference_Dualstream_Decode.setEnabled(enableDecode);
                                    Bundle bundle = new Bundle();
                                    // Add confirm dialog when "2 stream" for recv is
                                    // enabled
                                    bundle.putString("Message", getString(R.string.msg_dualstream_hdcom_warning));
                                    removeDialog(DIALOG_ID_MESSAGE);
                                    showDialog(DIALOG_ID_MESSAGE, bundle);
                                }
                            }else{
                                // Same accepted path as above, for every mode other than "2" and
                                // for mode "2" without static NAT.
                                mPreference_Dualstream_Decode.setEnabled(enableDecode);
                                Bundle bundle = new Bundle();
                                // Add confirm dialog when "2 stream" for recv is
                                // enabled
                                bundle.putString("Message", getString(R.string.msg_dualstream_hdcom_warning));
                                removeDialog(DIALOG_ID_MESSAGE);
                                showDialog(DIALOG_ID_MESSAGE, bundle);
                            }
                        } else{
                            // Unticking disables the decode box but leaves its stored setting as
                            // it was.
                            mPreference_Dualstream_Decode.setEnabled(false);
                        }

                        // save the setting
                        mHdvcmPreferenceMng.setDualstreamUsed((Boolean) onOff);
                        // The value is saved first so that initFromConf picks it up; a config
                        // error is only logged, and the box change still stands.
                        try {
                            HdvcmManager.getInstance().initFromConf();
                        } catch (HdvcmConfigException e) {
                            Log.w("initFromConf() error :");
                        }
  
                        // False only in the rejected static NAT case; in every other case, ticking
                        // or unticking, this is true.
                        return enableDecode;
                    }
                });
        
        // Dual decode check box
        mPreference_Dualstream_Decode
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference arg0,
                            final Object onOff) {

                        // save the setting
                        mHdvcmPreferenceMng.setDualDecodeSetting((Boolean) onOff);
                        // Same save-then-reload order as the receive box; this listener always
                        // returns true, so the decode box never rejects a change.
                        try {
                            HdvcmManager.getInstance().initFromConf();
                        } catch (HdvcmConfigException e) {
                            Log.w("initFromConf() error :");
                        }

                        return true;
                    }
                });

        // Action bar icon and background follow the system state
        mBar = getActionBar();

        // Sets the starting look from the service's current state; the receivers below update it
        // afterwards. Any state other than ready or restricted gets the not-ready look.
        HdvcmService.SystemState stateReady = HdvcmService.instance().getStateReady();
        if (stateReady.equals( HdvcmService.SystemState.SYSTEM_STATE_READY )) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals(
                    "1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(
                        com.zennolor.psn.android.hdvcm.R.drawable.title_1));
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_2);
            } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(
                        com.zennolor.psn.android.hdvcm.R.drawable.title_3));
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_4);
            }
        // restricted if condition
        } else if ( stateReady.equals( HdvcmService.SystemState.SYSTEM_STATE_RESTRICTED )) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(
                        com.zennolor.psn.android.hdvcm.R.drawable.title_11));
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_5);
            } else {
                // Restricted is only expected in mode "1"; in other modes a warning is logged and
                // the not-ready look (title_2, icon_ct_3) is used.
                Log.w("PreferenceDualstreamMenu onCreate() Restricted in IP mode error :");
                mBar.setBackgroundDrawable(getResources().getDrawable(com.zennolor.psn.android.hdvcm.R.drawable.title_2));    //NO_READY
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_3);                             //NO_READY
            }
        } else {
            // Not-ready uses the same background in both modes; only the icon depends on the mode.
            mBar.setBackgroundDrawable(getResources().getDrawable(
                    com.zennolor.psn.android.hdvcm.R.drawable.title_2));
            if (mHdvcmPreferenceMng.getConnectionMode().equals(
                    "1"))
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_1);
            else
                mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_3);
        }
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The mask limits the change to the show-home option, so the other display flags stay as
        // they are.
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME,
                ActionBar.DISPLAY_SHOW_HOME);
        mBar.setDisplayShowHomeEnabled(true);

        // アイコンのシェイプを変える
        IntentFilter intentFilter = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_READY");
        // Repeats the ready branch above and reads the connection mode again on each broadcast.
        mStatusReadyReceiver = new BroadcastReceiver(){
            public void onReceive(Context arg0, Intent arg1) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals(
                        "1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            com.zennolor.psn.android.hdvcm.R.drawable.title_1));
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_2);
                } else {

                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            com.zennolor.psn.android.hdvcm.R.drawable.title_3));
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_4);
                }
                // The title is turned off and then on, so after a ready broadcast it ends up
                // shown.
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }

        };

        registerReceiver(mStatusReadyReceiver, intentFilter);

        // アイコンのシェイプを変える
        intentFilter = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        // Repeats the restricted branch above, including the warning and not-ready look for
        // non-"1" modes.
        mStatusRestrictedReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals(
                        "1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            com.zennolor.psn.android.hdvcm.R.drawable.title_11));
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_5);
                } else {
                    Log.w("PreferenceDualstreamMenu BroadcastReceiver() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(
                            com.zennolor.psn.android.hdvcm.R.drawable.title_2));
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_3);
                }
                // The order is reversed here, so after a restricted broadcast the title ends up
                // hidden.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, intentFilter);


        // アイコンのシェイプを変える
        intentFilter = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        // Repeats the final else branch above: a fixed background, with the icon picked by mode.
        mStatusNoReadyReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                mBar.setBackgroundDrawable(getResources().getDrawable(
                        com.zennolor.psn.android.hdvcm.R.drawable.title_2));
                if (mHdvcmPreferenceMng.getConnectionMode().equals(
                        "1"))
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_1);
                else
                    mBar.setIcon(com.zennolor.psn.android.hdvcm.R.drawable.icon_ct_3);
                // Ends with the title shown, as the ready receiver does.
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };
        registerReceiver(mStatusNoReadyReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume()");

        try {
            // finish unless the service is ready
            if (!HdvcmService.isReady() ) {
                Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume() No service running  ");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : PreferenceIconStatusMenu onResume() No service running Exception!!!  ");
            finish();
            return;
        }

        Utility.setLocalLocale(getApplicationContext());

        // lock screen orientation
        setRequestedOrientation(Utility
                .getNonCommunicatingOrientationLockParam(getApplicationContext()));
        // Dual stream receive check box
        if (mHdvcmPreferenceMng.isEnabledDualstreamUsed()) {
            // Both boxes are reloaded from stored settings on every resume, so changes made
            // elsewhere while paused show up here. Decode is enabled only when dual stream is
            // used.
            mPreference_Dualstream_Recv.setChecked(true);
            mPreference_Dualstream_Decode
                    .setEnabled(true);
        } else {
            mPreference_Dualstream_Recv.setChecked(false);
            mPreference_Dualstream_Decode
                    .setEnabled(false);
        }
        // The decode box's ticked state is restored on its own, so it keeps its stored value even
        // while disabled.
        if(mHdvcmPreferenceMng.isEnabledDualDecodeSetting()){
            mPreference_Dualstream_Decode.setChecked(true);
        }else{
            mPreference_Dualstream_Decode.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onDestroy()");
        // All three receivers are registered unconditionally in onCreate; these calls must match
        // those registrations, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : PreferenceIconStatusMenu onPause()");
    }

    // Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // MenuItem
        menu.add(0, // group
                1, // item Id
                0, // order
                R.string.msg_menu_online_help) // title
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        try {
            // Recolors each menu title white with a span; any failure, such as a null title, is
            // printed and the menu is still shown.
            for (int idx = 0; idx < menu.size(); idx++) {
                MenuItem item = menu.getItem(idx);
                SpannableString spanString = new SpannableString(
                        menu.getItem(idx).getTitle().toString());
                int end = spanString.length();
                spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                item.setTitle(spanString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Options menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Item id 1 is the help entry added in onCreateOptionsMenu; the help URL is chosen by the
        // connection mode read at tap time.
        case 1:
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_settings_nat_traversal_mode))));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_settings_ip_mode))));
            }
            break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    /**
     * Implements onCreateDialog()
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case DIALOG_ID_MESSAGE:
            return setDialogMessage(args);
        default:
            // Other ids go to the single-argument overload, and the bundle is dropped.
            return super.onCreateDialog(id);
        }
    }

    private Dialog setDialogMessage(Bundle args) {

        // args is null when showDialog is called without a bundle; returning null means no dialog
        // is created.
        if (args == null) {
            Log.w("PreferenceDualstreamMenu#setDialogMessage() bundle is NULL! Check the argument");
            return null;
        }
        String message = args.getString("Message");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        // With a null listener, OK just dismisses the dialog; cancelable lets Back dismiss it too.
        builder.setPositiveButton(R.string.msg_ok, null);
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }
    
    /**
     * Returns false when any outside value that dual stream needs under static NAT is an empty
     * string; no other format or range check is made.
     */
    private boolean isStaticNatPrefEnabledForDualstream(){
        HdvcmStaticNATInfo mHdvcmStaticNATInfo = mHdvcmPreferenceMng.getStaticNATInfo();
        boolean isValid = true;
       
        // With auto IP acquisition, the outside IP address is not required; otherwise it is
        // checked too. Example: auto on, outside IP empty and all ports filled gives true; the
        // same values with auto off give false.
        if( mHdvcmPreferenceMng.isEnabledAutoAcquisitionIP() ){
            if(mHdvcmStaticNATInfo.outsideSipPort.equals("")
                    || mHdvcmStaticNATInfo.outsidesubVideoBFCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.audioRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.audioRTCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.videoRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.videoRTCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.subVideoRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.subVideoRTCPPort.equals("")){
                isValid = false;
            }
        }else{
            if( mHdvcmStaticNATInfo.outsideIpAddress.equals("")
                    || mHdvcmStaticNATInfo.outsideSipPort.equals("")
                    || mHdvcmStaticNATInfo.outsidesubVideoBFCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.audioRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.audioRTCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.videoRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.videoRTCPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.subVideoRTPPort.equals("")
                    || mHdvcmStaticNATInfo.outsideRTPPort.subVideoRTCPPort.equals("")){
                isValid = false;
            }            
        }
        
        // Starts as true and is set to false only by the one check that applies to the current
        // auto-acquisition setting.
        return isValid;
    }
}

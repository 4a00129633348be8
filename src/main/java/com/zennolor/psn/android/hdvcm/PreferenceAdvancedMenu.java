/*
 * Builds an advanced call-settings screen on a PreferenceActivity that covers RTP/RTCP ports, the
 * BFCP port, packet size, QoS, the VPN method and a reset of call settings. It looks up its
 * preference keys through the connection mode. While the screen lives, onCreate turns registration
 * off and marks the advanced menu state true, and onDestroy reverses both. Port values are edited
 * in dialogs that onCreateDialog builds fresh on each open. Their OK handlers check the input,
 * report problems through a separate error dialog, and write through HdvcmPreferenceManager. List
 * and checkbox changes are written through at once, each onPause reloads configuration into
 * HdvcmManager, and three broadcast receivers repaint the action bar on status broadcasts.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.zennolor.psn.android.hdvcm.manager.CommonAndKeyManagder;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager.HdvcmConfigException;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager.HdvcmRTPPortInfo;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * State is split between preference objects looked up once in onCreate and dialog widgets that are
 * rebound each time a dialog is built. A subclass can load a different preference XML by
 * overriding getPreferencesResId, and the same listeners are attached to whatever keys prefKey
 * selects.
 */
public class PreferenceAdvancedMenu extends PreferenceActivity {
	private SharedPreferences		mSharedPreferences = null;
	/**
	 * Every listener, dialog handler and the reset write stored settings through this manager.
	 * Summaries and enabled states are refreshed from it in onResume.
	 */
	private HdvcmPreferenceManager	mHdvcmPreferenceMng;
	private Preference				mPreference_Rtp_for_Audio = null;
	private Preference				mPreference_BfcpPort = null;
	private ListPreference			mPreference_PacketSize = null;
	private CheckBoxPreference		mPreference_QoS = null;
	private ListPreference			mPreference_Vpn = null;
	private Preference				mPreference_Call_Settting_Initialize = null;
	ActionBar 						mBar;
	/**
	 * Raised by the VPN listener and by onConnectionInitialize, and consumed by onPause. onPause
	 * clears it and calls initFromConfWithUpdateIP instead of initFromConf for that one pause.
	 */
	private boolean 				mBvpn_changed_flag = false;
	
	
	/**
	 * These dialog widgets are reassigned each time setDialogRTPRTCP or setDialogBfcp runs, so the
	 * OK and switch listeners always act on the views of the dialog currently shown.
	 */
	private EditText	mEtRtpAudio;
	private EditText	mEtRtpVideo;
	private EditText	mEtRtpSubVideo;
	private Switch		mSwRtpCheck;
	private EditText	mEtBfcpPortNum;
	private Switch		mSwBfcpFlag;
	/**
	 * Shared between onResume, which reads it for the summary, and the RTP dialog. The dialog's OK
	 * handler overwrites its fields, saves it and then reloads it from the manager.
	 */
	private HdvcmRTPPortInfo mPort;
	private String		mBfcpPortNum;
	
	private		BroadcastReceiver			mStatusReadyReceiver;     // Action Bar color renewal
	/**
	 * All three receivers are registered in onCreate and unregistered in onDestroy. Any receiver
	 * added or removed must change in both places, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private		BroadcastReceiver 			mStatusRestrictedReceiver;
	private		BroadcastReceiver 			mStatusNoReadyReceiver;
	
    
    /**
     * These ids are passed to showDialog and removeDialog and switched on in onCreateDialog.
     * DIALOG_ID_ERROR is the only one shown together with a Bundle.
     */
    private static final int DIALOG_ID_RTPRTCP      = 1;
    private static final int DIALOG_ID_INITIALIZE   = 2;
    private static final int DIALOG_ID_BFCP         = 3;
    private static final int DIALOG_ID_ERROR        = 4;
        
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onCreate()");
        // System bar colors
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Sets an opaque black navigation bar; the flag above must be set first for the window to
        // draw the system bar background.
        window.setNavigationBarColor(0xFF000000);
        
        // Change the language
        Utility.setLocalLocale(this.getApplicationContext());
        
        // Set the advanced menu state
        HdvcmService.instance().setStateAdvancedMenu(true);

        // Unregister processing
        try {
        	HdvcmManager cManagr = HdvcmManager.getInstance();
			// Registration stays off for as long as this screen exists, and onDestroy turns it
			// back on. A NullPointerException here is logged and swallowed, so the screen still
			// opens.
			cManagr.enableRegister(false);
        } catch (NullPointerException e) {
        	Log.i("UnregistrationActivity : DefaultProxyConfig not found");        	
        }
        
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
        
        // The preferences must be inflated before any findPreference call. Each lookup passes
        // through prefKey so the same code finds the keys of the current connection mode. The
        // initialize entry is the exception and uses its key resource directly.
        addPreferencesFromResource(getPreferencesResId());
        mPreference_Rtp_for_Audio = findPreference(getText(prefKey(R.string.pref_rtp_for_audio_key)));
        mPreference_BfcpPort = findPreference(getText(prefKey(R.string.pref_bfcp_port_number_key)));
        mPreference_PacketSize = (ListPreference)findPreference(getString(prefKey(R.string.pref_packet_size_key)));
        mPreference_QoS = (CheckBoxPreference)findPreference(getText(prefKey(R.string.pref_qos_used_status_key)));
        mPreference_Vpn = (ListPreference)findPreference(getText(prefKey(R.string.pref_vpn_use_method_key)));
        mPreference_Call_Settting_Initialize = findPreference(getText(R.string.pref_call_settting_initialize_key));
        
        
        mPreference_Rtp_for_Audio.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            public boolean onPreferenceClick(final Preference preference) {                	
            	// removeDialog runs before showDialog to discard the cached managed dialog, so
            	// onCreateDialog rebuilds it from the values stored now. Returning false reports
            	// the click as not consumed.
            	removeDialog(DIALOG_ID_RTPRTCP);            
            	showDialog(DIALOG_ID_RTPRTCP);    
                return false;
            }
        }); 
        mPreference_BfcpPort.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            public boolean onPreferenceClick(final Preference preference) {                	
            	removeDialog(DIALOG_ID_BFCP);            
				showDialog(DIALOG_ID_BFCP);    
                return false;
            }
        }); 
        // A null value is rejected by returning false, and nothing is saved. Otherwise the summary
        // becomes the entry text at the index of the new value; for example, a value at index 2
        // shows entries[2]. The value is written through the manager, and returning true lets the
        // ListPreference store it as well.
        mPreference_PacketSize.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
           		if (newValue == null) {
           			return false;
           		}
           		String newVal = (String)newValue;
           		ListPreference pref = (ListPreference)preference;
           		int idx = pref.findIndexOfValue(newVal);
           		CharSequence newSummary = pref.getEntries()[idx];
           		preference.setSummary(newSummary);
           		mHdvcmPreferenceMng.setPacketSize(newVal);
            	return true;
            }
        });
        mPreference_QoS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
           		// The checkbox passes a Boolean, which is written through the manager. Returning
           		// true lets the CheckBoxPreference keep its new state.
           		mHdvcmPreferenceMng.setQosUsedStatus((Boolean)newValue);
            	return true;
            }
        });
        mPreference_Vpn.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
           		// Unlike the packet-size listener, this one accepts null and does no work for it.
           		// A real value updates the summary, is saved, and raises mBvpn_changed_flag so the
           		// next onPause reinitialises with an IP update.
           		if (newValue == null) {
           			return true;
           		}
           		String newVal = (String)newValue;
           		ListPreference pref = (ListPreference)preference;
           		int idx = pref.findIndexOfValue(newVal);
           		CharSequence newSummary = pref.getEntries()[idx];
           		preference.setSummary(newSummary);
           		mHdvcmPreferenceMng.setVpnUseMethod(newVal);
           		mBvpn_changed_flag = true;
            	return true;
            }
        });
        mPreference_Call_Settting_Initialize.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            public boolean onPreferenceClick(final Preference preference) {                	
            	removeDialog(DIALOG_ID_INITIALIZE);   
            	showDialog(DIALOG_ID_INITIALIZE);   
                return false;
            }
        });         
        
		// Action Bar color indication setup
        mBar = this.getActionBar();
        mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
        // Connection mode "1" selects icon_ct_1 and any other value selects icon_ct_3. The same
        // test is repeated in every receiver and in the help menu handler.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
    		mBar.setIcon(R.drawable.icon_ct_1);
        } else {
        	mBar.setIcon(R.drawable.icon_ct_3);
        }
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setDisplayShowHomeEnabled(true);

        IntentFilter filter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
		// Each status broadcast repaints the bar with the same background and the mode-based icon,
		// so the bar matches the mode even if it changed while this screen was open.
		mStatusReadyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
	    		if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
	        		mBar.setIcon(R.drawable.icon_ct_1);
	        	} else {
	            	mBar.setIcon(R.drawable.icon_ct_3);
	        	}
	    		// Turning the title display off and then on again leaves the title shown after the
	    		// icon change.
	    		mBar.setDisplayShowTitleEnabled(false);
	    		mBar.setDisplayShowTitleEnabled(true);
			}
		};
		this.registerReceiver(mStatusReadyReceiver, filter);
		IntentFilter filter1 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
		mStatusRestrictedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
	    		if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
	        		mBar.setIcon(R.drawable.icon_ct_1);
	        	} else {
	        		Log.w("PreferenceAdvancedMenu BroadcastReceiver() Restricted in IP mode error :");
	        		mBar.setIcon(R.drawable.icon_ct_3);
	        	}
	    		// Here the order is on and then off, so after a restricted broadcast the title
	    		// stays hidden. This receiver also logs a warning when the mode is not "1".
	    		mBar.setDisplayShowTitleEnabled(true);
	    		mBar.setDisplayShowTitleEnabled(false);
			}
		};
		this.registerReceiver(mStatusRestrictedReceiver, filter1);
		IntentFilter filter2 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
		mStatusNoReadyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
	    		if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
	        		mBar.setIcon(R.drawable.icon_ct_1);
	        	} else {
	            	mBar.setIcon(R.drawable.icon_ct_3);
	        	}
	    		mBar.setDisplayShowTitleEnabled(false);
	    		mBar.setDisplayShowTitleEnabled(true);
			}
		};
		this.registerReceiver(mStatusNoReadyReceiver, filter2);
    }
    
    /**
     * The preference XML this screen loads; the IP-mode screen loads its own.
     */
    protected int getPreferencesResId() {
        return R.xml.preference_advanced_menu;
    }

    /**
     * The key of the current connection mode (pref_nat_* or pref_ip_*) for a generic key.
     */
    private int prefKey(final int keyResId) {
        return CommonAndKeyManagder.getInstance(getApplicationContext()).selectPreferenceKey(keyResId);
    }

	/**
	 * This method is called after {@link #onStop} when the current activity is being re-displayed to the user (the user has navigated back to it).
	 */
    @Override
    protected void onResume(){
        super.onResume();  
        Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onResume()");
        
    	// Exiting the process without the service
    	try {
    		// Obtain a service instance
	        boolean bFlg = HdvcmService.isReady();
	        // If the service is not ready, or checking it throws, the activity finishes at once.
	        // None of the summaries below are filled in that case.
	        if (false==bFlg){
	        	Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onResume() No service running  ");
	        	this.finish();
	        	return;
	        }
    	}catch (final Exception e){
        	Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onResume() No service running Exception!!!  ");
        	this.finish();
        	return;
    	}
    	
        // Change the language
        Utility.setLocalLocale( this.getApplicationContext() );
        
        // Reset the locked state of orientations for non-communication
        setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(this.getApplicationContext()));

    	// mPort is read again on every resume with getRTPPort(), while the dialogs use
    	// getRTPPort(false).
    	mPort = mHdvcmPreferenceMng.getRTPPort();
    	String	strTmp;
        // RTP port for Audio
        if (mHdvcmPreferenceMng.isEnabledUserRTPPortFlag()) {
        	// With the user RTP port flag set, each stream shows the msg_screen_rotation_auto text
        	// instead of a number. Otherwise the stored ports are shown, for example "Audio:50000
        	// / Video:50002 / Sub video:50004", with the labels taken from resources.
        	strTmp = getText(R.string.msg_audio).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
        	getText(R.string.msg_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
        	getText(R.string.msg_sub_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString();
        } else {
        	strTmp = getText(R.string.msg_audio).toString() + ":" + mPort.audioRTPPort + " / " + 
        	getText(R.string.msg_video).toString() + ":" + mPort.videoRTPPort + " / " +
        	getText(R.string.msg_sub_video).toString() + ":" + mPort.subVideoRTPPort;
        }
        mPreference_Rtp_for_Audio.setSummary(strTmp);
        // BFCP port
        if (mHdvcmPreferenceMng.isEnabledBfcpEnableFlag()) {
        	// The BFCP summary follows the same rule: the msg_screen_rotation_auto text when its
        	// enable flag is set, and the stored port string otherwise.
        	strTmp = getText(R.string.msg_screen_rotation_auto).toString();
        } else {
        	strTmp = mHdvcmPreferenceMng.getBfcpPortNumber(false);
        }
        mPreference_BfcpPort.setSummary(strTmp);
        // RTP Real-time transmission packet size
        setListPreferenceSummary((ListPreference)mPreference_PacketSize);
        // Setting QoS
        if (mHdvcmPreferenceMng.isEnabledQosUsedStatus()) {
        	// The checkbox is synced from the manager on every resume, so a value changed
        	// elsewhere shows here.
        	mPreference_QoS.setChecked(true);
        }else {
        	mPreference_QoS.setChecked(false);        	
        }
        // VPN Setting
        setListPreferenceSummary((ListPreference)mPreference_Vpn);

        // Dual stream Dependent Item Control
        if (mHdvcmPreferenceMng.isEnabledDualstreamUsed()) {
        	// The BFCP port entry can only be used while dual stream is enabled.
        	// onConnectionInitialize also disables it directly, because onResume does not run
        	// after the reset.
        	mPreference_BfcpPort.setEnabled(true);
        } else {
        	mPreference_BfcpPort.setEnabled(false);
        }
    }

	/**
	 * This method is called when the activity pauses. Some of the related work can be removed from this method when the activity is stopped.
	 */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onPause()");
        // Configuration is reloaded into HdvcmManager on every pause, with or without a change. A
        // config exception is only logged, so leaving the screen is never blocked.
        if (mBvpn_changed_flag ==true) {
        	mBvpn_changed_flag = false;
	        try {
	        	HdvcmManager cManagr = HdvcmManager.getInstance();
	        	cManagr.initFromConfWithUpdateIP();
	        } catch (final HdvcmConfigException e) {
	        	Log.w("initFromConfWithUpdateIP() error :");
	        }
        } else {
	        try {
	        	HdvcmManager cManagr= HdvcmManager.getInstance();
	        	cManagr.initFromConf();
	        } catch (final HdvcmConfigException e) {
	        	Log.w("initFromConf() error :");
	        }
        }
    }

    /**
     * This method is called as the final call before the activity is destroyed.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();   
        Log.i("HdvcmGUI : PreferenceAdvancedMenuNATTraversalMode onDestroy()");
        // Reset the advanced menu state
        HdvcmService.instance().setStateAdvancedMenu(false);

        // Registration process
        try {
        	HdvcmManager cManagr = HdvcmManager.getInstance();
			// Registration is turned back on before the receivers are released. A missing manager
			// state raises a NullPointerException, which is logged as in onCreate.
			cManagr.enableRegister(true);
        } catch (NullPointerException e) {
        	Log.i("UnregistrationActivity : DefaultProxyConfig not found");        	
        }
        this.unregisterReceiver(mStatusReadyReceiver);			// Action Bar color renewal
        this.unregisterReceiver(mStatusNoReadyReceiver);		// Action Bar color renewal
        this.unregisterReceiver(mStatusRestrictedReceiver);		// Action Bar color renewal
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

    	// Item id 1 added here is the id that onOptionsItemSelected switches on, so the two must
    	// change together.
    	menu.add(0, 1, 0, R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
    	// Change the menu fonts to white
		try {
			// Each title is rebuilt as a SpannableString and colored white over its whole length.
			// Any exception is printed, and the menu is still shown.
			for(int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				final SpannableString span = new SpannableString(menu.getItem(i).getTitle().toString());
				span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), 0);
				item.setTitle(span);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
        
        return true;
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Menu Item selected
        switch ( item.getItemId() ) {
            case 1: {
        		// Mode "1" opens the URL from url_help_advancedmenu_nat_traversal_mode and any
        		// other mode opens the ip_mode URL, both through a VIEW intent. Every item,
        		// handled or not, returns true.
        		if (mHdvcmPreferenceMng.getConnectionMode().equals("1")){
        			startActivity( new Intent(  "android.intent.action.VIEW",
        					Uri.parse( getString( R.string.url_help_advancedmenu_nat_traversal_mode ) ) ) );
        		} else {
        			startActivity( new Intent(  "android.intent.action.VIEW",
        					Uri.parse( getString( R.string.url_help_advancedmenu_ip_mode ) ) ) );
        		}
            	break;
            }
        }
        return true;
    }
    
    
    /**
     * Sets the summary of the ListPreference to its selected entry.
     * @param pref the ListPreference.
     * @return none.
     */
    private void setListPreferenceSummary(ListPreference pref) {
	    CharSequence str = null;
	    int idx = 0;
	    // Finds the index of the stored value and shows the matching entry text as the summary.
	    // When no value is stored, or the value is not among the entry values (index -1), the
	    // summary is left unchanged.
	    idx = pref.findIndexOfValue(pref.getValue());
	    if (null != pref.getValue()) {
		    CharSequence[] entry = pref.getEntries();
		    if ( entry.length < idx || 0 > idx) {
		    	return;
		    }
		    str = entry[idx];
		    pref.setSummary(str);
	    } 	    
    }
    
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle b){
        // Only showDialog, after removeDialog, reaches this method, so each dialog is built new
        // and reads current values. The Bundle is used only for the error dialog.
        switch (id) {  
        case DIALOG_ID_RTPRTCP:
            return setDialogRTPRTCP();

        case DIALOG_ID_INITIALIZE:
            return setDialogInitialize();
        case DIALOG_ID_BFCP:
            return setDialogBfcp();
        case DIALOG_ID_ERROR:
            return setDialogErrorMessage(b);
            
        default:  
            return super.onCreateDialog(id);  
        }
    }

    /*
     * @brief RTP/RTCP Set a dialog for reception
     */  
    private Dialog setDialogRTPRTCP() { 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View rtp_view = layoutInflater.inflate(R.layout.custom_dialog_rtp, null);
        builder.setTitle(R.string.msg_rtp_for_audio);
        builder.setView(rtp_view);
        
        // Retrieval of the current RTP port number
        mPort = mHdvcmPreferenceMng.getRTPPort(false);
        // Set the port number.
        mEtRtpAudio = (EditText)rtp_view.findViewById(R.id.rtp_audio_id);
        mEtRtpAudio.setText(mPort.audioRTPPort);
        mEtRtpVideo= (EditText)rtp_view.findViewById(R.id.rtp_video_id);
        mEtRtpVideo.setText(mPort.videoRTPPort);
        mEtRtpSubVideo = (EditText)rtp_view.findViewById(R.id.rtp_sub_video_id);
        mEtRtpSubVideo.setText(mPort.subVideoRTPPort);

        // Change the switch operation
        mSwRtpCheck = (Switch)rtp_view.findViewById(R.id.switch_rtp_rtcp);
        // A switch that is on means auto, and the three port fields are then disabled. The
        // listener below keeps that link as the user toggles; calling setChecked with the current
        // state does not fire it again.
        if (true == mHdvcmPreferenceMng.isEnabledUserRTPPortFlag()) {
        	mSwRtpCheck.setChecked(true);
        	mEtRtpAudio.setEnabled(false);
        	mEtRtpVideo.setEnabled(false);
        	mEtRtpSubVideo.setEnabled(false);
        } else {
        	mSwRtpCheck.setChecked(false);
        	mEtRtpAudio.setEnabled(true);
        	mEtRtpVideo.setEnabled(true);
        	mEtRtpSubVideo.setEnabled(true);
        }
        mSwRtpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
        	public void onCheckedChanged(final CompoundButton buttonView, final boolean isOn) {
                if (isOn) {
                	mSwRtpCheck.setChecked(true);
                	mEtRtpAudio.setEnabled(false);
                	mEtRtpVideo.setEnabled(false);
                	mEtRtpSubVideo.setEnabled(false);
                } else {
                	mSwRtpCheck.setChecked(false);
                	mEtRtpAudio.setEnabled(true);
                	mEtRtpVideo.setEnabled(true);
                	mEtRtpSubVideo.setEnabled(true);
                }
            }
        });

        // Processing when the OK button is pressed.
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
        	public void onClick(final DialogInterface dialog, final int which) {
            	int	audioRtp, audioRtcp, videoRtp, videoRtcp, subVideoRtp, subVideoRtcp, bfcpPort;
            	
        		if (mSwRtpCheck.isChecked()) {
        			// In auto mode only the flag is saved and the summary set; the stored port
        			// numbers stay as they are.
        			mHdvcmPreferenceMng.setUserRTPPortFlag(true);
        			mPreference_Rtp_for_Audio.setSummary(getText(R.string.msg_audio).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
        	        		getText(R.string.msg_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
        	        		getText(R.string.msg_sub_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString());
        		} else {
        			// Each stream is checked in the same order: null widget, empty text,
        			// checkInputPort (a non-number or an odd value gives 0xFFFFFF), and then the
        			// range. Any failure opens the error dialog and returns, and no port is
        			// stored.
        			if (mEtRtpAudio == null) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
        				return;
        			}
            		// RTP for Audio
            		String strRtpAudio = mEtRtpAudio.getText().toString();
            		if (strRtpAudio.equals("")) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
            			return;
            		}
            		audioRtp = checkInputPort(strRtpAudio);
            		if (0xFFFFFF == audioRtp) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		// RTCP is always RTP+1, so an RTP port of at most 65534 keeps RTCP at most
            		// 65535. For example, 50000 passes and gives RTCP 50001, while 49998 is even
            		// but below 50000 and is refused.
            		audioRtcp = audioRtp + 1;
            		if (0 == audioRtp || 50000 > audioRtp || 65534 < audioRtp) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		
            		
            		// RTP for Video
            		if (mEtRtpVideo == null) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
            			return;
            		}            		
            		String strRtpVideo= mEtRtpVideo.getText().toString();
            		if (strRtpVideo.equals("")) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
            			return;
            		}
            		videoRtp = checkInputPort(strRtpVideo);
            		if (0xFFFFFF == videoRtp) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		videoRtcp = videoRtp + 1;
            		// Video starts at 50002, so its lowest pair 50002/50003 sits right above the
            		// lowest audio pair 50000/50001.
            		if ((0 == videoRtp) || (50002 > videoRtp) || (65534 < videoRtp)) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		
            		// RTP for SubVideo
            		if (mEtRtpSubVideo == null) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
            			return;
            		}
            		String strRtpSubVideo = mEtRtpSubVideo.getText().toString();
            		if ( strRtpSubVideo.equals("") ){
        				errorMessage(getText(R.string.err_port_mismatch).toString());
            			return;
            		}
            		subVideoRtp = checkInputPort(strRtpSubVideo);
            		if (0xFFFFFF == subVideoRtp) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		subVideoRtcp = subVideoRtp+1;
            		// Sub video starts at 50004, the next even port after the lowest video pair.
            		if ((0 == subVideoRtp) || (50004 > subVideoRtp) || (65534 < subVideoRtp)) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		
            		try {
            			// The saved BFCP port is parsed so it can be compared with all six
            			// RTP/RTCP ports. If the stored value cannot be parsed, saving is refused
            			// with the mismatch error.
            			bfcpPort = Integer.valueOf(mHdvcmPreferenceMng.getBfcpPortNumber(false));
                    } catch ( Exception e ) {
        				errorMessage(getText(R.string.err_port_mismatch).toString());
	                	return;
	                }
            		// The RTP ports are also compared in pairs. For example, audio 50002 and video
            		// 50002 both pass their ranges but are refused here. An RTP port never equals
            		// another stream's RTCP port, because the RTP values are even and the RTCP
            		// values odd.
            		if ((audioRtp == bfcpPort) ||
            				(audioRtcp == bfcpPort) ||
            				(videoRtp == bfcpPort) ||
            				(videoRtcp == bfcpPort) ||
            				(subVideoRtp == bfcpPort) ||
            				(subVideoRtcp == bfcpPort) ||
            				(audioRtp == videoRtp) ||
            				(videoRtp == subVideoRtp) ||
            				(subVideoRtp == audioRtp)) {
        				errorMessage(getText(R.string.err_port_different_numbers).toString());
        				return;
            		}
            		// The numbers are written back as strings through removeHeadZeroString and
            		// saved, and the user flag is cleared. mPort is then read again, so the
            		// summary shows what the manager stored.
            		mPort.audioRTPPort = Utility.removeHeadZeroString(Integer.toString(audioRtp));
            		mPort.audioRTCPPort = Utility.removeHeadZeroString(Integer.toString(audioRtcp));
            		mPort.videoRTPPort = Utility.removeHeadZeroString(Integer.toString(videoRtp));
            		mPort.videoRTCPPort = Utility.removeHeadZeroString(Integer.toString(videoRtcp));
            		mPort.subVideoRTPPort = Utility.removeHeadZeroString(Integer.toString(subVideoRtp));
            		mPort.subVideoRTCPPort = Utility.removeHeadZeroString(Integer.toString(subVideoRtcp));

            		mHdvcmPreferenceMng.setRTPPort(mPort);
            		mHdvcmPreferenceMng.setUserRTPPortFlag(false);
            		mPort = mHdvcmPreferenceMng.getRTPPort(false);
                	mPreference_Rtp_for_Audio.setSummary(getText(R.string.msg_audio).toString() + ":" + mPort.audioRTPPort + " / " +
                			getText(R.string.msg_video).toString() + ":" + mPort.videoRTPPort + " / " +
                			getText(R.string.msg_sub_video).toString() + ":" + mPort.subVideoRTPPort);
        		}
            }
        });

        // Processing when the Cancel button is pressed.
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
        	public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        // Processing when canceling from the screen transition.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });

        return builder.create();	
    }

    /*
     * @brief BFCP Set a dialog for reception
     */  
    private Dialog setDialogBfcp() { 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View bfcp_view = layoutInflater.inflate(R.layout.custom_dialog_bfcp, null);
        builder.setTitle(R.string.msg_bfcp_port_number);
        builder.setView(bfcp_view);
        
        // BFCPPort of retrieval
        mBfcpPortNum = mHdvcmPreferenceMng.getBfcpPortNumber(false);
        mEtBfcpPortNum = (EditText)bfcp_view.findViewById(R.id.bfcp_portnum_id);
        mEtBfcpPortNum.setText(mBfcpPortNum);

        // Change the switch operation
        mSwBfcpFlag = (Switch)bfcp_view.findViewById(R.id.switch_bfcpport_flag);
        if (true == mHdvcmPreferenceMng.isEnabledBfcpEnableFlag()) {
        	mSwBfcpFlag.setChecked(true);
        	mEtBfcpPortNum.setEnabled(false);
        } else {
        	mSwBfcpFlag.setChecked(false);
        	mEtBfcpPortNum.setEnabled(true);
        }
        mSwBfcpFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
        	public void onCheckedChanged(final CompoundButton buttonView, final boolean isOn) {
                if (isOn) {
                	mSwBfcpFlag.setChecked(true);
                	mEtBfcpPortNum.setEnabled(false);
                } else {
                	mSwBfcpFlag.setChecked(false);
                	mEtBfcpPortNum.setEnabled(true);
                }
            }
        });

        // Processing when the OK button is pressed.
        builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
        	public void onClick(final DialogInterface dialog, final int which) {
            	int	bfcpPort;
        		String mStrTmp;
        		
        		if (mSwBfcpFlag.isChecked()) {
        			// In auto mode the flag is set and the summary becomes the
        			// msg_screen_rotation_auto text; the stored number is kept.
        			mStrTmp = getText(R.string.msg_screen_rotation_auto).toString();
        			mHdvcmPreferenceMng.setBfcpEnableFlag(true);
        		} else {
        			if (mEtBfcpPortNum == null) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
        				return;
            		}
        			
            		// Input string port number retrieval
            		String strBfcpPort = mEtBfcpPortNum.getText().toString();
            		if (strBfcpPort.equals("")) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}
            		try {
            			// Integer.valueOf refuses non-numbers, and the check below refuses zero
            			// and anything above 65535. Unlike the RTP ports, odd values and ports
            			// below 50000 are allowed.
            			bfcpPort = Integer.valueOf(strBfcpPort);
                    } catch ( Exception e ) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
	                	return;
	                }
            		if ((0 == bfcpPort) || (65535 < bfcpPort)) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
                		return;
            		}

            		HdvcmRTPPortInfo portInfo;
            		// The saved RTP ports are parsed for the clash check. If any of them fails to
            		// parse, saving is refused.
            		portInfo = mHdvcmPreferenceMng.getRTPPort(false);
            		
            		int audioRtpPort = 0;
            		int videoRtpPort = 0;
            		int subVideoRtpPort = 0;
            		
            		try {
            			audioRtpPort = Integer.valueOf(portInfo.audioRTPPort);
                    } catch ( Exception e ) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
	                	return;
	                }
            		try {
            			videoRtpPort = Integer.valueOf(portInfo.videoRTPPort);
                    } catch ( Exception e ) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
	                	return;
	                }
            		try {
            			subVideoRtpPort = Integer.valueOf(portInfo.subVideoRTPPort);
                    } catch ( Exception e ) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_mismatch).toString());
	                	return;
	                }

            		// The new port may not equal any saved RTP port or its RTP+1 partner. With
            		// saved ports 50000/50002/50004, BFCP 50005 is refused and 50006 is accepted.
            		if ((audioRtpPort == bfcpPort) ||
            				(audioRtpPort + 1 == bfcpPort) ||
            				(videoRtpPort == bfcpPort) ||
            				(videoRtpPort + 1 == bfcpPort) ||
            				(subVideoRtpPort == bfcpPort) ||
            				(subVideoRtpPort + 1 == bfcpPort)) {
            			// Set the error message and quit.
        				errorMessage(getText(R.string.err_port_different_numbers).toString());
                		return;
            		}

                	// The stored string is the form returned by removeHeadZeroString, and the
                	// summary below shows that same string.
                	mStrTmp = Utility.removeHeadZeroString(strBfcpPort);
            		mHdvcmPreferenceMng.setBfcpPortNumber(mStrTmp);
        			mHdvcmPreferenceMng.setBfcpEnableFlag(false);
        		}
        		// BFCP port number setting
        		mPreference_BfcpPort.setSummary(mStrTmp);
            }
        });

        // Processing when the Cancel button is pressed.
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
        	public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        // Processing when canceling from the screen transition.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });

        return builder.create();	
    }

    /**
     * Error message setting.
     * @param message.
     * @return none.
     */
    private void errorMessage(final String message) {
        // The text travels under the key "Message", the key setDialogErrorMessage reads.
        // removeDialog runs first so that a second error shows its own text and not the cached
        // dialog.
        final Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        removeDialog(DIALOG_ID_ERROR);
        showDialog(DIALOG_ID_ERROR, bundle);    	
    }

    /*
     * @brief Reset dialog establishment
     */  
    private Dialog setDialogInitialize() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getString(R.string.msg_call_settting_initialize));
        dialogBuilder.setMessage(getString(R.string.msg_communication_init));
        
        // Processing when the Yes button is pressed
        dialogBuilder.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton){
            	// Only Yes resets the settings; No and a cancel leave everything unchanged.
            	onConnectionInitialize();
            }
        });
        // Processing when the Cancel button is pressed.
        dialogBuilder.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {
            @Override
        	public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        // Processing when canceling from the screen transition.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });
        return dialogBuilder.create();
    }

	/**
	 * OKOnly dialog.
	 * @param Bundle
	 * @return dialog
	 */
    private Dialog setDialogErrorMessage(final Bundle b) {
        // In this class the bundle only comes from errorMessage, which always puts the "Message"
        // string.
        final String message_txt = b.getString("Message");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message_txt);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.msg_ok, null);
        
        return builder.create(); 
    }

    /* End Dialog implementation */      
    /**
     * connection initialize.
     * @param none.
     * @return none.
     */
    private void onConnectionInitialize(){
    	// Writes a bandwidth of "512" and encryption off, then removes the stored entries for the
    	// other settings. The screen widgets are updated by hand below, because the dialog closes
    	// without a new onResume.
    	mHdvcmPreferenceMng.setMaxBandwidth("512");
    	mHdvcmPreferenceMng.removeHD720pCommunication();
    	mHdvcmPreferenceMng.setEncryption(false);
    	mHdvcmPreferenceMng.removeEncryptionKey();
    	mHdvcmPreferenceMng.removeAnserModeType();
    	mHdvcmPreferenceMng.removeDualstreamUsed();
    	mHdvcmPreferenceMng.removeDualDecodeSetting();
    	// The BFCP entry is disabled at once because the dual stream setting was just removed;
    	// onResume applies the same rule from the stored value.
    	mPreference_BfcpPort.setEnabled(false);
    	
    	mHdvcmPreferenceMng.removeNetworkConnectionStatus();
    	mHdvcmPreferenceMng.removeEncryptionStatus();
    	mHdvcmPreferenceMng.removeCameraStatus();
    	mHdvcmPreferenceMng.removeMicDetection();
    	mHdvcmPreferenceMng.removeDualstreamIconStatus();
    	
    	mHdvcmPreferenceMng.removeRTPPort();
    	mHdvcmPreferenceMng.removeUserRTPPortFlag();
    	mHdvcmPreferenceMng.removeBfcpPortNumber();
    	mHdvcmPreferenceMng.removeBfcpEnableFlag();
    	mHdvcmPreferenceMng.removePacketSize();
    	mHdvcmPreferenceMng.removeQosUsedStatus();
    	// The QoS checkbox is set checked, and the VPN summary is set to msg_vpn_on, without
    	// reading the manager back. mBvpn_changed_flag makes the next onPause use
    	// initFromConfWithUpdateIP.
    	mPreference_QoS.setChecked(true);
    	mHdvcmPreferenceMng.removeVpnUseMethod();
    	mBvpn_changed_flag = true;

    	String	strTmp;
    	strTmp = getText(R.string.msg_audio).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
    	getText(R.string.msg_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString() + " / " +
    	getText(R.string.msg_sub_video).toString() + ":" + getText(R.string.msg_screen_rotation_auto).toString();

    	mPreference_Rtp_for_Audio.setSummary(strTmp);
    	mPreference_BfcpPort.setSummary(getText(R.string.msg_screen_rotation_auto));
    	// The packet-size summary shows the raw value returned by getPacketSize, not the matching
    	// list entry text that setListPreferenceSummary would show.
    	mPreference_PacketSize.setSummary(mHdvcmPreferenceMng.getPacketSize());
    	mPreference_Vpn.setSummary(getText(R.string.msg_vpn_on));
    	
    }
	/**
	 * onKeyDown.
	 * @param int keyCode, KeyEvent event
	 */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
       	// Only passes the event to the superclass, so back and other keys behave as in any
       	// PreferenceActivity.
       	return super.onKeyDown(keyCode, event);
    }
	/**
	 * input parameter checking
	 * @param String port
	 * @return Port number
	 */
	private int checkInputPort( final String port ) {

		// Returns the parsed value, or 0xFFFFFF when the text is not an int or the value is odd.
		// For example, "50000" gives 50000, while "50001" and "5a" both give 0xFFFFFF. Range
		// checks are left to the caller.
		int tmpPort = 0;
		try {
			// Input string port number retrieval
			tmpPort = Integer.valueOf( port );
		} catch( Exception e ) {
			//Error!
			return 0xFFFFFF;
		}
		// Java's % keeps the sign, so a negative odd value gives -1 and is refused too. Negative
		// even values pass here and are refused by the caller's range check.
		int rtp_port = tmpPort;
		// Port number divisibility check (It must be the even number)
		if( rtp_port % 2 != 0 ) {
			//Error!
			return 0xFFFFFF;
		}
		return rtp_port;
	}
}

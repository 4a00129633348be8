/*
 * Provides a settings screen for the outside (WAN) side of a static NAT: an IP address, an
 * auto-acquire checkbox and eight port numbers for SIP, BFCP, and RTP/RTCP of audio, video and
 * sub-video. onCreate loads one HdvcmStaticNATInfo from HdvcmPreferenceManager into mNATInfo,
 * shows its strings as summaries and wires each preference to a managed dialog. Each dialog's OK
 * handler validates the input and rejects a port already used by another field. It then writes the
 * value into mNATInfo and saves it. The back key saves mNATInfo again, and three status broadcasts
 * restyle the action bar while the screen exists.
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
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Activity of an IP-address and a port number.
 * 
 */
public class PreferenceStaticNAT  extends PreferenceActivity {

    /**
     * Obtained through getInstance in onCreate. It supplies the stored NAT info, the connection
     * mode and the auto-acquire flag, and it receives every save made on this screen.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    private SharedPreferences mSharedPreferences = null;

    /**
     * Its change listener decides whether the manual IP preference can be edited, and it forwards
     * the flag to the manager.
     */
    private CheckBoxPreference mPreference_wan_ip_address_auto_gettings = null;
    /**
     * Each of these nine preferences shows its stored string as summary and opens its own edit
     * dialog on click. The summary is rewritten only after that dialog's OK passes validation.
     */
    private Preference mPreference_wan_ip_address = null;
    private Preference mPreference_wan_sip_port_number = null;
    private Preference mPreference_wan_bfcp_port_number = null;
    private Preference mPreference_wan_rtp_for_audio = null;
    private Preference mPreference_wan_rtcp_for_audio = null;
    private Preference mPreference_wan_rtp_for_video = null;
    private Preference mPreference_wan_rtcp_for_video = null;
    private Preference mPreference_wan_rtp_for_sub_video = null;
    private Preference mPreference_wan_rtcp_for_sub_video = null;
    
    /**
     * Shared by onCreate and the three status receivers, which all restyle the same bar.
     */
    ActionBar mBar;

    /**
     * Registered in onCreate and unregistered in onDestroy, so these must be assigned before
     * onDestroy can run.
     */
    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;

    /**
     * Stored values read each time a dialog is built and used to prefill its text field.
     */
    private String mIpAddress;
    private String mSipPortNum;
    private String mBfcpPortNum;
    private String mAudioRtpPortNum;
    private String mAudioRtcpPortNum;
    private String mVideoRtpPortNum;
    private String mVideoRtcpPortNum;
    private String mSubVideoRtpPortNum;
    private String mSubVideoRtcpPortNum;

    /**
     * Text fields of the most recently built dialogs. The OK listeners read them, so each is
     * replaced whenever its dialog is rebuilt.
     */
    private EditText mEtIpAddress;
    private EditText mEtSipPortNum;
    private EditText mEtBfcpPortNum;
    private EditText mEtAudioRtpPortNum;
    private EditText mEtAudioRtcpPortNum;
    private EditText mEtVideoRtpPortNum;
    private EditText mEtVideoRtcpPortNum;
    private EditText mEtSubVideoRtpPortNum;
    private EditText mEtSubVideoRtcpPortNum;
    
    /**
     * Working copy of the NAT settings. It is loaded once in onCreate, changed in place by every
     * OK handler, and saved after each change and again on the back key.
     */
    private HdvcmPreferenceManager.HdvcmStaticNATInfo mNATInfo;

    /**
     * Ids for managed dialogs, passed to showDialog and removeDialog and dispatched in
     * onCreateDialog. Id 1 is the error popup, and ids 2 to 10 are one editor per preference.
     */
    private static final int DIALOG_ID_ERROR = 1;
    private static final int DIALOG_ID_IPADDR = 2;
    private static final int DIALOG_ID_SIP = 3;
    private static final int DIALOG_ID_BFCP = 4;
    private static final int DIALOG_ID_ARTP = 5;
    private static final int DIALOG_ID_ARTCP = 6;
    private static final int DIALOG_ID_VRTP = 7;
    private static final int DIALOG_ID_VRTCP = 8;
    private static final int DIALOG_ID_SVRTP = 9;
    private static final int DIALOG_ID_SVRTCP = 10;

    /**
     * 
     * Holds port number.
     * 
     */
    public class RtpInfo {
        /**
         * Numeric form of the stored ports, built by changeStringRtptoIntRtp only for the
         * collision checks. A field left at 0 means its stored string was empty.
         */
        public int sip = 0;
        public int bfcp = 0;
        public int audioRtp = 0;
        public int audioRtcp = 0;
        public int videoRtp = 0;
        public int videoRtcp = 0;
        public int subvideoRtp = 0;
        public int subvideoRtcp = 0;

        /**
         * RtpInfo is an inner, non-static class, so instances must be made from inside the
         * activity with this.new.
         */
        protected RtpInfo() {}
    }

    /**
     * Parses a port string and returns it as an int. It returns 0x00ffffff when the text is not an
     * integer, is 0, or exceeds 0xffff (65535), and callers compare against that value to reject
     * input. For example, "5060" gives 5060, while "0", "70000" and "50a0" all give 0x00ffffff.
     * The returned value sits above 65535, so it can never equal an accepted port.
     */
    private int checkPortNum(String str) {
        int portNum = 0;
        try {
            portNum = Integer.valueOf(str);
            if (portNum == 0 || portNum > 0xffff) {
                portNum = 0x00ffffff;
            }
        } catch (Exception e) {
            // Any parse failure lands here, including text too long for an int such as
            // "99999999999".
            portNum = 0x00ffffff;
        }
        return portNum;
    }

    /*
     * (Non Java Doc)
     * 
     * @see android.preference.PreferenceActivity#onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : PreferenceStaticNAT onCreate()");

        // Called before addPreferencesFromResource, so any locale it sets is already in force when
        // the preference titles are inflated.
        Utility.setLocalLocale(getApplicationContext());

        addPreferencesFromResource(R.xml.preference_static_nat);

        // setNavigationBarColor only takes effect when the window draws the system bar
        // backgrounds, so this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.BLACK);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());

        // The key strings must match the keys in R.xml.preference_static_nat. Otherwise
        // findPreference returns null and the setSummary and listener calls below throw.
        mPreference_wan_ip_address_auto_gettings = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_wan_ip_auto_gettings_key));
        mPreference_wan_ip_address = (Preference) findPreference(getText(R.string.pref_ip_wan_ip_address_key));
        mPreference_wan_sip_port_number = (Preference) findPreference(getText(R.string.pref_ip_wan_sip_port_number_key));
        mPreference_wan_bfcp_port_number = (Preference) findPreference(getText(R.string.pref_ip_wan_bfcp_port_number_key));
        mPreference_wan_rtp_for_audio = (Preference) findPreference(getText(R.string.pref_ip_wan_rtp_for_audio_key));
        mPreference_wan_rtcp_for_audio = (Preference) findPreference(getText(R.string.pref_ip_wan_rtcp_for_audio_key));
        mPreference_wan_rtp_for_video = (Preference) findPreference(getText(R.string.pref_ip_wan_rtp_for_video_key));
        mPreference_wan_rtcp_for_video = (Preference) findPreference(getText(R.string.pref_ip_wan_rtcp_for_video_key));
        mPreference_wan_rtp_for_sub_video = (Preference) findPreference(getText(R.string.pref_ip_wan_rtp_for_sub_video_key));
        mPreference_wan_rtcp_for_sub_video = (Preference) findPreference(getText(R.string.pref_ip_wan_rtcp_for_sub_video_key));

        // This one object is edited by every dialog. The summaries below show its string fields
        // directly, so an empty stored value shows an empty summary.
        mNATInfo = mHdvcmPreferenceMng.getStaticNATInfo();

        mPreference_wan_ip_address.setSummary(mNATInfo.outsideIpAddress);
        mPreference_wan_sip_port_number.setSummary(mNATInfo.outsideSipPort);
        mPreference_wan_bfcp_port_number.setSummary(mNATInfo.outsidesubVideoBFCPPort);
        mPreference_wan_rtp_for_audio.setSummary(mNATInfo.outsideRTPPort.audioRTPPort);
        mPreference_wan_rtcp_for_audio.setSummary(mNATInfo.outsideRTPPort.audioRTCPPort);
        mPreference_wan_rtp_for_video.setSummary(mNATInfo.outsideRTPPort.videoRTPPort);
        mPreference_wan_rtcp_for_video.setSummary(mNATInfo.outsideRTPPort.videoRTCPPort);
        mPreference_wan_rtp_for_sub_video.setSummary(mNATInfo.outsideRTPPort.subVideoRTPPort);
        mPreference_wan_rtcp_for_sub_video.setSummary(mNATInfo.outsideRTPPort.subVideoRTCPPort);

        // Runs before the checkbox stores its new value. Checking it disables manual IP entry and
        // unchecking it enables it again. Returning true lets the checkbox commit the change.
        mPreference_wan_ip_address_auto_gettings
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference arg0, Object newValue) {
                        Boolean enabled = (Boolean) newValue;
                        if (!enabled) {
                            mPreference_wan_ip_address.setEnabled(true);
                        } else {
                            mPreference_wan_ip_address.setEnabled(false);
                        }
                        mHdvcmPreferenceMng.setAutoAcquisitionIP(enabled);
                        return true;
                    }
                });
        // Each click handler removes and then shows its dialog. This makes onCreateDialog build a
        // new dialog prefilled with the current stored value instead of reusing a cached one with
        // stale text.
        mPreference_wan_ip_address
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_IPADDR);
                        showDialog(DIALOG_ID_IPADDR);

                        return false;
                    }
                });
        // The eight port preferences follow the same remove-then-show pattern, each with its own
        // dialog id.
        mPreference_wan_sip_port_number
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_SIP);
                        showDialog(DIALOG_ID_SIP);

                        return false;
                    }
                });
        mPreference_wan_bfcp_port_number
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_BFCP);
                        showDialog(DIALOG_ID_BFCP);

                        return false;
                    }
                });
        mPreference_wan_rtp_for_audio
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_ARTP);
                        showDialog(DIALOG_ID_ARTP);

                        return false;
                    }
                });
        mPreference_wan_rtcp_for_audio
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_ARTCP);
                        showDialog(DIALOG_ID_ARTCP);

                        return false;
                    }
                });
        mPreference_wan_rtp_for_video
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_VRTP);
                        showDialog(DIALOG_ID_VRTP);

                        return false;
                    }
                });
        mPreference_wan_rtcp_for_video
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_VRTCP);
                        showDialog(DIALOG_ID_VRTCP);

                        return false;
                    }
                });
        mPreference_wan_rtp_for_sub_video
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_SVRTP);
                        showDialog(DIALOG_ID_SVRTP);

                        return false;
                    }
                });
        mPreference_wan_rtcp_for_sub_video
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        removeDialog(DIALOG_ID_SVRTCP);
                        showDialog(DIALOG_ID_SVRTCP);

                        return false;
                    }
                });

        // The same styling is repeated by each status receiver: background title_2 and an icon
        // chosen by connection mode. Mode "1" selects icon_ct_1, and any other value selects
        // icon_ct_3.
        mBar = getActionBar();
        mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));

        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mBar.setIcon(R.drawable.icon_ct_1);
        } else {
            mBar.setIcon(R.drawable.icon_ct_3);
        }
        
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // With mask DISPLAY_SHOW_TITLE, only the title flag is switched on, and the other display
        // options keep their values.
        mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setDisplayShowHomeEnabled(true);

        /*
         * Terminal status ready.
         */
        IntentFilter readyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        // Restyles the bar when the ready broadcast arrives. Toggling the title off and then on
        // leaves it shown.
        mStatusReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));

                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else {
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };
        // Registered for the whole life of the activity, not only while resumed, so the bar is
        // updated even while another screen covers it.
        registerReceiver(mStatusReadyReceiver, readyFilter);

        /*
         * Terminal status restricted.
         */
        IntentFilter restrictedFilter = new IntentFilter(
                "com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        // Performs the same restyle on the restricted broadcast, but a mode other than "1" is also
        // logged as a warning. Here the title toggles run on then off, which leaves the title
        // hidden.
        mStatusRestrictedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));

                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else {
                    Log.w("PreferenceStaticNAT "
                            + "BroadcastReceiver() Restricted in IP mode error :");
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };
        registerReceiver(mStatusRestrictedReceiver, restrictedFilter);

        /*
         * Terminal status no ready.
         */
        IntentFilter noReadyFilter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        // Same handling as the ready receiver. The title ends up shown.
        mStatusNoReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));

                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setIcon(R.drawable.icon_ct_1);
                } else {
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };
        registerReceiver(mStatusNoReadyReceiver, noReadyFilter);

    }

    /*
     * (Non Java Doc)
     * 
     * @see android.preference.PreferenceActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("HdvcmGUI : PreferenceStaticNAT onResume()");

        try {
            // Leaves the screen when HdvcmService reports not ready or the check throws. The
            // return is needed because finish does not stop this method from running the setup
            // below.
            if (HdvcmService.isReady() == false) {
                Log.i("HdvcmGUI : PreferenceStaticNAT onResume() No service running  ");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.i("HdvcmGUI : PreferenceStaticNAT onResume() No service running Exception!!!  ");
            finish();
            return;
        }

        // Locale and orientation lock are reapplied on every resume, not only at creation.
        Utility.setLocalLocale(getApplicationContext());
        setRequestedOrientation(Utility
                .getNonCommunicatingOrientationLockParam(getApplicationContext()));
        // This only disables. When auto acquisition is off, the IP preference keeps the enabled
        // state given by the XML or by the checkbox listener.
        if (mHdvcmPreferenceMng.isEnabledAutoAcquisitionIP()) {
            mPreference_wan_ip_address.setEnabled(false);
        }

    }

    /*
     * (Non Java Doc)
     * 
     * @see android.preference.PreferenceActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Log.i("HdvcmGUI : PreferenceStaticNAT onDestroy()");
        // All three receivers were registered in onCreate and are unregistered here before
        // super.onDestroy, so none outlives the activity.
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver);
        super.onDestroy();
    }

    /*
     * (Non Java Doc)
     * 
     * @see android.preference.PreferenceActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HdvcmGUI : PreferenceStaticNAT onPause()");
    }

    /*
     * (Non Java Doc)
     * 
     * @see android.preference.PreferenceActivity#onKeyDown
     * 
     * @see android.view.KeyEvent
     * 
     * @see android.view.KeyEvent#KEYCODE_BACK
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the working copy once more before super handles the key and closes the
        // screen. All other keys go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /*
     * (Non Java Doc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu
     * 
     * @see android.view.Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item with id 1, kept in the overflow menu. The loop then recolors every
        // item title white by wrapping it in a SpannableString with a ForegroundColorSpan covering
        // its full length.
        menu.add(Menu.NONE, 1, 0, R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        try {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                SpannableString highlightMenuText = new SpannableString(menu.getItem(i).getTitle()
                        .toString());
                highlightMenuText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, highlightMenuText
                        .length(), 0);
                item.setTitle(highlightMenuText);
            }
        } catch (Exception ex) {
            // A failure while recoloring is only printed, and the menu is still shown because the
            // method returns true.
            ex.printStackTrace();
        }
        return true;
    }

    /*
     * (Non Java Doc)
     * 
     * @see android.app.Activity#onOptionsItemSelected
     * 
     * @see android.view.MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 opens the help page given by the url_help_staticnat_ip_mode string in a
        // viewing app. The method returns true for every item id.
        if (item.getItemId() == 1) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_staticnat_ip_mode)));
                startActivity(it);
            } else {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_help_staticnat_ip_mode)));
                startActivity(it);
            }
        }
        return true;
    }

    /**
     * showDialog calls this only when the id has no cached dialog, which is why every caller
     * removes the id first. args is the Bundle given to showDialog and is read only by the error
     * dialog. Unknown ids fall back to the framework default.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ID_ERROR:
            dialog = setDialogErrorMessage(args);
            break;
        case DIALOG_ID_IPADDR:
            dialog = setDialogIpAddress(args);
            break;
        case DIALOG_ID_SIP:
            dialog = setDialogSipPort(args);
            break;
        case DIALOG_ID_BFCP:
            dialog = setDialogBfcpPort(args);
            break;
        case DIALOG_ID_ARTP:
            dialog = setDialogAudioRtpPort(args);
            break;
        case DIALOG_ID_ARTCP:
            dialog = setDialogAudioRtcpPort(args);
            break;
        case DIALOG_ID_VRTP:
            dialog = setDialogVideoRtpPort(args);
            break;
        case DIALOG_ID_VRTCP:
            dialog = setDialogVideoRtcpPort(args);
            break;
        case DIALOG_ID_SVRTP:
            dialog = setDialogSubVideoRtpPort(args);
            break;
        case DIALOG_ID_SVRTCP:
            dialog = setDialogSubVideoRtcpPort(args);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /* Error Message Dialog */
    private Dialog setDialogErrorMessage(final Bundle args) {
        // Reads the text that errorMessage stored under "Message". DIALOG_ID_ERROR is shown only
        // through errorMessage, which always passes a bundle.
        String msg_text = args.getString("Message");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg_text);
        builder.setCancelable(true);
        // A null listener means OK simply closes the popup.
        builder.setPositiveButton(R.string.msg_ok, null);
        final AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Builds the WAN IP editor from custom_dialog_static_nat_ip_addr. It is prefilled with the
     * address read fresh from the manager, not from mNATInfo.
     */
    private Dialog setDialogIpAddress(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_ip_addr, null);
        builder.setTitle(R.string.msg_wan_ip_address);
        builder.setView(mv);
        mIpAddress = mHdvcmPreferenceMng.getStaticNATInfo().outsideIpAddress;
        mEtIpAddress = (EditText) mv.findViewById(R.id.ip_address_id);
        mEtIpAddress.setText(mIpAddress);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        String iPAddr = mEtIpAddress.getText().toString();

                        // Empty input skips validation and is stored as an empty address. Any
                        // other text must pass ipAddressCheck.
                        if (iPAddr.equals("")) {

                        } else if (!ipAddressCheck(iPAddr)) {
                            // The error popup opens after this dialog has closed on OK. Nothing is
                            // saved, and reopening the editor shows the stored value again.
                            errorMessage(getText(R.string.err_ipaddress_mismatch).toString());
                            return;
                        }

                        // Summary, working copy and storage are updated together, so the screen
                        // matches what was saved.
                        mPreference_wan_ip_address.setSummary(iPAddr);
                        mNATInfo.outsideIpAddress = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        // Cancel and the back key both dismiss the dialog without touching mNATInfo or storage.
        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Builds the SIP port editor from the shared custom_dialog_static_nat_port layout. All eight
     * port editors follow this same shape and differ only in title, the field they read and write,
     * and the field left out of the collision check.
     */
    private Dialog setDialogSipPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_sip_port_number);
        builder.setView(mv);
        mSipPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideSipPort;
        mEtSipPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtSipPortNum.setText(mSipPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtSipPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        // Empty input skips every check, and the SIP port is cleared to an empty
                        // string.
                        if (iPAddr.equals("")) {

                        } else {
                            // The range check runs first. For example, "0", "65536" or "abc" each
                            // return 0x00ffffff and show err_port_mismatch.
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            // Collision data comes from a fresh read of the stored settings, not
                            // from mNATInfo, and is converted to ints. A null result means a
                            // stored port did not parse; changeStringRtptoIntRtp has already shown
                            // its own error in that case.
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            // The new port must differ from the seven other ports. The SIP field
                            // itself is not compared, so entering the current SIP value again is
                            // allowed. Unset fields read as 0, which checkPortNum never accepts,
                            // so they never match. For example, if audio RTP is stored as "5004",
                            // typing 5004 here shows err_port_different_numbers.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        // Applied on both paths, including empty input, before the text becomes
                        // the summary and the stored value. The int checks above already read
                        // "05060" as 5060.
                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_sip_port_number.setSummary(iPAddr);
                        // Changes the working copy in place and saves the whole object, so values
                        // set by earlier dialogs are written again as well.
                        mNATInfo.outsideSipPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the BFCP port held in outsidesubVideoBFCPPort.
     */
    private Dialog setDialogBfcpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_bfcp_port_number);
        builder.setView(mv);
        mBfcpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsidesubVideoBFCPPort;
        mEtBfcpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtBfcpPortNum.setText(mBfcpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtBfcpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        // Empty input clears the BFCP port without any check.
                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Compared with every port except BFCP itself. Unlike the SIP check,
                            // this list includes SIP.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_bfcp_port_number.setSummary(iPAddr);
                        // Only the BFCP field of the working copy changes before the whole object
                        // is saved.
                        mNATInfo.outsidesubVideoBFCPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the audio RTP port under outsideRTPPort.
     */
    private Dialog setDialogAudioRtpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtp_for_audio);
        builder.setView(mv);
        mAudioRtpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.audioRTPPort;
        mEtAudioRtpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtAudioRtpPortNum.setText(mAudioRtpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtAudioRtpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        // Empty input clears the audio RTP port without any check.
                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Audio RTP is the field left out here, so keeping the current value
                            // passes. Every other port, SIP and BFCP included, must differ.
                            if (newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp 
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtp_for_audio.setSummary(iPAddr);
                        // The nested outsideRTPPort object inside mNATInfo holds the media ports,
                        // so this edits it in place.
                        mNATInfo.outsideRTPPort.audioRTPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the audio RTCP port.
     */
    private Dialog setDialogAudioRtcpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtcp_for_audio);
        builder.setView(mv);
        mAudioRtcpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.audioRTCPPort;
        mEtAudioRtcpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtAudioRtcpPortNum.setText(mAudioRtcpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtAudioRtcpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Audio RTCP is left out of the comparison. Audio RTP is included, so
                            // audio RTP and RTCP can never be saved with the same number.
                            if (newPort == RtpPort.audioRtp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp 
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtcp_for_audio.setSummary(iPAddr);
                        // Written into the nested media-port object and then saved with the rest
                        // of mNATInfo.
                        mNATInfo.outsideRTPPort.audioRTCPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the main video RTP port.
     */
    private Dialog setDialogVideoRtpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtp_for_video);
        builder.setView(mv);
        mVideoRtpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.videoRTPPort;
        mEtVideoRtpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtVideoRtpPortNum.setText(mVideoRtpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtVideoRtpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Video RTP is left out of the comparison, and all seven other ports
                            // must differ.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp 
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtp_for_video.setSummary(iPAddr);
                        // Only the video RTP string changes before the save.
                        mNATInfo.outsideRTPPort.videoRTPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the main video RTCP port.
     */
    private Dialog setDialogVideoRtcpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtcp_for_video);
        builder.setView(mv);
        mVideoRtcpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.videoRTCPPort;
        mEtVideoRtcpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtVideoRtcpPortNum.setText(mVideoRtcpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtVideoRtcpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Video RTCP is left out of the comparison, and video RTP is checked
                            // against it.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.subvideoRtp 
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtcp_for_video.setSummary(iPAddr);
                        // Only the video RTCP string changes before the save.
                        mNATInfo.outsideRTPPort.videoRTCPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the sub-video RTP port.
     */
    private Dialog setDialogSubVideoRtpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtp_for_sub_video);
        builder.setView(mv);
        mSubVideoRtpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.subVideoRTPPort;
        mEtSubVideoRtpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtSubVideoRtpPortNum.setText(mSubVideoRtpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtSubVideoRtpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Sub-video RTP is left out of the comparison, and sub-video RTCP is
                            // checked against it.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtcp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtp_for_sub_video.setSummary(iPAddr);
                        // Only the sub-video RTP string changes before the save.
                        mNATInfo.outsideRTPPort.subVideoRTPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Same flow as the SIP editor, for the sub-video RTCP port, the last of the eight port
     * editors.
     */
    private Dialog setDialogSubVideoRtcpPort(final Bundle args) {
        AlertDialog mDigitalAlertDialog;
        View mv;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mv = inflater.inflate(R.layout.custom_dialog_static_nat_port, null);
        builder.setTitle(R.string.msg_wan_rtcp_for_sub_video);
        builder.setView(mv);
        mSubVideoRtcpPortNum = mHdvcmPreferenceMng.getStaticNATInfo().outsideRTPPort.subVideoRTCPPort;
        mEtSubVideoRtcpPortNum = (EditText) mv.findViewById(R.id.portnum_id);
        mEtSubVideoRtcpPortNum.setText(mSubVideoRtcpPortNum);

        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* After Input */
                        int newPort = 0;
                        String iPAddr = mEtSubVideoRtcpPortNum.getText().toString();
                        RtpInfo RtpPort = null;

                        if (iPAddr.equals("")) {

                        } else {
                            newPort = checkPortNum(iPAddr);
                            if (newPort == 0x00ffffff) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }
                            HdvcmPreferenceManager.HdvcmStaticNATInfo mNatInfo = mHdvcmPreferenceMng
                            .getStaticNATInfo();
                            RtpPort = changeStringRtptoIntRtp(mNatInfo);
                            if (RtpPort == null) {
                                errorMessage(getText(R.string.err_port_mismatch).toString());
                                return;
                            }

                            // Sub-video RTCP is left out of the comparison, and all other seven
                            // ports must differ.
                            if (newPort == RtpPort.audioRtp 
                             || newPort == RtpPort.audioRtcp
                             || newPort == RtpPort.videoRtp 
                             || newPort == RtpPort.videoRtcp
                             || newPort == RtpPort.subvideoRtp
                             || newPort == RtpPort.sip
                             || newPort == RtpPort.bfcp) {

                                errorMessage(getText(R.string.err_port_different_numbers).toString());
                                return;
                            }

                        }

                        iPAddr = Utility.removeHeadZeroString(iPAddr);

                        mPreference_wan_rtcp_for_sub_video.setSummary(iPAddr);
                        // Only the sub-video RTCP string changes before the save.
                        mNATInfo.outsideRTPPort.subVideoRTCPPort = iPAddr;
                        mHdvcmPreferenceMng.setStaticNATInfo(mNATInfo);
                    }
                });

        builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        mDigitalAlertDialog = builder.create();

        return mDigitalAlertDialog;
    }

    /**
     * Shows msg in the error popup. removeDialog runs first so that onCreateDialog builds a new
     * dialog, because a cached one would keep the text of the first error shown.
     */
    private void errorMessage(String msg) {
        Bundle bundle = new Bundle();
        int e_id;
        
        e_id = DIALOG_ID_ERROR;
        bundle.putString("Message", msg);
        removeDialog(e_id);
        // The two-argument showDialog hands the bundle to onCreateDialog(id, args), where
        // setDialogErrorMessage reads it.
        showDialog(e_id, bundle);
    }

    private boolean ipAddressCheck(String ipaddr) {
        int ip_aLen = 0;
        // Any colon splits the text into two or more pieces, which the length check rejects.
        String[] ip_port = ipaddr.split(":");
 
        if(ip_port.length == 1){
            String ip = ip_port[0];
            // split drops trailing empty strings, so "1.2.3." yields three parts and fails the
            // count check. "1..2.3" keeps its empty inner part, which later fails to parse.
            String[] ip_address = ip.split("\\.");
            ip_aLen = ip_address.length;

            if (ip_aLen == 4){
                // The length limit also keeps each part small enough that the int parse below
                // cannot overflow.
                if(3 < ip_address[0].length()
                || 3 < ip_address[1].length() 
                || 3 < ip_address[2].length() 
                || 3 < ip_address[3].length()){
                 
                     return false;
                }
            
                // The first part may not start with 0 at all, so a bare "0" is refused here. The
                // later parts allow exactly "0" but nothing like "00" or "012".
                if((true == ip_address[0].matches("0.*"))){
                    return false;
                }

                if(true == ip_address[1].matches("0.*")){

                    if(ip_address[1].equals("0") == false){
                        return false;
                    }
                }

                if(true == ip_address[2].matches("0.*")){

                    if(ip_address[2].equals("0") == false){
                        return false;
                    }
                }

                if(true == ip_address[3].matches("0.*")){

                    if(ip_address[3].equals("0") == false){
                        return false;
                    }
                }

                // The -1 defaults are never compared, because any parse failure returns false
                // first.
                int a=-1,b=-1,c=-1,d=-1;

                // Text with non-digits, such as "1a", throws here and is rejected.
                try{
                    a = Integer.valueOf(ip_address[0]);
                    b = Integer.valueOf(ip_address[1]);
                    c = Integer.valueOf(ip_address[2]);
                    d = Integer.valueOf(ip_address[3]);
                }catch(Exception e){
                    return false;
                }

                if((a <= 0) || (a > 223) || (b < 0) || (b > 255) || (c < 0) || (c > 255) || (d < 0) || (d > 255)){
                    return false;
                }
            
            }else{
                return false;
            }
        }else{

            return false;
        }

        return true;
    }

    /**
     * Converts the eight stored port strings of natInfo into an RtpInfo. An empty string becomes
     * 0. The first string that fails to parse shows err_port_mismatch and makes the method return
     * null, leaving the remaining fields unread.
     */
    private RtpInfo changeStringRtptoIntRtp(HdvcmPreferenceManager.HdvcmStaticNATInfo natInfo) {
        // this.new is required because RtpInfo is an inner class bound to this activity.
        RtpInfo RtpPort = this.new RtpInfo();

        // equals is called on the stored string itself, so each of the eight fields must be
        // non-null.
        if (!natInfo.outsideSipPort.equals("")) {
            try {
                // There is no range check here, unlike checkPortNum, so a stored "70000" parses
                // and takes part in the comparison as 70000.
                RtpPort.sip = Integer.valueOf(natInfo.outsideSipPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.sip = 0;
        }

        if (!natInfo.outsidesubVideoBFCPPort.equals("")) {
            try {
                // The BFCP port uses the same parse, where empty means 0 and unparsable means
                // error and null.
                RtpPort.bfcp = Integer.valueOf(natInfo.outsidesubVideoBFCPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.bfcp = 0;
        }

        if (!natInfo.outsideRTPPort.audioRTPPort.equals("")) {
            try {
                // The six media ports below are read from the nested outsideRTPPort object in the
                // same way.
                RtpPort.audioRtp = Integer.valueOf(natInfo.outsideRTPPort.audioRTPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.audioRtp = 0;
        }

        if (!natInfo.outsideRTPPort.audioRTCPPort.equals("")) {
            try {
                RtpPort.audioRtcp = Integer.valueOf(natInfo.outsideRTPPort.audioRTCPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.audioRtcp = 0;
        }

        if (!natInfo.outsideRTPPort.videoRTPPort.equals("")) {
            try {
                RtpPort.videoRtp = Integer.valueOf(natInfo.outsideRTPPort.videoRTPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.videoRtp = 0;
        }

        if (!natInfo.outsideRTPPort.videoRTCPPort.equals("")) {
            try {
                RtpPort.videoRtcp = Integer.valueOf(natInfo.outsideRTPPort.videoRTCPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.videoRtcp = 0;
        }
        
        // The sub-video ports are the last two fields converted, and an error here still discards
        // everything parsed so far.
        if (!natInfo.outsideRTPPort.subVideoRTPPort.equals("")) {
            try {
                RtpPort.subvideoRtp = Integer.valueOf(natInfo.outsideRTPPort.subVideoRTPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.subvideoRtp = 0;
        }
        
        if (!natInfo.outsideRTPPort.subVideoRTCPPort.equals("")) {
            try {
                RtpPort.subvideoRtcp = Integer.valueOf(natInfo.outsideRTPPort.subVideoRTCPPort);
            } 
            catch (Exception e) {
                errorMessage(getText(R.string.err_port_mismatch).toString());
                return null;
            }
        } 
        else {
            RtpPort.subvideoRtcp = 0;
        }

        // Reached only when all eight stored strings were either empty or valid integers.
        return RtpPort;
    }
}

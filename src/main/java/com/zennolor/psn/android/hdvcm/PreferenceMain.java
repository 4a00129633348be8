/*
 * Settings screen for the video-call client. It loads one of two preference layouts according to
 * the stored connection mode and copies every user edit into HdvcmPreferenceManager, usually
 * followed by HdvcmManager.initFromConf() so the running library picks the change up. onCreate
 * binds the widgets and listeners, onResume refreshes each widget from the manager (the manager,
 * not the screen's own preference storage, holds the values shown), and onPause starts a
 * background config-info update when the screen finishes outside a call. Changing the connection
 * mode restarts the library on a worker thread, locks the screen through mBlockingOperationFlag
 * and then recreates the activity. Broadcast receivers registered in onCreate and removed in
 * onDestroy recolor the action bar when the service state changes.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.HdvcmService.SystemState;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmManager.HdvcmConfigException;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmCore;
import com.zennolor.psn.android.hdvcm.tsunagarunet.TermsOfUseLangID;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The listeners and dialogs below share the preference fields, so every field must be bound in
 * onCreate before any listener can fire; the two location fields are bound only when the IP layout
 * is loaded and stay null in mode "1".
 */
public class PreferenceMain extends PreferenceActivity {

    // Dialog ID
    private static final int DIALOG_ID_NOTIFICATION = 1;
    private static final int DIALOG_ID_AGREEMENT = 2;
    private static final int DIALOG_ID_LICENSEINFO = 3;
    private static final int DIALOG_ID_MESSAGE = 4;
    private static final int DIALOG_ID_PROGRESS = 5;
    private static final int DIALOG_ID_ANSER = 6;

    /**
     * Length caps for the two text entries; the input filters built in onCreate use the same
     * values, 256 and 24, as literals.
     */
    private static final int ENCRVPTION_KEY_MAX_LENGTH = 256;
    private static final int LOCATION_NAME_MAX_LENGTH = 24;

    /**
     * Generic list listener: it shows the label of the chosen entry as the summary and accepts the
     * change, and it refuses a null value so nothing is stored.
     */
    private static Preference.OnPreferenceChangeListener onListPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue != null) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue((String) newValue);
                preference.setSummary(listPreference.getEntries()[index]);
                return true;
            }
            return false;
        }
    };

    /**
     * Action bar colored in onCreate and recolored later by the three status receivers.
     */
    ActionBar mBar;

    /**
     * Application-level settings store: listeners write to it, and onResume reads it back to set
     * every widget.
     */
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    private SharedPreferences mSharedPreferences = null;
    private ListPreference mPreference_Connection_Mode = null;
    private ListPreference mPreference_MaxBandwidth = null;
    private CheckBoxPreference mPreference_720p_Communication = null;
    private CheckBoxPreference mPreference_Enable_Encryption = null;
    private EditTextPreference mPreference_EncryptionKey = null;
    private CheckBoxPreference mPreference_Enable_Location = null;
    private EditTextPreference mPreference_LocationName = null;
    private Preference mPreference_Incall_anser = null;
    private Preference mPreference_dualstream = null;
    private Preference mPreference_Icon_Status = null;
    private Preference mPreference_Advancedmenu = null;
    private CheckBoxPreference mPreference_Send_Video_Camera = null;
    private CheckBoxPreference mPreference_Send_Audio_Mic = null;
    private CheckBoxPreference mPreference_Ringback_Tone = null;
    private CheckBoxPreference mPreference_Echo_Canceller = null;
    private ListPreference mPreference_onlineFormat = null;
    private ListPreference mPreference_offlineFormat = null;
    private Preference mPreference_NotificationView = null;

    private Preference mPreference_RegistoryService = null;
    private Preference mPreference_ExtensionOfTime = null;
    private Preference mPreference_TerminalRelease = null;
    private Preference mPreference_Agreement = null;

    private Preference mPreference_LicenseInfomation = null;
    private PreferenceMainMenu mPreferenceMainMenu = null;
    /**
     * Checked in onPause; while it is true, the config update that runs when the screen finishes
     * is skipped.
     */
    private boolean mLanguageChangeFlg = false;
    /**
     * Set when the user leaves for a registration-related screen or the advanced menu; onResume
     * then reloads the configuration once and clears it.
     */
    private boolean mSipRegistFlag = false;
    // Set while the connection mode is being switched; disables menu and back key
    private boolean mBlockingOperationFlag = false;
    /**
     * Created during construction on the UI thread, so anything posted to it runs there; the
     * mode-switch worker uses it to call recreate().
     */
    private final Handler mMainThreadHandler = new Handler();

    /**
     * Registered in onCreate and unregistered in onDestroy; any receiver added here must follow
     * the same pairing, or it stays registered after the activity is gone.
     */
    private BroadcastReceiver mStatusNoReadyReceiver;
    private BroadcastReceiver mStatusReadyReceiver;
    private BroadcastReceiver mStatusRestrictedReceiver;

    private ProgressDialog mResetHdvcmLibraryProgressDialog;

    /**
     * Fixed mask shown in place of a stored encryption key; its length does not depend on the
     * key's length.
     */
    public static final String ASTARISK_PLESS = "********";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(this.hashCode() + " HdvcmGUI : PreferenceMain onCreate() ");

        // The app locale is applied before any resource text is read below, so titles and
        // summaries come out in that language.
        Utility.setLocalLocale(this.getApplicationContext());  

        // Cleared on every creation, including the recreate() that ends a mode switch, which
        // unlocks the menu and the back key again.
        mBlockingOperationFlag = false;

        // setNavigationBarColor only takes effect while the window draws the system bar
        // backgrounds, so the flag is added first.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setNavigationBarColor(Color.BLACK);

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(this.getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Mode "1" loads the layout whose keys carry the nat prefix; any other value loads the IP
        // layout, which alone holds the two location preferences. Both branches bind the same
        // remaining fields because the listener setup below uses them without null checks.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            addPreferencesFromResource(R.xml.preference_main);

            // Preferences are looked up by key strings from resources; each cast requires the
            // layout to declare that key with the matching preference type.
            mPreference_Connection_Mode = (ListPreference) findPreference(getText(R.string.pref_com_connection_mode_key));
            mPreference_MaxBandwidth = (ListPreference) findPreference(getText(R.string.pref_nat_max_bandwidth_key));
            mPreference_720p_Communication = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_720p_communication_key));
            mPreference_Enable_Encryption = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_encryption_key));
            mPreference_EncryptionKey = (EditTextPreference) findPreference(getText(R.string.pref_nat_encryptionkey_key));
            mPreference_Incall_anser = findPreference(getText(R.string.pref_nat_anser_mode_type_key));
            mPreference_dualstream = findPreference(getText(R.string.pref_nat_dualstream_used_key));
            mPreference_Icon_Status = findPreference(getText(R.string.pref_icon_status_key));

            mPreference_Advancedmenu = findPreference(getText(R.string.pref_advanced_menu_key));
            mPreference_Send_Video_Camera = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_camera_use_telephone_call_start_key));
            mPreference_Send_Audio_Mic = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_mic_use_telephone_call_start_key));
            mPreference_Ringback_Tone = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_dial_tone_output_status_key));
            mPreference_Echo_Canceller = (CheckBoxPreference) findPreference(getText(R.string.pref_nat_echo_canceller_key));
            mPreference_onlineFormat = (ListPreference) findPreference(getString(R.string.pref_nat_layout_online_format_key));
            mPreference_offlineFormat = (ListPreference) findPreference(getString(R.string.pref_nat_layout_offline_format_key));

            mPreference_NotificationView = findPreference(getText(R.string.pref_notification_view_key));

            mPreference_RegistoryService = findPreference(getText(R.string.pref_registoryService_key));
            mPreference_ExtensionOfTime = findPreference(getText(R.string.pref_extensionOfTime_key));
            mPreference_TerminalRelease = findPreference(getText(R.string.pref_terminalRelease_key));
            mPreference_Agreement = findPreference(getText(R.string.pref_agreement_key));

            mPreference_LicenseInfomation = findPreference(getText(R.string.pref_licenseInformation_key));

        } else {
            addPreferencesFromResource(R.xml.preference_main_ip_mode);
            // Same lookups as above, but with the ip-prefixed keys, plus the location switch and
            // name.
            mPreference_Connection_Mode = (ListPreference) findPreference(getText(R.string.pref_com_connection_mode_key));
            mPreference_MaxBandwidth = (ListPreference) findPreference(getText(R.string.pref_ip_max_bandwidth_key));
            mPreference_720p_Communication = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_720p_communication_key));
            mPreference_Enable_Encryption = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_encryption_key));
            mPreference_EncryptionKey = (EditTextPreference) findPreference(getText(R.string.pref_ip_encryptionkey_key));
            mPreference_Enable_Location = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_location_key));
            mPreference_LocationName = (EditTextPreference) findPreference(getText(R.string.pref_ip_location_name_key));
            mPreference_Incall_anser = findPreference(getText(R.string.pref_ip_anser_mode_type_key));
            mPreference_dualstream = findPreference(getText(R.string.pref_ip_dualstream_used_key));
            mPreference_Icon_Status = findPreference(getText(R.string.pref_icon_status_key));

            mPreference_Advancedmenu = findPreference(getText(R.string.pref_advanced_menu_key));
            mPreference_Send_Video_Camera = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_camera_use_telephone_call_start_key));
            mPreference_Send_Audio_Mic = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_mic_use_telephone_call_start_key));
            mPreference_Ringback_Tone = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_dial_tone_output_status_key));
            mPreference_Echo_Canceller = (CheckBoxPreference) findPreference(getText(R.string.pref_ip_echo_canceller_key));
            mPreference_onlineFormat = (ListPreference) findPreference(getString(R.string.pref_ip_layout_online_format_key));
            mPreference_offlineFormat = (ListPreference) findPreference(getString(R.string.pref_ip_layout_offline_format_key));

            mPreference_NotificationView = findPreference(getText(R.string.pref_notification_view_key));

            mPreference_RegistoryService = findPreference(getText(R.string.pref_registoryService_key));
            mPreference_ExtensionOfTime = findPreference(getText(R.string.pref_extensionOfTime_key));
            mPreference_TerminalRelease = findPreference(getText(R.string.pref_terminalRelease_key));
            mPreference_Agreement = findPreference(getText(R.string.pref_agreement_key));

            mPreference_LicenseInfomation = findPreference(getText(R.string.pref_licenseInformation_key));
        }

        // Summaries start from the stored list values; MaxBandwidth gets its summary in onResume
        // instead.
        setListPreferenceSummary(mPreference_Connection_Mode);
        setListPreferenceSummary(mPreference_onlineFormat);
        setListPreferenceSummary(mPreference_offlineFormat);

        // Connection-mode listener: picking the current mode only updates the summary, while a
        // different mode is saved to the manager first, so that the restarted library and the
        // recreated screen both read the new value.
        mPreference_Connection_Mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue != null) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = (String) newValue;
                    int index = listPreference.findIndexOfValue(value);
                    preference.setSummary(listPreference.getEntries()[index]);

                    if (!mHdvcmPreferenceMng.getConnectionMode().equals(value)) {
                        mHdvcmPreferenceMng.setConnectionMode(value);

                        // Locks the menu item and back key and disables the preferences until the
                        // recreated screen replaces this one.
                        mBlockingOperationFlag = true;
                        changePreferenceItems(false);

                        // Restart the library in the new mode off the UI thread, then rebuild this screen
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("PreferenceMain change mode starting... ");

                                // The order matters: the library is ended and the config timer
                                // stopped before the library starts again under the new mode, and
                                // the timer is restarted only when the new mode is "1".
                                HdvcmManager.getInstance().endHdvcmLibrary();
                                HdvcmService.instance().stopUpdateConfigInfoTimer();
                                HdvcmManager.getInstance().startHdvcmLibrary();
                                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                                    HdvcmService.instance().startUpdateConfigInfoTimer();
                                }

                                // A configuration error is only logged; the screen is still
                                // recreated afterwards.
                                try {
                                    HdvcmManager.getInstance().initFromConf();
                                } catch (HdvcmConfigException e) {
                                    Log.e("PreferenceMain initFromConf() error :");
                                }

                                Log.i("PreferenceMain\u3000change mode\u3000complete");
                                // recreate() must run on the UI thread, so it is posted through
                                // the handler; the new instance reads the saved mode and loads the
                                // matching layout.
                                mMainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("PreferenceMain re-create activity");
                                        recreate();
                                    }
                                });
                            }
                        }).start();
                    }
                    // Returning true lets the ListPreference persist the new value as well.
                    return true;
                }
                return false;
            }
        });
        // Stores the new cap as its list value string and reloads the library configuration; a
        // configuration error is logged and the new value is still kept.
        mPreference_MaxBandwidth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue != null) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = (String) newValue;
                    int index = listPreference.findIndexOfValue(value);
                    preference.setSummary(listPreference.getEntries()[index]);
                    mHdvcmPreferenceMng.setMaxBandwidth(value);

                    try {
                        HdvcmManager.getInstance().initFromConf();
                    }
                    catch (HdvcmConfigException e) {
                        Log.w("initFromConf() error :");
                    }
                    return true;
                }
                return false;
            }
        });
        // The checkbox state arrives as a Boolean and is stored before the configuration is
        // reloaded.
        mPreference_720p_Communication.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setHD720pCommunication((Boolean) newValue);
                try {
                    HdvcmManager.getInstance().initFromConf();
                } 
                catch (HdvcmConfigException e) {
                    Log.w("initFromConf() error :");
                }
                return true;
            }
        });
        // Encryption can only be switched while a key is stored: with an empty key the box is
        // forced off, the manager is set to false and the change is refused.
        mPreference_Enable_Encryption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (mHdvcmPreferenceMng.getEncryptionKey().toString().isEmpty()) {
                    // reset
                    mPreference_Enable_Encryption.setChecked(false);
                    mHdvcmPreferenceMng.setEncryption(false);
                    return false;
                } else {
                    mHdvcmPreferenceMng.setEncryption((Boolean) newValue);

                    try {
                        HdvcmManager.getInstance().initFromConf();
                    } 
                    catch (HdvcmConfigException e) {
                        Log.w("PreferenceMain#setOnPreferenceChangeListener() initFromConf() error :");
                    }

                    return true;
                }
            }
        });

        // Validates the key, then keeps the switch in step with it: for example "abc" (3
        // characters) shows the error dialog and is refused, "abcd" is saved and switches
        // encryption on, and "" is saved, turns encryption off and greys the switch out.
        mPreference_EncryptionKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!checkEncryptionKeyValue(newValue.toString())) {
                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putString("Message",getString(R.string.err_confirm_encryption_key));
                    // Removing the dialog first forces onCreateDialog to run again with this
                    // bundle; an existing managed dialog would otherwise be reused without the new
                    // message.
                    PreferenceMain.this.removeDialog(DIALOG_ID_MESSAGE);
                    PreferenceMain.this.showDialog(DIALOG_ID_MESSAGE,dialogBundle);

                    // The summary is rebuilt from the text the preference still holds, because the
                    // refused value is not stored.
                    preference.setSummary(getAstaString(mPreference_EncryptionKey.getText()));

                    return false;                    
                }

                // The switch is enabled only while a key exists, so it cannot be turned on without
                // one.
                if (!newValue.toString().isEmpty()) {
                    mPreference_Enable_Encryption.setChecked(true);
                    mHdvcmPreferenceMng.setEncryption(true);
                    mPreference_Enable_Encryption.setEnabled(true);
                } 
                else {
                    // reset
                    mPreference_Enable_Encryption.setChecked(false);
                    mHdvcmPreferenceMng.setEncryption(false);
                    mPreference_Enable_Encryption.setEnabled(false);
                }
                // The summary shows only the mask; the raw key goes to the manager.
                preference.setSummary(getAstaString(newValue.toString()));
                mHdvcmPreferenceMng.setEncryptionKey((String) newValue);

                try {
                    HdvcmManager.getInstance().initFromConf();
                } 
                catch (HdvcmConfigException e) {
                    Log.w("PreferenceMain#onCreate()#setOnPreferenceChangeListener() initFromConf() error :");
                }
                return true;
            }
        });

        // Empties the editor field so the stored key is never shown back; the user always types a
        // complete new key.
        mPreference_EncryptionKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
              public boolean onPreferenceClick(Preference preference) {
                EditText edit = ((EditTextPreference)preference).getEditText();
                edit.setText("");
                return true;
              }
        });

        // Filters run in order: the 256-character cap first, then the character check in
        // EncryptionKeyFilter.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(256);
        filters[1] = new EncryptionKeyFilter();
        mPreference_EncryptionKey.getEditText().setFilters(filters);

        // Location settings exist only in IP mode
        if (mHdvcmPreferenceMng.getConnectionMode().equals("2")) {
            // Same rule as for encryption: the location switch can change only while a name is
            // stored, otherwise it is forced off and the change refused.
            mPreference_Enable_Location.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                 public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (mHdvcmPreferenceMng.getLocationName().toString().isEmpty()) {
                        // reset
                        mPreference_Enable_Location.setChecked(false);
                        mHdvcmPreferenceMng.setLocation(false);
                        return false;
                    } else {
                        mHdvcmPreferenceMng.setLocation((Boolean) newValue);

                        try {
                            HdvcmManager.getInstance().initFromConf();
                        } 
                        catch (HdvcmConfigException e) {
                            Log.w("PreferenceMain#setOnPreferenceChangeListener() initFromConf() error :");
                        }

                       return true;
                     }
                 }
            });
            // An empty name unchecks and greys out the switch, a non-empty one checks and enables
            // it; the name itself is shown unmasked in the summary.
            mPreference_LocationName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().isEmpty()) {
                        // reset
                        mPreference_Enable_Location.setChecked(false);
                        mHdvcmPreferenceMng.setLocation(false);
                        mPreference_Enable_Location.setEnabled(false);
                    } else {
                        mPreference_Enable_Location.setChecked(true);
                        mHdvcmPreferenceMng.setLocation(true);
                        mPreference_Enable_Location.setEnabled(true);
                    }
                    preference.setSummary(newValue.toString());
                    mHdvcmPreferenceMng.setLocationName((String) newValue);

                    try {
                        HdvcmManager.getInstance().initFromConf();
                    } 
                    catch (HdvcmConfigException e) {
                        Log.w("PreferenceMain#onCreate()#setOnPreferenceChangeListener() initFromConf() error :");
                    }

                    return true;
                }
            });

            // Unlike the key editor, this one is prefilled with the stored name so the user can
            // edit it.
            mPreference_LocationName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                  public boolean onPreferenceClick(Preference preference) {
                    EditText edit = ((EditTextPreference)preference).getEditText();
                    edit.setText(mHdvcmPreferenceMng.getLocationName());
                    return true;
                  }
            });

            // Caps names at 24 characters and strips the characters that LocationNameFilter
            // removes.
            InputFilter[] filtersLocationName = new InputFilter[2];
            filtersLocationName[0] = new InputFilter.LengthFilter(24);
            filtersLocationName[1] = new LocationNameFilter();
            mPreference_LocationName.getEditText().setFilters(filtersLocationName);
        }

        // Opens the radio dialog for the answer mode; removing it first rebuilds it, so the
        // checked button matches the mode stored now.
        mPreference_Incall_anser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                PreferenceMain.this.removeDialog(DIALOG_ID_ANSER);
                PreferenceMain.this.showDialog(DIALOG_ID_ANSER);
                return false;
            }
        });

        // Flags a configuration reload for the next onResume, then opens the advanced screen that
        // matches the current mode.
        mPreference_Advancedmenu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                mSipRegistFlag = true;

                Intent intent;
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    intent = new Intent().setClass(getApplicationContext(), PreferenceAdvancedMenu.class);
                } else {
                    intent = new Intent().setClass(getApplicationContext(), PreferenceAdvancedMenuIPMode.class);
                }
                
                PreferenceMain.this.startActivity(intent);
                return false;
            }
        });

        // The camera, mic and ringback choices are only stored; unlike the echo canceller, they do
        // not reload the library configuration.
        mPreference_Send_Video_Camera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setCameraUseTelephoneCallStart((Boolean)newValue);
                return true;
            }
        });

        mPreference_Send_Audio_Mic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setMicUseTelephoneCallStart((Boolean)newValue);
                return true;
            }
        });

        mPreference_Ringback_Tone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setDialToneOutPutStatus((Boolean)newValue);
                return true;
            }
        });

        // The echo canceller setting is stored and loaded into the library at once.
        mPreference_Echo_Canceller.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mHdvcmPreferenceMng.setEchoCanceller((Boolean)newValue);

                try{
                HdvcmManager.getInstance().initFromConf();
                } 
                catch (HdvcmConfigException e) {
                    Log.w("initFromConf() error :");
                }

                return true;
            }
        });

        // The online layout choice updates the summary and the manager only.
        mPreference_onlineFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
   
                if (newValue != null) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = (String) newValue;
                    int index = listPreference.findIndexOfValue(value);
                    preference.setSummary(listPreference.getEntries()[index]);

                    mHdvcmPreferenceMng.setLayoutOnline(value);
                    return true;
                }
                return false;
            }
        });

        // Besides storing the offline layout, this re-requests the orientation from Utility right
        // away instead of waiting for the next onResume, which does the same.
        mPreference_offlineFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue != null) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = (String) newValue;
                    int index = listPreference.findIndexOfValue(value);
                    preference.setSummary(listPreference.getEntries()[index]);

                    mHdvcmPreferenceMng.setLayoutOffline(value);

                    int orientation;
                    orientation = Utility.getNonCommunicatingOrientationLockParam(getApplicationContext());
                    PreferenceMain.this.setRequestedOrientation(orientation);
                    return true;
                }
                return false;
            }			
        });

        // Opens the notice dialog built from the config messages; onResume greys this entry out
        // when there is no message.
        mPreference_NotificationView.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferenceMain.this.removeDialog(DIALOG_ID_NOTIFICATION);
                PreferenceMain.this.showDialog(DIALOG_ID_NOTIFICATION);
                return false;
            }
        });
        // Each of the three registration entries only flags a reload; returning false keeps their
        // default click handling, such as any intent attached to them.
        mPreference_RegistoryService.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                mSipRegistFlag = true;
                return false;
            }
        });

        mPreference_ExtensionOfTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                mSipRegistFlag = true;
                return false;
            }
        });

        mPreference_TerminalRelease.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                mSipRegistFlag = true;
                return false;
            }
        });

        // Opens the terms dialog, whose title and text depend on isServiseExpire.
        mPreference_Agreement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferenceMain.this.removeDialog(DIALOG_ID_AGREEMENT);
                PreferenceMain.this.showDialog(DIALOG_ID_AGREEMENT);
                return false;
            }
        });

        mPreference_LicenseInfomation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean  onPreferenceClick(Preference preference) {
                PreferenceMain.this.removeDialog(DIALOG_ID_LICENSEINFO);
                PreferenceMain.this.showDialog(DIALOG_ID_LICENSEINFO);
                return false;
            }
        });

        // Dialog button labels come from the app's own strings rather than the platform defaults.
        mPreference_MaxBandwidth.setNegativeButtonText(R.string.msg_cancel);

        mPreference_EncryptionKey.setNegativeButtonText(R.string.msg_cancel);
        mPreference_EncryptionKey.setPositiveButtonText(R.string.msg_ok);
        if (mHdvcmPreferenceMng.getConnectionMode().equals("2")) {
            mPreference_LocationName.setNegativeButtonText(R.string.msg_cancel);
            mPreference_LocationName.setPositiveButtonText(R.string.msg_ok);
        }

        mBar = getActionBar();

        // The bar colors follow the service state and the mode: ready uses title_1/icon_ct_2 in
        // mode "1" and title_3/icon_ct_4 otherwise, restricted in mode "1" uses
        // title_11/icon_ct_5, and every other case uses title_2 with icon_ct_1 or icon_ct_3.
        SystemState state = HdvcmService.instance().getStateReady();
        if (state.equals(SystemState.SYSTEM_STATE_READY)) {
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
            } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
            }
        } else if (state.equals(SystemState.SYSTEM_STATE_RESTRICTED)) {
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else {
                    // Outside mode "1", restricted logs a warning and takes the not-ready look.
                    Log.w("PreferenceMain onCreate() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }
        } else {
            mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
            if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
                mBar.setIcon(R.drawable.icon_ct_1);
            } else {
                mBar.setIcon(R.drawable.icon_ct_3);
            }
        }
        mBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // 8 is ActionBar.DISPLAY_SHOW_TITLE; passing it as both the value and the mask turns the
        // title on and leaves the other display options unchanged.
        mBar.setDisplayOptions(8,8);
        mBar.setDisplayShowHomeEnabled(true);

        // Each receiver repeats the onCreate color choice for the state named in its action, so
        // the bar follows changes that happen while the screen is open.
        final IntentFilter filter = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_READY");
        mStatusReadyReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
              if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { 
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_1));
                mBar.setIcon(R.drawable.icon_ct_2);
              } else {
                mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_3));
                mBar.setIcon(R.drawable.icon_ct_4);
              }

                // Ends with the title shown.
                mBar.setDisplayShowTitleEnabled(false);
                mBar.setDisplayShowTitleEnabled(true);
            }
        };

        registerReceiver(mStatusReadyReceiver, filter);

        final IntentFilter filter2 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_RESTRICTED");
        mStatusRestrictedReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { 
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_11));
                    mBar.setIcon(R.drawable.icon_ct_5);
                } else {
                    Log.w("DialerActivity BroadcastReceiver() Restricted in IP mode error :");
                    mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_2));
                    mBar.setIcon(R.drawable.icon_ct_3);
                }

                // Unlike the other two receivers, this one ends with the title hidden.
                mBar.setDisplayShowTitleEnabled(true);
                mBar.setDisplayShowTitleEnabled(false);
            }
        };

        registerReceiver(mStatusRestrictedReceiver, filter2);

        final IntentFilter filter3 = new IntentFilter("com.zennolor.psn.android.hdvcm.STATUS_NOREADY");
        mStatusNoReadyReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                // Not-ready always uses title_2; only the icon depends on the mode.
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

        registerReceiver(mStatusNoReadyReceiver, filter3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(this.hashCode() + " HdvcmGUI : PreferenceMain onResume()");
        // Clears a static flag on HdvcmActivity and passes false to setAutoCallResponseUI while
        // the settings are open.
        HdvcmActivity.tsunagaruInfoDialogDisplayFlag = false;
        HdvcmManager.getInstance().setAutoCallResponseUI(false);

        try {
            // Without a ready service the screen closes, an exception from the check is treated
            // the same way, and nothing below runs.
            if (!HdvcmService.isReady()) {
                Log.i("HdvcmGUI : PreferenceMain onResume() No service running  ");
                this.finish();
                return;
            } 
        } catch (Exception e) {
            Log.i("HdvcmGUI : PreferenceMain onResume() No service running Exception!!!  ");
            this.finish();
            return;
        }
        HdvcmService.instance().setStateAdvancedMenu(false);
        HdvcmService.instance().isReadyCheckStatusBar();

        // The stored bandwidth is an int, so it is turned into its string form to find the list
        // index; for example, a stored 768 is looked up as "768". That index then sets both the
        // summary and the selected value.
        int index = mPreference_MaxBandwidth.findIndexOfValue(Integer.toString(mHdvcmPreferenceMng.getMaxBandwidth()));
        CharSequence[] MaxBandwidthItems = mPreference_MaxBandwidth.getEntries();
        mPreference_MaxBandwidth.setSummary(MaxBandwidthItems[index]);
        mPreference_MaxBandwidth.setValueIndex(index);
        
        // Every widget is refreshed from the manager on each resume, overriding whatever the
        // preference screen itself stored.
        if (mHdvcmPreferenceMng.isEncryption()) {
            mPreference_Enable_Encryption.setChecked(true);
        } else {
            mPreference_Enable_Encryption.setChecked(false);
        }
        // Shows the mask when a key exists and an empty summary otherwise.
        mPreference_EncryptionKey.setSummary(getAstaString(mHdvcmPreferenceMng.getEncryptionKey()));
        if (mHdvcmPreferenceMng.getConnectionMode().equals("2")) {
            if (mHdvcmPreferenceMng.isLocationEnabled()) {
                mPreference_Enable_Location.setChecked(true);
            } else {
                mPreference_Enable_Location.setChecked(false);
            }
            mPreference_LocationName.setSummary(mHdvcmPreferenceMng.getLocationName());
        }
		if (mHdvcmPreferenceMng.isEnabledHD720pCommunication()) {
			mPreference_720p_Communication.setChecked(true);		
		} else {
			mPreference_720p_Communication.setChecked(false);	
		}
        if (mHdvcmPreferenceMng.isEnabledCameraUseTelephoneCallStart()) {
            mPreference_Send_Video_Camera.setChecked(true);
        } else {
            mPreference_Send_Video_Camera.setChecked(false);
        }

        if (mHdvcmPreferenceMng.isEnabledMicUseTelephoneCallStart()) {
            mPreference_Send_Audio_Mic.setChecked(true);
        } else {
            mPreference_Send_Audio_Mic.setChecked(false);
        }

        if (mHdvcmPreferenceMng.isEnabledDialToneOutPutStatus()) {
            mPreference_Ringback_Tone.setChecked(true);
        } else {
            mPreference_Ringback_Tone.setChecked(false);
        }

        // Answer mode "1" shows the manual label and any other value the auto label, matching the
        // preselection in the radio dialog.
        String anserViewMode = "";
        if (mHdvcmPreferenceMng.getAnserModeType().equals("1")){
            anserViewMode = getText(R.string.msg_anser_manual_mode).toString();
        }
        else{
            anserViewMode = getText(R.string.msg_anser_auto_mode).toString();
        }    
        mPreference_Incall_anser.setSummary(anserViewMode);

        // The locale is applied again on every resume, as in onCreate.
        Utility.setLocalLocale(this.getApplicationContext());

        int orientation;
        orientation = Utility.getNonCommunicatingOrientationLockParam(getApplicationContext());
        PreferenceMain.this.setRequestedOrientation(orientation);

        // A failure while reading the config info leaves the agreement title and the entry states
        // as they were and is only logged.
        try {
            ConfigInfo configInfo =  HdvcmPreferenceManager.getConfigInfo();

            if(isServiseExpire()){
                mPreference_Agreement.setTitle(R.string.msg_terms_official_service);
            }else{
                mPreference_Agreement.setTitle(R.string.msg_terms_free_servise);
            }
            // The notification entry is usable only when the server sent at least one of the two
            // messages.
            if(TextUtils.isEmpty(configInfo.expireMessage) && TextUtils.isEmpty(configInfo.serverInfo)){
                mPreference_NotificationView.setEnabled(false);
            }else{
                mPreference_NotificationView.setEnabled(true);
            }
        
            // With no registration key only the register entry is usable; once a key exists,
            // extension, release and agreement become usable instead.
            if(mHdvcmPreferenceMng.getRegistrationKey().equals("")){
                mPreference_RegistoryService.setEnabled(true);
                mPreference_ExtensionOfTime.setEnabled(false);
                mPreference_TerminalRelease.setEnabled(false);
                mPreference_Agreement.setEnabled(false);
            }else{
                mPreference_RegistoryService.setEnabled(false);
                mPreference_ExtensionOfTime.setEnabled(true);
                mPreference_TerminalRelease.setEnabled(true);
                mPreference_Agreement.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("PreferenceMain#onResume() getConfiginfo err");
            e.printStackTrace();
        }

        // The enable switches stay greyed out while their text is empty, so they can only be
        // turned on through the text entries.
        String encryptionKey = mHdvcmPreferenceMng.getEncryptionKey();
        if(encryptionKey == null || encryptionKey.toString().isEmpty()) {
            mPreference_Enable_Encryption.setEnabled(false);
        }
        String locationName = mHdvcmPreferenceMng.getLocationName();
        if(locationName == null || locationName.toString().isEmpty()) {
            mPreference_Enable_Location.setEnabled(false);
        } 
        // Returning from a service registration screen: reload the configuration
        if(mSipRegistFlag){
            try{
                HdvcmManager.getInstance().initFromConf();
            } 
            catch (HdvcmConfigException e) {
                Log.w("PreferenceMain#onResume() initFromConf() error :");
            }

            // setServiceExpire follows the reload, and the flag is then cleared so the next resume
            // does not repeat both.
            HdvcmService.instance().setServiceExpire();

            mSipRegistFlag = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PreferenceMain onPause()");
        Log.i(this.hashCode() + " HdvcmGUI : PreferenceMain onPause()");

        // The menu dialog is dismissed so that it does not outlive the paused window.
        if (mPreferenceMainMenu != null) {
            mPreferenceMainMenu.dismiss();
            mPreferenceMainMenu = null;
        }
        // Settings are applied only when the screen is finishing, and not when mLanguageChangeFlg
        // is set.
        if(isFinishing()){
            if (!mLanguageChangeFlg) {
                // A pending incoming invite or an active call skips the update entirely.
                HdvcmCore hc = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
                if(hc != null){
                    if(hc.isInComingInvitePending() || hc.isIncall()){
                        Log.w("PreferenceMain#onPause() Call in progress => settings not applied");
                        return;
                    }
                }

                // When neither message is present, the service's notification flag is cleared;
                // checkConfigInfoUpdate then runs on its own thread, off the UI thread of the
                // closing screen.
                if(HdvcmService.isReady()){
                    ConfigInfo configInfo = HdvcmPreferenceManager.getConfigInfo();
                    if(TextUtils.isEmpty(configInfo.expireMessage) && TextUtils.isEmpty(configInfo.serverInfo)){
                        HdvcmService.instance().setTunagaruServNotifiFlg(false);
                    }
                    Thread th = new Thread(new Runnable(){
                        @Override
                        public void run(){
                            HdvcmService.instance().checkConfigInfoUpdate();
                        }
                    });
                    th.start();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single help item with id 1 that is never shown as an action button;
        // onPrepareOptionsMenu relies on it being the first item.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.msg_menu_online_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Show menu titles in white
        try {
            // Each title is rewrapped in a white span; any failure only prints the trace, and the
            // menu is still shown.
            for(int i=0; i<menu.size(); i++){
                MenuItem menuItem = menu.getItem(i);
                SpannableString spannableString = new SpannableString(menu.getItem(i).getTitle().toString());
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE),0,spannableString.length(),0);
                menuItem.setTitle(spannableString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;  // Return true to display menu
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d(this.hashCode() + " HdvcmGUI : PreferenceMain onPrepareOptionsMenu()");

        // Item 0 is the help item; it is disabled while a mode switch runs.
        if(mBlockingOperationFlag){
            menu.getItem(0).setEnabled(false);
        } else {
            menu.getItem(0).setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_ID = item.getItemId();
        Intent intent;
        switch (item_ID) {
            // Help opens a view intent on the URL string for the current mode.
            case 1:
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { 
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_nat_traversal_mode)));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_ip_mode)));
                }
                startActivity(intent);
                break;
        default:        
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(this.hashCode() + " HdvcmGUI : PreferenceMain onDestroy()");
        // These three calls must match the three registerReceiver calls in onCreate.
        unregisterReceiver(mStatusReadyReceiver);
        unregisterReceiver(mStatusNoReadyReceiver);
        unregisterReceiver(mStatusRestrictedReceiver);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle arg) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ID_NOTIFICATION:
            dialog = setDialogNotification();
            break;
        case DIALOG_ID_AGREEMENT:
            dialog = setDialogAgreement();
            break;
        case DIALOG_ID_LICENSEINFO:
            dialog = setDialogLicenseInfo();
            break;
        case DIALOG_ID_MESSAGE:
            dialog = setDialogMessage(arg);
            break;
        case DIALOG_ID_PROGRESS:
            dialog = setDialogProgress(arg);
            break;
        case DIALOG_ID_ANSER:
            dialog = setDialogAnser();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
            
        }
        return dialog;
    }

    /**
     * Joins the two config messages with a blank line only when both exist: for example "A" and
     * "B" give "A\n\nB", while "B" alone gives "B". A config read error leaves the dialog text
     * empty.
     */
    private Dialog setDialogNotification() {
        String serverInfo = "";
        String expireMessage = "";
        try {
            ConfigInfo configInfo =  HdvcmPreferenceManager.getConfigInfo();
            serverInfo = configInfo.serverInfo;
            expireMessage = configInfo.expireMessage;

            if(!TextUtils.isEmpty(serverInfo) && !TextUtils.isEmpty(expireMessage)){
                serverInfo = serverInfo + "\n" + "\n";
            }
            if(TextUtils.isEmpty(serverInfo)){
                serverInfo = "";
            }
            if(TextUtils.isEmpty(expireMessage)){
                expireMessage = "";
            }
        } catch (Exception e) {
            Log.e("PreferenceMain#setDialogNotification() getConfiginfo err");
            e.printStackTrace();
        }

        String infoMessage = serverInfo + expireMessage;

        // All three text dialogs share the preference_dialog layout and differ only in title and
        // text.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogView = factory.inflate(R.layout.preference_dialog, null);
        ((TextView)dialogView.findViewById(R.id.preferenceDialog_TextEdit)).setText(infoMessage);
        dlg.setTitle(R.string.msg_notice_from_nat_traversal_service);
        dlg.setView(dialogView);
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.msg_ok, null);
        return dlg.create();
    }
    
    /**
     * An expired service (see isServiseExpire) shows the paid text under the official title;
     * otherwise it shows the free text.
     */
    private Dialog setDialogAgreement() {
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogView = factory.inflate(R.layout.preference_dialog, null); // textEdit
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        String tittle;
        String agreeLicense;

        if(isServiseExpire()){
            tittle = getString(R.string.msg_terms_official_service);
            agreeLicense = changeLicenseText(false);
        } else{
            tittle = getString(R.string.msg_terms_free_servise);
            agreeLicense = changeLicenseText(true);
        }

        ((TextView)dialogView.findViewById(R.id.preferenceDialog_TextEdit)).setText(agreeLicense);
        dlg.setTitle(tittle);
        dlg.setView(dialogView);
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.msg_ok, null);
        return dlg.create();
    }

    /**
     * Radio widgets of the answer dialog, bound again each time the dialog is built.
     */
    private RadioGroup mAnserRadioGroup;
    private RadioButton mAnserManualButton;
    private RadioButton mAnserAutoButton;
    private Dialog setDialogAnser() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogView = factory.inflate(R.layout.custom_dialog_anser, null);
        dlg.setTitle(R.string.msg_anser_title);
        dlg.setView(dialogView);
        mAnserRadioGroup = (RadioGroup) dialogView.findViewById(R.id.AnserRadioGroup);

        mAnserManualButton = (RadioButton) dialogView.findViewById(R.id.anser_manual_mode);
        mAnserAutoButton = (RadioButton) dialogView.findViewById(R.id.anser_auto_mode);
      
        // Preselects the stored mode: "1" is manual and anything else is auto, as in onResume.
        if (mHdvcmPreferenceMng.getAnserModeType().equals("1")){
           mAnserRadioGroup.check(R.id.anser_manual_mode);
        }
        else{
            mAnserRadioGroup.check(R.id.anser_auto_mode);
        }

        // Picking a button stores the mode, updates the summary and closes the dialog at once, so
        // no OK button is needed.
        mAnserManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHdvcmPreferenceMng.setAnserModeType("1");
                String anserViewMode = getText(R.string.msg_anser_manual_mode).toString();
                mPreference_Incall_anser.setSummary(anserViewMode);
                dismissDialog(DIALOG_ID_ANSER);
            }
        });

        mAnserAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHdvcmPreferenceMng.setAnserModeType("2");
                String anserViewMode = getText(R.string.msg_anser_auto_mode).toString();
                mPreference_Incall_anser.setSummary(anserViewMode);
                dismissDialog(DIALOG_ID_ANSER);
            }
        });

        // Cancel and backing out both leave the stored mode unchanged.
        dlg.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {     
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        return dlg.create();
    }

    // Picks the terms-of-use text for the current locale
    private String changeLicenseText(boolean isFreeLicense){
        String agreeLicense = "";
        Locale locale = Locale.getDefault();
        TermsOfUseLangID mTermsOfUseId = new TermsOfUseLangID(this);

        // The lookup key has the form language-country, for example "de-DE"; TermsOfUseLangID maps
        // it to a terms id or returns null.
        String stermsOfUseId = locale.getLanguage().toString() + "-" + locale.getCountry();
        String termsOfUseId = mTermsOfUseId.changetoServerLocale(stermsOfUseId);
        
        // Without a mapped id, Chinese gets the Chinese text and every other language, including
        // the ones listed, gets the english_aoa text.
        if (termsOfUseId == null) {
            if (locale.getLanguage().toString().equals("de")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
            } else if (locale.getLanguage().toString().equals("fr")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
            } else if (locale.getLanguage().toString().equals("it")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
            } else if (locale.getLanguage().toString().equals("nl")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
            } else if (locale.getLanguage().toString().equals("pt")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);    
            } else if (locale.getLanguage().toString().equals("zh")) {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_chinese) : getString(R.string.msg_agree_paid_license_chinese);   
            } else {
                agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
            }
        } else if (termsOfUseId.equals("1")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
        } else if (termsOfUseId.equals("2")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_spanish_eu) : getString(R.string.msg_agree_paid_license_spanish_eu);
        } else if (termsOfUseId.equals("3")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_eu) : getString(R.string.msg_agree_paid_license_english_eu);
        } else if (termsOfUseId.equals("4")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_deutsch_eu) : getString(R.string.msg_agree_paid_license_deutsch_eu);
        } else if (termsOfUseId.equals("5")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_french_eu) : getString(R.string.msg_agree_paid_license_french_eu);
        } else if (termsOfUseId.equals("6")){            
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_italian_eu) : getString(R.string.msg_agree_paid_license_italian_eu);
        } else if (termsOfUseId.equals("7")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_dutch_eu) : getString(R.string.msg_agree_paid_license_dutch_eu);
        } else if (termsOfUseId.equals("8")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_portuguese_eu) : getString(R.string.msg_agree_paid_license_portuguese_aoa);
        } else if (termsOfUseId.equals("11")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_portuguese_eu) : getString(R.string.msg_agree_paid_license_english_eu);
        } else if (termsOfUseId.equals("9")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_chinese) : getString(R.string.msg_agree_paid_license_chinese);
        } else if (termsOfUseId.equals("10")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_japanease) : getString(R.string.msg_agree_paid_license_japanease);
        } else if (termsOfUseId.equals("12")){
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_french_eu) : getString(R.string.msg_agree_paid_license_english_aoa);
        } else {
            agreeLicense = isFreeLicense ? getString(R.string.msg_agree_free_license_english_aoa) : getString(R.string.msg_agree_paid_license_english_aoa);
        }

        return agreeLicense;
    }

    /**
     * Shows the open-source license text from resources.
     */
    private Dialog setDialogLicenseInfo() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogView = factory.inflate(R.layout.preference_dialog, null); // textEdit
        ((TextView)dialogView.findViewById(R.id.preferenceDialog_TextEdit)).setText(R.string.msg_opensorce_license);
        dlg.setTitle(R.string.msg_license_infomation);
        dlg.setView(dialogView);
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.msg_ok, null);
        return dlg.create();
    }

    /**
     * Shows the string stored under "Message" in the bundle passed to showDialog.
     */
    private Dialog setDialogMessage(Bundle arg) {
        String message = arg.getString(("Message"));
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.msg_ok, null);
        return dlg.create();
    }

    // True unless the activation key marks the free service ("01" at positions 2-3)
    private boolean isServiseExpire(){
        ConfigInfo configInfo;
        String activationKeyNo = "";
        try {
            configInfo =  HdvcmPreferenceManager.getConfigInfo();
            activationKeyNo = configInfo.activationKeyNo;
        } catch (Exception e) {
            Log.e("PreferenceMain#isServiseExpire() getConfiginfo err");
            e.printStackTrace();
        }

        // An empty or unreadable key counts as expired; otherwise the characters at indices 2 and
        // 3 decide, for example "AB01CD" yields "01" and therefore false.
        if(TextUtils.isEmpty(activationKeyNo)){
            return true;
        }

        if (activationKeyNo.substring(2, 4).equals("01")){
            return false;
        }
        else{
            return true;
        }
    }

    // Masks a non-empty key for display
    private CharSequence getAstaString(String input) {
        // Null and empty give an empty summary; any other key, whatever its length, gives the same
        // eight asterisks.
        if (TextUtils.isEmpty(input)) {
            return "";
        } else {
            return ASTARISK_PLESS;
        }
    }

    // Empty key, or a key of 4 to 256 characters
    private boolean checkEncryptionKeyValue(String value){
        // For example "" and "abcd" pass, while "abc" fails; anything past 256 also fails, though
        // the input filter already stops typing at that length.
        int len = value.length();

        if(len == 0){
            return true;
        }

        int minLen = 4;
        int maxLen = 256;
        if(len < minLen || len > maxLen){
            return false;
        }
        return true;
    }

    /**
     * Sets the summary to the label of the stored value; a null value, or a value missing from the
     * list (index -1), leaves the summary unchanged.
     */
    private void setListPreferenceSummary(ListPreference listPreference){
        String value = listPreference.getValue();
        if(value != null){
            int index = listPreference.findIndexOfValue(value);
            CharSequence[] entries = listPreference.getEntries();
            if(entries.length >= index && index >= 0 ){
                listPreference.setSummary(entries[index]);
            }
        }
    }

    /*================================================================================
    // Static Inner Class
    ================================================================================*/
    private static class EncryptionKeyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The whole inserted text must consist of letters, digits, space and the listed
            // symbols, or it is dropped entirely: typing "ab" keeps it, while pasting "ab<"
            // inserts nothing. A deletion has an empty source, which fails the match, but
            // returning "" for it has the same effect as accepting it.
            String source_str = source.toString();

            if(source_str.matches("[a-zA-Z0-9\\.\\(\\)\\[\\]\\^\\$\\\\\\-\\*\\+\\~ @:;=#_%!?/`{|}']+$"))
            {
                return source;
            }

            return "";
        }
    }
    
    /**
     * Input filter for location names: instead of rejecting input, it removes every backslash,
     * period, asterisk, !, %, &, /, <, >, comma and quote from the inserted text, so "a.b" becomes
     * "ab".
     */
    private static class LocationNameFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String source_str = source.toString();
            Pattern p = Pattern.compile("[\\\\\\.\\*!%&/<>,'\"]");
            Matcher matcher = p.matcher(source_str);
            
            // When nothing matches, the untouched source is returned, which keeps any spans it
            // carries.
            if(matcher.find()){
                    return source_str.replaceAll("[\\\\\\.\\*!%&/<>,'\"]","");
            }
           return source;
        }
    }
	
    /**
     * Borderless spinner dialog that cannot be dismissed by back or by an outside touch;
     * requestWindowFeature must come before setContentView, as the platform requires.
     */
    private Dialog setDialogProgress(Bundle arg) {
        Dialog dialog = null;

        // build a dialog
        dialog = new Dialog(this,R.style.Theme_CustomProgressDialog);

        View progressDialog = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressDialog);

        return dialog;
    } 

    /**
     * Popup menu dialog with a help button: the help button opens the help URL for the current
     * mode, and any handled tap, including one on the background layout, dismisses it.
     */
    private class PreferenceMainMenu extends Dialog implements android.view.View.OnClickListener{

        private ImageButton mMenuHelp = null;
        private RelativeLayout mMenuRelativeLayout = null;

        public PreferenceMainMenu(Context context) {
            super(context, R.style.MenuDialog);
            setContentView(R.layout.preference_main_menu);
            mMenuHelp = (ImageButton) findViewById(R.id.menu_help);
            mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.menu_RelativeLayout);

            // The same click handler serves both the button and the background layout, and onClick
            // tells them apart by view id.
            mMenuHelp.setOnClickListener(this);
            mMenuRelativeLayout.setOnClickListener(this);
            setHelpEnabler();
        }

        /**
         * Leaves the help button enabled.
         */
        public void setHelpEnabler(){
            mMenuHelp.setEnabled(true);
        }

        @Override
        public void onClick(View v) {
            int viewID;
            Intent intent;
            viewID = v.getId();
            switch (viewID) {

            case R.id.menu_help:
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { 
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_nat_traversal_mode)));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_ip_mode)));
                }                
                PreferenceMain.this.startActivity(intent);
                break;
            case R.id.menu_RelativeLayout:
                break;
            default:
                Log.w("PreferenceMain#onClick() Unknown menu item [" + v + "]");
                break;
            }
            this.dismiss();
        }

        /**
         * Handles the help id if it is routed here; any other item is logged and refused with
         * false.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Intent intent;
            switch(item.getItemId()){
            case R.id.menu_help:
                if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) { 
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_nat_traversal_mode)));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_settings_ip_mode)));
                }                
                PreferenceMain.this.startActivity(intent);
                break;
            default:
                Log.w("PreferenceMain#onOptionsItemSelected() Unknown menu item [", item, "]");
                return false;
            }

            return true;
        }

        /**
         * The menu key closes this popup; other keys go to the default handling.
         */
        @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    this.dismiss();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
                }
            }
    }

    /**
     * With false, every bound preference except the two location ones is disabled. With true, the
     * switches and registration entries are derived again: encryption only with a stored key,
     * notification only with a message, and registration by whether configInfo.serviceEnable is
     * empty. The mode-switch listener calls this with false and relies on recreate() to build a
     * fresh screen.
     */
    private void changePreferenceItems(boolean enabled){
        Log.e(this.hashCode() + " PreferenceMain PreferenceItem " + enabled);
        ConfigInfo configInfo = null;
        try {
            configInfo =  HdvcmPreferenceManager.getConfigInfo();
        } catch (Exception e) {
            Log.e("PreferenceMain#onResume() getConfiginfo err");
            e.printStackTrace();
        }

        mPreference_Connection_Mode.setEnabled(enabled);
        mPreference_MaxBandwidth.setEnabled(enabled);
        mPreference_720p_Communication.setEnabled(enabled);
        mPreference_EncryptionKey.setEnabled(enabled);
        if(enabled){
            String encryptionKey = mHdvcmPreferenceMng.getEncryptionKey();
            if(encryptionKey == null || encryptionKey.toString().isEmpty()) {
                mPreference_Enable_Encryption.setEnabled(false);
            } else{
                mPreference_Enable_Encryption.setEnabled(true);
            }
        }else{
            mPreference_Enable_Encryption.setEnabled(enabled);
        }
        mPreference_Incall_anser.setEnabled(enabled);
        mPreference_dualstream.setEnabled(enabled);
        mPreference_Icon_Status.setEnabled(enabled);

        mPreference_Advancedmenu.setEnabled(enabled);
        mPreference_Send_Video_Camera.setEnabled(enabled);
        mPreference_Send_Audio_Mic.setEnabled(enabled);
        mPreference_Ringback_Tone.setEnabled(enabled);
        mPreference_Echo_Canceller.setEnabled(enabled);
        mPreference_onlineFormat.setEnabled(enabled);
        mPreference_offlineFormat.setEnabled(enabled);

        if(enabled){
            if(TextUtils.isEmpty(configInfo.expireMessage) && TextUtils.isEmpty(configInfo.serverInfo)){
                mPreference_NotificationView.setEnabled(false);
            }else{
                mPreference_NotificationView.setEnabled(true);
            }
        }else{
            mPreference_NotificationView.setEnabled(enabled);
        }
        if(enabled){
            // This branch decides by serviceEnable, whereas onResume decides by the registration
            // key.
            if(configInfo.serviceEnable.isEmpty()){
                mPreference_RegistoryService.setEnabled(true);
                mPreference_ExtensionOfTime.setEnabled(false);
                mPreference_TerminalRelease.setEnabled(false);
                mPreference_Agreement.setEnabled(false);
            }else{
                mPreference_RegistoryService.setEnabled(false);
                mPreference_ExtensionOfTime.setEnabled(true);
                mPreference_TerminalRelease.setEnabled(true);
                mPreference_Agreement.setEnabled(true);
            }
        }else{
            mPreference_RegistoryService.setEnabled(enabled);
            mPreference_ExtensionOfTime.setEnabled(enabled);
            mPreference_TerminalRelease.setEnabled(enabled);
            mPreference_Agreement.setEnabled(enabled);
        }
        mPreference_LicenseInfomation.setEnabled(enabled);
    }

    // Swallows the back key while the connection mode is being switched
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up is consumed: Activity triggers back handling on key-up, so this alone
        // keeps the screen open while the down event passes through unchanged.
        if(event.getAction() == KeyEvent.ACTION_UP){
            Log.d("HdvcmGUI : PreferenceMain dispatchKeyEvent() KeyCode = ",event.getKeyCode());

            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                Log.d("HdvcmGUI : PreferenceMain dispatchKeyEvent() BackKey");
                if(mBlockingOperationFlag){
                    Log.d("HdvcmGUI : PreferenceMain dispatchKeyEvent() BackKey disable");
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }
}

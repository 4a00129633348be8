package com.zennolor.psn.android.hdvcm;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

/**
 * Advanced settings in IP mode. PreferenceMain starts it instead of PreferenceAdvancedMenu when the
 * connection mode is not "1". The items, dialogs and lifecycle work are those of
 * PreferenceAdvancedMenu, on the pref_ip_* keys; this screen adds the static NAT switch and the
 * entry into PreferenceStaticNAT (started by the entry's intent in its XML).
 */
public class PreferenceAdvancedMenuIPMode extends PreferenceAdvancedMenu {
	private CheckBoxPreference		mPreference_StaticNAT = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HdvcmGUI : PreferenceAdvancedMenuIPMode onCreate()");

        final HdvcmPreferenceManager hdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(getApplicationContext());
        // The key must be in the XML returned by getPreferencesResId. If it is not, findPreference
        // returns null and the next line throws.
        mPreference_StaticNAT = (CheckBoxPreference)findPreference(getText(R.string.pref_ip_static_nat_settings_key));
        mPreference_StaticNAT.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		// A CheckBoxPreference passes a Boolean. Returning true also lets the checkbox
        		// store its new state.
        		hdvcmPreferenceMng.setStaticNATInfoFlag((Boolean)newValue);
        		return true;
        	}
        });
    }

    @Override
    protected int getPreferencesResId() {
        // This screen's items. The file must contain the static NAT key that onCreate looks up.
        return R.xml.preference_advanced_menu_ip_mode;
    }
}

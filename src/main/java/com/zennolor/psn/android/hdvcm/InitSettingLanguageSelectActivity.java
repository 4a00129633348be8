/*
 * Lets the user pick the app language during first-run setup, then routes to the next setup
 * screen. Picking a spinner item maps its shown label to a stored language value. If that language
 * is not the one in use, the locale is switched and init() rebuilds the whole layout, with
 * mSelectIndex carrying the chosen row across the rebuild and across instance-state saves. The
 * right button saves the language plus a matching date and time format to default shared
 * preferences. It then opens the agreement screen, or the service choice screen if the agreement
 * flag is already set.
 */
package com.zennolor.psn.android.hdvcm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.Locale;

public class InitSettingLanguageSelectActivity extends Activity implements View.OnClickListener {

	public static final int SPINNER_POSITION_JAPANESE = 0;
	public static final int SPINNER_POSITION_ENGLISH_US = 1;
	public static final int SPINNER_POSITION_ENGLISH_UK = 2;
	public static final int SPINNER_POSITION_GERMAN = 3;
	public static final int SPINNER_POSITION_FRENCH_FR = 4;
	public static final int SPINNER_POSITION_ITALIAN = 5;
	public static final int SPINNER_POSITION_SPANISH = 6;
	public static final int SPINNER_POSITION_DUTCH = 7;
	public static final int SPINNER_POSITION_PORTUGUESE = 8;

	private Spinner mLanguageSpinner = null;
	/**
	 * Stored language value of the current spinner item, or null when its label matches none of
	 * the labels in getLocalStr.
	 */
	private String mSelectVal = null;
	/**
	 * Spinner row last picked by the user; -1 means none yet, so the row is taken from the locale
	 * instead.
	 */
	private int mSelectIndex = -1;


	/**
	 * OnCreate event handler.
	 *
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setLocalLocale(getApplicationContext());
		init();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(Color.BLACK);
	}


	/**
	 * OnClick event handler.
	 *
	 * @param view
	 *            View.
	 *
	 * @return Nothing.
	 */
	public void onClick(final View view) {

		int id = view.getId();
		if(id == R.id.LeftButton){
			// Sends the whole task to the background and closes this screen without saving
			// anything.
			moveTaskToBack(true);
			finish();
		}	else if(id == R.id.RightButton) {

			final SharedPreferences.Editor editor;

			// Get default preference
			final SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			editor = sharedPreferences.edit();

			editor.putString(getString(R.string.pref_use_language_key),
					mSelectVal);

			final String dateFormatValue;
			final String timeformat;

			// Japanese gets year-month-day with 24-hour time and American English gets
			// month-day-year with 12-hour time. Every other language, for example British English,
			// gets day-month-year with 24-hour time.
			if (mSelectVal.equals(getString(R.string.val_language_japanese))) {
				dateFormatValue = getString(R.string.val_data_format_YMD);
				timeformat = getString(R.string.val_24h);
			} else if (mSelectVal
					.equals(getString(R.string.val_language_english_american))) {
				dateFormatValue = getString(R.string.val_data_format_MDY);
				timeformat = getString(R.string.val_12h);
			} else {
				dateFormatValue = getString(R.string.val_data_format_DMY);
				timeformat = getString(R.string.val_24h);
			}

			editor.putString(getString(R.string.pref_date_format_key),
					dateFormatValue);
			editor.putString(getString(R.string.prof_date_24_key),
					timeformat);

			// This is written synchronously before the agreement flag is read from the same
			// preferences below.
			editor.commit();

			final Intent nextIntent;

			// The agreement screen sets this flag once it is accepted, so a later pass through
			// this screen skips the agreement.
			boolean isEULACheck = sharedPreferences.getBoolean(getString(R.string.flag_eula_check_key), false);
			if(!isEULACheck){
				nextIntent = new Intent()
					.setClass(this,
							InitSettingAgrryActivity.class);
			} else {
				nextIntent = new Intent()
					.setClass(this,
							InitSettingServiceCheckActivity.class);
			}

			startActivity(nextIntent);

			finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Same Back suppression as the other setup screens: returning false without calling super
		// skips the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 初期化処理 */
	private void init() {

		// viewの変更
		setContentView(R.layout.init_setting_language_activity);
		this.mLanguageSpinner = (Spinner) this.findViewById(R.id.LanguageSpinner);

		this.mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

				final Spinner spinner = (Spinner) parent;
				mSelectVal = getLocalStr(spinner.getSelectedItem().toString());
				// The item id is kept as the row index and is later passed back to setSelection.
				mSelectIndex = (int) spinner.getSelectedItemId();
				if (!Utility.isLocal(mSelectVal, InitSettingLanguageSelectActivity.this)) {
					Log.d("InitSettingLanguageSelectActivity SelectSpinner select index:" ,mSelectVal);
					Utility.setLocalLocale(mSelectVal,InitSettingLanguageSelectActivity.this);
					// init() inflates a fresh layout and spinner; mSelectIndex, set just above,
					// lets it reselect the same row on the new spinner.
					init();
				}

				return;
			}

			public void onNothingSelected(final AdapterView<?> parent) {
				// do nothing

				return;
			}
		});

		// A remembered row wins; otherwise the row comes from getSpinnerPosition with the app's
		// current locale.
		if(mSelectIndex!=-1){
			mLanguageSpinner.setSelection(mSelectIndex);
		}else{

			final Configuration configuration = this.getApplicationContext().getResources().getConfiguration();
			final Locale locale = configuration.locale;
			mLanguageSpinner.setSelection(getSpinnerPosition(locale));
		}
		this.findViewById(R.id.LeftButton).setOnClickListener(this);
		this.findViewById(R.id.RightButton).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Repeats the selection logic of init() so that a row restored by onRestoreInstanceState,
		// which runs after onCreate, is applied.
		if(mSelectIndex!=-1){
			mLanguageSpinner.setSelection(mSelectIndex);
		}else{

			final Configuration configuration = this.getApplicationContext().getResources().getConfiguration();
			final Locale locale = configuration.locale;
			mLanguageSpinner.setSelection(getSpinnerPosition(locale));
		}
		setRequestedOrientation(Utility.getNonCommunicatingOrientationLockParam(getApplicationContext()));

		super.onResume();
	}

	/**
	 * 状態の保存処理.
	 *
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the row index is saved; mSelectVal is not.
		outState.putInt("SelectIndex", mSelectIndex);
		super.onSaveInstanceState(outState);
	}
	/**
	 * 状態保存からの復元処理.
	 *
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		mSelectIndex = savedInstanceState.getInt("SelectIndex",-1);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Get current language position.
	 *
	 * @param locale
	 *            current locale
	 *
	 * @return position
	 *            result.
	 */
	private int getSpinnerPosition(final Locale locale) {

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		final String languageKey = sharedPreferences.getString(this
				.getString(R.string.pref_use_language_key), null);

		// With no language saved yet, only the default locale is checked: ja_JP gives the Japanese
		// row and anything else gives the American English row.
		if (TextUtils.isEmpty(languageKey)) {
			final String defLocaleStr = Locale.getDefault().toString();
			if (defLocaleStr.equals(Locale.JAPAN.toString())
				|| defLocaleStr.equals(new Locale("ja_JP").toString())) {
				return SPINNER_POSITION_JAPANESE;
			} else {
				return SPINNER_POSITION_ENGLISH_US;
			}

		} else {

			// Matching uses Locale.equals, so language and country must both match. For example,
			// fr_FR gives row 4, but fr_CA or de_DE fall through to the American English row,
			// because FRANCE carries a country and GERMAN does not.
			if (locale.equals(Locale.JAPAN)) {
				return SPINNER_POSITION_JAPANESE;

			} else if (locale.equals(Locale.ENGLISH)) {
				return SPINNER_POSITION_ENGLISH_US;

			} else if (locale.equals(Locale.UK)) {
				return SPINNER_POSITION_ENGLISH_UK;

			} else if (locale.equals(Locale.FRANCE)) {
				return SPINNER_POSITION_FRENCH_FR;

			} else if (locale.equals(new Locale("es"))) {
				return SPINNER_POSITION_SPANISH;

			} else if (locale.equals(Locale.GERMAN)) {
				return SPINNER_POSITION_GERMAN;

			} else if (locale.equals(Locale.ITALIAN)) {
				return SPINNER_POSITION_ITALIAN;

			} else if (locale.equals(new Locale("nl"))) {
				return SPINNER_POSITION_DUTCH;

			} else if (locale.equals(new Locale("pt"))) {
				return SPINNER_POSITION_PORTUGUESE;

			} else {
				return SPINNER_POSITION_ENGLISH_US;
			}
		}

	}

	/**
	 * Get Text value.
	 *
	 * @param name
	 * 		String value.
	 *
	 * @return String
	 *            result.
	 */
	protected String getLocalStr(final String name) {

		// Turns a shown spinner label into its stored language value, returning null when the
		// label matches none of the nine languages.
		if (name.equals(getString(R.string.language_dutch))) {

			return getString(R.string.val_language_dutch);
		} else if (name.equals(getString(R.string.language_english_american))) {

			return getString(R.string.val_language_english_american);
		} else if (name.equals(getString(R.string.language_english_british))) {

			return getString(R.string.val_language_english_british);
		} else if (name.equals(getString(R.string.language_french))) {

			return getString(R.string.val_language_french);
		} else if (name.equals(getString(R.string.language_german))) {
			return getString(R.string.val_language_german);
		} else if (name.equals(getString(R.string.language_italian))) {
			return getString(R.string.val_language_italian);
		} else if (name.equals(getString(R.string.language_japanese))) {
			return getString(R.string.val_language_japanese);
		} else if (name.equals(getString(R.string.language_portuguese))) {
			return getString(R.string.val_language_portuguese);
		} else if (name.equals(getString(R.string.language_spanish))) {
			return getString(R.string.val_language_spanish);
		} else {
			return null;
		}
	}

}

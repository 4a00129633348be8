/*
 * Chooses where call audio plays among the speakerphone, a wired headset and a Bluetooth SCO
 * headset by driving the AudioManager mode, speakerphone and SCO calls. Callers report the call
 * phase (ringtone, dial tone, streaming) and forward Bluetooth profile and SCO events, which
 * update shared boolean flags. A repeated poll through isAudioDeviceConnectOn compares those flags
 * with the live wired-headset state and returns true when the route must change.
 * changeAudioRouteOn then applies a route from the values cached by that poll, so it should follow
 * a poll that returned true. Counters delay polling after Bluetooth starts and force an SCO
 * reconnection when SCO stays down.
 */
package com.zennolor.psn.android.hdvcm.mediacont.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.util.Log;

public class AudioInOutController {
    private static final String TAG = "AUDOUT-CTRL";

    /**
     * Set by setTelephoneCallDeviceOn and cleared only by initAudioModeOn; while set, having no
     * device selects setDeviceSpecialOff instead of the speakerphone, and
     * setSpeakerOnAfterMicrophoneOn takes effect.
     */
    private boolean mIsTelephoneCallStatus;
    /**
     * Wired-headset state cached by the last poll; changeAudioDevice reads this, not the live
     * value.
     */
    private boolean mIsWiredHeadset;
    /**
     * mIsBluetooth is the Bluetooth state cached by the last poll, while mIsBluetoothDevice
     * (profile connected) and mIsBluetoothSCO (SCO link up) come from events or are forced on;
     * isBluetoothHedsetOn ORs the latter two.
     */
    private boolean mIsBluetooth, mIsBluetoothDevice, mIsBluetoothSCO;
    /**
     * True from the moment setDeviceBluetooth calls startBluetoothSco until an SCO connected or
     * disconnected event arrives; it selects which half of changeBluetoothSCOOn handles an event.
     */
    private boolean mIsStartBluetoothStatus;
    /**
     * Number of upcoming polls to answer false while Bluetooth settles: 2 after a ringtone or dial
     * tone starts, 5 after a profile connects.
     */
    private int mBluetoothStartTimer;
    /**
     * mIsOutputSetupStatus turns true once a wired or speaker route is set or SCO connects;
     * mIsAudioOutPutMask, set by setAudioModeNormalOn, makes every poll return false until
     * initAudioModeOn clears it.
     */
    private boolean mIsReceivedRingingStatus, mIsOutputSetupStatus, mIsAudioOutPutMask;
    /**
     * Last mode passed to setAudioMode, reapplied by changeAudioDeviceConnectOn.
     */
    private int mCurrentAudioMode;

    /**
     * mForceSelect makes the first poll after init report a change; mBtDeviceSelect records that
     * the Bluetooth route was the last one applied.
     */
    private boolean mForceSelect, mBtDeviceSelect;
    /**
     * While a 3G call is flagged, SCO drops arm no recovery and polls count no retries;
     * mForceModeReset asks the next changeAudioDevice to reapply the audio mode first.
     */
    private boolean mIn3G_Communication, mForceModeReset;
    /**
     * Polls counted while Bluetooth is selected but SCO is down; reset to 0 when the Bluetooth
     * route is applied or a recovery is armed.
     */
    private int _bluetoothSCO_recoveryCnt;
    /**
     * Armed when SCO drops with no start pending, Bluetooth selected and no 3G call; it lowers the
     * retry limit from 15 counted polls to 5.
     */
    private boolean _bluetoothRecoveryOn;

    private final AudioManager mAudioManager;
    private BluetoothAdapter mAdapter;

    public AudioInOutController(AudioManager manager) {
        mIsTelephoneCallStatus = false;
        mIsWiredHeadset = false;
        mIsBluetooth = false;
        mIsBluetoothDevice = false;
        mIsBluetoothSCO = false;
        mIsStartBluetoothStatus = false;
        mBluetoothStartTimer = 0;
        mIsReceivedRingingStatus = false;
        mIsOutputSetupStatus = false;
        mIsAudioOutPutMask = false;
        mCurrentAudioMode = 0;
        mForceSelect = true;
        mBtDeviceSelect = false;
        mIn3G_Communication = false;
        mForceModeReset = false;
        _bluetoothSCO_recoveryCnt = 0;
        _bluetoothRecoveryOn = false;

        Log.e(TAG, "**** CREATE AUDIO CONTROLLER");
        mAudioManager = manager;
        // getDefaultAdapter returns null on devices without Bluetooth; later calls treat that as
        // Bluetooth being off.
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        // Besides resetting the flags again, this sets normal mode, turns the speaker off and
        // stops SCO, so the controller starts from a known route.
        initAudioModeOn();
    }

    /**
     * on startup: NORMAL_MODE 
     */
    public void initAudioModeOn() {
        Log.e(TAG, "**** INIT AUDIO: NORMAL MODE(" + AudioManager.MODE_NORMAL + ")");
        mCurrentAudioMode = AudioManager.MODE_NORMAL;
        setAudioMode(AudioManager.MODE_NORMAL);

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
        mAudioManager.setSpeakerphoneOn(false);
        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ STOP SCO");
        mAudioManager.stopBluetoothSco();

        // _bluetoothSCO_recoveryCnt is not reset here; setDeviceBluetooth and an armed recovery
        // reset it.
        mIsWiredHeadset = false;
        mIsBluetooth = false;
        mIsBluetoothDevice = false;
        mIsBluetoothSCO = false;
        mIsStartBluetoothStatus = false;
        mIsTelephoneCallStatus = false;
        mBluetoothStartTimer = 0;
        mIsReceivedRingingStatus = false;
        mIsOutputSetupStatus = false;
        mIsAudioOutPutMask = false;

        // Makes the next poll return true so a route is chosen afresh.
        mForceSelect = true;
        mBtDeviceSelect = false;
        mForceModeReset = false;
        mIn3G_Communication = false;
        _bluetoothRecoveryOn = false;
    }

    /**
     * Set while a 3G call is in progress.
     */
    public synchronized void set3GStatus(boolean trigger) {
        mIn3G_Communication = trigger;
    }

    /**
     * Incoming ringtone audio start.
     */
    public synchronized void setRingerToneDeviceOn() {
        Log.e(TAG, "**** START AUDIO : IN-COMMING-RINGTONE :  NORMAL MODE(" + AudioManager.MODE_NORMAL + ")");
        setAudioMode(AudioManager.MODE_NORMAL);
        // With the adapter enabled, the next two polls return false and both Bluetooth flags are
        // forced on, so the first evaluated poll counts a headset as present; with no adapter the
        // flags stay as they are.
        if (mAdapter != null && mAdapter.isEnabled()) {
            mBluetoothStartTimer = 2;
            compulsionBluetoothHedsetOn();
        }
    }

    /** 
     * Outgoing ringtone audio start.
     */
    public synchronized void setDialToneDeviceOn() {
        Log.e(TAG, "**** START AUDIO : OUTGOING-RINGTONE : COMMUNICATION MODE(" + AudioManager.MODE_IN_COMMUNICATION + ")");
        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        // Same Bluetooth preselection as for the incoming ringtone, but in communication mode.
        if (mAdapter != null && mAdapter.isEnabled()) {
            mBluetoothStartTimer = 2;
            compulsionBluetoothHedsetOn();
        }
    }

    /**
     * Call streaming start.
    */
    public synchronized void setTelephoneCallDeviceOn() {
        Log.w(TAG, "STREAMING: COMMUNICATION MODE(" + AudioManager.MODE_IN_COMMUNICATION + ")");
        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        // From now on the no-device route keeps the speaker off, and setSpeakerOnAfterMicrophoneOn
        // can turn it on.
        mIsTelephoneCallStatus = true;

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
        mAudioManager.setSpeakerphoneOn(false);
    } 

    public synchronized void setSpeakerOnAfterMicrophoneOn() {
        // Does nothing before setTelephoneCallDeviceOn has run.
        if (mIsTelephoneCallStatus) {
            setSpeakerOnSpecialProcessing();
        }
    }
    
    public synchronized void setStreams_RunningOn() {
        // Applies the speaker rules without checking the call state.
        setSpeakerOnSpecialProcessing();
    }
    
    public synchronized void changeAudioRouteOn() {
        // Routes from the flags cached by the last poll.
        changeAudioDevice();
    }

    public synchronized boolean isAudioDeviceConnectOn() {
        // Counts down before evaluating: with the timer at 5 after a profile connect, five polls
        // return false (5 to 4, then down to 1 to 0) and the sixth checks the devices.
        if (mBluetoothStartTimer >= 1) {
            Log.d(TAG, "BT connection wait... " + mBluetoothStartTimer);
            mBluetoothStartTimer--;
            return false;
        }
        // Once masked by setAudioModeNormalOn, no change is reported until initAudioModeOn runs.
        if (mIsAudioOutPutMask) {
            return false;
        }

        return isAudioDeviceConnect();
    }

    public synchronized void changeAudioDeviceConnectOn() {
        // Sets the recorded mode again on the platform; any other recorded mode leaves the
        // platform untouched.
        if (mCurrentAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
            Log.e(TAG, "RESET COMMUNICATION MODE(" + AudioManager.MODE_IN_COMMUNICATION + ")");
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        } else if (mCurrentAudioMode == AudioManager.MODE_NORMAL) {
            Log.e(TAG, "RESET NORMAL MODE(" + AudioManager.MODE_NORMAL + ")");
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    public synchronized void setAudioModeNormalOn() {
        // Acts only if the platform is not already in normal mode; the mask is set before the
        // switch so later polls stop rerouting.
        if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
            Log.w(TAG, "CHANGE NORMAL MODE(" + AudioManager.MODE_NORMAL + ")");
            setAudioOutPutMaskOn();
            setAudioMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Bluetooth profile connection state change.
     */
    public synchronized void changeBluetoothStatusOn(int status) {
        // Disconnect clears every Bluetooth flag and cancels recovery; connect marks the device
        // present and waits 5 polls; connecting and disconnecting change nothing; any other value
        // clears only the device flag.
        if (status == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e(TAG, "[EVENT] BLUE-TOOTH PROFILE DIS-CONNECTED");
			mIsBluetoothSCO = false;
            mIsBluetoothDevice = false;
            mIsStartBluetoothStatus = false;
            _bluetoothRecoveryOn = false;
        } else if (status == BluetoothProfile.STATE_CONNECTED) {
            Log.w(TAG, "++[DEVICE] BLUE-TOOTH PROFILE CONNECTED");
            mIsBluetoothDevice = true;
            mBluetoothStartTimer = 5;
        } else if (status == BluetoothProfile.STATE_DISCONNECTING) {
            Log.w(TAG, "++[DEVICE] BLUE-TOOTH PROFILE DISCONNECTING...");
        } else if (status == BluetoothProfile.STATE_CONNECTING) {
            Log.w(TAG, "++[DEVICE] BLUE-TOOTH PROFILE CONNECTING...");
        } else {
            Log.e(TAG, "[DEVICE]  BLUE-TOOTH UNKNOWN");
            mIsBluetoothDevice = false;
        }
    }

    /** 
     * Bluetooth SCO audio state change.
     */
    public synchronized void changeBluetoothSCOOn(int status) {
        // With a start pending, the event answers that request: disconnected ends it and clears
        // all Bluetooth state, connected fixes the Bluetooth route, connecting waits, and any
        // other value, such as SCO_AUDIO_STATE_ERROR, clears only the SCO flag and leaves the
        // start pending.
        if (mIsStartBluetoothStatus) {
            if (status == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                Log.e(TAG, "++[EVENT] BLUE-TOOTH HEADSET DISCONNECTED");
                mIsStartBluetoothStatus = false;
                mIsBluetoothSCO = false;
                mIsBluetoothDevice = false;
                _bluetoothRecoveryOn = false;
            } else if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Log.w(TAG, "++[EVENT] BLUE-TOOTH HEADSET CONNECTED");
                mIsStartBluetoothStatus = false;
                mIsBluetoothSCO = true;
                _bluetoothRecoveryOn = false;
                
                if (!mIsOutputSetupStatus) {
                    Log.w(TAG, "[OUTPUT FIX]  Bluetooth");
                }
                mIsOutputSetupStatus = true;
            } else if (status == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Log.w(TAG, "++[EVENT] BLUE-TOOTH HEADSET CONNECTING....");
            } else {
                Log.e(TAG, "++[EVENT] BLUE-TOOTH HEADSET ERROR...");
                mIsBluetoothSCO = false;
            }
        } else {
            // With no start pending, only a disconnect acts: it arms recovery when Bluetooth was
            // the selected route and no 3G call is flagged, and otherwise cancels it; other events
            // are only logged.
            if (status == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                if (mBtDeviceSelect) {
                    if (mIn3G_Communication) {
                        Log.e(TAG, "--[EVENT] BLUE-TOOTH HEADSET DISCONNECTED BY 3G-Ringing");
                        _bluetoothRecoveryOn = false;
                    } else {
                        Log.e(TAG, "--[EVENT] BLUE-TOOTH HEADSET DISCONNECTED BY OS");
                        // With the count at 0, polls 1 to 5 only wait and the sixth poll that
                        // still finds Bluetooth selected forces a reconnection.
                        _bluetoothRecoveryOn = true;
                        _bluetoothSCO_recoveryCnt = 0;
                    }
                } else {
                    Log.e(TAG, "--[EVENT] BLUE-TOOTH HEADSET DISCONNECTED (OTHER)");
                    _bluetoothRecoveryOn = false;
                }
            } else if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Log.w(TAG, "--[EVENT] BLUE-TOOTH HEADSET CONNECTED");
            }
            else if (status == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Log.w(TAG, "--[EVENT] BLUE-TOOTH HEADSET CONNECTING....");
            } else {
                Log.e(TAG, "--[EVENT] BLUE-TOOTH HEADSET ERROR...");
            }
        }
    }

    public synchronized void setReceivedRingingStatusOn(boolean mode) {
        mIsReceivedRingingStatus = mode;
    }

    public synchronized boolean isOutputRingingStatusOn() {
        // True only when ringing has been reported and an output route has been fixed.
        return (mIsReceivedRingingStatus && mIsOutputSetupStatus);
    }

    private synchronized void setAudioOutPutMaskOn() {
        // The speaker goes on when no Bluetooth is flagged and no SCO start is pending; otherwise
        // SCO audio is switched off.
        mIsAudioOutPutMask = true;

        if (!isBluetoothHedsetOn() && !mIsStartBluetoothStatus) {
            Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK ON");
            mAudioManager.setSpeakerphoneOn(true);
        } else {
            Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ BT-OUT OFF");
            mAudioManager.setBluetoothScoOn(false);
        }
    }
    
    private synchronized void setSpeakerOnSpecialProcessing() {
        // Wired state comes from the last poll, Bluetooth from the current flags: no device turns
        // the speaker on, wired only turns it off, and with Bluetooth flagged SCO audio is turned
        // on only if no start is pending and it is not on already.
        if (!mIsWiredHeadset && !isBluetoothHedsetOn()) {
            Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK ON");
            mAudioManager.setSpeakerphoneOn(true);
        } else if (mIsWiredHeadset && !isBluetoothHedsetOn()) {
            Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
            mAudioManager.setSpeakerphoneOn(false);
        } else if (!mIsStartBluetoothStatus && !mAudioManager.isBluetoothScoOn()) {
            Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ BT-OUT ON");
            mAudioManager.setBluetoothScoOn(true);
        }
    }
     
    private synchronized boolean isBluetoothHedsetOn() {
        return mIsBluetoothDevice || mIsBluetoothSCO;
    }

    private synchronized void compulsionBluetoothHedsetOn() {
        Log.w(TAG, "* BLUE-TOOTH HEADSET SEARCH.. ****");
		// The forced flags last until the adapter check in isAudioDeviceConnect or a disconnect
		// event clears them.
		mIsBluetoothDevice = true;
        mIsBluetoothSCO = true;
    }

    /** Checks the output devices; forces a Bluetooth re-connection when SCO stays down too long. */
    private synchronized boolean isAudioDeviceConnect() {
        boolean forceSrvReset = false;
        // wiredHeadset is read live from AudioManager, while bluetoothStatus comes from the
        // event-driven flags.
        boolean wiredHeadset = mAudioManager.isWiredHeadsetOn();
        boolean bluetoothStatus = isBluetoothHedsetOn();
        boolean forceSelect = mForceSelect;

		// With no adapter or with Bluetooth disabled, all Bluetooth flags are cleared, including
		// ones forced by compulsionBluetoothHedsetOn.
		if (mAdapter == null || !mAdapter.isEnabled()) {
            mIsBluetoothDevice = false;
            mIsBluetoothSCO = false;
			bluetoothStatus = false;
		}
        if (!mForceSelect) {
            // Retries count only while Bluetooth is the selected route, no SCO start is pending,
            // no 3G call is flagged and Bluetooth is still flagged.
            if (mBtDeviceSelect && !mIsStartBluetoothStatus && !mIn3G_Communication && bluetoothStatus) {
                // Armed recovery: counts 1 to 5 only wait; once the count passes 5, a reselection
                // and a mode reset are forced.
                if (_bluetoothRecoveryOn) {
                    _bluetoothSCO_recoveryCnt++;
                    if (_bluetoothSCO_recoveryCnt <= 5) {
                        Log.w(TAG, "BT reconnection wait " + _bluetoothSCO_recoveryCnt);
                    } else {
                        mForceModeReset = true;
                        forceSrvReset = true;
                        _bluetoothRecoveryOn = false;
                        Log.e(TAG, "****** FORCE BLUETOOTH RE-CONNECTION (RECOVERY1) *****");
                    }
                } else { /* _bluetoothRecoveryOn == false*/
                    // Without recovery, only polls that find SCO audio off are counted; warnings
                    // are logged from count 5 to 15, and a count past 15 forces the reconnection.
                    if (!mAudioManager.isBluetoothScoOn()) {
                        _bluetoothSCO_recoveryCnt++;
                        if (_bluetoothSCO_recoveryCnt <= 15) {
                            if (_bluetoothSCO_recoveryCnt >= 5) {
                                Log.w(TAG, "BT reconnection wait (SCO off max 15 )" + _bluetoothSCO_recoveryCnt);
                            }
                        } else {
                            mForceModeReset = true;
                            forceSrvReset = true;
                            _bluetoothRecoveryOn = false;
                            Log.e(TAG, "****** FORCE BLUETOOTH RE-CONNECTION (RECOVERY2) *****");
                        }
                    }
                }
            }

            // A Bluetooth state change or a forced reset reselects; with Bluetooth off and
            // unchanged only a wired-headset change does; with Bluetooth on and unchanged, wired
            // changes are ignored.
            if (mIsBluetooth != bluetoothStatus || forceSrvReset) {
                forceSelect = true;
            }
            else if (!bluetoothStatus) {
                forceSelect = (mIsWiredHeadset != wiredHeadset);
            }
        }
        else {
            /* the first check after init always reselects the device */
            mForceSelect = false;
        }

        // Cached for changeAudioDevice, which routes from these values.
        mIsWiredHeadset = wiredHeadset;
        mIsBluetooth = bluetoothStatus;

        if (forceSelect) {
            Log.d(TAG, "++ [CYCLE-CHECK] [WIRED " + mIsWiredHeadset + "]  [BLUETOOTH " + mIsBluetooth + "]");
        }
        
        return forceSelect;
    }

    private void setDeviceBluetooth() {
        Log.w(TAG, "*****************************");
        Log.w(TAG, "*CHANGE BLUE-TOOTH-HEADSET ");
        Log.w(TAG, "*****************************");
        // Called only from changeAudioDevice, which holds the lock; the output is marked fixed
        // only later, by the SCO connected event.
        mBtDeviceSelect = true;
        mIsStartBluetoothStatus = true;
        _bluetoothSCO_recoveryCnt = 0;

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
        mAudioManager.setSpeakerphoneOn(false);
        
        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ START SCO");
        mAudioManager.startBluetoothSco();
    }

    private void setDeviceWiredHeadset() {
        Log.w(TAG, "*****************************");
        Log.w(TAG, "*** CHANGE WIRED-HEADSET");
        Log.w(TAG, "*****************************");
        if (!mIsOutputSetupStatus) {
            Log.w(TAG, "[OUTPUT FIX] WIRED-HEADSET");
        }

        // Clearing mBtDeviceSelect stops SCO retry counting, and stopping SCO plus speaker off
        // leaves neither of the other outputs active.
        mBtDeviceSelect = false;
        mIsOutputSetupStatus = true;

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ STOP SCO");
        mAudioManager.stopBluetoothSco();

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
        mAudioManager.setSpeakerphoneOn(false);
    }

    private void setDeviceSpeakerphone() {
        Log.w(TAG, "*****************************");
        Log.w(TAG, "*** CHANGE HANDS-FREE");
        Log.w(TAG, "*****************************");
        if (!mIsOutputSetupStatus) {
            Log.w(TAG, "[OUTPUT FIX] HANS-FREE");
        }

        // Clearing mBtDeviceSelect stops SCO retry counting before SCO is stopped and the speaker
        // turned on.
        mBtDeviceSelect = false;
        mIsOutputSetupStatus = true;
        
        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ STOP SCO");
        mAudioManager.stopBluetoothSco();

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK ON");
        mAudioManager.setSpeakerphoneOn(true);
    }

	private void setDeviceSpecialOff() {
        Log.w(TAG, "*****************************");
        Log.w(TAG, "*** CHANGE HANDS-FREE (AFTER SP ON)");
        Log.w(TAG, "*****************************");
        // Used during a call with no device: the speaker stays off and, unlike the other
        // non-Bluetooth routes, the output is not marked fixed; setSpeakerOnAfterMicrophoneOn can
        // turn the speaker on later.
        mBtDeviceSelect = false;

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ STOP SCO");
        mAudioManager.stopBluetoothSco();

        Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++ SPK OFF");
		mAudioManager.setSpeakerphoneOn(false);
    }

    private synchronized void changeAudioDevice() {
        // A forced reconnection first reapplies the audio mode, so the SCO start below follows a
        // fresh mode change.
        if (mForceModeReset) {
            changeAudioDeviceConnectOn();
            mForceModeReset = false;
        }
        // Bluetooth wins over a wired headset, which wins over the speaker; e.g. wired true and
        // Bluetooth true selects Bluetooth.
        if (!mIsWiredHeadset && !mIsBluetooth) {
            if (mIsTelephoneCallStatus) {
                setDeviceSpecialOff();
            } else {
                setDeviceSpeakerphone();
            }
        } else if (!mIsBluetooth) {
            setDeviceWiredHeadset();
        } else {
            setDeviceBluetooth();
        }
    }
    
    public synchronized void stateDisplay(String msg) {
        Log.d(TAG, "LOG: " + msg);
    }
    
    private void setAudioMode(int mode) {
        // mCurrentAudioMode changes only when a mode is actually set.
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
            mCurrentAudioMode = mode;
        }
    }

}

/*
 * Plays an alert as looping sound, vibration and optional text-to-speech, raising volumes for the
 * alert and restoring the saved values afterwards. The constructor records current and maximum
 * stream volumes and starts the alert at once. Vibration starts if a pattern is set. If playSound
 * allows it, volumes change and the sound loops; for type 0 a timer polls every second until the
 * duration ends. With TTS, the sound runs for the shorter of the duration and
 * FIREALERT2_TTS_DURATION. It then pauses while TTSService speaks a cleaned, abbreviation-expanded
 * message, and onTTSServiceDone resumes it under a second timer that counts the time already
 * played. stopSoundVibration tears everything down, and the timers then notify the callback.
 */
package de.melravo.android.firealert2.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.model.TranslationVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.ITTSService;
import de.melravo.android.firealert2.utils.TTSService;
import de.melravo.android.firealert2.utils.Utils;
import de.melravo.android.firealert2.utils.VibrationService;

import java.util.List;

public class SoundVibrationManager  implements Constants, ITTSService {

	private AudioManager mAudioManager;
	
	/**
	 * Captured in the constructor before changeVolume runs; resetVolumeMode restores streams from
	 * these.
	 */
	private int mSavedVolumeRing;
	private int mSavedVolumeNotification;
	private int mSavedVolumeMusic;
	private int mMaxVolumeRing;
	private int mMaxVolumeNotification;
	private int mMaxVolumeMusic;
	
	private MediaPlayer mMediaPlayer = null;
	private final Handler mHandler = new Handler();
	private long mStartTime;
	/**
	 * Sound time before the TTS pause, subtracted in mTimerWithTTSAfter so both parts together
	 * fill the duration.
	 */
	private long mPlayedTimeMilliSeconds = 0;
	/**
	 * Set when changeVolume touched the ring or notification stream; gates restoring that stream
	 * and the ringer mode.
	 */
	private boolean isRingerModeNormal = false;
	private boolean isTts;
	private ISoundVibrationManager callback;
	private Context mContext;
	/**
	 * 0 uses the notification stream and 1 the ring stream; other values change no volumes.
	 */
	private int mType;
	private String mBody;
	private String mSubject;
	private String mSound;
	private boolean mDeviceSetting;
	private int mVolume;
	private boolean mSilentMode;
	private String mVibration;
	/**
	 * Seconds, or FIREALERT2_DURATION_ENDLESS.
	 */
	private int mDuration;
	/**
	 * First character of the volume-mode preference: '1' suppresses sound in playSound, '2' scales
	 * the music volume in getVolumeFromVolumeMode.
	 */
	private char volumeMode = '3';
	private VibrationService mVibrationService;
	private TTSService mTtsService;
	private SharedPreferences mSharedPreference = null;

	final Runnable mTimerWithoutTTS = new Runnable() {
		@Override
		public void run() {
			final long mCurrentTime = System.currentTimeMillis();
			// End recomputed each tick; example: duration 10 gives mStartTime + 10000 ms.
			final long mTimeUntilEnd = (mDuration == FIREALERT2_DURATION_ENDLESS) ? Long.MAX_VALUE : mStartTime
					+ (mDuration * 1000);
			if (mCurrentTime >= mTimeUntilEnd) {
				stopSoundVibration();
				callback.onAlertSoundVibrationFinished(true);
			} else
				mHandler.postDelayed(this, 1000);
		}
	};

	final Runnable mTimerWithTTSBefore = new Runnable() {
		@Override
		public void run() {
			final long mCurrentTime = System.currentTimeMillis();
			// Endless alerts always use FIREALERT2_TTS_DURATION; finite ones use whichever of the
			// duration and FIREALERT2_TTS_DURATION is shorter.
			final long mTimeUntilEnd = (mDuration * 1000) <= FIREALERT2_TTS_DURATION && mDuration != FIREALERT2_DURATION_ENDLESS ? mStartTime
					+ (mDuration * 1000) : mStartTime + FIREALERT2_TTS_DURATION;
			if (mCurrentTime >= mTimeUntilEnd) {
				mPlayedTimeMilliSeconds = mCurrentTime - mStartTime;
				pauseSound();
				// true makes onTTSServiceDone resume the sound instead of stopping.
				startTTS(true);
			} else
				mHandler.postDelayed(this, 1000);
		}
	};

	final Runnable mTimerWithTTSAfter = new Runnable() {
		@Override
		public void run() {
			final long mCurrentTime = System.currentTimeMillis();
			// Example: duration 20 s, 5000 ms played before TTS, resumed at R, gives an end of R -
			// 5000 + 20000 = R + 15000.
			final long mTimeUntilEnd = (mDuration == FIREALERT2_DURATION_ENDLESS) ? Long.MAX_VALUE : (mStartTime - mPlayedTimeMilliSeconds)
					+ (mDuration * 1000);
			if (mCurrentTime >= mTimeUntilEnd) {
				stopSoundVibration();
				callback.onAlertSoundVibrationFinished(true);
			} else
				mHandler.postDelayed(this, 1000);
		}
	};

	public SoundVibrationManager(ISoundVibrationManager callback,
			Context context, String subject, String body, int type,
			String sound, boolean deviceSetting, int volume,
			boolean silentMode, boolean tts, String vibration,
			boolean playSoundOnce, int duration) {
		this.callback = callback;
		this.mContext = context;
		this.mSubject = subject;
		this.mBody = body;
		this.mType = type;
		this.mSound = sound;
		this.mDeviceSetting = deviceSetting;
		this.mVolume = volume;
		this.mSilentMode = silentMode;
		this.isTts = tts;
		this.mVibration = vibration;
		// Duration taken from the sound's length, so the sound plays through once.
		if (playSoundOnce)
			this.mDuration = Utils.getSoundLength(mContext, Uri.parse(sound),false);
		else
			this.mDuration = duration;
		if (mSharedPreference == null)
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		volumeMode = mSharedPreference.getString("preference_volume_mode_key", "3").charAt(0);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mSavedVolumeRing = mAudioManager
				.getStreamVolume(AudioManager.STREAM_RING);
		mSavedVolumeNotification = mAudioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		mSavedVolumeMusic = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mMaxVolumeRing = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING);
		mMaxVolumeNotification = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		mMaxVolumeMusic = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.mMediaPlayer = new MediaPlayer();
		// Constructing an instance starts the alert immediately.
		startAlert();
	}
	
	private synchronized void startAlert() {
		// Vibration runs independently of whether sound is allowed.
		if (!mVibration.equals(FIREALERT2_TRIGGER_PATTERN_OFF)) {
			mVibrationService = new VibrationService (mContext, mVibration);
			if(mVibrationService != null)
				mVibrationService.start();
		}
		if (playSound()) {
			changeVolume(); 
			loadFileToMediaPlayer();
			startSound();
			// For other types no timer is posted, so the looping sound runs until
			// stopSoundVibration is called.
			if (mType == 0) {
				mStartTime = System.currentTimeMillis();
				if (isTts)
					mHandler.post(mTimerWithTTSBefore);
				else
					mHandler.post(mTimerWithoutTTS);
			}
		} else {
			// Without sound the timer still runs, so vibration stops and the callback fires after
			// the duration.
			mStartTime = System.currentTimeMillis();
			mHandler.post(mTimerWithoutTTS);
		}
	}

	private synchronized boolean playSound() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// true if a call is currently off-hook
		boolean isCallState = tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
		int mRingerMode = mAudioManager.getRingerMode();
		// if call state is active or volume mode is mute --> return false
		if(volumeMode != '1' && !isCallState){ 
			// With no call off-hook and volume mode not '1': a custom volume with silent mode
			// plays regardless of ringer mode; otherwise sound plays only in normal ringer mode.
			if (!mDeviceSetting && mSilentMode)
				return true;
			else if (mRingerMode == AudioManager.RINGER_MODE_NORMAL)
				return true;
		}
		return false;
	}

	public synchronized void stopSoundVibration() {
		stopVibration();
		stopSound();
		stopTTS();
		// Restores volumes after the player is released and TTS is cancelled.
		resetVolumeMode();
		stopTimer();
	}

	private synchronized void startTTS(boolean continueSound) {
		// TTSService calls onTTSServiceDone with continueSound when speech finishes.
		this.mTtsService = new TTSService(this, mContext, getTTSMessage(), continueSound);
	}

	private synchronized void stopTimer() {
		mHandler.removeCallbacks(mTimerWithoutTTS);
		mHandler.removeCallbacks(mTimerWithTTSBefore);
		mHandler.removeCallbacks(mTimerWithTTSAfter);
	}

	@SuppressWarnings("deprecation")
	private synchronized void loadFileToMediaPlayer() {
		// Returns the player to idle so setDataSource is valid.
		if (mMediaPlayer != null)
			mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(mContext, Uri.parse(mSound));
			// Loops endlessly; the timers decide when it stops.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			// Fallback when the configured sound cannot be loaded: play a bundled default chosen
			// by preference.
			try {
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				int mDefaultSound;
				switch (Integer.parseInt(mPrefs.getString(
						"preference_default_sound_key",
						mContext.getString(
								R.string.preference_default_sound_default)))) {
				// Preference 0 or any unknown value selects the long beep, 1 the short one; a
				// non-numeric value throws and is logged below.
				case 0:
					mDefaultSound = R.raw.firealert_beep_long;
					break;
				case 1:
					mDefaultSound = R.raw.firealert_beep_short;
					break;
				default:
					mDefaultSound = R.raw.firealert_beep_long;
					break;
				}

				// The old player is released before being replaced.
				mMediaPlayer.release();
				mMediaPlayer = MediaPlayer
						.create(mContext, mDefaultSound);
				mMediaPlayer.setLooping(true);
			} catch (Exception ex) {
				Log.e(mContext.getString(R.string.app_name),
						"error: " + ex.getMessage(), ex);
			}
		}
	}

	private synchronized void startSound() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	private synchronized void pauseSound() {
		if (mMediaPlayer != null) {
			// Pauses only a playing player.
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
		}
	}

	private synchronized void continueSound() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
		// An endless alert gets no timer after TTS and plays until stopped.
		if (mDuration != FIREALERT2_DURATION_ENDLESS) {
			mStartTime = System.currentTimeMillis();
			mHandler.post(mTimerWithTTSAfter);
		}
	}

	private synchronized void stopSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Null marks the player as released for the other methods' guards.
			mMediaPlayer = null;
		}
	}

	private synchronized void stopVibration() {
		if (mVibrationService != null) {
			mVibrationService.stop();
			mVibrationService = null;
		}
	}
	
	private synchronized void stopTTS() {
		if(mTtsService != null) {
			mTtsService.cancel();
		}
	}

	private synchronized void changeVolume() {
		// Device setting: silence the ring or notification stream and set music to that stream's
		// saved level rescaled; example: notification 5 of 7, music max 15, gives round(10.71) =
		// 11.
		if (mDeviceSetting) {
			isRingerModeNormal = true;
			switch (mType) {
			case 0:
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						getCalculatedVolume(0), 0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						getVolumeFromVolumeMode(getCalculatedVolume(mSavedVolumeNotification, mMaxVolumeNotification,
								mMaxVolumeMusic)), 0);
				break;
			case 1:
				isRingerModeNormal = true;
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
						getCalculatedVolume(0), 0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						getVolumeFromVolumeMode(getCalculatedVolume(mSavedVolumeRing, mMaxVolumeRing,
								mMaxVolumeMusic)), 0);
				break;
			default:
				break;
			}
		} else {
			// Custom setting: mVolume is a percentage of the music maximum.
			switch (mType) {
			case 0:
				// The notification stream is silenced only in normal ringer mode, which also arms
				// its restore.
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					isRingerModeNormal = true;
					mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getCalculatedVolume(0), 0);
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						getVolumeFromVolumeMode(getCalculatedVolume(mVolume)), 0);
				break;
			case 1:
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					isRingerModeNormal = true;
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, getCalculatedVolume(0), 0);
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						getVolumeFromVolumeMode(getCalculatedVolume(mVolume)), 0);
				break;
			default:
				break;
			}
		}
	}

	private synchronized int getVolumeFromVolumeMode(int volumeMax) {
		// A null receiver returns the last sticky headset-plug intent; state 1 means a headset is
		// plugged in.
		Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));	// 0 = phone speaker 1 = headset mounted
		if(volumeMode == '2' || 
				(intent != null && intent.getIntExtra("state", 0) == 1)) {
			// Example: 12 becomes round(12 / 100 * 30) = round(3.6) = 4, never below 1.
			volumeMax = Math.round(((float) volumeMax/(float) 100)*(float) 30);
			if(volumeMax < 1) volumeMax = 1;
		}
		return volumeMax;
	}

	private synchronized void resetVolumeMode() {
		switch (mType) {
		case 0:
			if (isRingerModeNormal) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mSavedVolumeNotification, 0);
				// Restoring the ring or notification stream also sets the ringer mode to normal.
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolumeMusic, 0);
			break;
		case 1:
			if (isRingerModeNormal) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mSavedVolumeRing, 0);
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolumeMusic, 0);
			break;
		default:
			break;
		}
	}
	
	private synchronized int getCalculatedVolume(int volume) {
		// The int cast truncates before rounding, so the result is floored; example: music max 15
		// and volume 50 give 7.5, then 7.
		return Math.round((int) (mMaxVolumeMusic / (float) 100 * volume));
	}
	
	private synchronized int getCalculatedVolume(int volumeCurrent, int volumeMaxCurrent, int volumeMaxNew) {
		// Rescales a level between ranges; example: 5 of 7 onto 15 gives 11.
		return Math.round(((float)volumeCurrent/(float)volumeMaxCurrent*(float)volumeMaxNew));
	}

	private synchronized String getTTSMessage() {
		StringBuilder retMessage = new StringBuilder();
		// A non-empty subject is followed by "! " before the body.
		if(mSubject != null && mSubject.length() > 0){
			retMessage.append(mSubject);
			retMessage.append("! ");
		}
		if(mBody != null)
			retMessage.append(mBody);
		return getTranslatedTTSMessage(clearTTSMessage(retMessage.toString()));
	}
	
	private synchronized String clearTTSMessage(String message) {
		String retMessage = message;
		// Spaces are removed from the exclude list and each remaining character becomes ':';
		// example: exclude "# /" turns "A#B/C" into "A:B:C".
		String mExclude = mSharedPreference.getString("tts_exclude_characters", "").replace(" ", "");
		if(!mExclude.equals("")) {
			for(char c : mExclude.toCharArray()) {
				retMessage = retMessage.replace(c, ':');
			}
		}
		return retMessage;
	}
	
	@Override
	public synchronized void onTTSServiceDone(boolean continueSound) {
		if(continueSound) {
			continueSound();
		} else {
			stopSoundVibration();
			callback.onAlertSoundVibrationFinished(true);
		}
	}
	
	private synchronized String getTranslatedTTSMessage(String message) {
		List<TranslationVO> translationList = DataHelperTranslation.getTranslationList(mContext);
		String regexNonWordCharacters = "\\W+";
		String ret = message;
		boolean continueScan;

		// Skips when there are no translations or the message is blank.
		if (!translationList.isEmpty() && ret != null  && ret.trim().length() > 0) {
			for (TranslationVO translation : translationList) {
				continueScan = true;
				int index = 0;
				while(continueScan){
					index = ret.indexOf(translation.SHORT, index);
					if(index == -1){
						continueScan = false;
					}else{
						StringBuilder sb = new StringBuilder();
						// posEnde is the first index after the match.
						int posEnde = index + translation.SHORT.length();
						// at the beginning of the string
						if(index == 0 && ((((ret.length()-1) > posEnde) && ret.substring(posEnde, posEnde+1).matches(regexNonWordCharacters)))){
							sb.append(translation.LONG);
							sb.append(ret.substring(posEnde));
							ret = sb.toString();
						}
						// at the end of the string
						if(index != 0 && (posEnde == ret.length() ) && ret.substring(index-1, index).matches(regexNonWordCharacters)){
							sb.append(ret.substring(0, index));
							sb.append(translation.LONG);
							ret = sb.toString();
						}
						// inner of the string
						else if(index != 0 && !(posEnde == ret.length() ) && ret.substring(index-1, index).matches(regexNonWordCharacters) && ret.substring(posEnde, posEnde+1).matches(regexNonWordCharacters)){
							sb.append(ret.substring(0, index));
							sb.append(translation.LONG);
							sb.append(ret.substring(posEnde));
							ret = sb.toString();
						}
					}
					// Continues searching just past this match's start, in the possibly rewritten
					// string.
					index++;
				}
			}
		} 
		return ret;
	}
}

/*
 * Speaks one message with Android TextToSpeech and reports back through ITTSService once speaking
 * ends, fails or cannot start. The constructor creates the engine, and onInit registers a listener
 * for utterance end: the progress listener on API 15 and up, this class's legacy listener
 * otherwise. It then starts the speak call on a new thread. Each end path posts ttsFinished to
 * mHandler, which shuts the engine down and then passes continueSound to the callback.
 */
package de.melravo.android.firealert2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

@SuppressLint("NewApi")
public class TTSService implements TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener {

	/**
	 * Utterance id sent with the speak call; the listeners react only to this id.
	 */
	private static final String TTS_DONE = "TTS DONE";
	private final ITTSService iTTS;
	private final String mMessage;
	private final boolean continueSound;
	private TextToSpeech mTTS;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread needs one.
	 */
	final Handler mHandler = new Handler();
	final Runnable ttsFinished = new Runnable() {
		@Override
		public void run() {
			// Releasing the engine before the callback frees it before the caller reacts.
			cancel();
			callback();
		}
	};
	
	public TTSService (ITTSService callback, Context mContext, String mMessage, boolean continueSound) {
		iTTS = callback;	
		this.mMessage = mMessage;
		this.continueSound = continueSound;
		mTTS = new TextToSpeech(mContext,this);
	}

	@Override
	public void onInit(int status) {
		// On init failure, or once cancel has cleared the engine, nothing is spoken, but the
		// callback still fires.
		if (status == TextToSpeech.SUCCESS && mTTS != null) { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
					
					@Override
					public void onStart(final String utteranceId) {
					}
					
					@Override
					public void onError(final String utteranceId) {
						if(utteranceId.equals(TTS_DONE)) {
							mHandler.post(ttsFinished);
						}
					}
					
					@Override
					public void onDone(final String utteranceId) {
						if(utteranceId.equals(TTS_DONE)) {
							mHandler.post(ttsFinished);
						}
					}
				});	
			} else 	mTTS.setOnUtteranceCompletedListener(this);
			
			
			Thread t = new Thread() {
				@Override
				public void run() {
					if (mMessage != null) {
						HashMap<String, String> mHashTTS = new HashMap<String,String>();
						mHashTTS.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TTS_DONE);
						mHashTTS.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
						mTTS.speak(mMessage, TextToSpeech.QUEUE_FLUSH, mHashTTS);
					} else mHandler.post(ttsFinished);
				}
			};
			t.start();			
		} else mHandler.post(ttsFinished);
	} 
	
	@Override
	public void onUtteranceCompleted(final String utteranceId) {
		if(utteranceId.equals(TTS_DONE)) {
			mHandler.post(ttsFinished);
		}	
	}
	
	/**
	 * stop TTS and release objects from memory
	 */
	public void cancel() {
		if (mTTS != null) {
			mTTS.stop();
			// Setting the field to null makes further cancel calls do nothing.
			mTTS.shutdown();
			mTTS = null;
		}	
	}

	/**
	 * On Complete interface method
	 */
	private void callback() {
		iTTS.onTTSServiceDone(continueSound);
	}

}

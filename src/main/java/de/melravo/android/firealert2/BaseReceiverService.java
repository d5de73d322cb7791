/*
 * Base for intent services that must keep the CPU awake while they work. startWakeLock creates a
 * partial wake lock on first use, stores it in a static field and acquires it; stopWakeLock
 * releases it. Because the lock is not reference counted, one release ends it no matter how many
 * acquires came before.
 */
package de.melravo.android.firealert2;

import android.app.IntentService;
import android.content.Context;
import android.os.PowerManager;

import de.melravo.android.firealert2.utils.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseReceiverService extends IntentService implements Constants {

	private Logger LOG = LoggerFactory.getLogger(BaseReceiverService.class);
	
	public BaseReceiverService(String name) {
		super(name);
	}

	/**
	 * Static, so every subclass and instance shares this one lock. It is created on first use, and
	 * its tag is the simple class name of the first caller.
	 */
	private static PowerManager.WakeLock mStartingService = null;
	
	protected synchronized void startWakeLock(Context context) {
		LOG.info(" -> startWakeLock");
		if (mStartingService == null) {
			LOG.info(" -> startWakeLock / create new WakeLock");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
			mStartingService.setReferenceCounted(false);
		}
		mStartingService.acquire();
	}
	
	protected synchronized void stopWakeLock() {
		LOG.info(" -> stopWakeLock");
		if (mStartingService != null) {
			mStartingService.release();
		}
	}
	
}

/*
 * Application class that sets up logging for the whole app. On start it installs an
 * uncaught-exception handler that logs the exception and then passes it on to the previous default
 * handler. It also sets the root logback level from the log preference. Finally it registers a
 * receiver, so later broadcasts with the log-level action switch logging between TRACE and OFF at
 * runtime.
 */
package de.melravo.android.firealert2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.qos.logback.classic.Level;

import de.melravo.android.firealert2.preferences.EnableLogPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FireAlert2 extends Application {

	private Logger LOG = LoggerFactory.getLogger(FireAlert2.class);
	
	public static String LOG_LEVEL_CHANGED = "de.melravo.android.firealert2.LOG_LEVEL_CHANGED";
	public static String LOG_LEVEL = "log_level";
	
	private LogLevelChangedReceiver logLevelChangedListener;

	private Thread.UncaughtExceptionHandler defaultUEH;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// handle uncaught exception
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is saved first so the custom one can forward to it, keeping the
		// platform's crash behavior after logging.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler());
		
		// init log level
		initLogLevel();
		
		// register logLevelChangedListener
		logLevelChangedListener = new LogLevelChangedReceiver();
		registerReceiver(logLevelChangedListener, new IntentFilter(LOG_LEVEL_CHANGED));
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		try {
			unregisterReceiver(logLevelChangedListener);
		} catch (Exception e) {
			LOG.error("unregisterReceiver unsuccessful", e);
		}
	}
	
	private void initLogLevel() {
		if (EnableLogPreference.isLogChecked(getApplicationContext())) {
			setLogLevel("TRACE");
			LOG.info("Logging is set ON by start-up");
		}
		else {
			setLogLevel("OFF");
		}
		
	}
	
	private void setLogLevel(String logLevel) {
		// Changing the root logger level affects every logger that has no level of its own, so one
		// call turns app-wide logging on or off.
		ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		root.setLevel(Level.toLevel(logLevel));
	}
	
	public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			LOG.error("Uncaught Exception: ", ex);
			defaultUEH.uncaughtException(thread, ex);
		}
		
	}
	
	public class LogLevelChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as off.
			boolean isLogOn = intent.getBooleanExtra(LOG_LEVEL, false);
			if (isLogOn) {
				setLogLevel("TRACE");
				LOG.info("Logging is set ON by preference");
			}
			else {
				// The OFF message is logged before the level change so that it is still written.
				LOG.info("Logging is set OFF by preference");
				setLogLevel("OFF");
			}
		}
		
	}

}

/*
 * Gathers once, at construction, the app's version name and code, whether the device reports
 * telephony support, and the manufacturer, device and model strings. printInformation logs them on
 * request. All values are final and set only in the constructor, so later calls always see the
 * same snapshot.
 */
package de.melravo.android.firealert2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInformation {

	private Logger LOG = LoggerFactory.getLogger(SystemInformation.class);
	
	private final Context mContext;
    private final String mAppVersionName;
    private final Integer mAppVersionCode;
	private final Boolean mHasTelephony;
	
	private final String mManufacturer;
	private final String mDevice;
	private final String mModel;
	
	
	public SystemInformation(Context context) {
		mContext = context;
		
		//app version
		String foundAppVersionName = null;
		Integer foundAppVersionCode = null;
		final PackageManager packageManager = mContext.getPackageManager();
		
		try {
			// If the package name is not found, both version fields stay null and a warning is
			// logged instead of failing.
			final PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			foundAppVersionName = packageInfo.versionName;
			foundAppVersionCode = packageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			LOG.warn("System information constructed with a context that apparently doesn't exist.");
		}
		
		mAppVersionName = foundAppVersionName;
		mAppVersionCode = foundAppVersionCode;
		
		
		// hasSystemFeature is looked up by reflection so the constructor still works where the
		// method is absent. In that case, or when invoking it throws, telephony is reported as
		// present.
		Method hasSystemFeatureMethod = null;
		@SuppressWarnings("unchecked")
		Class<PackageManager> packageManagerClass = (Class<PackageManager>)packageManager.getClass();
		try
		{
			hasSystemFeatureMethod = packageManagerClass.getMethod("hasSystemFeature", String.class);
		}
		catch (final NoSuchMethodException e)
		{
			// the method does not exist on this system
		}
		Boolean foundTelephony = true; //assume it does, and if we don't have the ability to call hasSystemFeature, then just return true.
		if (hasSystemFeatureMethod != null)
		{
			try
			{
				final Object hasTelephonyReturnValue = hasSystemFeatureMethod.invoke(packageManager, PackageManager.FEATURE_TELEPHONY);
				// The reflective call returns the boxed boolean that hasSystemFeature gives for
				// FEATURE_TELEPHONY.
				foundTelephony = (Boolean)hasTelephonyReturnValue;
			}
			catch (final IllegalAccessException iae) { LOG.warn("System version appeared to support PackageManager.hasSystemFeature, but we were unable to call it."); }
			catch (final InvocationTargetException ite) { LOG.warn("System version appeared to support PackageManager.hasSystemFeature, but we were unable to call it."); }
		}
		mHasTelephony = foundTelephony;
		
		
		mManufacturer = Build.MANUFACTURER;
		mDevice = Build.DEVICE;
		mModel = Build.MODEL;
		
	}

	/**
	 * Reports the value found in the constructor, which is true when it could not be determined.
	 */
	public boolean hasTelephony() {
		return mHasTelephony;
	}

	public void printInformation() {
		LOG.info("System Information");
		LOG.info("Manufacturer : {}", mManufacturer);
		LOG.info("Device       : {}", mDevice);
		LOG.info("Model        : {}", mModel);
		LOG.info("Version Name : {}", mAppVersionName);
		LOG.info("Version Code : {}", mAppVersionCode);
		LOG.info("has telephony: {}", hasTelephony());
	}
}

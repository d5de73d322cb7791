/*
 * Checks on a background thread whether the default camera offers torch flash mode and passes the
 * answer to a listener. doInBackground opens the camera, reads its supported flash modes and
 * releases it. onPostExecute then hands the Boolean to the callback on the main thread.
 */
package de.melravo.android.firealert2.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;

import java.util.List;

public class CheckFlashlightAvailable extends AsyncTask<Void, Void, Boolean> {

	private CheckFlashlightCompleteListener<Boolean> callback;

	public CheckFlashlightAvailable(Context context, CheckFlashlightCompleteListener<Boolean> _callback) {
		callback = _callback;
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false when no camera can be opened, when the parameters or the flash-mode list are
		// null, or when torch is not in that list.
		boolean ret = false;
		Camera mCamera;
		Parameters mParameters;
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				mParameters = mCamera.getParameters();
				if (mParameters != null) {
					List<String> flashModes = mParameters.getSupportedFlashModes();
					if (flashModes != null) {
						if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
							ret = true;
						}
					}
				}
				mCamera.release();
			}
		} catch (RuntimeException e) {
			//Camera not available
			ret = false;
		}
		return ret;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread with the result of doInBackground, so the listener may update
        // views directly.
        callback.onCheckFlashlightComplete(result);
    }

	public interface CheckFlashlightCompleteListener<T> {
	    public void onCheckFlashlightComplete(T result);
	}


}

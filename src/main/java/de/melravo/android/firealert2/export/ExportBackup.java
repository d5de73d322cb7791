/*
 * AsyncTask for a backup export whose doInBackground returns null. onPostExecute then hands that
 * result, on the UI thread, to the listener given to the constructor, which must not be null.
 */
package de.melravo.android.firealert2.export;

import android.os.AsyncTask;

public class ExportBackup extends AsyncTask<Void, Void, Boolean>
{
	private ExportBackupCompleteListener<Boolean> callback;
	
	public interface ExportBackupCompleteListener<T>
	{
		public void onExportBackupComplete(T result);
	}
	
	public ExportBackup(ExportBackupCompleteListener<Boolean> callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return null;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		callback.onExportBackupComplete(result);
	}
}

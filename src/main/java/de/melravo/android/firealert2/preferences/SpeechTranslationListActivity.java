/*
 * Hosts the translation list and runs the add and edit flow. The add menu item and the fragment's
 * item callback both open SpeechTranslationEditActivity for a result. For an existing entry, the
 * stored translation is loaded by id first; for a new one, null is passed. onActivityResult reads
 * the returned translation and updates or inserts it in the database depending on its id, then
 * shows a toast.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.model.TranslationVO;

public class SpeechTranslationListActivity extends ActionBarActivity implements SpeechTranslationListFragment.Callbacks{
	/**
	 * Lets onActivityResult tell results from the edit activity apart from other requests.
	 */
	private static final int REQUEST_CODE = 1234;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tts_translation_list_activity);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.translation_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.action_add:
			showTranslationEditDialog(null);
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public void onItemSelected(Long id) {
		showTranslationEditDialog(id);
	}
	
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return startSupportActionMode(callback);
	}
	
	private void showTranslationEditDialog(Long id) {
		Intent editDialog = new Intent(getApplicationContext(), SpeechTranslationEditActivity.class);
		
		TranslationVO data = null;
		if (id != null) {
			data = DataHelperTranslation.getTranslation(this, id);
		}
		// A null extra makes the edit activity open in add mode.
		editDialog.putExtra(SpeechTranslationEditActivity.INTENT_DATA_EXTRA, data);
		
		if (editDialog != null) {
			startActivityForResult(editDialog, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK goes on to the database; cancelled or other results change nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case REQUEST_CODE:
			TranslationVO mData = (TranslationVO) data.getSerializableExtra(SpeechTranslationEditActivity.INTENT_DATA_EXTRA);
			// -1L is the marker the edit activity sets for new entries, so any other id is written
			// as an update to the existing row.
			if (mData.TRANSLATION_ID != -1L) {
				DataHelperTranslation.updateTranslation(this, mData);
				Toast.makeText(getApplicationContext(), mData.SHORT + " " + getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
			} else {
				DataHelperTranslation.insertTranslation(this, mData);
				Toast.makeText(getApplicationContext(), mData.SHORT + " " + getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}

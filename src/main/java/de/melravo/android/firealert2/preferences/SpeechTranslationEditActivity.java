/*
 * Lets the user add or edit a translation made of a short and a long text. onCreate reads an
 * optional TranslationVO from the intent; if one is present, the title switches to edit mode and
 * the fields are filled. Every text change reruns validate, which enables Save only while both
 * trimmed fields are non-empty. Save returns a new TranslationVO under the same extra key, and
 * Cancel returns RESULT_CANCELED.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.TranslationVO;

public class SpeechTranslationEditActivity extends Activity {
	private TextView mTitle;
	private EditText mTextShort;
	private EditText mTextLong;
	private Button mButtonSave;
	private Button mButtonCancel;
	
	private TranslationVO mData;
	
	/**
	 * The same key carries the incoming translation and the returned result.
	 */
	public static final String INTENT_DATA_EXTRA = "intent_data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configdialogtranslation);
		
		getControlElements();
		
		mData = (TranslationVO) getIntent().getSerializableExtra(INTENT_DATA_EXTRA);
		if (mData != null) {
			mTitle.setText(R.string.translation_edit_title_edit);
			loadValues();
			
		} else {
			mTitle.setText(R.string.translation_edit_title_add);			
		}
		
		// Listeners are added after loadValues, so filling the fields does not fire the watchers.
		// validate then runs once to set the starting state; in add mode both fields are empty, so
		// Save starts disabled.
		setControlListener();
		validate();
	}
	
	private void getControlElements() {
		mTitle = (TextView) findViewById(R.id.title);
		mTextShort = (EditText) findViewById(R.id.editTextShort);
		mTextLong = (EditText) findViewById(R.id.editTextLong);
		
		mButtonSave = (Button) findViewById(R.id.button_save);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
	}
	
	private void setControlListener() {
		mTextShort.addTextChangedListener(new CustomTextWatcher());
		mTextLong.addTextChangedListener(new CustomTextWatcher());
		
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(INTENT_DATA_EXTRA, getConfig());
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	
	private void loadValues() {
		mTextShort.setText(mData.SHORT);
		mTextLong.setText(mData.LONG);
	}
	
	/**
	 * Builds a new object instead of changing mData. The id is kept when editing, and -1L marks a
	 * new entry, which the list activity checks to decide between insert and update.
	 */
	private TranslationVO getConfig() {
		TranslationVO translation = new TranslationVO();
		if (mData != null) {
			translation.TRANSLATION_ID = mData.TRANSLATION_ID;
		} else {
			translation.TRANSLATION_ID = -1L;
		}
		// Stores trimmed text, so "  Feuer " is saved as "Feuer".
		translation.SHORT = mTextShort.getText().toString().trim();
		translation.LONG = mTextLong.getText().toString().trim();
		return translation;
	}
	
	
	/**
	 * Either empty field disables Save and returns early; Save is enabled only when both checks
	 * pass.
	 */
	private void validate() {
		if (mTextShort.getText().toString().trim().length() == 0) {
			mButtonSave.setEnabled(false);
			return;
		}
		if (mTextLong.getText().toString().trim().length() == 0) {
			mButtonSave.setEnabled(false);
			return;
		}
		mButtonSave.setEnabled(true);
	}
	
	private class CustomTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			validate();
		}
	}
}

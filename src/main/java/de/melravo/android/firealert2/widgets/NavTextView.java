/*
 * A selectable text view that auto-links web URLs and map addresses, shows a bold, enlarged
 * subject line above body text, and lets the user send selected text as a navigation query. Every
 * constructor runs init, which sets the link mask and, on Honeycomb or later, makes the text
 * selectable and installs the selection callback. setText builds one spannable string whose sizes
 * scale with a factor. onTouchEvent and the callback both catch a missing handler app and show a
 * toast instead.
 */
package de.melravo.android.firealert2.widgets;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import de.melravo.android.firealert2.R;

@SuppressLint("NewApi")
public class NavTextView extends TextView {
		
		public NavTextView (Context context) {
			super(context);
			init();
		}
		
		public NavTextView (Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		public NavTextView (Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
        /**
         * The selection callback is only installed where selectable text exists (API 11+), so
         * older devices still get links but no navigate menu.
         */
        private void init() {
        	setAutoLinkMask(Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        	
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		setTextIsSelectable(true);
        		setCustomSelectionActionModeCallback(new CustomSelectionCallback());
        	}
        }
        
        /**
         * For subject "Fire", text "Main St" and factor 2, the result is "Fire\nMain St":
         * characters 0 to 4 are bold at 1.4x, and characters 5 to 12 are at 1.2x.
         */
        public void setText (String subject, String text, float factor) {
        	int subjectLength = 0;
        	int textLength = 0;
        	StringBuffer spanText = new StringBuffer();
        	
            // An empty subject leaves subjectLength at 0, so no newline is added and no subject
            // spans are set.
            if (subject != null && !TextUtils.isEmpty(subject)) {
            	subjectLength = subject.length();
            	spanText.append(subject);
            	spanText.append("\n");
            }
            
            if (text != null) {
            	textLength = text.length();
            	spanText.append(text);
            }
        	
            if (spanText != null) {
            	Spannable span = new SpannableString(spanText);
            	
            	if (subjectLength != 0) {
            		span.setSpan(new StyleSpan(Typeface.BOLD), 0, subjectLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                	// The subject is 1.2x plus a tenth of the factor: factor 0 gives 1.2x, and
                	// factor 5 gives 1.7x.
                	span.setSpan(new RelativeSizeSpan(1.2f + (factor / 10)), 0, subjectLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            	
            	if (textLength != 0) {
            		int start = 0;
            		
            		// skip the subject and its line break
            		if (subjectLength != 0)
            			start = subjectLength + 1;
            		
            		// The body is always 0.2 smaller than the subject for the same factor.
            		span.setSpan(new RelativeSizeSpan(1f + (factor / 10)), start, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            	setText(span);
            }
        }

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Tapping an auto-link lets the base class start an activity; if no app can handle it,
			// a long toast is shown and false is returned.
			boolean ret = false;
			try {
			ret = super.onTouchEvent(event);
			} catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Nix App", Toast.LENGTH_LONG).show();
			}
			return ret;
		}
		
		private class CustomSelectionCallback implements android.view.ActionMode.Callback {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.nav_action_menu, menu);
				
				// The text cannot be edited, so cut and paste are removed, leaving the inflated
				// navigate item and the remaining default actions.
				menu.removeItem(android.R.id.cut);
				menu.removeItem(android.R.id.paste);
				
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// The current selection is read before the switch and passed unencoded into the
				// navigation URI.
				CharSequence selectedText = getText().subSequence(getSelectionStart(), getSelectionEnd());
			    switch (item.getItemId()) {
			        case R.id.navigate:
		                Toast.makeText(getContext(), selectedText, Toast.LENGTH_LONG).show();
		                
		                try {
		                    Intent navigation = new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("google.navigation:q=" + selectedText));
		                    getContext().startActivity(navigation);
		                } catch (ActivityNotFoundException e) {
		                    Toast.makeText(getContext(), "Nix App", Toast.LENGTH_LONG).show();
		                }
			        default:
			            break;
			    }

			    // Returning false keeps the action mode open and leaves the other menu items to
			    // the framework.
			    return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
			
		}
	}

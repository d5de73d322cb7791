/*
 * Section header row for the menu list that does not respond to long presses: getView inflates a
 * new row holding only the title text, and getId reports 0 for every section.
 */
package de.melravo.android.firealert2.menus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.utils.Constants;

public class ListViewMenuSection implements IMenuListViewRow, Constants {
	
	private static class ViewHolder {
		TextView title;
	}
	
	private final LayoutInflater inflater;
	private final ViewGroup parent;
	
	private final String title;
	
	public ListViewMenuSection(LayoutInflater inflater, ViewGroup parent, String title) {
		this.inflater = inflater;
		this.parent = parent;
		this.title = title;
	}
	
	@Override
	public View getView(View convertView) {
		View vi;
		vi = inflater.inflate(R.layout.lv_row_menu_section, parent, false);
	        
	        ViewHolder viewHolder = new ViewHolder();
	        viewHolder.title = (TextView) vi.findViewById(R.id.menuTitle);        
	        
	        vi.setTag(viewHolder);

		viewHolder.title.setText(title);
		
		vi.setOnClickListener(null);
		vi.setOnLongClickListener(null);
		// Must come after setOnLongClickListener, since that call marks the view long-clickable
		// again even when it is given null.
		vi.setLongClickable(false);

		return vi;
	}

	@Override
	public long getId() {
		// Every section shares this fixed id, so it cannot tell one header from another.
		return 0;
	}

}

/*
 * Menu row showing an icon and a title; the caller passes the inflater, the list's parent view
 * group, an item id, an icon resource and the text, and each getView call builds a new row from
 * them.
 */
package de.melravo.android.firealert2.menus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.utils.Constants;

public class ListViewMenuEntry implements IMenuListViewRow, Constants {
	
	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
	
	private final LayoutInflater inflater;
	private final ViewGroup parent;

	private final int itemId;
	private final int icon;
	private final String title;
	
	public ListViewMenuEntry(LayoutInflater inflater, ViewGroup parent, int itemId, int icon, String title) {
		this.inflater = inflater;
		this.parent = parent;
		this.itemId = itemId;
		this.icon = icon;
		this.title = title;
	}

	@Override
	public View getView(View convertView) {
		// Inflating against parent with attach set to false gives the row the parent's layout
		// parameters but leaves adding it to the list to the caller.
		View vi = inflater.inflate(R.layout.lv_row_menu_entry, parent, false);
	        
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) vi.findViewById(R.id.menuIcon);
        viewHolder.title = (TextView) vi.findViewById(R.id.menuEntryText);  
        
        vi.setTag(viewHolder);   

		viewHolder.icon.setImageResource(icon);
		viewHolder.title.setText(title);
		return vi;
	}

	@Override
	public long getId() 
	{
		return itemId;
	}

}

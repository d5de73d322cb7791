/*
 * Menu list row contract: supplies a row id and builds its view.
 */
package de.melravo.android.firealert2.menus;

import android.view.View;

public interface IMenuListViewRow {
	public long getId();
	public View getView(View convertView);
}

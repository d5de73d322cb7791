/*
 * Contract for one event-list row: its view type, id, bound view and item.
 */
package de.melravo.android.firealert2.eventlist;

import android.view.View;

public interface IListViewRow
{

    public int getViewType();

    public long getId();

    public View getView(View convertView);
    
    public Object getItem();

}

/*
 * Master on/off checkbox: each click first toggles and persists the state through
 * CheckBoxPreference, then sends an update broadcast to every placed Widget. isFireAlert2Checked
 * reads preference_enable_key statically for code that holds no instance.
 */
package de.melravo.android.firealert2.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import de.melravo.android.firealert2.Widget;

public class EnablePreference extends CheckBoxPreference {

    public EnablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnablePreference(Context context) {
        super(context);
    }


    @Override
    protected void onClick() {
        // Toggling first means the broadcast goes out only after the new checked value has been
        // stored.
        super.onClick();
        updateWidget(getContext());
    }

    /**
     * Returns true if FireAlert is enabled or false otherwise
     *
     * @param mContext The current app Context
     * @return true or false, accordingly
     */
    public static boolean isFireAlert2Checked(Context mContext) {
        // Defaults to true, so with nothing stored it reports enabled.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("preference_enable_key", true);
    }

    /**
     * Sends an update broadcast to all instances of the Widget
     */
    private static void updateWidget(Context mContext) {

        // Collects the ids of all Widget instances; with none placed the array is empty and the
        // broadcast below is still sent.
        int[] ids = AppWidgetManager.getInstance(
                mContext.getApplicationContext()).getAppWidgetIds(
                new ComponentName(mContext, Widget.class));

        // An explicit intent to Widget carrying ACTION_APPWIDGET_UPDATE and EXTRA_APPWIDGET_IDS,
        // the same action and extra the system uses for its own widget refreshes.
        Intent updateIntent = new Intent(mContext, Widget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        mContext.sendBroadcast(updateIntent);
    }
}

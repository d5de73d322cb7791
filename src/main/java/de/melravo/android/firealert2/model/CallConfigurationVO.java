/*
 * Serializable value object holding one call trigger's settings, with a public field for each
 * setting and a string constant naming its storage column. The sound is kept as text and converted
 * to and from a Uri by the two sound methods. The color is kept as three separate components that
 * getTriggerColor packs into one ARGB int. toString writes every field as a labelled line.
 */
package de.melravo.android.firealert2.model;

import android.net.Uri;

import java.io.Serializable;

public class CallConfigurationVO implements Serializable{
	/**
	 * Kept fixed so Java serialization treats stored or passed instances as the same class
	 * version, as long as the fields change only in compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column-name constants, one for each public field below; "_id" is the name Android cursor
	 * adapters expect for a row's id.
	 */
	public static final String callConfigId = "_id";
	public static final String callConfigTriggerName = "trigger_name";
	public static final String callConfigTriggerStatus = "trigger_status";
	public static final String callConfigTriggerLog = "trigger_log";
	public static final String callConfigTriggerWildcard = "trigger_wildcard";
	public static final String callConfigTriggerSender = "trigger_sender";
	public static final String callConfigTriggerColorRed = "trigger_color_red";
	public static final String callConfigTriggerColorGreen = "trigger_color_green";
	public static final String callConfigTriggerColorBlue = "trigger_color_blue";	
	public static final String callConfigTriggerSound = "trigger_sound";
	public static final String callConfigTriggerDeviceSettings = "trigger_device_settings";
	public static final String callConfigTriggerVolume = "trigger_volume";
	public static final String callConfigTriggerSilentMode = "trigger_silent_mode";
	public static final String callConfigTriggerVibration = "trigger_vibration";
	public static final String callConfigTriggerNotificationBar = "trigger_notification_bar";
	public static final String callConfigTriggerScreenOn = "trigger_screenon";
	public static final String callConfigTriggerScreenDim = "trigger_screendim";
	public static final String callConfigTriggerFlashlight = "trigger_flashlight";
	public static final String callConfigTriggerSchedulerFrom = "trigger_scheduler_from";
	public static final String callConfigTriggerSchedulerTo = "trigger_scheduler_to";
	public static final String callConfigTriggerSchedulerWeekdays = "trigger_scheduler_weekdays";
	

	/**
	 * Public mutable fields with no validation and no initializers: Strings start null, numbers
	 * start at 0 and flags start false until assigned.
	 */
	public int TRIGGER_ID;
	public String TRIGGER_NAME;
	public boolean TRIGGER_STATUS;
	public boolean TRIGGER_LOG;
	public boolean TRIGGER_WILDCARD;
	public String TRIGGER_SENDER;
	/**
	 * Each component should stay within 0 to 255, because getTriggerColor adds the three of them
	 * without masking.
	 */
	public int TRIGGER_COLOR_RED;
	public int TRIGGER_COLOR_GREEN;
	public int TRIGGER_COLOR_BLUE;
	/**
	 * Holds the text form of a Uri; setTriggerSound writes it and getTriggerSoundUri parses it
	 * back.
	 */
	public String TRIGGER_SOUND;
	public boolean TRIGGER_DEVICE_SETTINGS;
	public int TRIGGER_VOLUME;
	public boolean TRIGGER_SILENT_MODE;
	/**
	 * Vibration and flashlight are held as strings, not as flags like the other on/off settings.
	 */
	public String TRIGGER_VIBRATION;
	public boolean TRIGGER_NOTIFICATION_BAR;
	public boolean TRIGGER_SCREEN_ON;
	public boolean TRIGGER_SCREEN_DIM;
	public String TRIGGER_FLASHLIGHT;
	public int TRIGGER_SCHEDULER_FROM;
	public int TRIGGER_SCHEDULER_TO;
	public String TRIGGER_SCHEDULER_WEEKDAYS;
	
	/**
	 * Parses the stored text on each call; a sound that was never set is still null, and Uri.parse
	 * throws a NullPointerException for null.
	 */
	public Uri getTriggerSoundUri() {
		return Uri.parse(TRIGGER_SOUND);
	}
	
	public void setTriggerSound(Uri value) {
		// A null Uri is stored as the empty string, so this setter never leaves TRIGGER_SOUND
		// null.
		if (value == null)
		{
			TRIGGER_SOUND = "";
		}
		else
		{
			TRIGGER_SOUND = value.toString();
		}
	}
	
	/**
	 * 0xFF000000 is alpha 255. Red 255, green 128 and blue 0 give 0xFFFF8000;
	 * red 256 would instead carry into alpha and wrap it to 0.
	 */
	public int getTriggerColor() {
		// opaque ARGB color built from the RGB components
		return 0xFF000000 + TRIGGER_COLOR_RED * 0x010000 + TRIGGER_COLOR_GREEN * 0x000100 + TRIGGER_COLOR_BLUE;
	}
	
	@Override
	public String toString() {
		// Builds one line per field, with labels padded so the colons line up and each value
		// wrapped in quotes; the header line reads SMS/MMS Config.
		String result = "\nSMS/MMS Config\n";
		result += "ID                       : \"" + this.TRIGGER_ID + "\"\n";
		result += "Name                     : \"" + this.TRIGGER_NAME + "\"\n";
		result += "Status                   : \"" + this.TRIGGER_STATUS + "\"\n";
		result += "Log                      : \"" + this.TRIGGER_LOG + "\"\n";
		result += "Wildcard                 : \"" + this.TRIGGER_WILDCARD + "\"\n";
		result += "Sender                   : \"" + this.TRIGGER_SENDER + "\"\n";
		result += "Red Value                : \"" + this.TRIGGER_COLOR_RED + "\"\n";
		result += "Green Value              : \"" + this.TRIGGER_COLOR_GREEN + "\"\n";
		result += "Blue Value               : \"" + this.TRIGGER_COLOR_BLUE + "\"\n";
		result += "Sound                    : \"" + this.TRIGGER_SOUND + "\"\n";
		result += "Device Settings          : \"" + this.TRIGGER_DEVICE_SETTINGS + "\"\n";
		result += "Volume                   : \"" + this.TRIGGER_VOLUME + "\"\n";
		result += "Sound in silent mode     : \"" + this.TRIGGER_SILENT_MODE + "\"\n";
		result += "Vibration                : \"" + this.TRIGGER_VIBRATION + "\"\n";
		result += "Notification Bar         : \"" + this.TRIGGER_NOTIFICATION_BAR + "\"\n";
		result += "Screen ON                : \"" + this.TRIGGER_SCREEN_ON + "\"\n";
		result += "Screen Dim               : \"" + this.TRIGGER_SCREEN_DIM + "\"\n";
		result += "Flashlight               : \"" + this.TRIGGER_FLASHLIGHT + "\"\n";
		result += "Scheduler from           : \"" + this.TRIGGER_SCHEDULER_FROM + "\"\n";
		result += "Scheduler to             : \"" + this.TRIGGER_SCHEDULER_TO + "\"\n";
		result += "Scheduler Weekdays       : \"" + this.TRIGGER_SCHEDULER_WEEKDAYS + "\"\n";
		return result;
	}
}

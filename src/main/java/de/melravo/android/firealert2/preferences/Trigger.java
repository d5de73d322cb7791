/*
 * Holds one trigger's id, color, type, enabled flag, name, sender and subject/body text, set once
 * in the constructor and exposed through getters only. It is Serializable so it can be put into a
 * Bundle or Intent extra. As a Comparable it sorts triggers by name, ignoring case.
 */
package de.melravo.android.firealert2.preferences;

import java.io.Serializable;

public class Trigger implements Comparable<Trigger>, Serializable {
    private int triggerId;
    private int triggerColor;
    private int triggerType;
    private boolean triggerEnabled;
    private String triggerName;
    private String triggerSender;
    private String triggerSubjectBody;

    public Trigger(int triggerId, int triggerColor, int triggerType,
                   boolean triggerEnabled, String triggerName, String triggerSender,
                   String triggerSubjectBody) {
        this.triggerId = triggerId;
        this.triggerColor = triggerColor;
        this.triggerType = triggerType;
        this.triggerEnabled = triggerEnabled;
        this.triggerName = triggerName;
        this.triggerSender = triggerSender;
        this.triggerSubjectBody = triggerSubjectBody;
    }

    public int getTriggerId() {
        return triggerId;
    }

    public int getTriggerColor() {
        return triggerColor;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public boolean isTriggerEnabled() {
        return triggerEnabled;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getTriggerSender() {
        return triggerSender;
    }

    public String getTriggerSubjectBody() {
        return triggerSubjectBody;
    }

    @Override
    public int compareTo(Trigger another) {
        // Compares lower-cased copies in the default locale, e.g. "alarm" sorts before "Brand"; a
        // null name on either side throws NullPointerException.
        return triggerName.toLowerCase().compareTo(another.triggerName.toLowerCase());
    }

}

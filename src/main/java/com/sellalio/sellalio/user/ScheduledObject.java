/*
 * Lets reminders, sessions and scheduled anchors be handled alike by their hour and minute of day.
 */
package com.sellalio.sellalio.user;

public interface ScheduledObject {
    int getHour();
    int getMinute();
}

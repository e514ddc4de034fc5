package com.quaviro.privacy.event;

/**
 * Posted after a setting that the main screen shows (the theme colour) has changed.
 */
public class SettingsChangedEvent {
}

package com.quaviro.privacy.event;

/**
 * Posted when the splash screen is done; the password screen then starts fingerprint verification.
 */
public class ProtectEvent {
}

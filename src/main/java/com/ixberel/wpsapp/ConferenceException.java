package com.ixberel.wpsapp;

/**
 * Checked failure for conference loading and storing. It carries a message but never a cause.
 */
public class ConferenceException extends Exception {
    public ConferenceException() {
    }

    public ConferenceException(String message) {
        super(message);
    }

}

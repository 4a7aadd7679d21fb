/*
 * Holds the preference key and broadcast action used by token registration.
 */
package com.dorravan.sokbo.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}

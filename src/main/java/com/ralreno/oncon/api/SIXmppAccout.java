package com.ralreno.oncon.api;

/**
 * The XMPP account; the login part of the app sets the domain.
 */
public class SIXmppAccout {
    public static String domain = "";
}

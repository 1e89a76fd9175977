package com.ralreno.oncon.api;

/**
 * One group of the IM part, as GroupStore reads it.
 */
public class SIXmppGroupInfo {
    public String groupId;
    public String enterCode;
    public String roomtype;
}

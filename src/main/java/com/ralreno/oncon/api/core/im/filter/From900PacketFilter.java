/*
 * Accepts only chat-type messages sent from the 900 account on the configured domain; any other
 * type or sender is rejected.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.ChatException;
import unnamed.AccountHelper;

public class From900PacketFilter extends AndFilter {
	public From900PacketFilter() throws ChatException {
		// A ChatException can come only from normalizing this address.
		super(MessageTypeFilter.CHAT, new FromMatchesFilter(
				AccountHelper.normalize("900@" + SIXmppAccout.domain),true));
	}
}

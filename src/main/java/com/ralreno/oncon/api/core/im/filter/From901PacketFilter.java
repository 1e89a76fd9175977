/*
 * Accepts only chat-type messages sent from the 901 account on the configured domain, working like
 * From900PacketFilter with a different account.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.ChatException;
import unnamed.AccountHelper;

public class From901PacketFilter extends AndFilter {
	public From901PacketFilter() throws ChatException {
		// The domain is read once here, when the filter is built.
		super(MessageTypeFilter.CHAT, new FromMatchesFilter(
				AccountHelper.normalize("901@" + SIXmppAccout.domain),true));
	}
}

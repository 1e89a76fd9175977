/*
 * Accepts chat-type messages whose sender is not the 900 account, the complement of
 * From900PacketFilter among chat messages.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;

import unnamed.ChatException;
import unnamed.AccountHelper;

public class ChatPacketFilter extends AndFilter {
	public ChatPacketFilter() throws ChatException {
		// The domain is read and normalized once, when the filter is built, so a later domain
		// change leaves an existing filter unchanged.
		super(MessageTypeFilter.CHAT, new NotFilter(new FromMatchesFilter(
				AccountHelper.normalize("900@" + SIXmppAccout.domain),true)));
	}
}

/*
 * Checks which of the three stanza filters accept a message for a given sender and message type,
 * and that none of them can be built without a domain. Every filter reads the static
 * SIXmppAccout.domain, so each test sets it first and clearDomain empties it again after every
 * test. passes runs one message through all three filters and turns the answers into a
 * three-character flag string.
 */
package com.ralreno.oncon.api.core.im.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;

import unnamed.ChatException;

public class PacketFiltersTest {

    @After
    public void clearDomain() {
        SIXmppAccout.domain = "";
    }

    private static Message message(String from, Message.Type type) {
        // Only the sender and the type vary between cases; the recipient and body stay fixed.
        Message m = new Message("me@example.org", "hi");
        m.setFrom(from);
        m.setType(type);
        return m;
    }

    /** Which of the three filters (900, 901, chat) pass the stanza, as "900 901 chat" flags. */
    private static String passes(Message m) throws ChatException {
        StanzaFilter[] filters = {new From900PacketFilter(), new From901PacketFilter(), new ChatPacketFilter()};
        StringBuilder sb = new StringBuilder();
        for (StanzaFilter f : filters) {
            sb.append(f.accept(m) ? '1' : '0');
        }
        return sb.toString();
    }

    @Test
    public void eachSenderPassesItsOwnFilterOnly() throws Exception {
        SIXmppAccout.domain = "example.org";
        // Traced: the 900 sender passes only the 900 filter, even with a resource after the slash.
        // The 901 sender passes both the 901 and the chat filters. Any other number passes only
        // chat, and a groupchat message passes none.
        assertEquals("100", passes(message("900@example.org/phone", Message.Type.chat)));
        assertEquals("011", passes(message("901@example.org", Message.Type.chat)));
        assertEquals("001", passes(message("123@example.org", Message.Type.chat)));
        assertEquals("000", passes(message("900@example.org", Message.Type.groupchat)));
    }

    @Test
    public void emptyDomainIsRefused() {
        SIXmppAccout.domain = "";
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) new ChatPacketFilter();
                if (i == 1) new From900PacketFilter();
                if (i == 2) new From901PacketFilter();
                // Reached only when the constructor returned normally; the AssertionError from
                // fail is not a ChatException, so it escapes the catch and fails the test.
                fail("filter " + i + " built without a domain");
            } catch (ChatException expected) {
            }
        }
    }
}

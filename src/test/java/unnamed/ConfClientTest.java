/*
 * Runs ConfClient, CallClient, RegisterChecker and ShareStatClient against a ConfServer that is
 * seeded and started before each test and stopped after it. The clients read the server address
 * and the own bound number from shared preferences, so both are written before any request, and
 * me() switches the acting number partway through a test. Changes are made through one set of
 * calls and then checked by reading the conference back into a ConfManager with queryConfInfo or
 * queryShareInfo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfServer server = new ConfServer();
    private final ConfClient client = new ConfClient(app);
    private final ConfManager conf = new ConfManager();

    @Before
    public void startSeededServer() throws Exception {
        // The seed leaves users 100 and 200 and conference 8001, named Weekly, holding both; 300
        // and 400 exist only once added below.
        Arrays.asList("user 100 Al", "user 200 Bo", "conf 8001 Weekly pw1 100", "member 8001 200")
                .forEach(server::seed);
        app.getSharedPreferences(MyApplication.SETTINGS, 0).edit()
                .putString(MyApplication.KEY_CONF_SERVER, server.start(0)).commit();
        me("100");
        conf.confId = "8001";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void me(String mobile) {
        app.getSharedPreferences(AccountData.PREFS, 0).edit().putString(AccountData.KEY_BIND_PHONE, mobile).commit();
    }

    /**
     * Status "0" is success, and the description becomes the failure message, so a refused call
     * shows the server's reason.
     */
    private static void ok(ResponseInfo info) {
        assertEquals(info.getDesc(), "0", info.getStatus());
    }

    @Test
    public void changesComeBackInTheNextInfoQuery() {
        ok(client.changeMember("add", "8001", "100", "300,400"));
        ok(client.queryConfInfo(conf));
        assertEquals("Weekly", conf.confName);
        assertEquals(4, conf.getMemberCount());
        ConfMember cy = conf.findMember("300");
        ok(client.operateMember("kick", "8001", "200"));
        // The empty field in each update leaves that part alone: the later camera update does not
        // reopen the mic closed here, as the asserts below show.
        ok(client.updateMemberState("8001", cy, "0", ""));
        ok(client.updateMemberState("8001", cy, "", "1"));
        ok(client.setHost("8001", "300", "1"));
        // setHandState takes no member and acts for the own number, 100, which is why 100's hand
        // reads 2 later.
        ok(client.setHandState("8001", "2"));
        ok(client.renameMember(conf, cy, "Cyd"));
        ok(client.setMainScreen("8001", "300"));
        ok(new CallClient(app).callMember("400", "8001", "0"));

        ok(client.queryConfInfo(conf));
        assertEquals(3, conf.getMemberCount()); // 200 was kicked
        cy = conf.findMember("300");
        assertEquals("Cyd", cy.name);
        assertFalse(cy.isMicOpen());
        assertTrue(conf.hasLiveUrl(cy));
        // Making 300 host moves speaking from 100 to 300.
        assertTrue(conf.isSpeakingByMobile("300"));
        assertFalse(conf.isSpeakingByMobile("100"));
        assertEquals("2", conf.findMember("100").handState);
        assertEquals("300", conf.mainScreenMobile);
        // Calling 400 through CallClient is what brings it online.
        assertTrue(conf.findMember("400").isOnline());
    }

    @Test
    public void shareInviteAndRegistration() throws Exception {
        // Share state 2 takes the share as 200; the same request as 100 is then refused with
        // status 3 while 200 holds it.
        me("200");
        ok(client.setShareState("8001", "2", "screen"));
        me("100");
        assertEquals("3", client.setShareState("8001", "2", "screen").getStatus());
        ok(client.queryShareInfo(conf));
        assertEquals("200", conf.shareMobile);
        // The push URL for the own number ends in the conference id and 100 joined by an
        // underscore.
        assertTrue(conf.pendingLiveUrl.endsWith("8001_100"));
        // State 1 releases the share, and a second release gets status 2 once nothing is shared.
        ok(client.setShareState("8001", "1", ""));
        assertEquals("2", client.setShareState("8001", "1", "").getStatus());

        ResponseInfo invite = client.queryConfInvite("8001");
        ok(invite);
        assertTrue(((String) invite.getObj()).contains("Weekly"));
        RegisterChecker checker = new RegisterChecker(app, "Al");
        // 200 is a seeded user and 999 is not.
        assertEquals(RegisterChecker.RESULT_REGISTERED, checker.check("200"));
        assertEquals(RegisterChecker.RESULT_NOT_REGISTERED, checker.check("999"));
        // Type 11 is counted once on the server under that key.
        new ShareStatClient(app).reportShare("11", "inner://?bizType=videoConfReserve&bizId=pw1");
        assertEquals(Integer.valueOf(1), server.shareCounts.get("11"));
    }

    @Test
    public void everyCallFailsWithADescriptionWhenTheServerIsDown() {
        // With the server stopped, every request must come back as a ResponseInfo with a non-zero
        // status and a description rather than throw, and RegisterChecker must report RESULT_ERROR
        // rather than not registered.
        server.stop();
        ConfMember m = new ConfMember();
        m.mobile = "200";
        for (ResponseInfo info : Arrays.asList(client.changeMember("add", "8001", "100", "300"),
                client.destroyConf("8001", "100"), client.exitConf("8001", "100"),
                client.notifyMember("8001", "200", "im"), client.operateMember("mute", "8001", "200"),
                client.queryConfInfo(conf), client.queryConfInvite("8001"), client.queryLiveInvite("8001", "f"),
                client.queryReserveInvite("r"), client.queryShareInfo(conf), client.renameMember(conf, m, "x"),
                client.sendConfAction("8001", "cancelMute"), client.setHandState("8001", "2"),
                client.setHost("8001", "200", "1"), client.setMainScreen("8001", "200"),
                client.setMemberHandState("8001", "200", "2", "1"), client.setShareState("8001", "3", ""),
                client.updateMemberState("8001", m, "1", ""), new CallClient(app).callMember("200", "8001", "0"))) {
            assertNotEquals("0", info.getStatus());
            assertFalse(info.getDesc().isEmpty());
        }
        assertEquals(RegisterChecker.RESULT_ERROR, new RegisterChecker(app, "Al").check("200"));
    }
}

/*
 * Feeds a ConfManager the field maps the server sends and checks the member order, merged fields,
 * mic states, selection, serialization and reset that follow. The maps cover member lists as
 * Base64 JSON or as the compact ml string, live and share events of type 55, and mute actions.
 * Every test starts from the same four-member list applied with the own number 100, and the steps
 * inside a test build on the state the earlier steps left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.data.AccountData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfManagerTest {
    private final ConfManager conf = new ConfManager();

    /**
     * Turns alternating keys and values into a map; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Single quotes become double quotes so JSON fits in Java literals, and the text is then
     * Base64-encoded, as the memberlist, userlist and live_list fields carry it.
     */
    static String b64(String json) {
        return Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes());
    }

    @Before
    public void ownNumberAndFullList() {
        // The own number is stored before the list is applied, and applying the list makes that
        // number, 100, the selected member.
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountData.PREFS, 0).edit()
                .putString(AccountData.KEY_BIND_PHONE, "100").commit();
        conf.applyMemberInfo(map("confno", "8001", "count", "4", "muteMode", "1", "dataType", "1",
                "memberlist", b64("[{'mobile':'300','name':'Cy','state':'0'},{'mobile':'600','name':'Ann','state':'0'},"
                        + "{'mobile':'200','name':'Bo','state':'2','cameraState':'1'},"
                        + "{'mobile':'100','name':'Al','state':'1','host':'1','micState':'1'}]")));
    }

    @Test
    public void fullPartialAndCompactMemberLists() {
        assertEquals("8001", conf.confId);
        assertEquals("100", conf.selectedMobile);
        String order = "";
        for (ConfMember m : conf.getMembers()) {
            order += m.mobile + (m.isMicOpen() ? "+ " : "- ");
        }
        // speaker, in the conference, the rest by name; mics not sent follow muteMode "1"
        assertEquals("100+ 200- 600- 300- ", order);
        // In the order 100, 200, 600, 300, the fourth, 300, is the only one outside the top three.
        assertFalse(conf.isOutsideTop3("600"));
        assertTrue(conf.isOutsideTop3("300"));

        // An entry without a mobile is skipped; the rest still apply.
        List<ConfMember> joined = new ArrayList<>();
        conf.applyEvent(map("type", "22", "confno", "8001", "count", "4", "dataType", "0", "memberlist",
                b64("[{'mobile':'','state':'2'},{'mobile':'300','state':'2'},{'mobile':'100','state':'2'},{'mobile':'400','state':'2'},"
                        + "{'mobile':'200','state':'2'}]")), joined);
        // Only 300, whose state rose from 0 to 2, and the newcomer 400 are reported as joined, in
        // list order; 100 and 200 are not.
        assertEquals(2, joined.size());
        assertEquals("300", joined.get(0).mobile);
        assertEquals("400", joined.get(1).mobile);
        // A partial entry without a name keeps the name Cy from the full list, and 400 makes five
        // members.
        assertEquals("Cy", conf.findMember("300").name);
        assertEquals(5, conf.getMemberCount());

        // In the compact form, '#' separates members, ',' separates fields and '|' splits key from
        // value; m, id, s and f fill mobile, userId, status and finished, and an absent s leaves
        // status empty.
        conf.applyMemberInfo(map("confno", "8001", "count", "2", "ml", "m|200,id|7,s|1,f|0,x|9#m|500,id|9"));
        ConfMember m = conf.findMember("200");
        assertEquals("7|1|0", m.userId + "|" + m.status + "|" + m.finished);
        assertEquals("", conf.findMember("500").status);
    }

    @Test
    public void speakerShareLiveListsAndMainScreen() {
        // user_role 1 makes 200 the speaker and takes speaking from 100; role 0 leaves no speaker.
        conf.applyLiveInfo(map("type", "55", "opt", "0", "userlist", b64("[{'user_id':'200','user_role':'1'}]")));
        assertEquals("200", conf.findSpeaker().mobile);
        assertFalse(conf.isSpeakingByMobile("100"));
        conf.applyLiveInfo(map("type", "55", "opt", "0", "userlist", b64("[{'user_id':'200','user_role':'0'}]")));
        assertFalse(conf.hasSpeaker());

        String live = b64("[{'live_user_id':'200','live_url':'rtmp://h/200'},{'live_user_id':'100','live_url':'rtmp://h/100'}]");
        // opt 2 with conf_mode 2 is share mode: the selection jumps to the sharer 300 and both
        // live URLs are stored.
        conf.applyLiveInfo(map("type", "55", "opt", "2", "conf_mode", "2", "shareMobile", "300",
                "event", "live_list", "live_list", live));
        assertTrue(conf.isShareMode());
        assertEquals("300", conf.selectedMobile);
        assertEquals(2, conf.liveUrls.size());
        assertTrue(conf.hasLiveUrl(conf.findMember("200")));
        assertFalse(conf.hasLiveUrl(conf.findMember("100"))); // camera closed
        // conf_mode 1 with an empty live list clears the sharer, the stored URLs and the URL on
        // 200's media.
        conf.applyLiveInfo(map("type", "55", "opt", "2", "conf_mode", "1", "event", "live_list", "live_list", b64("[]")));
        assertEquals("", conf.shareMobile);
        assertTrue(conf.liveUrls.isEmpty());
        assertEquals("", conf.findMember("200").media.liveUrl);

        // opt 1 sets the main screen and selects it; an empty main_screen clears the main screen
        // but keeps the selection on 200.
        conf.applyLiveInfo(map("type", "55", "opt", "1", "main_screen", "200"));
        assertTrue(conf.isMainScreenMobile("200"));
        assertEquals("200", conf.selectedMobile);
        conf.applyLiveInfo(map("type", "55", "opt", "1", "main_screen", ""));
        assertEquals("", conf.mainScreenMobile);
        assertEquals("200", conf.selectedMobile);

        // A status with a bizId for a listed member returns true and one without returns false;
        // two members count as live until 300's cache entry is removed, then one.
        assertTrue(conf.updateMemberStatus(b64("{'userId':'200','bizId':'b1'}")));
        assertFalse(conf.updateMemberStatus(b64("{'userId':'300'}")));
        assertEquals(2, conf.countLiveMembers());
        assertTrue(conf.removeMemberCache(b64("{'userId':'300'}")));
        assertEquals(1, conf.countLiveMembers());
    }

    @Test
    public void muteActionsKeepTheOwnMicUnlessAsked() {
        String[][] rows = {
                // action, own number too?, muteMode, joinMode, own mic, others' mic
                {"confirmMuteAll", "false", "1", "1", "1", "0"},
                {"confirmMuteAllForce", "true", "2", "1", "0", "0"},
                {"cancelMute", "false", "0", "1", "0", "1"},
                {"cancelMute", "true", "0", "1", "1", "1"},
                {"closeJoinMember", "false", "0", "0", "1", "1"},
                {"openJoinMember", "false", "0", "1", "1", "1"}};
        // Rows run in order on the same manager, so each starts from the state the previous row
        // left: the forced mute closes the own mic, the next cancelMute without the own number
        // leaves it closed, and only the one with it reopens it.
        for (String[] row : rows) {
            conf.applyMuteAction(row[0], Boolean.parseBoolean(row[1]));
            // The expected text is muteMode, joinMode and the own mic, then the same mic value
            // three times for 200, 300 and 600; the action name is the failure message.
            assertEquals(row[0], row[2] + row[3] + row[4] + row[5] + row[5] + row[5],
                    conf.muteMode + conf.joinMode + conf.findMember("100").media.micState
                            + conf.findMember("200").media.micState + conf.findMember("300").media.micState
                            + conf.findMember("600").media.micState);
        }
    }

    @Test
    public void serializesAndResets() throws Exception {
        conf.setSelectedMobile("200");
        // Fields are joined by commas with empty ones kept, so the comma count is part of the
        // format; the full form has more fields than the basic one.
        assertEquals("200,Bo,2,0,1,,1,", conf.serializeMember(conf.findMember("200")));
        assertEquals("100,Al,1,1,0,,", conf.serializeMemberBasic(conf.findMember("100")));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization must carry the speaker and camera state, so ConfManager and what it
        // holds must be Serializable.
        new ObjectOutputStream(bytes).writeObject(conf);
        ConfManager copy = (ConfManager) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(copy.isSpeakingByMobile("100"));
        assertTrue(copy.findMember("200").isCameraOpen());

        conf.shareMobile = "200";
        // reset keeps the conference id and the four members, sets confState to 1 and empties
        // shareMobile.
        conf.reset();
        assertEquals("1|8001|4|", conf.confState + "|" + conf.confId + "|" + conf.getMemberCount() + "|" + conf.shareMobile);
    }
}

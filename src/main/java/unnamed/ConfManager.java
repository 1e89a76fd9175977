/*
 * Keeps the state of one conference: string-coded settings, the member list, a map of live URLs by
 * mobile, and a user-id lookup cache. Server messages arrive as string maps in applyEvent, which
 * sends type 22 to parseMemberList and type 55 to applyEventData. Both decode payloads with
 * CodecUtil and update members found by mobile. Readers iterate over copies from getMembers, so
 * they need no lock on the synchronized list. reset restores defaults for most fields and clears
 * the invited, waiting and user-id collections, but leaves members, liveUrls, confId and
 * confSession as they are.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfManager implements Serializable{
	public static String VALUE_ON = "1";
	public static String VALUE_OFF = "0";
	// 在会中状态
	public boolean inConf = false;

	public String confId;
	public String confOwner;
	public String confHost;
	public String confType;
	public String confState;
	public String confPass;// 会议密码
	public String muteMode = "0";// 0取消禁言，1一般禁言，2强制禁言
	public String confName;// 会议名称
	public String confMode = "1";// 2共享。默认为1
	/**
	 * 1 lets members join and 0 closes joining; isJoinClosed reads these values and
	 * applyMuteAction writes them.
	 */
	public String joinMode = "1";// 入会方式
	public String shareMobile = "";//共享视频号码
	//主屏号码
	public String mainScreenMobile = "";

	/**
	 * markQueried and reset set this to true.
	 */
	public boolean isReady = true;
	public String confSession;
	public String confStartTime;
	public String confEndTime;
	public String confCreatorName;
	public boolean isRecording = false;

	public String pendingLiveUrl = "";
	/**
	 * Single calls on this wrapper lock the list, but iterating it needs that lock too, so the
	 * methods below iterate over getMembers copies instead.
	 */
	public List<ConfMember> members = Collections.synchronizedList(new ArrayList<ConfMember>());
	public List<ConfPendingUser> invitedUsers = Collections.synchronizedList(new ArrayList<ConfPendingUser>());
	public List<ConfPendingUser> waitingUsers = Collections.synchronizedList(new ArrayList<ConfPendingUser>());

	/**
	 * Keyed by member mobile and filled from live_list events when opt is 2; in live mode its size
	 * decides hasThreeOrMore.
	 */
	public Map<String, String> liveUrls = Collections.synchronizedMap(new HashMap<String, String>());
	public String selectedMobile = "";
	public String spokesMobile = "";
	/**
	 * Holds "speech" or "grid", read by isSpeechLayout and isGridLayout, and reset sets it back to
	 * "speech".
	 */
	public String layoutMode = "speech";
	/**
	 * Filled lazily by findMemberByUserId, emptied entry by entry by removeMemberCache and fully
	 * by reset; countLiveMembers counts only members held here.
	 */
	public Map<String, ConfMember> membersByUserId = Collections.synchronizedMap(new HashMap<String,ConfMember>());
	public boolean isHandRaised = false;

	/**
	 * Synchronized on this manager, so the find-then-add pair cannot interleave with another call
	 * to this method and add the same mobile twice. An empty mobile gives null; a new member gets
	 * only its mobile set before it is appended.
	 */
	public synchronized ConfMember getOrAddMember(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return null;
		}
		ConfMember confMember = findMember(mobile);
		if(confMember == null) {
			confMember = new ConfMember();
			confMember.mobile = mobile;
			members.add(confMember);
		}
		return confMember;
	}

	/**
	 * Linear scan of a snapshot that returns the first member whose mobile equals the argument
	 * exactly, or null.
	 */
	public ConfMember findMember(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return null;
		}
		ConfMember confMember = null;
		for(ConfMember cm : getMembers()) {
			if(mobile.equals(cm.mobile)) {
				confMember = cm;
				break;
			}
		}
		return confMember;
	}

	/**
	 * Returns a fresh list that callers may iterate without locking. If copying fails, the error
	 * is logged and the list comes back empty.
	 */
	public List<ConfMember> getMembers() {
		List<ConfMember> list = new ArrayList();
		try {
			// ArrayList.addAll calls members.toArray, which the synchronized wrapper runs under
			// its lock, so the copy is taken in one step.
			list.addAll(members);
		} catch(Throwable t) {
			Log.error(t);
		}
		return list;
	}

	/**
	 * True only when the mobile is non-empty and equals spokesMobile.
	 */
	public boolean isFocusMobile(String mobile) {
		return !TextUtils.isEmpty(mobile) && mobile.equals(spokesMobile);
	}

	public boolean isSpeakingByMobile(String mobile) {
		ConfMember confMember = findMember(mobile);
		if(confMember == null) {
			return false;
		}
		return confMember.isSpeaker();
	}

	public boolean isSelectedMobile(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.equals(selectedMobile);
	}

	public boolean isMainScreenMobile(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.equals(mainScreenMobile);
	}

	/**
	 * Counts every member, online or not, unlike getOnlineMemberCount.
	 */
	public int getMemberCount() {
		int count = 0;

		try {
			if(members != null) {
				count = members.size();
			}
		} catch(Throwable t) {
			Log.error(t);
		}

		return count;
	}

	public int getOnlineMemberCount() {
		return this.getOnlineMembers().size();
	}

	/**
	 * A missing key sets its field to "" here, while applyConfInfo sets null. If a read throws,
	 * fields before it keep their new values and later ones stay unchanged.
	 */
	public void applyConfJson(JSONObject obj) {
		try {
			confName =  obj.has("confName") ? obj.getString("confName") : "";
			confStartTime = obj.has("startTime") ? obj.getString("startTime") : "";
			confEndTime = obj.has("endTime") ? obj.getString("endTime") : "";
			confState =  obj.has("confState") ? obj.getString("confState") : "";
			confId = obj.has("confId") ? obj.getString("confId") : "";
			confCreatorName =  obj.has("confCreatorName") ? obj.getString("confCreatorName") : "";
		} catch(Throwable throwable) {
			Log.error(throwable);
		}
	}

	/**
	 * Comma-separated line with a trailing comma, ending in the selected flag; for example, mobile
	 * 138, name A, state 2, mic 1, camera 0 and url u gives "138,A,2,1,0,u,<flag>,". Null fields
	 * print as "null", and cm.media must not be null.
	 */
	public String serializeMember(ConfMember cm) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(cm.mobile).append(",")
		.append(cm.name).append(",")
		.append(cm.state).append(",")
		.append(cm.media.micState)
		.append(",").append(cm.media.cameraState)
		.append(",").append(cm.media.liveUrl).append(",")
		.append(HashUtil.toFlag(this.isSelectedMobile(cm.mobile))).append(",");
		return buffer.toString();
	}

	/**
	 * Same layout as serializeMember, without the selected flag.
	 */
	public String serializeMemberBasic(ConfMember cm) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(cm.mobile).append(",")
		.append(cm.name).append(",")
		.append(cm.state).append(",")
		.append(cm.media.micState)
		.append(",").append(cm.media.cameraState)
		.append(",").append(cm.media.liveUrl).append(",");
		return buffer.toString();
	}

	/**
	 * The data decodes to JSON holding userId. Only the lookup cache changes, never the members
	 * list, and the result is true whenever userId was read, whether or not an entry existed.
	 */
	public boolean removeMemberCache(String data) {
		try {
			if(TextUtils.isEmpty(data)) {
				return false;
			} else {
				String json = new String(CodecUtil.decode(data));
				if(TextUtils.isEmpty(json)) {
					return false;
				} else {
					JSONObject obj = new JSONObject(json);
					String userId = obj.getString("userId");
					membersByUserId.remove(userId);
					return true;
				}
			}
		} catch(Throwable t) {
			Log.error(t);
			return false;
		}
	}

	public boolean hasSpeaker() {
		return this.findSpeaker() != null;
	}

	/**
	 * The decoded JSON must hold mobile, audio_type_new and audio_type_old; an unknown mobile or
	 * any parse error gives false.
	 */
	public boolean updateMemberAudioType(String data) {
		try {
			if(TextUtils.isEmpty(data)) {
				return false;
			} else {
				String json = new String(CodecUtil.decode(data));
				if(TextUtils.isEmpty(json)) {
					return false;
				} else {
					JSONObject obj = new JSONObject(json);
					String mobile = obj.getString("mobile");
					ConfMember member = this.findMember(mobile);
					if(member == null) {
						return false;
					} else {
						member.media.audioTypeNew = obj.getString("audio_type_new");
						member.media.audioTypeOld = obj.getString("audio_type_old");
						return true;
					}
				}
			}
		} catch(Throwable t) {
			Log.error(t);
			return false;
		}
	}

	/**
	 * Finds the member through findMemberByUserId, which may cache it, then stamps the time and
	 * sets liveState to "1", the value countLiveMembers counts. bizId must be present, or false is
	 * returned.
	 */
	public boolean updateMemberStatus(String str) {
		boolean result = false;

		try {
			if(TextUtils.isEmpty(str)) {
				return result;
			}

			str = new String(CodecUtil.decode(str));
			result = TextUtils.isEmpty(str);
			if(result) {
				return false;
			}

			JSONObject jsonObj = new JSONObject(str);
			ConfMember member = this.findMemberByUserId(jsonObj.getString("userId"));
			if(member == null) {
				return false;
			}

			member.updateTime = System.currentTimeMillis();
			member.liveState = "1";
			member.bizId = jsonObj.getString("bizId");
			result = true;
		} catch(Throwable th) {
			Log.error(th);
			result = false;
		}

		return result;
	}

	/**
	 * In live mode, three or more liveUrls entries count; otherwise three or more online members
	 * do. Any exception gives false.
	 */
	public boolean hasThreeOrMore() {
		boolean flag = false;

		try {
			if(MyApplication.getInstance().videoConfig.isLiveMode()) {
				if(liveUrls != null && this.liveUrls.size() >= 3) {
					flag = true;
				}

			} else {
				if(getOnlineMemberCount() >= 3) {
					flag = true;
				}

			}
		} catch(Throwable t) {
			return false;
		}
		return flag;
	}
	/**
	 * Looks only at the first three members in current list order, as sortMembers left it. With
	 * [a, b, c, d], "b" gives false and "d" gives true; an empty list, or an error while
	 * comparing, gives true.
	 */
	public boolean isOutsideTop3(String mobile) {
		boolean result = true;

		try {
			List list = this.getMembers();
			boolean found = false;

			for(int i = 0; i < 3; ++i) {
				if(i >= list.size()) {
					break;
				}

				ConfMember member = (ConfMember) list.get(i);
				if(member.mobile.equals(mobile)) {
					found = true;
					break;
				}
			}

			if(found) {
				result = false;
			}
		} catch(Throwable t) {
			Log.error(t);
		}

		return result;
	}

	/**
	 * False whenever not in a conference, whatever layoutMode holds.
	 */
	public boolean isGridLayout() {
		return this.inConf && "grid".equals(this.layoutMode);
	}

	public boolean isMuteForced() {
		return "2".equals(this.muteMode);
	}

	/**
	 * MemberComparator gets this manager, so it can read the conference state while ordering; a
	 * failure is only logged.
	 */
	public void sortMembers() {
		try {
			MemberComparator comparator = new MemberComparator(this,null);
			Collections.sort(members, comparator);
		} catch(Throwable t) {
			Log.error(t);
		}

	}

	public boolean isShareMode() {
		return "2".equals(this.confMode);
	}

	public boolean isSpeechLayout() {
		return this.inConf && "speech".equals(this.layoutMode);
	}

	/**
	 * True only when some member is speaker and joinMode is "0".
	 */
	public boolean isJoinClosedWithSpeaker() {
		return this.hasSpeaker() && this.isJoinClosed();
	}

	public boolean isJoinClosed() {
		return "0".equals(this.joinMode);
	}

	/**
	 * An index out of range is logged and gives null.
	 */
	public ConfMember getMember(int index) {
		try {
			return members.get(index);
		} catch(Throwable t) {
			Log.error(t);
			return null;
		}
	}

	/**
	 * Only the members list changes; an entry for the same member in membersByUserId stays until
	 * removeMemberCache or reset.
	 */
	public void removeMember(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return;
		}
		try {
			ConfMember member = findMember(mobile);
			if(member != null) {
				members.remove(member);
			}
		} catch(Throwable t) {
			Log.error(t);
		}
	}

	public void reset() {
		this.confOwner = "";
		this.confHost = "";
		this.confType = "";
		this.confState = "1";
		this.confPass = "";
		this.confMode = "1";
		this.muteMode = "0";
		this.shareMobile = "";
		this.mainScreenMobile = "";
		this.joinMode = "1";
		this.invitedUsers.clear();
		this.waitingUsers.clear();
		this.selectedMobile = "";
		this.spokesMobile = "";
		this.confName = "";
		this.confStartTime = "";
		this.confEndTime = "";
		this.confCreatorName = "";
		this.inConf = false;
		this.isReady = true;
		this.isRecording = false;
		this.pendingLiveUrl = "";
		this.layoutMode = "speech";
		this.membersByUserId.clear();
		this.isHandRaised = false;
	}

	/**
	 * An empty selection becomes the account's bound number. A selection no member matches becomes
	 * the first member's mobile, or the bound number when the list is empty. A valid selection
	 * stays.
	 */
	public void ensureSelectedMobile() {
		if(TextUtils.isEmpty(this.selectedMobile)) {

			this.selectedMobile = AccountData.getInstance().getBindphonenumber();
		} else if(this.findMember(this.selectedMobile) == null) {
			if(members.size() > 0) {
				this.selectedMobile = members.get(0).mobile;
			} else {
				this.selectedMobile = AccountData.getInstance().getBindphonenumber();
			}
		}
	}

	public void setSelectedMobile(String mobile) {
		this.selectedMobile = mobile;
	}

	/**
	 * Returns the first member in list order whose isSpeaker is true.
	 */
	public ConfMember findSpeaker() {
		Iterator iterator = getMembers().iterator();
		while(iterator.hasNext()) {
			ConfMember member = (ConfMember)iterator.next();
			if(member.isSpeaker()) {
				return member;
			}
		}
		return null;
	}

	/**
	 * A member must be both online and speaking to be included.
	 */
	public List<ConfMember> getSpeakingMembers() {
		List list = new ArrayList();
		Iterator iterator = getMembers().iterator();
		while(iterator.hasNext()) {
			ConfMember member = (ConfMember)iterator.next();
			if(member.isOnline() && member.isSpeaking()) {
				list.add(member);
			}
		}

		return list;
	}
	public List<ConfMember> getOnlineMembers() {
		List list = new ArrayList();
		Iterator iterator =  getMembers().iterator();
		while(iterator.hasNext()) {
			ConfMember member = (ConfMember)iterator.next();
			if(member.isOnline()) {
				list.add(member);
			}
		}
		return list;
	}

	public void setInConf(boolean inConf) {
		this.inConf = inConf;
	}

	/** Called after a successful conference-info query. */
	public void markQueried() {
		this.isReady = true;
	}
	/**
	 * 读取会议信息
	 * @param map
	 */
	public void applyConfInfo(HashMap<String, String> map){
		try {
			confPass = map.get("confPass");
			confName = map.get("confName");
			confId = map.get("confId");
			confStartTime =map.get("confStartTime");
			confCreatorName =map.get("confCreatorName");
		} catch (Throwable throwable) {
			Log.error(throwable);
		}

	}
	/**
	 * Passes no tracker list, so no state changes are collected.
	 */
	public void applyMemberInfo(HashMap<String, String> map){
		parseMemberList(map,null);
	}

	/**
	 * A dataType of "1" means a full list: members are cleared first and sorted after. Other
	 * values merge into existing members. Any JSON parse error is logged, but Integer.parseInt on
	 * count throws out of this method.
	 */
	public final void parseMemberList(HashMap<String, String> map,List<ConfMember> trackerList){
		confId = map.get("confno");
		// count 只做格式校验，非数字时抛出异常
		Integer.parseInt(map.get("count"));
		if(map.containsKey("muteMode")){
			muteMode = map.get("muteMode");
		}
		if(map.containsKey("joinMode")){
			joinMode = map.get("joinMode");
		}
		String dataType = map.get("dataType");
		if("1".equals(dataType)){
			members.clear();
		}
		//使用json协议解析成员
		if (!TextUtils.isEmpty(map.get("memberlist"))) {
			try {
				String mobile = "";
				String memberListJson = new String(CodecUtil.decode(map.get("memberlist")));
				if (!TextUtils.isEmpty(memberListJson)) {
					JSONArray ja = new JSONArray(memberListJson);
					if (ja.length() > 0) {
						for(int i=0; i<ja.length(); i++){
							if(!ja.isNull(i)){
								JSONObject jo = ja.getJSONObject(i);
								mobile = jo.getString("mobile");
								ConfMember cm = getOrAddMember(mobile);
								if(cm != null) {
									String oldStatus = cm.state;
									cm.update(jo, this.muteMode);
									String newStatus = cm.state;
									// Collected only for incremental updates ("0") when a member's
									// state changes to "2" and the member is not the account's own
									// bound number.
									if (trackerList != null && "0".equals(dataType)) {
										if (!oldStatus.equals(newStatus) && "2".equals(newStatus)
												&& !AccountData.getInstance().getBindphonenumber().equals(mobile)) {
											trackerList.add(cm);
										}
									}
								}
							}
						}
						// Sorting happens only after a full list has been loaded, and only when
						// the array was not empty.
						if ("1".equals(dataType)) {
							sortMembers();
						}
					}
				}
				// Repairs the selection when it is empty or names a member no longer in the list.
				if (TextUtils.isEmpty(this.selectedMobile) || findMember(selectedMobile) == null) {
					ensureSelectedMobile();
				}
			}catch(Throwable th){
				Log.error(th);
			}
		}else{
			// Entries are split on '#' and fields on ','; each field starts with a prefix: m| for
			// mobile, id| for userId, s| for status, f| for finished. For example,
			// "m|138,id|u1,s|2#m|139" updates or adds 138 with u1 and 2, and 139 with empty
			// values.
			String str = map.get("ml");
			String[] array = str.split("#");
			if(array==null || array.length <= 0){
				return;
			}
			for(String entry :array){
				String[] fields = entry.split(",");
				String mobile="";
				String userId ="";
				String status = "";
				String finished = "";
				for(String field:fields){
					if(field.startsWith("m|")){
						mobile = field.substring(2);
					}else if(field.startsWith("id|")){
						userId = field.substring(3);
					}else if(field.startsWith("s|")){
						status = field.substring(2);
					}else if(field.startsWith("f|")){
						finished = field.substring(2);
					}
				}
				// An entry with no m| field has an empty mobile, gets null here and is skipped.
				ConfMember cm = getOrAddMember(mobile);
				if(cm != null) {
					cm.userId = userId;
					cm.status = status;
					cm.finished = finished;
				}
			}
		}
	}

	public void applyLiveInfo(HashMap<String, String> map){
		applyEvent(map,null);
	}

	/**
	 * Synchronized on this manager like getOrAddMember; any type other than 22 or 55 is ignored.
	 */
	public synchronized void applyEvent(HashMap<String, String> map,List<ConfMember> trackerList){
		String type = map.get("type");
		if ("22".equals(type)) {
			parseMemberList(map, trackerList);
		} else if ("55".equals(type)) {
			applyEventData(map);
		}
	}

	/**
	 * opt "0" moves the speaker role, "2" sets conference mode and replaces live URLs, and "1"
	 * sets the main screen and updates member media. Any other opt changes nothing.
	 */
	public final void applyEventData(HashMap<String, String> map) {
		String opt = map.get("opt");
		String event = map.get("event");
		String liveList = map.get("live_list");
		if ("0".equals(opt)) {//用户发言状态
			try {
				String userList = map.get("userlist");
				if (!TextUtils.isEmpty(userList)) {
					String userListJson = new String(CodecUtil.decode(userList));
					if (!TextUtils.isEmpty(userListJson)) {
						JSONArray ja = new JSONArray(userListJson);
						// Only the first entry of userlist is read.
						if (ja.length() > 0 && !ja.isNull(0)) {
							JSONObject jb = ja.getJSONObject(0);
							String userId = jb.getString("user_id");
							// Role 1 first clears the current speaker, then marks the member found
							// by comparing user_id with members' mobiles. Any other role just
							// clears that member's speaker flag.
							if ("1".equals(jb.getString("user_role"))) {
								ConfMember cm = findSpeaker();
								if (cm != null) {
									cm.setSpeaker(false);
								}
								cm = findMember(userId);
								if (cm != null) {
									cm.setSpeaker(true);
								}
							} else {
								ConfMember cm = findMember(userId);
								if (cm != null) {
									cm.setSpeaker(false);
								}
							}
						}
					}
				}
			} catch (Throwable th) {
				Log.error(th);
			}
		} else {
			if ("2".equals(opt)) {//会议模式及共享视频号码
				String mode = map.get("conf_mode");
				if (!TextUtils.isEmpty(mode))
					this.confMode = mode;
				// Share mode makes the shared mobile the selected one; any other mode clears
				// shareMobile.
				if ("2".equals(mode)) {
					String share = map.get("shareMobile");
					if (!TextUtils.isEmpty(share)) {
						this.shareMobile = share;
						this.setSelectedMobile(share);
					}
				} else {
					this.shareMobile = "";
				}
				// The live list is processed only when event equals "live_list", ignoring case.
				if (!"live_list".equalsIgnoreCase(event))
					return;
				if (TextUtils.isEmpty(liveList))
					return;
				try {
					String liveJson = new String(CodecUtil.decode(liveList));
					if (TextUtils.isEmpty(liveJson))
						return;
					JSONArray ja = new JSONArray(liveJson);
					// An empty array clears all live URLs through clearLiveUrls.
					if (ja.length() == 0) {
						this.clearLiveUrls();
						return;
					}
					try {
						// Each member gets the URL of the entry whose live_user_id equals its
						// mobile, or "" when none does, and liveUrls is updated to match. For
						// example, members A and B with [{A, u1}] give A the URL u1 and drop B
						// from the map. Entries for mobiles outside the member list are not
						// touched.
						for (ConfMember cm : this.getMembers()) {
							if (cm.media == null) {
								cm.media = new MemberMedia();
							}
							String url = "";
							for (int t = 0; t < ja.length(); t++) {
								if (!ja.isNull(t)) {
									JSONObject jb = ja.getJSONObject(t);
									String liveUserId = jb.getString("live_user_id");
									if (cm.mobile.equals(liveUserId)) {
										url = jb.getString("live_url");
										break;
									}
								}
							}
							cm.media.liveUrl = url;
							if (TextUtils.isEmpty(url)) {
								this.liveUrls.remove(cm.mobile);
							} else {
								this.liveUrls.put(cm.mobile, cm.media.liveUrl);
							}
						}
					} catch (Throwable th) {
						Log.error(th);
					}
				} catch (Throwable th) {
					Log.error(th);
				}
				return;
			}
			// An empty main_screen is still stored but leaves the selection alone. Unlike opt 2,
			// entries here go to media.update and liveUrls is not changed.
			if ("1".equals(opt)) {//主屏
				if (map.containsKey("main_screen")) {
					this.mainScreenMobile = map.get("main_screen");
					if (!TextUtils.isEmpty(this.mainScreenMobile)) {
						this.setSelectedMobile(this.mainScreenMobile);
					}
				}
				if (!"live_list".equalsIgnoreCase(event))
					return;
				if (TextUtils.isEmpty(liveList))
					return;
				try {
					liveList = new String(CodecUtil.decode(liveList));
					if (TextUtils.isEmpty(liveList))
						return;
					JSONArray ja = new JSONArray(liveList);
					for (int t = 0; t < ja.length(); t++) {
						if (!ja.isNull(t)) {
							JSONObject jb = ja.getJSONObject(t);
							ConfMember cm = this.findMember(jb.getString("live_user_id"));
							if (cm != null) {
								cm.media.update(jb);
							}
						}
					}
				} catch (Throwable th) {
					Log.error(th);
				}
			}
		}
	}

	/**
	 * Members without media get a new MemberMedia; all others have liveUrl set to "".
	 */
	public final void clearLiveUrls() {
		try {
			this.liveUrls.clear();
			Iterator iterator = this.getMembers().iterator();

			while(iterator.hasNext()) {
				ConfMember member = (ConfMember)iterator.next();
				if(member.media == null) {
					member.media = new MemberMedia();
				} else {
					member.media.liveUrl = "";
				}
			}
		} catch (Throwable t) {
			Log.error(t);
		}
	}
	/**
	 * Counts only members held in the user-id cache, so a member never looked up by user id is not
	 * counted.
	 */
	public int countLiveMembers() {
		int count = 0;
		// a copy, taken under the map's lock, so other threads may change the map meanwhile
		Iterator iterator = new ArrayList<ConfMember>(this.membersByUserId.values()).iterator();

		while(iterator.hasNext()) {
			ConfMember member = (ConfMember)iterator.next();
			if("1".equals(member.liveState)) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Requires both a liveUrls entry for the mobile and cm.hasVideo().
	 */
	public boolean hasLiveUrl(ConfMember cm) {
		return this.liveUrls.containsKey(cm.mobile) && cm.hasVideo();
	}
	/**
	 * On a cache miss, scans members comparing the id with each mobile and caches a hit; the
	 * method is synchronized so the check and the put happen together.
	 */
	public synchronized ConfMember findMemberByUserId(String userId) {
		if(TextUtils.isEmpty(userId)) {
			return null;
		}else{
			ConfMember cm = membersByUserId.get(userId);
			if(cm == null){
				cm = this.findMember(userId);
				if(cm != null) {
					membersByUserId.put(userId, cm);
				}else{
					return null;
				}
			}
			return cm;
		}
	}

	/**
	 * When includeSelf is false, the account's own bound number keeps its mic state; when true, it
	 * changes with everyone else. Mute actions also set muteMode.
	 */
	public void applyMuteAction(String action, boolean includeSelf) {
		// Works on a snapshot, so members added during the loop keep their mic state; an unknown
		// action changes nothing.
		List<ConfMember> list = this.getMembers();
		if ("cancelMute".equals(action)) {//取消禁言
			muteMode = "0";
			for ( ConfMember member : list) {
				if(!(AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(member.mobile) && !includeSelf)){
					member.media.micState = "1";
				}
			}
		} else if ("confirmMuteAll".equals(action)) {//一般禁言
			muteMode = "1";
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				ConfMember member = (ConfMember) iterator.next();
				if (!(AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(member.mobile) && !includeSelf)) {
					member.media.micState = "0";
				}
			}
		} else if ("confirmMuteAllForce".equals(action)) {//强制禁言
			muteMode = "2";
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				ConfMember member = (ConfMember) iterator.next();
				if (!(AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(member.mobile) && !includeSelf)) {
					member.media.micState = "0";
				}
			}
		} else if ("openJoinMember".equals(action)) {//开启入会模式
			joinMode = "1";
		} else if ("closeJoinMember".equals(action)) {//关闭入会模式
			joinMode = "0";
		}
	}
}

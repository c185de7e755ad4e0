package sdkserver;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The social routes of the server stand-in (ranking, game friends, user profiles) and their state:
 * users by qid, access tokens, friend edges, each user's best score per (appid, topnid), and per user
 * a version of the game-friend list that moves when it changes.
 */
public class SocialRoutes {

	private static final Map<SdkServer, SocialRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<SdkServer, SocialRoutes>());

	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	final Map<String, Long> versions = new HashMap<String, Long>();
	/** "appid/topnid" → qid → best score. */
	final Map<String, Map<String, Long>> boards = new HashMap<String, Map<String, Long>>();
	private long clock = 1;
	/** Invites sent: qid → (invited qid, or phone md5 of one who is no user) → time. */
	public final Map<String, Map<String, Long>> invites = new HashMap<String, Map<String, Long>>();
	/** Privacy flags by qid (setprivacy). */
	public final Map<String, JSONObject> privacy = new HashMap<String, JSONObject>();
	/** The invite dialog text (invitetext.json) and the apps that skip the dialog ("1"). */
	public String inviteText = "邀请好友需要读取通讯录";
	public final Map<String, String> skipInviteDialog = new HashMap<String, String>();
	public int friendLimit = 100;
	/** Users found among each caller's uploaded phone contacts (getphoneqids): they rank among the friends, as non-friends. */
	public final Map<String, Set<String>> contactUsers = new HashMap<String, Set<String>>();
	/** Calls of getphoneqids (contacts uploads). */
	public int phoneSyncs;

	public static SocialRoutes of(SdkServer server) {
		return STATES.get(server);
	}

	/** A user known to the server; phone is the plain number (kept as its md5), token may be null. */
	public synchronized void addUser(String qid, String token, String nick, String phone) throws Exception {
		users.put(qid, new JSONObject().put("id", qid).put("nick", nick).put("phone", phone == null ? "" : Md5Util.md5(phone))
				.put("avatar", "").put("sex", "").put("area", ""));
		if (token != null) {
			tokens.put(token, qid);
		}
	}

	/** Sets a field of a user's profile (avatar URL, sex, area). */
	public synchronized void setProfile(String qid, String key, String value) throws Exception {
		users.get(qid).put(key, value);
	}

	public synchronized void addFriends(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
		touch(a);
		touch(b);
	}

	/** Keeps the better of the stored and the given score; a first score in an app changes the friends' game-friend lists. */
	public synchronized long score(String appid, String topnid, String qid, long score) {
		if (!played(appid, qid)) {
			for (String friend : friendsOf(qid)) {
				touch(friend);
			}
		}
		Map<String, Long> board = board(appid, topnid);
		Long best = board.get(qid);
		if (best == null || score > best) {
			board.put(qid, score);
			return score;
		}
		return best;
	}

	private Set<String> friendsOf(String qid) {
		Set<String> set = friends.get(qid);
		if (set == null) {
			set = new HashSet<String>();
			friends.put(qid, set);
		}
		return set;
	}

	private Set<String> contactsOf(String qid) {
		Set<String> set = contactUsers.get(qid);
		if (set == null) {
			set = new HashSet<String>();
			contactUsers.put(qid, set);
		}
		return set;
	}

	private void touch(String qid) {
		versions.put(qid, ++clock);
	}

	private Map<String, Long> board(String appid, String topnid) {
		Map<String, Long> board = boards.get(appid + "/" + topnid);
		if (board == null) {
			board = new HashMap<String, Long>();
			boards.put(appid + "/" + topnid, board);
		}
		return board;
	}

	private boolean played(String appid, String qid) {
		for (Map.Entry<String, Map<String, Long>> e : boards.entrySet()) {
			if (e.getKey().startsWith(appid + "/") && e.getValue().containsKey(qid)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject user(String qid) throws Exception {
		JSONObject user = users.get(qid);
		return user != null ? new JSONObject(user.toString()) : new JSONObject().put("id", qid).put("nick", "").put("phone", "");
	}

	private JSONObject entry(String qid, long score, int rank) throws Exception {
		return user(qid).put("score", score).put("rank", rank);
	}

	/**
	 * The ranked window: which = "all" (every player), "friends" (self, all friends and contact users), "app" (self, and
	 * friends and contact users who played); each entry says whether it is the caller's friend.
	 */
	private synchronized JSONObject ranking(String qid, SdkServer.Call call, String which) throws Exception {
		final Map<String, Long> board = board(call.param("appid"), call.param("topnid"));
		List<String> qids = new ArrayList<String>();
		if ("all".equals(which)) {
			qids.addAll(board.keySet());
		} else {
			qids.add(qid);
			Set<String> others = new HashSet<String>(friendsOf(qid));
			others.addAll(contactsOf(qid));
			others.remove(qid);
			for (String friend : others) {
				if ("friends".equals(which) || board.containsKey(friend)) {
					qids.add(friend);
				}
			}
		}
		final int sign = "asc".equals(call.param("orderby")) ? 1 : -1;
		Collections.sort(qids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				long sa = board.containsKey(a) ? board.get(a) : 0, sb = board.containsKey(b) ? board.get(b) : 0;
				return sa != sb ? (sa < sb ? -sign : sign) : a.compareTo(b);
			}
		});
		int start = Integer.parseInt(call.param("start")), count = Integer.parseInt(call.param("count"));
		JSONArray all = new JSONArray();
		for (int i = start; i < qids.size() && i < start + count; i++) {
			String id = qids.get(i);
			all.put(entry(id, board.containsKey(id) ? board.get(id) : 0, i + 1).put("is_friend", friendsOf(qid).contains(id) ? 1 : 0));
		}
		int self = qids.indexOf(qid);
		return new JSONObject().put("self", entry(qid, board.containsKey(qid) ? board.get(qid) : 0, self + 1)).put("all", all);
	}

	private synchronized String caller(SdkServer.Call call) {
		String token = call.param("access_token");
		return token == null ? null : tokens.get(token);
	}

	// ---- invites and contacts ----

	private String userByPhone(String md5) {
		for (JSONObject user : users.values()) {
			if (md5 != null && md5.equals(user.optString("phone"))) {
				return user.optString("id");
			}
		}
		return null;
	}

	private Map<String, Long> invitesOf(String qid) {
		Map<String, Long> map = invites.get(qid);
		if (map == null) {
			map = new HashMap<String, Long>();
			invites.put(qid, map);
		}
		return map;
	}

	/** 1 invited (marked), 0 invited before, 2 own friend limit, 3 their friend limit, 4 already friends. */
	private synchronized int invite(String from, String to) {
		if (friendsOf(from).contains(to)) {
			return 4;
		}
		if (friendsOf(from).size() >= friendLimit) {
			return 2;
		}
		if (users.containsKey(to) && friendsOf(to).size() >= friendLimit) {
			return 3;
		}
		if (invitesOf(from).containsKey(to)) {
			return 0;
		}
		invitesOf(from).put(to, System.currentTimeMillis());
		return 1;
	}

	private static final String[] INVITE_MSG = { "已经邀请过了", "邀请成功", "好友数量达到上限", "对方好友数已达上限", "你们已经是好友了" };

	private static SdkServer.Reply inviteReply(int status, int sendsms) throws Exception {
		return SdkServer.Reply.ok(new JSONObject().put("status", status).put("msg", INVITE_MSG[status]).put("sendsms", sendsms));
	}

	private JSONObject unit(String qid, int isFriend, int isInvited) throws Exception {
		return user(qid).put("qid", qid).put("is_friend", isFriend).put("is_invited", isInvited);
	}

	private static void addInviteRoutes(final SdkServer server, final SocialRoutes state) {
		// Invite a user (InviteFriendTask, 517 by qid).
		server.route("/11/friend/invite", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				if (!state.users.containsKey(call.param("uid"))) {
					return SdkServer.Reply.error(1, "user not exist");
				}
				return inviteReply(state.invite(qid, call.param("uid")), 0);
			}
		});
		// Invite a phone contact by its md5 (InviteFriendBatchTask): an SMS is asked for when it is no user.
		server.route("/11/friend/phoneinvite", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				String user;
				synchronized (state) {
					user = state.userByPhone(call.param("phone"));
				}
				int status = state.invite(qid, user != null ? user : call.param("phone"));
				return inviteReply(status, user == null && status == 1 ? 1 : 0);
			}
		});
		// Friends (with is_played_this_game), invites still open, and whether the friend limit is reached (518).
		server.route("/11/friend/getallfriend", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					JSONArray friends = new JSONArray(), invited = new JSONArray();
					for (String friend : state.friendsOf(qid)) {
						friends.put(state.unit(friend, 1, 0).put("is_played_this_game", state.played(call.param("appid"), friend) ? 1 : 0));
					}
					for (Map.Entry<String, Long> e : state.invitesOf(qid).entrySet()) {
						if (!state.friendsOf(qid).contains(e.getKey())) {
							JSONObject unit = state.users.containsKey(e.getKey()) ? state.unit(e.getKey(), 0, 1)
									: new JSONObject().put("qid", "").put("phone", e.getKey()).put("nick", "").put("is_friend", 0).put("is_invited", 1);
							invited.put(unit.put("last_invited_time", e.getValue()));
						}
					}
					return SdkServer.Reply.ok(new JSONObject().put("friends", friends).put("invitedfriends", invited)
							.put("friendlimit", state.friendsOf(qid).size() >= state.friendLimit ? 1 : 0));
				}
			}
		});
		// Recommended users (523): users who are not the caller's friends.
		server.route("/11/friend/getrecommuser", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					JSONArray list = new JSONArray();
					for (String other : state.users.keySet()) {
						if (!other.equals(qid) && !state.friendsOf(qid).contains(other)) {
							list.put(state.unit(other, 0, state.invitesOf(qid).containsKey(other) ? 1 : 0));
						}
					}
					return SdkServer.Reply.ok(new JSONObject().put("recommusers", list));
				}
			}
		});
		// Phone contacts (md5 list "tlist") → the users among them; newadd 1 for those already friends.
		server.route("/6/friend/getphoneqids", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					state.phoneSyncs++;
					JSONArray tlist = new JSONArray(call.param("tlist")), data = new JSONArray();
					for (int i = 0; i < tlist.length(); i++) {
						String user = state.userByPhone(tlist.getString(i));
						if (user != null && !user.equals(qid)) {
							state.contactsOf(qid).add(user);
							data.put(new JSONObject().put("phone", tlist.getString(i)).put("qid", user)
									.put("nick", state.users.get(user).optString("nick")).put("newadd", state.friendsOf(qid).contains(user) ? 1 : 0));
						}
					}
					return SdkServer.Reply.ok(data);
				}
			}
		});
		// The invite dialog's text and the apps that skip it (CDN file).
		server.route("/html/gamecenter/invitetext.json", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				synchronized (state) {
					return SdkServer.Reply.json(new JSONObject(state.skipInviteDialog).put("text", state.inviteText));
				}
			}
		});
		// Privacy flags (PrivacySettings.syncSettings).
		server.route("/11/user/setprivacy", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					state.privacy.put(qid, new JSONObject().put("sdkaccesscontact", call.param("sdkaccesscontact"))
							.put("sdkinvitefriendname", call.param("sdkinvitefriendname")).put("mid", call.param("mid")));
				}
				return SdkServer.Reply.ok(new JSONObject().put("status", 1));
			}
		});
	}

	static void addAll(final SdkServer server) {
		final SocialRoutes state = new SocialRoutes();
		STATES.put(server, state);
		addInviteRoutes(server, state);
		// Score upload (UploadGameScore, 516): the best score is kept; the reply gives its rank.
		server.route("/11/rank/up", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				long best;
				int rank = 1;
				synchronized (state) {
					best = state.score(call.param("appid"), call.param("topnid"), qid, Long.parseLong(call.param("score")));
					for (long other : state.board(call.param("appid"), call.param("topnid")).values()) {
						rank += other > best ? 1 : 0;
					}
				}
				return SdkServer.Reply.ok(new JSONObject().put("status", 1).put("score", best).put("rank", rank));
			}
		});
		// Rank lists (RankListTask 521, RankFriendListTask 522).
		String[][] lists = { { "/11/rank/getall", "all" }, { "/11/rank/get", "friends" }, { "/11/rank/getapp", "app" } };
		for (final String[] list : lists) {
			server.route(list[0], new SdkServer.Route() {
				@Override
				public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
					String qid = state.caller(call);
					if (qid == null) {
						return SdkServer.Reply.error(4010201, "invalid access_token");
					}
					return SdkServer.Reply.ok(state.ranking(qid, call, list[1]));
				}
			});
		}
		// Game friends since lasttime (SocialContextTask, 514): friends who have a score in this app.
		server.route("/11/friend/getgamefriend", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				String qid = state.caller(call);
				if (qid == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					long version = state.versions.containsKey(qid) ? state.versions.get(qid) : 1;
					JSONObject data = new JSONObject().put("lasttime", String.valueOf(version));
					if (Long.parseLong(call.param("lasttime")) >= version) {
						return SdkServer.Reply.ok(data.put("changed", 0));
					}
					JSONArray list = new JSONArray();
					for (String friend : state.friendsOf(qid)) {
						if (state.played(call.param("appid"), friend)) {
							list.put(state.user(friend));
						}
					}
					return SdkServer.Reply.ok(data.put("changed", 1).put("friends", list));
				}
			}
		});
		// A user's profile (UserInfoTask, 515).
		server.route("/11/user/info", new SdkServer.Route() {
			@Override
			public SdkServer.Reply handle(SdkServer.Call call) throws Exception {
				if (state.caller(call) == null) {
					return SdkServer.Reply.error(4010201, "invalid access_token");
				}
				synchronized (state) {
					return state.users.containsKey(call.param("qid")) ? SdkServer.Reply.ok(state.user(call.param("qid")))
							: SdkServer.Reply.error(1, "user not exist");
				}
			}
		});
	}
}

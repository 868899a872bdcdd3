// Stand-in for the app's backend: the in-memory state of the stub server (seed data, users,
// comments, favourites, subscriptions, stocks, uploads) and the JSON shapes the app's beans read.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the stub server's whole in-memory state, built once by the constructor from the seed JSON:
 * channels with their sub-channels, items grouped by kind and sorted newest first, stock names,
 * hot-word counts, sensitive words, seed users with their openids, stocks and subscriptions, and
 * seed comments with their replies. Each seed time is given in minutes before the store was
 * created, so it becomes start minus ago times 60000. A comment is held back from the visible
 * lists when its decoded text contains a sensitive word, and the JSON builders count only visible
 * comments and replies. Paging walks a newest-first list from an anchor id: with ids 5,4,3,2,1,
 * anchor 3 and max 1, it returns item 5 and sets left[0] to 1, while max -1 returns item 2. The
 * store has no locking of its own; the server synchronizes on it around each use.
 */
final class Store {

	/** A reply with a header code other than 0 (99 = not logged in / token stale). */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Channel {
		String id, name, img, summary, parent;
		int fixed, type;
		boolean all, byDefault;
		final List<Channel> subs = new ArrayList<>();
	}

	/** A news item or a New Third Board item (kind: news, notice, research, required, equity, policies, roadshow). */
	static final class Item {
		String id, kind, title, tag, stock, video, summary, author, source, editor, body, pdf;
		int layout;
		long time, videoTime;
		boolean banner;
		List<String> imgs = new ArrayList<>(), channels = new ArrayList<>();
	}

	static final class User {
		String id, phone, password, nickname = "", head = "", token = "";
		final Map<Integer, String> openids = new HashMap<>();
		int avatars;
		List<String> myChannels; // null = the default list
		long myChannelTime;
		final LinkedHashMap<String, Long> favourites = new LinkedHashMap<>();
		final Set<String> subscriptions = new LinkedHashSet<>();
		final List<String> stocks = new ArrayList<>();
	}

	static final class Comment {
		String id, itemId, userId, parentId, text; // text = Base64 as sent
		long time;
		int likes; // praises from before the server started (seed)
		boolean held; // waiting for review: contains a sensitive word
		final Set<String> praisers = new HashSet<>();
		final List<Comment> replies = new ArrayList<>();
	}

	static final class Sms {
		String code;
		long time;
	}

	/** Newest first; the id breaks ties so that paging anchors are exact. */
	static final Comparator<Item> NEWEST = Comparator.comparingLong((Item i) -> -i.time)
			.thenComparing(i -> i.id, Comparator.reverseOrder());
	static final Comparator<Comment> NEWEST_COMMENT = Comparator.comparingLong((Comment c) -> -c.time)
			.thenComparing(c -> Long.parseLong(c.id), Comparator.reverseOrder());

	static final SecureRandom RANDOM = new SecureRandom();

	static long now() {
		// java.time, not System.currentTimeMillis(): Robolectric replaces the latter with its fake clock
		return Clock.systemUTC().millis();
	}

	final String base;
	final long start = now();
	private long lastTick = start;
	final long channelTime = start, stockTime = start, defaultChannelTime = start;

	final Map<String, Channel> channels = new LinkedHashMap<>(); // top-level and two-level
	final List<Channel> topChannels = new ArrayList<>();
	final Map<String, Item> items = new HashMap<>();
	final Map<String, List<Item>> byKind = new HashMap<>();
	final Map<String, String> stockNames = new LinkedHashMap<>();
	final Map<String, Integer> keywordCounts = new LinkedHashMap<>();
	final List<String> sensitiveWords = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Comment> comments = new HashMap<>();
	final Map<String, List<Comment>> commentsByItem = new HashMap<>(); // top-level, newest first
	final Map<String, Sms> sms = new HashMap<>();
	final Map<String, byte[]> avatars = new HashMap<>();
	final Map<String, JSONArray> received = new HashMap<>(); // feedback, advisory, accusation, report
	final JSONObject upgrade;
	private int nextUser = 10001, nextComment = 50001;

	Store(String base, JSONObject seed) throws JSONException {
		this.base = base;
		JSONArray chs = seed.getJSONArray("channels");
		for (int i = 0; i < chs.length(); i++) {
			JSONObject o = chs.getJSONObject(i);
			Channel c = channel(o, null);
			topChannels.add(c);
			JSONArray subs = o.optJSONArray("subs");
			for (int j = 0; subs != null && j < subs.length(); j++) {
				c.subs.add(channel(subs.getJSONObject(j), c.id));
			}
		}
		String[][] kinds = { { "news", "news" }, { "notices", "notice" }, { "research", "research" },
				{ "required", "required" }, { "equity", "equity" }, { "policies", "policies" },
				{ "roadshows", "roadshow" } };
		for (String[] k : kinds) {
			List<Item> list = new ArrayList<>();
			JSONArray arr = seed.getJSONArray(k[0]);
			for (int i = 0; i < arr.length(); i++) {
				Item it = item(arr.getJSONObject(i), k[1]);
				items.put(it.id, it);
				list.add(it);
			}
			list.sort(NEWEST);
			byKind.put(k[1], list);
		}
		JSONArray st = seed.getJSONArray("stocks");
		for (int i = 0; i < st.length(); i++) {
			stockNames.put(st.getJSONObject(i).getString("code"), st.getJSONObject(i).getString("name"));
		}
		JSONArray hw = seed.getJSONArray("hotwords");
		for (int i = 0; i < hw.length(); i++) {
			keywordCounts.put(hw.getJSONObject(i).getString("word"), hw.getJSONObject(i).getInt("count"));
		}
		JSONArray sw = seed.getJSONArray("sensitive");
		for (int i = 0; i < sw.length(); i++) {
			sensitiveWords.add(sw.getString(i));
		}
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = newUser(o.getString("phone"), o.getString("password"), o.getString("nickname"));
			JSONObject ids = o.optJSONObject("openids");
			for (Iterator<String> it = ids == null ? null : ids.keys(); it != null && it.hasNext();) {
				String type = it.next();
				u.openids.put(Integer.parseInt(type), ids.getString(type));
			}
			addAll(u.stocks, o.optJSONArray("stocks"));
			addAll(u.subscriptions, o.optJSONArray("subscriptions"));
		}
		JSONArray cs = seed.getJSONArray("comments");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject o = cs.getJSONObject(i);
			Comment c = addComment(o.getString("news"), o.getString("user"), null, b64(o.getString("text")),
					start - o.getLong("ago") * 60000L);
			c.likes = o.optInt("likes");
			JSONArray rs = o.optJSONArray("replies");
			for (int j = 0; rs != null && j < rs.length(); j++) {
				JSONObject r = rs.getJSONObject(j);
				addComment(c.itemId, r.getString("user"), c, b64(r.getString("text")), start - r.getLong("ago") * 60000L);
			}
		}
		upgrade = seed.getJSONObject("upgrade");
	}

	private Channel channel(JSONObject o, String parent) {
		Channel c = new Channel();
		c.id = o.optString("id");
		c.name = o.optString("name");
		c.img = o.optString("img");
		c.summary = o.optString("summary");
		c.fixed = o.optInt("fixed");
		c.type = o.optInt("type");
		c.all = o.optBoolean("all");
		c.byDefault = o.optBoolean("default");
		c.parent = parent;
		channels.put(c.id, c);
		return c;
	}

	private Item item(JSONObject o, String kind) {
		Item it = new Item();
		it.id = o.optString("id");
		it.kind = kind;
		it.title = o.optString("title");
		it.layout = o.optInt("layout");
		it.time = start - o.optLong("ago") * 60000L;
		it.tag = o.optString("tag");
		it.stock = o.optString("stock");
		it.video = o.optString("video");
		it.videoTime = o.optLong("videotime");
		it.summary = o.optString("summary");
		it.author = o.optString("author");
		it.source = o.optString("source");
		it.editor = o.optString("editor");
		it.body = o.optString("body");
		it.pdf = o.optString("pdf");
		it.banner = o.optBoolean("banner");
		addAll(it.imgs, o.optJSONArray("imgs"));
		addAll(it.channels, o.optJSONArray("channels"));
		return it;
	}

	private static void addAll(Collection<String> to, JSONArray from) {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(from.optString(i));
		}
	}

	/** A clock that never returns the same value twice (channel-list save times). */
	long tick() {
		lastTick = Math.max(now(), lastTick + 1);
		return lastTick;
	}

	// ---- users ----

	User newUser(String phone, String password, String nickname) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.password = password;
		u.nickname = nickname == null ? "" : nickname;
		users.put(u.id, u);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone != null && phone.equals(u.phone)) return u;
		}
		return null;
	}

	User byOpenid(int type, String openid) {
		for (User u : users.values()) {
			if (openid.equals(u.openids.get(type))) return u;
		}
		return null;
	}

	String newToken(User u) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		u.token = sb.toString();
		return u.token;
	}

	/** Keeps an upload (feedback, advisory, accusation, report row) where tests can see it. */
	void receive(String kind, JSONObject o) throws JSONException {
		JSONArray all = received.computeIfAbsent(kind, k -> new JSONArray());
		all.put(o.put("receivedat", now()));
		StubServer.publishReceived(kind, all);
	}

	// ---- comments ----

	Comment addComment(String itemId, String userId, Comment parent, String text, long time) {
		Comment c = new Comment();
		c.id = String.valueOf(nextComment++);
		c.itemId = itemId;
		c.userId = userId;
		c.text = text;
		c.time = time;
		c.held = hasSensitiveWord(unb64(text));
		comments.put(c.id, c);
		if (parent == null) {
			List<Comment> list = commentsByItem.computeIfAbsent(itemId, k -> new ArrayList<>());
			list.add(c);
			list.sort(NEWEST_COMMENT);
		} else {
			c.parentId = parent.id;
			parent.replies.add(c);
		}
		return c;
	}

	boolean hasSensitiveWord(String text) {
		for (String w : sensitiveWords) {
			if (text != null && text.contains(w)) return true;
		}
		return false;
	}

	/** Published (not held) top-level comments of an item, newest first. */
	List<Comment> visibleComments(String itemId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : commentsByItem.getOrDefault(itemId, new ArrayList<>())) {
			if (!c.held) out.add(c);
		}
		return out;
	}

	int visibleReplies(Comment c) {
		int n = 0;
		for (Comment r : c.replies) {
			if (!r.held) n++;
		}
		return n;
	}

	// ---- JSON shapes the app's beans read ----

	JSONObject channelJson(Channel c) throws JSONException {
		return new JSONObject().put("fNodeId", c.id).put("fName", c.name).put("fFixed", c.fixed)
				.put("fType", c.type).put("img", c.img).put("summary", c.summary);
	}

	JSONObject simpleJson(Item it) throws JSONException {
		return new JSONObject().put("fInfoId", it.id).put("fTitle", it.title).put("imagList", new JSONArray(it.imgs))
				.put("ftag", it.tag).put("fStockId", it.stock).put("fPublishDate", it.time).put("flayout", it.layout)
				.put("fVideoTime", it.videoTime).put("countComment", visibleComments(it.id).size());
	}

	JSONObject detailJson(Item it) throws JSONException {
		return new JSONObject().put("fInfoId", it.id).put("fTitle", it.title).put("fTag", it.tag)
				.put("fStockId", it.stock).put("fPublishDate", it.time).put("url", base + "/share/" + it.id)
				.put("fValue", it.body).put("fVideo", it.video).put("fSmallImage", it.imgs.isEmpty() ? "" : it.imgs.get(0))
				.put("flayout", it.layout).put("fMetaDescription", it.summary).put("fVideoTime", it.videoTime)
				.put("fAuthor", it.author).put("fSource", it.source).put("fEditor", it.editor).put("fInfoPath", it.pdf);
	}

	JSONObject commentJson(Comment c, String viewer) throws JSONException {
		User u = users.get(c.userId);
		return new JSONObject().put("fCommentId", c.id).put("fNickname", u == null ? "" : u.nickname)
				.put("fAvatar", u == null ? "" : u.head).put("fText", c.text).put("fCreationDate", c.time)
				.put("replaynum", visibleReplies(c)).put("praisenum", c.likes + c.praisers.size())
				.put("ispraise", c.praisers.contains(viewer) ? 1 : 0).put("fCreatorId", c.userId);
	}

	// ---- paging: "" anchor = newest; +N = the newest N items newer than the anchor; -N = N items right older ----

	/** Returns the page; left[0] gets the number of newer items that were not returned. */
	static <T> List<T> page(List<T> newestFirst, String anchorId, Function<T, String> idOf, T anchor,
			Comparator<? super T> order, int max, int[] left) {
		left[0] = 0;
		int n = newestFirst.size(), newerEnd = -1, olderFrom = -1;
		if (anchorId != null && !anchorId.isEmpty()) {
			for (int i = 0; i < n; i++) {
				if (anchorId.equals(idOf.apply(newestFirst.get(i)))) {
					newerEnd = i;
					olderFrom = i + 1;
					break;
				}
			}
			if (newerEnd < 0 && anchor != null && order != null) { // anchor not in this list: place it by order
				newerEnd = 0;
				while (newerEnd < n && order.compare(newestFirst.get(newerEnd), anchor) < 0) newerEnd++;
				olderFrom = newerEnd;
			}
			if (newerEnd < 0) { // unknown anchor: newest page for +N, nothing older for -N
				if (max < 0) return new ArrayList<>();
			}
		}
		if (newerEnd < 0) {
			return new ArrayList<>(newestFirst.subList(0, Math.min(Math.abs(max), n)));
		}
		if (max > 0) {
			int count = Math.min(max, newerEnd);
			left[0] = newerEnd - count;
			return new ArrayList<>(newestFirst.subList(0, count));
		}
		return new ArrayList<>(newestFirst.subList(olderFrom, Math.min(olderFrom - max, n)));
	}

	/** Pages items by publish time into {leftcount, newslist}. */
	JSONObject pageItems(List<Item> newestFirst, String anchorId, int max) throws JSONException {
		int[] left = new int[1];
		List<Item> page = page(newestFirst, anchorId, i -> i.id, items.get(anchorId), NEWEST, max, left);
		JSONArray list = new JSONArray();
		for (Item it : page) {
			list.put(simpleJson(it));
		}
		return new JSONObject().put("leftcount", left[0]).put("newslist", list);
	}

	// ---- helpers ----

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String b64(String text) {
		// as android.util.Base64.DEFAULT writes it: 76-character lines ending in \n
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\n";
	}

	/** Decodes Base64 as android.util.Base64.DEFAULT writes it (line breaks allowed); null if invalid. */
	static String unb64(String b64) {
		byte[] b = unb64Bytes(b64);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	static byte[] unb64Bytes(String b64) {
		try {
			return Base64.getMimeDecoder().decode(b64 == null ? "" : b64);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String plainText(String html) {
		return html.replaceAll("<[^>]*>", "");
	}
}

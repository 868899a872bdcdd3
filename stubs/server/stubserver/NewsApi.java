// Stand-in for the app's backend: config, channels, news lists and details, search, comments,
// praise, favourites, subscriptions and article reports.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Api;
import stubserver.StubServer.Call;
import stubserver.Store.Channel;
import stubserver.Store.Comment;
import stubserver.Store.Fail;
import stubserver.Store.Item;
import stubserver.Store.User;

final class NewsApi {

	private static final String V1 = StubServer.API + "/api/v1/";
	private static final int HOT_MAX = 3, NEW_FIRST_PAGE = 10, BANNER_MAX = 5, RECOMMEND_MAX = 4, KEYWORD_MAX = 10;

	static void register(Map<String, Api> r) {
		r.put(V1 + "setting/config", NewsApi::config);
		r.put(V1 + "setting/sensitive_words", c -> new JSONObject().put("words", new JSONArray(c.s.sensitiveWords)));
		r.put(V1 + "news/allChannel", c -> new JSONObject().put("updatetime", c.s.channelTime)
				.put("channellist", channels(c.s, c.s.topChannels)));
		r.put(V1 + "news/channellist", NewsApi::myChannels);
		r.put(V1 + "user/saveChannellist", NewsApi::saveChannels);
		r.put(V1 + "news/banner", NewsApi::banner);
		r.put(V1 + "news/list", c -> c.s.pageItems(news(c.s, channel(c)), c.str("newsid"), c.num("max")));
		r.put(V1 + "news/detail", c -> new JSONObject().put("infodetail", c.s.detailJson(c.item("newsid"))));
		r.put(V1 + "news/recommend_list", NewsApi::recommend);
		r.put(V1 + "news/search", NewsApi::search);
		r.put(V1 + "news/search_keyword", NewsApi::keywords);
		r.put(V1 + "news/comment_list", NewsApi::comments);
		r.put(V1 + "news/all_comment_list", NewsApi::allComments);
		r.put(V1 + "news/cclist", NewsApi::replies);
		r.put(V1 + "auth/send_comment", NewsApi::sendComment);
		r.put(V1 + "auth/send_second_comment", NewsApi::sendReply);
		r.put(V1 + "auth/praise", NewsApi::praise);
		r.put(V1 + "auth/my_comment_list", NewsApi::myComments);
		r.put(V1 + "favorite/change", NewsApi::changeFavourite);
		r.put(V1 + "favorite/list", NewsApi::favourites);
		r.put(V1 + "favorite/whether", c -> {
			User u = c.s.users.get(c.str("userid"));
			return AccountApi.result(u != null && u.favourites.containsKey(c.str("newsid")) ? 0 : 1);
		});
		r.put(V1 + "subscrib/list", c -> {
			List<Channel> list = new ArrayList<>();
			for (String id : c.user("userid").subscriptions) {
				list.add(c.s.channels.get(id));
			}
			return new JSONObject().put("channellist", channels(c.s, list));
		});
		r.put(V1 + "subscrib/two_levels", c -> new JSONObject().put("channellist", channels(c.s, channel(c).subs)));
		r.put(V1 + "subscrib/change", NewsApi::subscribe);
		r.put(V1 + "subscrib/news", NewsApi::subscribedNews);
		r.put(V1 + "news/accusation", NewsApi::accusation);
	}

	static JSONArray channels(Store s, List<Channel> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Channel ch : list) {
			a.put(s.channelJson(ch));
		}
		return a;
	}

	static JSONArray simple(Store s, List<Item> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Item it : list) {
			a.put(s.simpleJson(it));
		}
		return a;
	}

	private static Channel channel(Call c) {
		Channel ch = c.s.channels.get(c.str("channelid"));
		if (ch == null) throw new Fail(404, "频道不存在");
		return ch;
	}

	/** The news of a channel, newest first ("all" channels such as 最新 hold every news item). */
	private static List<Item> news(Store s, Channel ch) {
		List<Item> out = new ArrayList<>();
		for (Item it : s.byKind.get("news")) {
			if (ch.all || it.channels.contains(ch.id)) out.add(it);
		}
		return out;
	}

	/** mychanneltime follows the header user's saved list (same clock as saveChannellist's timestamp). */
	private static JSONObject config(Call c) throws JSONException {
		User u = c.s.users.get(c.userid);
		long my = u != null && u.myChannels != null ? u.myChannelTime : c.s.defaultChannelTime;
		return new JSONObject().put("mychanneltime", my).put("channeltime", c.s.channelTime).put("stocktime", c.s.stockTime);
	}

	/** The user's saved list in its order, or the default list. */
	private static JSONObject myChannels(Call c) throws JSONException {
		User u = c.s.users.get(c.str("userid").isEmpty() ? c.userid : c.str("userid"));
		List<Channel> list = new ArrayList<>();
		for (Channel ch : c.s.topChannels) {
			if (ch.byDefault) list.add(ch);
		}
		if (u != null && u.myChannels != null) {
			list.clear();
			for (String id : u.myChannels) {
				list.add(c.s.channels.get(id));
			}
		}
		return new JSONObject().put("channellist", channels(c.s, list));
	}

	private static JSONObject saveChannels(Call c) throws JSONException {
		User u = c.user("userid");
		JSONArray ids = c.body.optJSONArray("channellist");
		if (ids == null) throw new Fail(400, "缺少频道列表");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			Channel ch = c.s.channels.get(ids.optString(i));
			if (ch == null || ch.parent != null) throw new Fail(400, "未知频道：" + ids.optString(i));
			if (!list.contains(ch.id)) list.add(ch.id);
		}
		u.myChannels = list;
		u.myChannelTime = c.s.tick();
		return new JSONObject().put("timestamp", u.myChannelTime);
	}

	private static JSONObject banner(Call c) throws JSONException {
		JSONArray a = new JSONArray();
		for (Item it : news(c.s, channel(c))) {
			if (it.banner && a.length() < BANNER_MAX) {
				a.put(new JSONObject().put("fInfoId", it.id).put("fSmallImage", it.imgs.isEmpty() ? "" : it.imgs.get(0))
						.put("fTitle", it.title));
			}
		}
		return new JSONObject().put("bannerlist", a);
	}

	/** recommendlist: newest news of the same channel; relatelist: news with the same tag or stock. */
	private static JSONObject recommend(Call c) throws JSONException {
		Item item = c.item("newsid");
		List<Item> rec = new ArrayList<>(), rel = new ArrayList<>();
		String channel = item.channels.isEmpty() ? null : item.channels.get(0);
		for (Item it : c.s.byKind.get("news")) {
			if (it == item) continue;
			if (channel != null && it.channels.contains(channel) && rec.size() < RECOMMEND_MAX) {
				rec.add(it);
			} else if ((!item.tag.isEmpty() && item.tag.equals(it.tag) || !item.stock.isEmpty() && item.stock.equals(it.stock))
					&& rel.size() < RECOMMEND_MAX) {
				rel.add(it);
			}
		}
		return new JSONObject().put("recommendlist", simple(c.s, rec)).put("relatelist", simple(c.s, rel));
	}

	/** Titles and texts containing the keyword; a new search ("" anchor) counts towards the hot keywords. */
	private static JSONObject search(Call c) throws JSONException {
		String keyword = c.str("keyword").trim();
		List<Item> found = new ArrayList<>();
		String channelId = "";
		if (!keyword.isEmpty()) {
			if (c.str("newsid").isEmpty()) c.s.keywordCounts.merge(keyword, 1, Integer::sum);
			for (Item it : c.s.byKind.get("news")) {
				if (it.title.contains(keyword) || Store.plainText(it.body).contains(keyword)) found.add(it);
			}
			for (Channel ch : c.s.topChannels) {
				if (channelId.isEmpty() && ch.name.contains(keyword)) channelId = ch.id;
			}
		}
		return c.s.pageItems(found, c.str("newsid"), c.num("max")).put("total", found.size()).put("channelid", channelId);
	}

	private static JSONObject keywords(Call c) throws JSONException {
		List<Map.Entry<String, Integer>> all = new ArrayList<>(c.s.keywordCounts.entrySet());
		all.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		JSONArray a = new JSONArray();
		for (int i = 0; i < all.size() && i < KEYWORD_MAX; i++) {
			a.put(all.get(i).getKey());
		}
		return new JSONObject().put("keywordlist", a);
	}

	private static JSONArray commentArray(Call c, List<Comment> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Comment cm : list) {
			a.put(c.s.commentJson(cm, c.userid));
		}
		return a;
	}

	/** hotcomment: the most praised; newcomment: the 10 newest; total: all published comments. */
	private static JSONObject comments(Call c) throws JSONException {
		List<Comment> all = c.s.visibleComments(c.item("newsid").id), hot = new ArrayList<>();
		for (Comment cm : all) {
			if (cm.likes + cm.praisers.size() > 0) hot.add(cm);
		}
		hot.sort(Comparator.comparingInt((Comment cm) -> -(cm.likes + cm.praisers.size())).thenComparing(Store.NEWEST_COMMENT));
		return new JSONObject().put("hotcomment", commentArray(c, hot.subList(0, Math.min(HOT_MAX, hot.size()))))
				.put("newcomment", commentArray(c, all.subList(0, Math.min(NEW_FIRST_PAGE, all.size())))).put("total", all.size());
	}

	private static JSONObject allComments(Call c) throws JSONException {
		List<Comment> all = c.s.visibleComments(c.item("newsid").id);
		String anchor = c.str("commentid");
		List<Comment> page = Store.page(all, anchor, cm -> cm.id, c.s.comments.get(anchor), Store.NEWEST_COMMENT, c.num("max"), new int[1]);
		return new JSONObject().put("newcomment", commentArray(c, page)).put("total", all.size());
	}

	/** A comment to reply to; a reply to a reply goes to the top-level comment (two levels). */
	private static Comment comment(Call c) {
		Comment cm = c.s.comments.get(c.str("commentid"));
		if (cm != null && cm.parentId != null) cm = c.s.comments.get(cm.parentId);
		if (cm == null || !(c.str("newsid").isEmpty() || c.str("newsid").equals(cm.itemId))) {
			throw new Fail(404, "评论不存在");
		}
		return cm;
	}

	/** The replies to one comment, oldest first. */
	private static JSONObject replies(Call c) throws JSONException {
		List<Comment> list = new ArrayList<>();
		for (Comment r : comment(c).replies) {
			if (!r.held) list.add(r);
		}
		list.sort(Store.NEWEST_COMMENT.reversed());
		return new JSONObject().put("commentlist", commentArray(c, list));
	}

	/** The Base64 text as sent; a text with a sensitive word is held for review (my_comment_list's staycommentcount). */
	private static String content(Call c) {
		String text = Store.unb64(c.str("content"));
		if (text == null || text.trim().isEmpty()) throw new Fail(400, "评论内容不能为空");
		return c.str("content");
	}

	private static JSONObject sendComment(Call c) throws JSONException {
		User u = c.user("userid");
		Item it = c.item("newsid");
		Comment cm = c.s.addComment(it.id, u.id, null, content(c), Store.now());
		return AccountApi.result(0).put("commentid", cm.id);
	}

	private static JSONObject sendReply(Call c) throws JSONException {
		User u = c.user("userid");
		Comment parent = comment(c);
		Comment cm = c.s.addComment(parent.itemId, u.id, parent, content(c), Store.now());
		return AccountApi.result(0).put("commentid", cm.id);
	}

	/** result 0 praised now, 1 this user had praised it already. */
	private static JSONObject praise(Call c) throws JSONException {
		User u = c.user("userid");
		Comment cm = c.s.comments.get(c.str("commentid"));
		if (cm == null) throw new Fail(404, "评论不存在");
		return AccountApi.result(cm.praisers.add(u.id) ? 0 : 1);
	}

	/** One row per item the user commented on, by the time of the latest published comment. */
	private static JSONObject myComments(Call c) throws JSONException {
		User u = c.user("userid");
		Map<String, Long> latest = new HashMap<>();
		int held = 0;
		for (Comment cm : c.s.comments.values()) {
			if (!cm.userId.equals(u.id)) continue;
			if (cm.held) held++;
			else latest.merge(cm.itemId, cm.time, Math::max);
		}
		List<String> ids = new ArrayList<>(latest.keySet());
		ids.sort(Comparator.comparingLong((String id) -> -latest.get(id)).thenComparing(Comparator.reverseOrder()));
		JSONArray a = new JSONArray();
		for (String id : Store.page(ids, c.str("newsid"), x -> x, null, null, c.num("max"), new int[1])) {
			Item it = c.s.items.get(id);
			a.put(new JSONObject().put("fInfoId", id).put("fTitle", it.title).put("fPublishDate", latest.get(id))
					.put("flayout", it.layout));
		}
		return new JSONObject().put("commentlist", a).put("staycommentcount", held);
	}

	private static JSONObject changeFavourite(Call c) throws JSONException {
		User u = c.user("userid");
		Item it = c.item("newsid");
		if (c.num("opt") == 1) {
			u.favourites.putIfAbsent(it.id, Store.now());
		} else {
			u.favourites.remove(it.id);
		}
		return AccountApi.result(0);
	}

	/** The user's favourites, the last added first. */
	private static JSONObject favourites(Call c) throws JSONException {
		User u = c.user("userid");
		List<Item> list = new ArrayList<>();
		for (String id : u.favourites.keySet()) {
			list.add(0, c.s.items.get(id));
		}
		int[] left = new int[1];
		List<Item> page = Store.page(list, c.str("newsid"), it -> it.id, null, null, c.num("max"), left);
		return new JSONObject().put("leftcount", left[0]).put("newslist", simple(c.s, page));
	}

	private static JSONObject subscribe(Call c) throws JSONException {
		User u = c.user("userid");
		Channel ch = channel(c);
		if (c.num("opt") == 1) {
			u.subscriptions.add(ch.id);
		} else {
			u.subscriptions.remove(ch.id);
		}
		return new JSONObject().put("time", c.s.tick());
	}

	/** News of the subscribed (two-level) channels. */
	private static JSONObject subscribedNews(Call c) throws JSONException {
		User u = c.user("userid");
		List<Item> list = new ArrayList<>();
		for (Item it : c.s.byKind.get("news")) {
			for (String ch : it.channels) {
				if (u.subscriptions.contains(ch)) {
					list.add(it);
					break;
				}
			}
		}
		return c.s.pageItems(list, c.str("newsid"), c.num("max"));
	}

	private static JSONObject accusation(Call c) throws JSONException {
		User u = c.user("userid");
		Item it = c.item("newsid");
		if (c.str("reason").trim().isEmpty()) throw new Fail(400, "请填写举报理由");
		c.s.receive("accusation", new JSONObject().put("userid", u.id).put("newsid", it.id).put("reason", c.str("reason")));
		return AccountApi.result(0);
	}
}

// Stand-in for the app's backend: New Third Board lists and details, my stocks, the stock
// dictionary, advisory requests, feedback, the upgrade check and usage-report uploads.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Api;
import stubserver.StubServer.Call;
import stubserver.Store.Fail;
import stubserver.Store.Item;
import stubserver.Store.User;

final class BoardApi {

	private static final String V1 = StubServer.API + "/api/v1/";
	private static final String TB = V1 + "three_board/";

	static void register(Map<String, Api> r) {
		r.put(TB + "notice_list", c -> c.s.pageItems(forUser(c, "notice"), c.str("newsid"), c.num("max")));
		r.put(TB + "research_list", c -> c.s.pageItems(forUser(c, "research"), c.str("newsid"), c.num("max")));
		for (String kind : new String[] { "required", "equity", "policies", "roadshow" }) {
			r.put(TB + kind + "_list", c -> c.s.pageItems(c.s.byKind.get(kind), c.str("newsid"), c.num("max")));
		}
		for (String kind : new String[] { "notice", "research", "required", "equity", "policies", "roadshow" }) {
			r.put(TB + (kind.equals("roadshow") ? kind : kind + "_detail"), c -> {
				Item it = c.item("newsid");
				if (!it.kind.equals(kind)) throw new Fail(404, "内容不存在");
				return new JSONObject().put("infodetail", c.s.detailJson(it));
			});
		}
		r.put(TB + "stock_newslist", c -> c.s.pageItems(ofStocks(c.s.byKind.get("news"), c.user("userid").stocks),
				c.str("newsid"), c.num("max")));
		r.put(TB + "advisory", BoardApi::advisory);
		r.put(V1 + "stock/get_stock_list", c -> new JSONObject().put("list", new JSONArray(c.user("userid").stocks)));
		r.put(V1 + "stock/set_stock_list", BoardApi::setStock);
		r.put(V1 + "stock/sync_stockcode", BoardApi::stockDictionary);
		r.put(V1 + "setting/feedback", c -> {
			if (c.str("feedback").trim().isEmpty()) throw new Fail(400, "反馈内容不能为空");
			c.s.receive("feedback", new JSONObject().put("userid", c.str("userid")).put("feedback", c.str("feedback")));
			return new JSONObject();
		});
		r.put(V1 + "setting/upgrade", c -> new JSONObject(c.s.upgrade.toString()));
		r.put("/financenewsbase/reportdata", BoardApi::report);
	}

	private static List<Item> ofStocks(List<Item> items, List<String> stocks) {
		List<Item> out = new ArrayList<>();
		for (Item it : items) {
			if (stocks.contains(it.stock)) out.add(it);
		}
		return out;
	}

	/** userstock 1: only the items of the body user's stocks (none without a user). */
	private static List<Item> forUser(Call c, String kind) {
		List<Item> all = c.s.byKind.get(kind);
		if (c.num("userstock") != 1) return all;
		User u = c.s.users.get(c.str("userid"));
		return ofStocks(all, u == null ? new ArrayList<>() : u.stocks);
	}

	private static JSONObject setStock(Call c) throws JSONException {
		User u = c.user("userid");
		String code = c.str("stockcode");
		if (!c.s.stockNames.containsKey(code)) throw new Fail(404, "股票代码不存在");
		if (c.num("opt") == 1) {
			if (!u.stocks.contains(code)) u.stocks.add(code);
		} else {
			u.stocks.remove(code);
		}
		return new JSONObject();
	}

	private static JSONObject stockDictionary(Call c) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : c.s.stockNames.entrySet()) {
			list.put(new JSONObject().put("code", e.getKey()).put("name", e.getValue()));
		}
		return new JSONObject().put("updatetime", c.s.stockTime).put("list", list);
	}

	private static JSONObject advisory(Call c) throws JSONException {
		for (String key : new String[] { "cname", "contact", "position", "phone" }) {
			if (c.str(key).trim().isEmpty()) throw new Fail(400, "请填写必填项：" + key);
		}
		c.s.receive("advisory", new JSONObject(c.body.toString()));
		return new JSONObject();
	}

	/** Stores every usage row; result 0 tells the app to delete them. */
	private static JSONObject report(Call c) throws JSONException {
		JSONArray rows = c.body.optJSONArray("data");
		if (rows == null) return AccountApi.result(1);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
			c.s.receive("report", row.put("deviceid", c.str("deviceid")).put("client_name", c.str("client_name"))
					.put("client_os", c.str("client_os")));
		}
		return AccountApi.result(0);
	}
}

package com.raldevan.caijie.request.base;

public class BaseUrl {
	
	/**
	 * Root that every relative path below is appended to.
	 */
	public static final String BASE_URL = server("http://app.newsapp.example:8088/financenews");
	public static final String CJ_BASE_URL = server("http://203.0.113.77");

	/** The system property caijie.server (for example http://127.0.0.1:8088) replaces the scheme, host and port. */
	public static String server(String url) {
		String server = System.getProperty("caijie.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}
	
	public static final boolean DEBUG = true;
	
	/**
	 * Each relative path keeps its leading slash because it is joined straight onto BASE_URL with
	 * no separator added.
	 */
	public static final String URL_CONFIG = "/api/v1/setting/config";
	public static final String URL_SENSITIVE_WORDS = "/api/v1/setting/sensitive_words";
	public static final String URL_FEEDBACK = "/api/v1/setting/feedback";
	public static final String URL_UPGRADE = "/api/v1/setting/upgrade";
	public static final String URL_REGISTER = "/api/v2/auth/register";
	/**
	 * Ends in "login", which makes JsonRequest send empty userid and token in the request header
	 * instead of the logged-in user's values.
	 */
	public static final String URL_LOGIN = "/api/v2/auth/login";
	public static final String URL_AUTH_GETSMSCODE = "/api/v2/auth/smscode";
	public static final String URL_AUTH_CHANGE_PASS = "/api/v2/auth/changepass";
	/**
	 * Absolute and built on CJ_BASE_URL, so doRequest sends it without the BASE_URL prefix.
	 * CJ_BASE_URL is not a compile-time constant, so this field must stay declared below it;
	 * placed above, it would read null during class initialization.
	 */
	public static final String URL_AUTH_SMS_PASS = CJ_BASE_URL + "/user/findpass.php";
	public static final String URL_USER_BIND = "/api/v2/auth/binduser";
	public static final String URL_SUBSCRIB_CHANGE = "/api/v1/subscrib/change";
	public static final String URL_SUBSCRIB_NEWS = "/api/v1/subscrib/news";
	public static final String URL_SUBSCRIB_LIST = "/api/v1/subscrib/list";
	public static final String URL_NEWS_LIST = "/api/v1/news/list";
	public static final String URL_NEWS_SIMPLE = "/api/v1/news/item";
	public static final String URL_NEWS_DETAIL = "/api/v1/news/detail";
	public static final String URL_NEWS_TWOLEVELS = "/api/v1/subscrib/two_levels";
	public static final String URL_NEWS_SEARCH = "/api/v1/news/search";
	public static final String URL_NEWS_SEARCH_KEYWORD = "/api/v1/news/search_keyword";
	/**
	 * Same path as URL_AUTH_ROADSHOW_COMMENT, so both send comments to one endpoint.
	 */
	public static final String URL_NEWS_COMMENT = "/api/v1/auth/send_comment";
	public static final String URL_NEWS_COMMENT_LIST = "/api/v1/news/comment_list";
	/**
	 * Also reused as URL_ROADSHOW_COMMENT_LIST further down.
	 */
	public static final String URL_NEWS_ALL_COMMENT_LIST = "/api/v1/news/all_comment_list";
	public static final String URL_NEWS_RECOMMEND_LIST = "/api/v1/news/recommend_list";
	public static final String URL_NEWS_BANNER = "/api/v1/news/banner";
	public static final String URL_PRAISE = "/api/v1/auth/praise";
	public static final String URL_FAVOURITE_CHANGE = "/api/v1/favorite/change";
	public static final String URL_FAVOURITE_LIST = "/api/v1/favorite/list";
	public static final String URL_IS_FAVOURITE = "/api/v1/favorite/whether";
	public static final String URL_NEWS_ACCUSATION = "/api/v1/news/accusation";
	public static final String URL_AUTH_GET_USER_INFO = "/api/v2/auth/get_user_info";
	public static final String URL_AUTH_CHANGE_USER_INFO = "/api/v2/auth/change_user_info";
	public static final String URL_AUTH_ROADSHOW_COMMENT = "/api/v1/auth/send_comment";
	public static final String URL_AUTH_CHANGE_USER_COVER = "/api/v2/auth/change_user_cover";
	public static final String URL_COMMENT_COMMENT = "/api/v1/auth/send_second_comment";
	public static final String URL_COMMENT_COMMENT_LIST = "/api/v1/news/cclist";
	public static final String URL_AUTH_SAVECHANNELLIST = "/api/v1/user/saveChannellist";
	public static final String URL_NEWS_ALLCHANNEL = "/api/v1/news/allChannel";
	public static final String URL_NEWS_CHANNELLIST = "/api/v1/news/channellist";
	public static final String URL_GET_STOCK_LIST = "/api/v1/stock/get_stock_list";
	public static final String URL_SET_STOCK_LIST = "/api/v1/stock/set_stock_list";
	public static final String URL_STOCK_NEWSLIST= "/api/v1/three_board/stock_newslist";
	public static final String URL_SYNC_STOCKCODE= "/api/v1/stock/sync_stockcode";
	
	/**
	* 研报详情
	*/
	public static final String URL_RESEARCH_DETAIL = "/api/v1/three_board/research_detail";
	
	/**
	* 研报列表
	*/
	public static final String URL_RESEARCH_LIST = "/api/v1/three_board/research_list";
	
	/**
	* 公告详情
	*/
	public static final String URL_NOTICE_DETAIL = "/api/v1/three_board/notice_detail";
	
	/**
	* 公告列表
	*/
	public static final String URL_NOTICE_LIST = "/api/v1/three_board/notice_list";
	
	/**
	* 历次要约
	*/
	public static final String URL_REQUIRED_LIST = "/api/v1/three_board/required_list";
	
	/**
	* 历次要约详情
	*/
	public static final String URL_REQUIRED_DETAIL = "/api/v1/three_board/required_detail";
	
	/**
	* 气象台列表
	*/
	public static final String URL_ROADSHOW_LIST = "/api/v1/three_board/roadshow_list";
	
	/**
	* 气象台评论列表
	*/
	public static final String URL_ROADSHOW_COMMENT_LIST = "/api/v1/news/all_comment_list";
	
	/**
	* 气象台
	*/
	public static final String URL_ROADSHOW = "/api/v1/three_board/roadshow";
	
	/**
	* 政策风向标详情
	*/
	public static final String URL_POLICIES_DETAIL = "/api/v1/three_board/policies_detail";
	
	/**
	* 全国股权交易市场
	*/
	public static final String URL_EQUITY_LIST = "/api/v1/three_board/equity_list";
	
	/**
	* 股权详情
	*/
	public static final String URL_EQUITY_DETAIL = "/api/v1/three_board/equity_detail";
	
	/**
	* 政策风向标
	*/
	public static final String URL_POLICIES_LIST = "/api/v1/three_board/policies_list";
	
	/**
	 * 我的评论
	 */
	public static final String URL_MY_COMMENT_LIST = "/api/v1/auth/my_comment_list";
	
	/**
	 * 我的顾问
	 */
	public static final String URL_ADVISORY = "/api/v1/three_board/advisory";
}

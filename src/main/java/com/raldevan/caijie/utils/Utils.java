/*
 * Static helpers shared across the app. They cover typed access to one preferences file, time
 * formatting for lists and detail pages, building the HTML shown in the news and notice WebViews,
 * and turning face tokens into inline images. They also handle screen and keyboard tweaks, cache
 * clearing that reports the bytes freed, and starting the camera, crop and gallery intents. Most
 * helpers reach the app through CJApplication.getInst() rather than taking a Context.
 */
package com.raldevan.caijie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.config.PreferenceKey;
import com.raldevan.caijie.request.base.BaseUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/** Every preference of the app lives in this one file. */
	private static final String PREFERENCE_NAME = "caijie_preferences";

	/** Window brightness (0..1) used while night mode is on. */
	private static final float NIGHT_MODE_BRIGHTNESS = 0.2f;

	/**
	 * Base pixel sizes for the detail page's title, info line and body. Each is multiplied by the
	 * text_size preference and rounded.
	 */
	private static final int TITLE_FONT_SIZE = 23;
	private static final int TIME_FONT_SIZE = 11;
	private static final int CONTENT_FONT_SIZE = 17;

	/** Face tokens look like "[name]". */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** Lets a tap on any picture of the page open it through the page's imagelistner object. */
	private static final String IMAGE_CLICK_SCRIPT = "<script type=\"text/javascript\">"
			+ "(function(){var imgs=document.getElementsByTagName('img');"
			+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){"
			+ "if(window.imagelistner){window.imagelistner.openImage(this.src);}};}})();"
			+ "</script>";

	/**
	 * Every typed getter and setter below goes through this one file.
	 */
	private static SharedPreferences getPreferences() {
		return CJApplication.getInst().getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreference(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(String key, boolean value) {
		// commit writes synchronously and returns whether it succeeded. Every setter here ignores
		// that result.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getStringPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void setStringPreferences(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static long getLongPreference(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void setLongPreferences(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static float getFloatPreference(String key, float defValue) {
		return getPreferences().getFloat(key, defValue);
	}

	public static void setFloatPreferences(String key, float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}

	public static Set<String> getStringSetPreference(String key, Set<String> defValue) {
		return getPreferences().getStringSet(key, defValue);
	}

	public static void setStringSetPreferences(String key, Set<String> value) {
		getPreferences().edit().putStringSet(key, value).commit();
	}

	/**
	 * 清除本地保存的登录帐号数据
	 */
	public static void clearLoginData() {
		// Removes only the five login keys, in a single commit, so every other preference
		// survives.
		getPreferences().edit()
				.remove(PreferenceKey.LOGIN_TOKEN)
				.remove(PreferenceKey.LOGIN_USERID)
				.remove(PreferenceKey.LOGIN_USERNAME)
				.remove(PreferenceKey.LOGIN_NICKNAME)
				.remove(PreferenceKey.LOGIN_USER_COVER)
				.commit();
	}

	/**
	 * 新闻列表等处显示的时间。time 为毫秒数的文本；不能解析时原样返回。
	 * 一分钟内为"刚刚"，一小时内为"N分钟前"，当天内为"N小时前"，今年内为"MM-dd HH:mm"，更早为"yyyy-MM-dd"。
	 */
	public static String getNewsDate(String time) {
		if (time == null) {
			return "";
		}
		long millis;
		try {
			millis = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return time;
		}
		Context context = CJApplication.getInst();
		// For example, a diff of 90 000 ms gives 1 minute by integer division, and 7 200 000 ms
		// gives 2 hours. A diff of 86 400 000 ms or more drops to the calendar format.
		long diff = System.currentTimeMillis() - millis;
		if (diff < 60 * 1000L) {
			// A time up to one minute in the future still shows as just now. Anything further
			// ahead skips every relative form and drops to the calendar format below.
			if (diff > -60 * 1000L) {
				return context.getString(R.string.time_just_now);
			}
		} else if (diff < 60 * 60 * 1000L) {
			return String.format(context.getString(R.string.time_minutes_ago),
					diff / (60 * 1000L));
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return String.format(context.getString(R.string.time_hours_ago),
					diff / (60 * 60 * 1000L));
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		// Only the calendar year is compared. A time two days old shows as "MM-dd HH:mm", while
		// one from last December shows the full date.
		String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 公告详情中显示的发布时间（yyyy-MM-dd HH:mm）。time 为毫秒数的文本；不能解析时原样返回。
	 */
	public static String getNoticeNewsDate(String time) {
		if (time == null) {
			return "";
		}
		try {
			// Unlike getNewsDate there is no relative form: every parsable value gets the full
			// date to the minute.
			long millis = Long.parseLong(time.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
					.format(new Date(millis));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 生成新闻详情的网页并显示在 WebView 中
	 */
	public static void showNewsDetail(Context context, WebView webView, NewsDetailInfo info) {
		// These three settings are read on each call, so a change takes effect the next time a
		// page is built.
		float textScale = getFloatPreference("text_size", 1.0f);
		boolean isNoImage = getBooleanPreference("is_no_image_mode", false);
		boolean isNightMode = getBooleanPreference("is_night_mode", false);

		String bgColor = isNightMode ? "#1E1E1E" : "#FFFFFF";
		String textColor = isNightMode ? "#B0B0B0" : "#222222";
		String lightColor = isNightMode ? "#777777" : "#888888";
		// text_size is a multiplier. At 1.25 the 17 px body becomes 21 px, and its line height of
		// 1.6 times that rounds to 34 px.
		int contentFontSize = Math.round(CONTENT_FONT_SIZE * textScale);

		String source = emptyIfNull(info.source);
		if (source.isEmpty()) {
			source = context.getString(R.string.app_name);
		}
		String content = emptyIfNull(info.content);
		// Inline font sizes would defeat the text size setting.
		content = content.replaceAll("style=\"font-size: \\d*px;\"", "");
		if (isNoImage) {
			// In no-image mode every img tag is stripped from the body, matched without regard to
			// case, so those pictures are never loaded. Pictures referenced in other ways remain.
			content = content.replaceAll("(?i)<img[^>]*>", "");
		}

		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">");
		html.append("<style>");
		html.append("body{margin:0;padding:12px 14px;font-family:sans-serif;")
				.append("background:").append(bgColor).append(";color:").append(textColor).append(";}");
		html.append("h1{font-size:").append(Math.round(TITLE_FONT_SIZE * textScale))
				.append("px;line-height:1.4;margin:0 0 8px 0;font-weight:bold;}");
		html.append(".info{font-size:").append(Math.round(TIME_FONT_SIZE * textScale))
				.append("px;color:").append(lightColor).append(";margin-bottom:12px;}");
		html.append(".info span{margin-right:10px;}");
		html.append(".content{font-size:").append(contentFontSize)
				.append("px;line-height:").append(Math.round(contentFontSize * 1.6))
				.append("px;word-wrap:break-word;}");
		html.append(".content img{max-width:100%;height:auto;}");
		html.append("a{color:").append(isNightMode ? "#E57373" : "#C62828").append(";}");
		html.append("</style></head><body>");
		// The plain-text fields are HTML-escaped. The content alone is inserted as markup.
		html.append("<h1>").append(TextUtils.htmlEncode(emptyIfNull(info.title))).append("</h1>");
		html.append("<div class=\"info\">");
		// The info line reuses getNewsDate, so a recent time shows as minutes or hours ago.
		html.append("<span>").append(TextUtils.htmlEncode(getNewsDate(info.time))).append("</span>");
		html.append("<span>").append(TextUtils.htmlEncode(
				context.getString(R.string.news_detail_source) + source)).append("</span>");
		if (!emptyIfNull(info.author).isEmpty()) {
			html.append("<span>").append(TextUtils.htmlEncode(
					context.getString(R.string.news_detail_author) + info.author)).append("</span>");
		}
		if (!emptyIfNull(info.editor).isEmpty()) {
			html.append("<span>").append(TextUtils.htmlEncode(
					context.getString(R.string.news_detail_editor) + info.editor)).append("</span>");
		}
		html.append("</div>");
		html.append("<div class=\"content\">").append(content).append("</div>");
		// The script is appended after the content, so every img the body contains is already in
		// the document when the script runs.
		html.append(IMAGE_CLICK_SCRIPT);
		html.append("</body></html>");

		// JavaScript has to be enabled for the image click script to run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor(bgColor));
		// The base URL on the app's server lets relative links and image paths in the content
		// resolve against that server.
		webView.loadDataWithBaseURL(BaseUrl.BASE_URL + "/", html.toString(), "text/html",
				"utf-8", null);
	}

	/**
	 * 用公告模板（assets/caijie_gg.txt）生成公告详情的网页并显示在 WebView 中
	 */
	public static void showNoticeDetail(Context context, WebView webView, NewsDetailInfo info) {
		// NoticeHtmlGenerateHelper builds the whole notice page. Unlike the news page, no night
		// mode colours or background are set here.
		String html = new NoticeHtmlGenerateHelper(context).generateHtml(info);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(BaseUrl.BASE_URL + "/", html, "text/html", "utf-8", null);
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 把文本中的表情代码（如"[呲牙]"）替换为表情图片
	 *
	 * @param fitFontHeight true: 表情图片的大小为 fontHeight；false: 使用图片原始大小
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context,
			String text, boolean fitFontHeight, float fontHeight) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		// If no face map is available, the text comes back without any images.
		Map<String, Integer> faceMap = CJApplication.getInst().getFaceMap();
		if (faceMap == null) {
			return spannable;
		}
		Matcher matcher = FACE_PATTERN.matcher(text);
		// FACE_PATTERN matches a bracketed name that has no brackets inside it, so "a[[smile]]b"
		// yields "[smile]". A token that is not in the map stays as plain text.
		while (matcher.find()) {
			Integer resId = faceMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			if (fitFontHeight) {
				// fontHeight is rounded to set a square size; 18.6, for example, becomes 19 by 19
				// pixels.
				int size = Math.round(fontHeight);
				drawable.setBounds(0, 0, size, size);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			// ALIGN_BOTTOM rests the image on the bottom of the line. EXCLUSIVE_EXCLUSIVE keeps
			// text typed at either edge from becoming part of the span.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 夜间模式时降低窗口亮度，否则使用系统亮度
	 */
	public static void setScreenBrightness(Activity activity) {
		// Starts from the window's current attributes so that its other settings are kept while
		// only the brightness changes.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (getBooleanPreference("is_night_mode", false)) {
			lp.screenBrightness = NIGHT_MODE_BRIGHTNESS;
		} else {
			// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, which undoes
			// an earlier night value.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		// The changed attributes take effect only once they are set back on the window.
		activity.getWindow().setAttributes(lp);
	}

	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width of the default display in pixels, in its current orientation.
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/** WebView cache folders that may exist under the app's cache dir. */
	private static final String[] WEB_CACHE_FOLDERS = { "webviewCache",
			"webviewCacheChromium", "org.chromium.android_webview", "WebView" };

	/**
	 * 清除 dir 下的 WebView 缓存文件
	 *
	 * @return 清除的字节数
	 */
	public static int clearWebCacheFolder(File dir) {
		int size = 0;
		if (dir == null) {
			return size;
		}
		for (String name : WEB_CACHE_FOLDERS) {
			// A folder that does not exist lists as null and adds 0, so every name can be tried on
			// any device.
			size += deleteFiles(new File(dir, name));
		}
		return size;
	}

	/** Deletes the files under f (f itself and its folders stay) and returns the bytes freed. */
	private static int deleteFiles(File f) {
		int size = 0;
		// listFiles returns null for a missing path or a plain file, which ends the walk at that
		// point.
		File[] children = f.listFiles();
		if (children == null) {
			return size;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Recursion empties nested folders of their files but leaves the folders
				// themselves in place.
				size += deleteFiles(child);
			} else {
				long length = child.length();
				// Only files that were actually deleted add their size.
				if (child.delete()) {
					size += length;
				}
			}
		}
		return size;
	}

	/** 字节数转为 M（两位小数） */
	public static String bToM(long b) {
		// For example, 1 572 864 bytes gives "1.50". DecimalFormat rounds half-even, and the
		// decimal separator follows the default locale.
		return new DecimalFormat("0.00").format(b / (1024.0 * 1024.0));
	}

	/** 字节数转为 kb（一位小数） */
	public static String bTokb(long b) {
		// For example, 1536 bytes gives "1.5".
		return new DecimalFormat("0.0").format(b / 1024.0);
	}

	/**
	 * 在 dir 中生成一个随机文件名的文件（不创建文件）
	 */
	public static File randomFile(File dir, String suffix) {
		// A random UUID without its dashes gives 32 hex characters. The suffix is appended as
		// given, so it has to include its own dot, as in ".jpg".
		return new File(dir, UUID.randomUUID().toString().replace("-", "") + suffix);
	}

	/**
	 * 读取文件的全部内容；读取失败时返回空数组
	 */
	public static byte[] fileToByte(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// in is still null if opening failed, and then there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A read that fails partway returns the bytes read up to that point. A file that cannot be
		// opened gives an empty array.
		return out.toByteArray();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean ExistSDCard() {
		// Only the fully mounted, writable state counts. Read-only media returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getCurrentVersionName() {
		Context context = CJApplication.getInst();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty name, and a code of 0 in getCurrentVersionCode, are what the callers get
			// when the package lookup fails.
			return "";
		}
	}

	public static int getCurrentVersionCode() {
		Context context = CJApplication.getInst();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 拍照，照片保存到 file
	 */
	public static void getImageFromCamera(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera app writes the picture to file. The result comes back
		// under REQUEST_CODE_CAPTURE_CAMEIA.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, CjCongif.REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 裁剪拍照得到的图片 srcFile，结果保存到 outFile
	 */
	public static void getCropImageFromCamera(Activity activity, File srcFile, File outFile) {
		// The crop screen is reached through its action string, so whether it opens depends on the
		// apps installed on the device.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(srcFile), "image/*");
		putCropExtras(intent, outFile);
		activity.startActivityForResult(intent, CjCongif.REQUEST_CODE_CROP_IMAGE_CAMEIA);
	}

	/**
	 * 从相册选择图片并裁剪，结果保存到 outFile
	 */
	public static void getCropImageFromAlbum(Activity activity, File outFile) {
		// GET_CONTENT is sent with the crop extras, which ask the picker to crop the chosen
		// picture before returning it.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, outFile);
		activity.startActivityForResult(intent, CjCongif.REQUEST_CODE_CROP_IMAGE_ALBUM);
	}

	/** Square crop, written as JPEG to outFile (not returned in the result intent). */
	private static void putCropExtras(Intent intent, File outFile) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Sizes are in pixels: with the 1:1 aspect set above, the crop is output at 300 by 300.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}
}

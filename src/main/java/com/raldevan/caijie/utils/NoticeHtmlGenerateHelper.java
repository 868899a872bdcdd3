/*
 * Fills an HTML template read from an app asset with a notice's title, time, PDF link, content and
 * source, and scales the font sizes by a text-size factor. Callers either pass the settings
 * directly or have them read from stored preferences. Both paths store the settings in fields and
 * call the shared private generator, which puts the unfilled template back afterwards so the
 * helper can be reused.
 */
package com.raldevan.caijie.utils;

import android.content.Context;

import com.raldevan.caijie.bean.NewsDetailInfo;

import java.io.IOException;
import java.io.InputStream;

public class NoticeHtmlGenerateHelper {

	int titleFontSize = 23;
	int timeFontSize = 11;
	int contentFontSize = 17;
	float mTextScale = 1.0f;
	boolean mIsNoImage = false;
	boolean mIsNightMode = false;

	String mTemplate = "";

	NewsDetailInfo mNewsInfo;

	/**
	 * Loads the whole template once; a read failure is rethrown unchecked, so construction fails.
	 */
	public NoticeHtmlGenerateHelper(Context context) {
		try {
			String fileName = "caijie_gg.txt";

			InputStream is = context.getAssets().open(fileName);
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			mTemplate = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public String generateHtml(NewsDetailInfo newsInfo) {
		mTextScale = Utils.getFloatPreference(
				"text_size", 1.0f);
		mIsNoImage = Utils.getBooleanPreference(
				"is_no_image_mode", false);
		mIsNightMode = Utils.getBooleanPreference(
				"is_night_mode", false);
		mNewsInfo = newsInfo;
		return generateHtml();
	}

	public String generateHtml(float textScale, boolean isNoImage,
			boolean isNightMode, NewsDetailInfo newsInfo) {
		mTextScale = textScale;
		mIsNoImage = isNoImage;
		mIsNightMode = isNightMode;
		mNewsInfo = newsInfo;
		return generateHtml();
	}

	private String generateHtml() {
		// Returns the empty string when the template is empty or no notice was supplied.
		String ret = "";
		String template = mTemplate;
		if (!mTemplate.isEmpty() && null != mNewsInfo) {
			// Each size is its base size times the scale, rounded. At scale 1.2, title 23 becomes
			// 28, time 11 becomes 13 and content 17 becomes 20, and the line height is 20 * 1.6,
			// written as "32.0".
			mTemplate = mTemplate.replaceAll("###titleFontSize###", ""
					+ Math.round(titleFontSize * mTextScale));
			mTemplate = mTemplate.replaceAll("###timeFontSize###", ""
					+ Math.round(timeFontSize * mTextScale));
			mTemplate = mTemplate.replaceAll("###contentFontSize###", ""
					+ Math.round(contentFontSize * mTextScale));
			mTemplate = mTemplate.replaceAll("###contentLineHeight###",
					resizeContent(""
							+ (Math.round(contentFontSize * mTextScale) * 1.6)));
			mTemplate = mTemplate.replace("###title###", mNewsInfo.title);
			mTemplate = mTemplate.replace("###time###",
					Utils.getNoticeNewsDate(mNewsInfo.time));

			mTemplate = mTemplate.replace("###pdflink###",
					resizeContent(mNewsInfo.filepath));

			mTemplate = mTemplate.replace("###content###",
					resizeContent("<p>" + mNewsInfo.content + "</p>"));
			// An empty source falls back to a fixed string.
			if (mNewsInfo.source.isEmpty()) {
				mTemplate = mTemplate.replace("###source###",
						resizeContent("\u8d22\u754c\u7f51\u7efc\u5408\u6574\u7406"));
			} else {
				mTemplate = mTemplate.replace("###source###",
						resizeContent(mNewsInfo.source));
			}

			ret = mTemplate;
			// Restores the unfilled template so the next call finds its placeholders again.
			mTemplate = template;
		}
		return ret;
	}

	/**
	 * Strips inline font-size styles so the template's scaled sizes govern the inserted content.
	 */
	private String resizeContent(String src) {
		return src.replaceAll("style=\"font-size: \\d*px;\"", "");
	}

}

/*
 * Handles push broadcasts according to their action. Arriving messages and notifications are
 * stored locally, and an opened notification starts the matching detail screen. Both paths parse
 * the same extra JSON first. For a news notification, storing writes the news item before the
 * message row, in the order saveMessage relies on. A JSONException is printed, and that broadcast
 * is then skipped.
 */
package com.raldevan.caijie.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.database.MyNewsNoticeTable;
import com.raldevan.caijie.database.PushMessageTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收：推送的数据是附加字段(EXTRA_EXTRA)里的JSON，字段见PushMessageInfo.createFromJson
 * (push_type 1消息 2新闻通知, newsid, layout, alert, content, comment_id, time, userid)；
 * 新闻通知另带 "news"，一条新闻列表项(fInfoId与newsid相同)。
 * 收到的推送存入我的消息，点开通知时打开对应的新闻。
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Key of the nested news object that news notifications carry.
     */
    private static final String NEWS = "news";

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // Not one of ours: nothing to store or open.
        if (extra == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(extra);
            // Any other action falls through both branches and is ignored.
            String action = intent.getAction();

            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                    || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                // An arrival is stored the same way whether it came as a custom message or as a
                // shown notification.
                saveMessage(json);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
                // Opening needs only the parsed message fields, not the nested news object.
                openNews(context, PushMessageInfo.createFromJson(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新闻通知的新闻先存入MyNewsNoticeTable，再存消息：消息表一变，通知列表就按newsid去取这条新闻。
     */
    private void saveMessage(JSONObject json) throws JSONException {
        PushMessageInfo info = PushMessageInfo.createFromJson(json);

        if (info.type == PushMessageInfo.TYPE_NEWS) {
            // getJSONObject throws when a news notification lacks "news". That aborts before
            // either table is written.
            NewsSimpleInfo news = NewsSimpleInfo.createFromJson(json.getJSONObject(NEWS));
            new MyNewsNoticeTable().insert(news);
        }

        // Every push ends up in the message table, whether it is a news notification or not.
        new PushMessageTable().insertPushMessageInfo(info);
    }

    /**
     * 与我的消息里点开一条相同：视频打开视频详情，其余打开新闻详情。
     */
    private void openNews(Context context, PushMessageInfo info) {
        Intent intent;
        // Only the video layout is treated differently. Every other layout value, including
        // unknown ones, goes to the news detail screen.
        if (info.layout == PushMessageInfo.LAYOUT_VIODE) {
            intent = new Intent(context, VideoDetailActivity.class);
        } else {
            intent = new Intent(context, NewsDetailActivity.class);
        }
        // The id goes into the "news_id" extra for either screen.
        intent.putExtra("news_id", info.newsid);
        // Started from a receiver, outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

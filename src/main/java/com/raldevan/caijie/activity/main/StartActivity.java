/*
 * Shows the start screen and decides when to open MainActivity. The server config's update
 * timestamps are compared with those stored in preferences, and only the channel lists whose
 * timestamps changed are fetched again and written to ChannelTable. mStep counts the two channel
 * stages (all channels, my channels) as they finish. startToMain opens MainActivity once mStep is
 * 2 and at least 3000 ms have passed since onCreate, retrying through mHandler until the time is
 * up. mContentObserver links the stages: the table rewrite in onGetAllChannelList wakes it, and it
 * then either requests my channels or counts the stage; with no network, or on config error -5,
 * stored timestamps for all three lists let the app go straight on.
 */
package com.raldevan.caijie.activity.main;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.config.GetConfigRequest;
import com.raldevan.caijie.request.config.GetSensitiveWordsRequest;
import com.raldevan.caijie.request.news.GetAllChannelListRequest;
import com.raldevan.caijie.request.news.GetMyChannelListRequest;
import com.raldevan.caijie.utils.NetUtils;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity implements GetConfigRequest.OnGetConfigListener, GetSensitiveWordsRequest.OnGetSensitiveWordsListener, GetAllChannelListRequest.OnGetAllChannelListListener, GetMyChannelListRequest.OnGetChannelListListener {

    /** 是否需要重新获取个人频道 */
    private boolean mNeedGetMineChannel = false;
    /**
     * Count of finished channel stages, from 0 to 2; startToMain launches only at exactly 2, so
     * each stage must add one exactly once, whether it is finished by onGetConfig,
     * onGetChannelList or mContentObserver.
     */
    private int mStep = 0;
    /**
     * Set in onCreate; startToMain measures the 3000 ms minimum display time from it.
     */
    private long mStartTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStartTime = System.currentTimeMillis();
        // Registered before any request so that the rewrite in onGetAllChannelList is seen. It is
        // unregistered in onGetChannelList, or at the latest in onDestroy.
        CJApplication.getInst().getContentResolver().registerContentObserver(ChannelTable.CONTENT_URI, true, mContentObserver);
        DataReportManager.saveDataReport(DataReportManager.Page.PageStart, DataReportManager.Action.ActionAppStart, this.getClass().getSimpleName());

        if (NetUtils.isNetworkAvailable(this)) { // 网络可用直接获取服务配置
            getServerConfig();
            getSensitiveWords();
        } else {  // 网络不可用判断本地频道配置数据是否存在
            // Each timestamp reads -1 when it was never stored, so local data counts as complete
            // only if an earlier run saved all three; with any missing, nothing further is started
            // here.
            long myChannelTime = Utils.getLongPreference("get_my_channel_time", -1);
            long allChannelTime = Utils.getLongPreference("get_all_channel_time", -1);
            long stockTime = Utils.getLongPreference("get_all_stock_time", -1);

            if (myChannelTime != -1 && allChannelTime != -1 && stockTime != -1) {
                // Both channel stages are counted as done, since nothing will be fetched.
                mStep = 2;
                startToMain();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    /**
     * 获取服务配置
     */
    public void getServerConfig() {
        GetConfigRequest request = new GetConfigRequest(this);
        sendRequest(request);
    }

    public void getSensitiveWords() {
        GetSensitiveWordsRequest request = new GetSensitiveWordsRequest(this);
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // errorCode -5 from the config request is handled like having no network: with stored
        // timestamps for all three lists the app proceeds on local data. Any other error, or a -5
        // without them, goes to the shared error handler.
        if (request instanceof GetConfigRequest && request.errorCode == -5) {
            long myChannelTime = Utils.getLongPreference("get_my_channel_time", -1);
            long allChannelTime = Utils.getLongPreference("get_all_channel_time", -1);
            long stockTime = Utils.getLongPreference("get_all_stock_time", -1);

            if (myChannelTime != -1 && allChannelTime != -1 && stockTime != -1) {
                mStep = 2;
                startToMain();
                return;
            }
        }

        RequestErrorHelper.requestErrorhandler(request, true);
    }

    @Override
    public void onGetSensitiveWords(GetSensitiveWordsRequest request) {
        // The words are only stored; this result is not a stage counted in mStep, so it neither
        // delays nor enables the launch.
        Utils.setStringSetPreferences("sensitive_words", request.repWordsList);  // 保存敏感词
    }

    @Override
    public void onGetConfig(GetConfigRequest request) {
        // A timestamp never stored reads -1, so on a first run any server value other than -1
        // counts as a change and the matching list is fetched.
        long oldMyChannelTime = Utils.getLongPreference("get_my_channel_time", -1);
        long oldAllChannelTime = Utils.getLongPreference("get_all_channel_time", -1);
        long oldStockTime = Utils.getLongPreference("get_all_stock_time", -1);

        long newMyChannelTime = request.repMyChannelUpdateTime;
        long newAllChannelTime = request.repChannelUpdateTime;
        long newStockTime = request.repStockUpdateTime;

        if (oldMyChannelTime != newMyChannelTime) {
            mNeedGetMineChannel = true;
        }
        // The new my-channel stamp is saved at once, whereas get_all_channel_time is written only
        // in onGetAllChannelList, from that response's repUpdatetime.
        Utils.setLongPreferences("get_my_channel_time", newMyChannelTime);

        // A changed all-channel list leaves its stage uncounted here; mContentObserver counts it,
        // or hands it on to onGetChannelList, after the table is rewritten.
        if (oldAllChannelTime != newAllChannelTime) {
            getAllChannel();
        } else {
            mStep++;
        }

        if (oldStockTime != newStockTime) {
            // Only a flag is set; the stock list is not fetched in this activity.
            Utils.setBooleanPreferences("need_get_all_stock", true);
        }
        // A changed all-channel list asks for my channels itself (mContentObserver), after its rewrite.
        if (mNeedGetMineChannel && oldAllChannelTime == newAllChannelTime) {
            getMyChannelList();
        } else {
            mStep++;
        }

        // Traces: both lists unchanged gives mStep 0 to 1 to 2 here and launches after the delay;
        // only my channels changed gives 1 here and 2 in onGetChannelList; a changed all-channel
        // list gives 1 here and 2 once mContentObserver finishes the stage, directly or via
        // onGetChannelList.
        startToMain();
    }

    /**
     * 获取全部频道
     */
    public void getAllChannel() {

        GetAllChannelListRequest request = new GetAllChannelListRequest(this);
        request.reqUserId = CJApplication.getLoginUserId();
        sendRequest(request);
    }

    @Override
    public void onGetAllChannelList(GetAllChannelListRequest request) {
        Utils.setLongPreferences("get_all_channel_time", request.repUpdatetime);
        ChannelTable channelTableOperator = new ChannelTable();

        // Otherwise each new channel takes isMine and orderId from the row with the same channelId
        // in the current table, so the user's selection survives the rewrite; channels without
        // such a row keep the server's values.
        if (!mNeedGetMineChannel) {
            // 由于无需重新获取我的频道，所以从数据库取，保证其线性结构
            for (ChannelInfo channelInfo : request.repCatalogList) {
                ChannelInfo myChannelInfo = getMyChannel(channelInfo);
                if (myChannelInfo != null) {
                    channelInfo.isMine = myChannelInfo.isMine;
                    channelInfo.orderId = myChannelInfo.orderId;
                }
            }
        }

        // The table is replaced only after the loop above, which reads the old rows through
        // getMyChannel; swapping the order would leave nothing to copy. This write is what
        // mContentObserver, registered in onCreate, is waiting for.
        channelTableOperator.deleteAll(false);
        channelTableOperator.insertAll(request.repCatalogList);
    }

    /**
     * Linear search by channelId over getChannels(true), returning null when no row matches; the
     * table is queried on each call, so the loop in onGetAllChannelList reads it once per channel.
     */
    private ChannelInfo getMyChannel(ChannelInfo channelInfo) {
        List<ChannelInfo> myChannelList = new ArrayList<>();
        ChannelTable channelTableOperator = new ChannelTable();
        myChannelList = channelTableOperator.getChannels(true);

        for (ChannelInfo myChannel : myChannelList) {
            if (channelInfo.channelId.equals(myChannel.channelId)) {
                return myChannel;
            }
        }

        return null;
    }

    /**
     * 获取个人频道
     */
    public void getMyChannelList() {

        GetMyChannelListRequest request = new GetMyChannelListRequest(this);
        request.reqUserId = CJApplication.getLoginUserId();
        sendRequest(request);
    }

    @Override
    public void onGetChannelList(GetMyChannelListRequest request) {
        // Unregistered before the update calls below so these writes to ChannelTable cannot reach
        // mContentObserver, which would request my channels again or add a second step.
        CJApplication.getInst().getContentResolver().unregisterContentObserver(mContentObserver);

        ChannelTable channelTableOperator = new ChannelTable();
        ChannelInfo cachedInfo = null;
        for (int index = 0; index < request.repCatalogList.size(); index++) {
            ChannelInfo channelInfo = request.repCatalogList.get(index);
            // The stored row's recordId is copied onto the server object so that update writes to
            // that row.
            cachedInfo = channelTableOperator.getChannelInfo(request.repCatalogList.get(index).channelId);
            if (cachedInfo != null) {
                channelInfo.recordId = cachedInfo.recordId;
            }

            channelInfo.isMine = 1;
            // Server order becomes orderId and every returned channel is marked mine: for a reply
            // [A, B], A gets 0 and B gets 1.
            channelInfo.orderId = index;
            channelTableOperator.update(channelInfo);
        }

        mStep++;
        startToMain();
    }

    public void startToMain() {
        // Example: a call 1200 ms after onCreate posts a retry 1800 ms later; a call at 3500 ms
        // with mStep 2 launches at once, while with mStep below 2 it does nothing and waits for
        // the next finished stage to call again.
        long costTime = System.currentTimeMillis() - mStartTime;
        if (costTime < 3000) {
            mHandler.removeMessages(0); // one pending retry: two would each open MainActivity
            mHandler.sendEmptyMessageDelayed(0, 3000 - costTime);
            return;
        }

        if (mStep == 2) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
            // Zero animation ids make the switch to MainActivity happen without a transition.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Any message calls startToMain again; only what 0 is posted. Created with the activity on the
     * main thread, so retries run there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            startToMain();
        };
    };

    /**
     * The Handler delivers onChange on the main thread that created it, where the request
     * callbacks also update mStep.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            // Only the exact table URI is acted on; changes reported for descendant URIs, which
            // the registration also delivers, are ignored.
            if (uri.equals(ChannelTable.CONTENT_URI)) {
                if (mNeedGetMineChannel) {
                    getMyChannelList();
                } else {
                    mStep++;
                    startToMain();
                }
            }
        };

        // Left empty: the Uri overload above is overridden without calling super, so this form is
        // not reached through it.
        public void onChange(boolean selfChange) {

        };
    };
}

/*
 * Side drawer menu of the main screen: it shows the login state with an avatar and a nickname, and
 * routes each menu entry to its activity. onResume decides what the header shows; when a user is
 * logged in but the cached cover or nickname is empty, it sends a GetUserInfoRequest, and
 * onGetInfo stores the reply in preferences before filling the header. The comment, favorite and
 * subscription entries send a user who is not logged in to LoginActivity with a toast instead. The
 * night-mode checkbox mirrors the is_night_mode preference, and the channel entry's result closes
 * the drawer through the hosting MainActivity's mSideDrawer.
 */
package com.raldevan.caijie.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseFragment;
import com.raldevan.caijie.activity.channel.ModifyChannelActivity;
import com.raldevan.caijie.activity.login.AccountActivity;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.activity.mine.BrowsingHistoryActivity;
import com.raldevan.caijie.activity.mine.MyCommentActivity;
import com.raldevan.caijie.activity.mine.MyDownloadActivity;
import com.raldevan.caijie.activity.mine.MyFavoriteActivity;
import com.raldevan.caijie.activity.mine.MyMessageActivity;
import com.raldevan.caijie.activity.mine.MySubscribeActivity;
import com.raldevan.caijie.activity.setting.FeedbackActivity;
import com.raldevan.caijie.activity.setting.SettingActivity;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetUserInfoRequest;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.RoundImageView;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener,
        GetUserInfoRequest.OnGetInfoListener {

    /**
     * Header area; tapping it opens LoginActivity or AccountActivity, depending on whether a login
     * user id is stored.
     */
    @ViewInject(R.id.rl_lm_logo)
    private View mLogo;
    @ViewInject(R.id.riv_lm_cover)
    private RoundImageView mRivCover;
    @ViewInject(R.id.tv_lm_login)
    private TextView mTvLogin;
    @ViewInject(R.id.tv_lm_message)
    private TextView mTvMessage;
    @ViewInject(R.id.tv_lm_comment)
    private TextView mTvComment;
    @ViewInject(R.id.tv_lm_favorite)
    private TextView mTvFavorite;
    @ViewInject(R.id.tv_lm_offline)
    private TextView mTvOffline;
    @ViewInject(R.id.tv_lm_b_history)
    private TextView mTvHistory;
    @ViewInject(R.id.tv_lm_channel)
    private TextView mTvChannel;
    @ViewInject(R.id.tv_lm_download)
    private TextView mTvDownload;
    @ViewInject(R.id.tv_lm_subscribe)
    private TextView mTvSubscribe;
    @ViewInject(R.id.cb_lm_night)
    private CheckBox mCbNight;
    @ViewInject(R.id.tv_lm_feedback)
    private TextView mTvFeedback;
    @ViewInject(R.id.tv_lm_setting)
    private TextView mTvSetting;
    @ViewInject(R.id.tv_lm_back)
    private TextView mTvBack;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_left_menu;
    }

    @Override
    protected void configureView(View rootView) {
        super.configureView(rootView);

        mTvBack.setOnClickListener(this);
        mLogo.setOnClickListener(this);
        mTvMessage.setOnClickListener(this);
        mTvComment.setOnClickListener(this);
        mTvFavorite.setOnClickListener(this);
        mTvHistory.setOnClickListener(this);
        mTvChannel.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
        mTvSubscribe.setOnClickListener(this);
        // The initial state comes from the stored preference and defaults to unchecked when none
        // is stored.
        mCbNight.setChecked(Utils.getBooleanPreference("is_night_mode", false));
        mCbNight.setOnClickListener(this);
        mTvOffline.setOnClickListener(this);
        mTvFeedback.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every return to the menu, so a login or logout done in another activity shows up
        // here. An empty user id means nobody is logged in, and the avatar is cleared to a
        // transparent color.
        if (CJApplication.getLoginUserId().isEmpty()) {
            mTvLogin.setText(R.string.l_m_login_now);
            mRivCover.setImageResource(R.color.transparent);
        } else {
            String userCover = CJApplication.getLoginUserCover();
            String nickName = CJApplication.getLoginNickName();
            // Missing cached data triggers a server fetch; the header is then filled later in
            // onGetInfo instead of here.
            if (userCover.isEmpty() || nickName.isEmpty()) {
                getUserCover();
            } else {
                new ImageDownloadHelper(getActivity(), mRivCover, userCover, 0).run();
                mTvLogin.setText(nickName);
                // A nickname of "0" is shown as the anonymous label instead of the literal digit.
                if (nickName.equals("0")) {
                    mTvLogin.setText(R.string.anonymity);
                }
            }
        }
        super.onResume();
    }

    /**
     * Sends nothing when no user is logged in; the reply arrives in onGetInfo or onRequestError.
     */
    public void getUserCover() {
        String userId = CJApplication.getLoginUserId();
        if (!userId.isEmpty()) {
            GetUserInfoRequest reqeust = new GetUserInfoRequest(this);
            reqeust.reqUserId = userId;
            sendRequest(reqeust);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_lm_back:
            // back to content
            ((MainActivity) getActivity()).mSideDrawer.showContent();
            // Records a return to the main page for data reporting once the drawer has closed.
            DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionToMain, "");
            break;

        case R.id.rl_lm_logo:
            // Declared in this case but visible to every later case, since a switch body is a
            // single scope; each later case assigns it before using it.
            Intent intent;
            if (CJApplication.getLoginUserId().isEmpty()) {
                intent = new Intent(getActivity(), LoginActivity.class);
            } else {
                intent = new Intent(getActivity(), AccountActivity.class);
            }
            startActivity(intent);

            break;
        case R.id.tv_lm_message:
            // To My Message Center
            intent = new Intent(getActivity(), MyMessageActivity.class);
            startActivity(intent);

            break;
        case R.id.tv_lm_comment:
            // To My Comment and Praise
            if (CJApplication.getLoginUserId().isEmpty()) {
                // Entries that need a login fall back to the login screen, with a toast shown
                // through the application context.
                Toast.makeText(CJApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), MyCommentActivity.class);
                startActivity(intent);
            }

            break;
        case R.id.tv_lm_favorite:
            // To My Favorite
            if (CJApplication.getLoginUserId().isEmpty()) {
                Toast.makeText(CJApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), MyFavoriteActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.tv_lm_b_history:
            // To Browsing History
            intent = new Intent(getActivity(), BrowsingHistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_lm_channel:
            // To Modify Channel
            intent = new Intent(getActivity(), ModifyChannelActivity.class);
            // Started for a result with request code 0; onActivityResult reacts only to the
            // returned result code.
            startActivityForResult(intent, 0);
            break;
        case R.id.tv_lm_download:
            // To download
            intent = new Intent(getActivity(), MyDownloadActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_lm_subscribe:
            // To my subscription
            if (CJApplication.getLoginUserId().isEmpty()) {
                Toast.makeText(CJApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), MySubscribeActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.tv_lm_setting:
            // Setting
            intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_lm_offline:
            // To download offline
            intent = new Intent(getActivity(), OutLineDownloadActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_lm_feedback:
            // To my feedback
            intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
            break;
        case R.id.cb_lm_night:
            // Toggle night mode
            DataReportManager.saveDataReport(DataReportManager.Page.PageMenu,
                    DataReportManager.Action.ActionNightMode, mCbNight.isChecked() ? "ON"
                    : "OFF");
            // A CheckBox toggles itself before its click listener runs, so the report above
            // carries the new state. The checked state is then recomputed from the stored
            // preference rather than taken from the box, the flipped value is saved, and
            // setScreenBrightness is called on the host activity.
            mCbNight.setChecked(!Utils.getBooleanPreference("is_night_mode", false));
            Utils.setBooleanPreferences("is_night_mode", mCbNight.isChecked());
            Utils.setScreenBrightness(getActivity());
            break;

        default:
            break;
        }
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Every failure, including a failed user-info fetch, goes to the shared helper with false,
        // leaving the header as onResume set it.
        RequestErrorHelper.requestErrorhandler(request, false);
    }

    @Override
    public void onGetInfo(GetUserInfoRequest request) {
        // The reply is cached in preferences, and the label is then set from
        // CJApplication.getLoginNickName rather than directly from the response.
        Utils.setStringPreferences("login_user_cover", request.repUserCover);
        Utils.setStringPreferences("login_username", request.repUserName);
        Utils.setStringPreferences("login_nickname", request.repNickName);

        new ImageDownloadHelper(getActivity(), mRivCover, request.repUserCover, 0).run();
        mTvLogin.setText(CJApplication.getLoginNickName());

        // Unlike onResume, both an empty nickname and "0" show the anonymous label here.
        if (CJApplication.getLoginNickName().isEmpty() || CJApplication.getLoginNickName().equals("0")) {
            mTvLogin.setText(R.string.anonymity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result code of 100 from an activity started by
        // this fragment closes the drawer; other codes leave it open.
        if (resultCode == 100) {
            // A channel was picked; show the content
            ((MainActivity) getActivity()).mSideDrawer.showContent(false);
            DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionToMain, "");
        }
    }
}

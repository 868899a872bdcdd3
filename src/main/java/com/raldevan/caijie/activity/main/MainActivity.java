/*
 * Hosts the main screen: a scrollable row of channel tabs over a ViewPager that holds one
 * ChannelFragment per channel, plus a sliding side menu. onCreate builds the views, then initData
 * reads the user's channels from ChannelTable, and initTabColumn and initFragment rebuild the tab
 * row and the page list together, so tab i and page i show the same channel. Tapping a tab moves
 * the pager, and each page change calls selectTab to mark and centre the matching tab. Channel
 * edits come back through onActivityResult. That method sets mIsChannelListChanged so that
 * onResume reloads and uploads the list. The "need_save_channel" preference keeps an upload
 * pending across launches until onSaveChannelList clears it.
 */
package com.raldevan.caijie.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseFragmentActivity;
import com.raldevan.caijie.activity.channel.ChannelFragment;
import com.raldevan.caijie.activity.channel.ChannelFragmentPagerAdapter;
import com.raldevan.caijie.activity.channel.ModifyChannelActivity;
import com.raldevan.caijie.activity.search.SearchActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.database.StockInfoTable;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.stock.SyncStockCodeRequest;
import com.raldevan.caijie.request.users.SaveChannelListRequest;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.channel.ColumnHorizontalScrollView;
import com.raldevan.caijie.view.channel.DrawerView;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener, SaveChannelListRequest.OnSaveChannelListListener {

    private static int ITEM_COUNT = 6;

    private ChannelFragmentPagerAdapter mAdapetr;
    @ViewInject(R.id.hsv_column)
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    @ViewInject(R.id.tv_menu)
    private TextView mTvMenu;
    @ViewInject(R.id.tv_search)
    private TextView mTvSearch;
    @ViewInject(R.id.vp_fragment_content)
    private ViewPager mViewPager;

    @ViewInject(R.id.iv_more_columns)
    private ImageView mBtnMoreChannel;

    // 频道管理显示的频道列表
    private List<ChannelInfo> mUserChannelList = new ArrayList<ChannelInfo>();
    @ViewInject(R.id.ll_radiogroup_content)
    LinearLayout mRadioGroup_content;
    @ViewInject(R.id.rl_column)
    RelativeLayout rl_column;
    @ViewInject(R.id.shade_left)
    public ImageView shade_left;
    @ViewInject(R.id.shade_right)
    public ImageView shade_right;

    /**
     * Index of the selected tab. initTabColumn marks the tab at this index when it rebuilds the
     * row, and selectTab updates it on every page change.
     */
    private int columnSelectIndex = 0;

    /**
     * Screen width in pixels, set in initView and used by selectTab to centre the chosen tab.
     */
    private int mScreenWidth = 0;

    protected SlidingMenu mSideDrawer;

    /**
     * Time of the last back press that showed the exit toast; a second press less than 2000 ms
     * later finishes the activity.
     */
    private long mExitTime;

    /**
     * Pages in the same order as mUserChannelList; the adapter shows them and onPageSelected reads
     * them by position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Tab views in channel order, read by scallToX to add up tab widths.
     */
    private ArrayList<TextView> titleTextView = new ArrayList<TextView>();

    /**
     * Set by onActivityResult when the channel list was edited. onResume reloads when it is set,
     * and initFragment clears it after jumping to mModifyCheckIndex.
     */
    private boolean mIsChannelListChanged = false;
    private int mModifyCheckIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first: it sets mScreenWidth, and initTabColumn passes that value to
        // the scroll view.
        initView();
        initData();
        // The upload sends the ids in mUserChannelList, so initData must have loaded the list
        // before this check.
        boolean need_save_channel = Utils.getBooleanPreference("need_save_channel", false);
        if (need_save_channel) {
            saveChannelList();
        }
        UmengUpdateAgent.update(this);
        boolean need_get_all_stock = Utils.getBooleanPreference("need_get_all_stock", false);
        if (need_get_all_stock) {
            getAllStock();
        }
    }

    public void getAllStock() {
        // The stock sync runs on its own thread. Errors are ignored, so "need_get_all_stock" stays
        // set and the next onCreate tries again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncStockCodeRequest request = new SyncStockCodeRequest(new SyncStockCodeRequest.OnAllStockListRequestListener() {
                    @Override
                    public void onRequestError(RequestBase request) {

                    }

                    @Override
                    public void onSyncStockCode(SyncStockCodeRequest request) {
                        Utils.setLongPreferences("get_all_stock_time", request.repUpdatetime);
                        Utils.setBooleanPreferences("need_get_all_stock", false);
                        // The whole table is replaced: every row is deleted, then every stock in
                        // the reply is inserted.
                        StockInfoTable stockInfoTable = new StockInfoTable();
                        stockInfoTable.deleteAll();
                        stockInfoTable.insertAll(request.repStockInfoList);
                    }
                });
                sendRequest(request);
            }
        }).start();
    }

    public void saveChannelList() {
        // Only a logged-in user's list is kept on the server; need_save_channel stays set until then.
        if (CJApplication.getLoginUserId().isEmpty()) {
            return;
        }
        SaveChannelListRequest request = new SaveChannelListRequest(this);
        request.reqUserId = CJApplication.getLoginUserId();
        request.reqChannelList = new ArrayList<String>();
        // Ids are sent in tab order, so the server keeps the user's ordering.
        for (ChannelInfo channelInfo : mUserChannelList) {
            request.reqChannelList.add(channelInfo.channelId);
        }
        sendRequest(request);
    }

    @Override
    protected void onResume() {
        // Returning from channel editing: rebuild the tabs and pages from the table first, then
        // upload the new list.
        if (mIsChannelListChanged) {
            initData();
            saveChannelList();
        }
        super.onResume();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        initSlidingMenu();
        mTvMenu.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.btn_left_menu, 0, 0, 0);
        mTvSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.btn_search, 0);
        mScreenWidth = Utils.getWindowsWidth(this);
        mTvMenu.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mBtnMoreChannel.setOnClickListener(this);
    }

    protected void initSlidingMenu() {
        LeftMenuFragment menuFragment = new LeftMenuFragment();
        // DrawerView wraps LeftMenuFragment in the SlidingMenu, and onKeyDown and onClick open and
        // close it.
        mSideDrawer = new DrawerView(MainActivity.this, menuFragment).initSlidingMenu();
    }

    // 初始化频道数据
    public void initData() {
        ChannelTable userChannelTable = new ChannelTable();
        // Reload the channels from the table, then rebuild the tab row and the pages from that
        // list.
        mUserChannelList = userChannelTable.getChannels(true);
        initTabColumn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed here (true); every other key goes to the superclass.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!mSideDrawer.isMenuShowing()
                        && !mSideDrawer.isSecondaryMenuShowing()) {
                    // mExitTime starts at 0, so the first press always shows the toast. For
                    // example, a press at t=0 shows it, a press at t=1500 finishes, and a press at
                    // t=2500 shows it again.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(this, R.string.pressed_again_exit,
                                Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    // 隐藏侧边栏
                    mSideDrawer.showContent();
                }
                break;
            // The menu key is consumed with no action.
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // 跳到搜索页面
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_menu:
                if (mSideDrawer.isMenuShowing()) {
                    mSideDrawer.showContent();
                    // Each direction of the menu toggle logs its own report action before or after
                    // the drawer moves.
                    DataReportManager.saveDataReport(
                            DataReportManager.Page.PageMain,
                            DataReportManager.Action.ActionToMain, "");
                } else {
                    DataReportManager.saveDataReport(
                            DataReportManager.Page.PageMain,
                            DataReportManager.Action.ActionOpenMine, "");
                    mSideDrawer.showMenu();
                }
                break;
            case R.id.iv_more_columns:
                Intent channelIntent = new Intent(this, ModifyChannelActivity.class);
                // Request code 0; onActivityResult acts only on result code 100.
                startActivityForResult(channelIntent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化滚动条
     */
    private void initTabColumn() {
        // Both the child views and titleTextView are cleared so their indices start again from 0
        // and match the new list.
        mRadioGroup_content.removeAllViews();
        titleTextView.clear();
        int count = mUserChannelList.size();
        mColumnHorizontalScrollView.setParam(MainActivity.this, mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, mBtnMoreChannel,
                rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(3, 15, 3, 15);
            // The view id is set to the index, so tab i has id i.
            columnTextView.setId(i);
            columnTextView.setText(mUserChannelList.get(i).name);
            columnTextView.setTextColor(getResources().getColorStateList(R.color.channel_text_bg));
            // Restores the previous selection after a rebuild.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked tab is found by identity among the children, and its child index
                    // becomes the pager position. onPageSelected then runs selectTab for that same
                    // position.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View tabView = mRadioGroup_content.getChildAt(i);
                        if (tabView != v)
                            tabView.setSelected(false);
                        else {
                            tabView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            // Added at index i so that the child index equals the channel position.
            mRadioGroup_content.addView(columnTextView, i, params);
            titleTextView.add(columnTextView);
        }
        // Pages are rebuilt after the tabs, so both lists have the same length.
        initFragment();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fragments.clear();// 清空
        int count = mUserChannelList.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            // Each page gets its ChannelInfo under "channel_info"; new fragment objects are made
            // on every rebuild.
            data.putSerializable("channel_info", mUserChannelList.get(i));
            ChannelFragment channelfragment = new ChannelFragment();
            channelfragment.setArguments(data);
            fragments.add(channelfragment);
        }
        // The adapter and the page listener are set up only once; later rebuilds pass the new list
        // through setFragments.
        if (mAdapetr == null) {
            mAdapetr = new ChannelFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            mViewPager.setAdapter(mAdapetr);
            mViewPager.setOnPageChangeListener(pageListener);
        } else {
            mAdapetr.setFragments(fragments);
        }
        // 频道列表变化后，切换到频道管理页选中的频道
        if (mIsChannelListChanged) {
            mViewPager.setCurrentItem(mModifyCheckIndex);
            mIsChannelListChanged = false;
        }
    }

    /**
     * On each page change, the tab row is synced and initData is called on that page's fragment,
     * so a channel loads its content when it is shown.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            ChannelFragment fragment = (ChannelFragment) fragments.get(position);
            fragment.initData();
        }
    };

    /**
     * 选择的Column里面的Tab
     **/
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;

        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centres the tab on screen. For example, a tab at left 400 with width 100 on a 720 px
            // screen gives 400 + 50 − 360 = 90.
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }

        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck = false;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            // Only the tab at tab_postion ends up selected; every other tab is cleared.
            checkView.setSelected(ischeck);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {
            // A missing extra keeps the current page. An index outside the list of my channels as
            // ModifyChannelActivity left it falls back to 0.
            mModifyCheckIndex = data.getIntExtra("channel_index", mViewPager.getCurrentItem());
            if (mModifyCheckIndex < 0 || mModifyCheckIndex >= new ChannelTable().getChannels(true).size())
                mModifyCheckIndex = 0;
            boolean channel_list_modify = data.getBooleanExtra("channel_list_modify",
                    false);
            // An edited list only sets flags here. onResume runs after this method and rebuilds
            // the tabs, and initFragment then jumps to mModifyCheckIndex. The stored flag keeps
            // the upload pending if it fails or no user is logged in.
            if (channel_list_modify) {
                mIsChannelListChanged = true;
                Utils.setBooleanPreferences("need_save_channel", true);
            } else {
                // Unchanged list: move to the chosen page and scroll the tab row to the sum of the
                // widths of the tabs before it.
                mViewPager.setCurrentItem(mModifyCheckIndex);
                new Runnable() {
                    @Override
                    public void run() {
                        mColumnHorizontalScrollView.scrollTo(scallToX(), 0);
                    }
                }.run();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds up the widths of the tabs before mModifyCheckIndex. For example, widths 80, 100, 90
     * with index 2 give 180.
     */
    private int scallToX() {
        int totalX = 0;
        for (int i = 0; i < mModifyCheckIndex; i++) {
            totalX += titleTextView.get(i).getWidth();
        }
        return totalX;
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Errors from the channel upload end here, and "need_save_channel" stays set, so the next
        // onCreate sends the list again.
        RequestErrorHelper.requestErrorhandler(request, false);
    }

    @Override
    public void onSaveChannelList(SaveChannelListRequest request) {
        // A successful upload stores the server's time and clears the pending flag.
        Utils.setLongPreferences("get_my_channel_time", request.repTime);
        Utils.setBooleanPreferences("need_save_channel", false);
    }


}

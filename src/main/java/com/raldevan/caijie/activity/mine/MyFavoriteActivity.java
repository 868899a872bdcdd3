/*
 * Shows the logged-in user's favourite news in a pull-to-refresh list that loads more when pulled
 * from the bottom. Each load sends GetMyFavouriteRequest with the id of the last item already
 * held, or an empty id when nothing is loaded. Results are appended to mFavouriteList, and the
 * whole list is handed to the adapter again. Tapping an item opens the video or the news detail
 * page, depending on its layout. The right header button toggles the adapter's edit mode and shows
 * cancel while editing.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetMyFavouriteRequest;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_my_favorite)
public class MyFavoriteActivity extends BaseActivity implements GetMyFavouriteRequest.OnMyFavouriteRequestListener {

    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.right_btn)
    private TextView mTvRight;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.lv_content)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.rl_empty)
    private View mRlEmpty;
    private boolean mIsModify = false;
    private MyFavouriteListAdapter mAdapter;
    /**
     * Holds every page received so far and is passed to the adapter after each page.
     */
    private List<NewsSimpleInfo> mFavouriteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mTvTitle.setText(R.string.my_favorite);
	    mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

	    mTvRight.setText(R.string.edit);
	    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	

	    mFavouriteList = new ArrayList<>();
	    mAdapter = new MyFavouriteListAdapter(this);
	    mLvContent.setAdapter(mAdapter);
	    mLvContent.setEmptyView(mRlEmpty);
	    mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    	// The adapter gets the inner ListView, not the pull-to-refresh wrapper.
    	mAdapter.setListView(mLvContent.getRefreshableView());
    	
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsSimpleInfo info = (NewsSimpleInfo) parent.getItemAtPosition(position);
				// layout 3 is a video news item
            	if( info.layout == NewsSimpleInfo.LAYOUT_VIODE)
            	{
            		Intent intent = new Intent(MyFavoriteActivity.this, VideoDetailActivity.class);
                    intent.putExtra("news_id", info.newsId);
                    startActivity(intent);
            	}else
            	{
            		Intent intent = new Intent(MyFavoriteActivity.this, NewsDetailActivity.class);
    		        intent.putExtra("news_id", info.newsId);
    		        startActivity(intent);
            	}
			}
		});

	    // Pulling from the end fetches the next page.
	    mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getFavouriteList();
			}
		});

        getFavouriteList();
	}

	@OnClick({
        R.id.left_btn
	})
    private void onBackClick(View view)
    {
        finish();
    }
	@OnClick({R.id.right_btn})
    private void onEditClick(View view)
    {
        mIsModify = !mIsModify;
        mAdapter.setIsModify(mIsModify);
        if (mIsModify)
        {
            mTvRight.setText(R.string.cancel);
        }else
        {
            mTvRight.setText(R.string.edit);
        }
    }
    
	/**
	 * The last held item's id is the paging cursor. It is empty when nothing is loaded yet, and
	 * onGetMyFavourite uses that to tell the first load from a later page.
	 */
	public void getFavouriteList()
	{
		String lastNewsId = "";
	    if (mFavouriteList.size() > 0)
	    {
	        lastNewsId = mFavouriteList.get(mFavouriteList.size() -1).newsId;
	    }
	
	    GetMyFavouriteRequest request = new GetMyFavouriteRequest(this);
	    request.reqUserId = CJApplication.getLoginUserId();
	    request.reqMax = -10;
	    request.reqNewsId = lastNewsId;
	    sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// The refresh indicator is stopped on both outcomes so the list can be pulled again.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetMyFavourite(GetMyFavouriteRequest request) {
		mLvContent.onRefreshComplete();
		// An empty page after a cursor means there is nothing more, so the list is left unchanged.
		// An empty first page still reaches the adapter, so the empty view shows.
		if (request.repSimpleNewsList.size() == 0 && !request.reqNewsId.isEmpty())
		{
            Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		}else
		{
			mFavouriteList.addAll(request.repSimpleNewsList);
			mAdapter.initData(mFavouriteList);
			
			// With more than one item, the list is moved one row past its current first visible
			// position.
			if (mFavouriteList.size() > 1)
			{
				int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
				mLvContent.getRefreshableView().setSelection(index + 1);
			}
			
		}
	}
}

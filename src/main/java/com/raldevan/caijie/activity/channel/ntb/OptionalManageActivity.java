/*
 * Shows the logged-in user's own stock list so it can be managed. Each time the screen is created
 * or resumed, getStockList sends a GetStockListRequest for the login user id. onGetStockList keeps
 * only the returned codes that StockInfoTable knows and hands them to the adapter. The add button
 * passes that same list on to AddOptionalActivity.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.database.StockInfoTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.stock.GetStockListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股管理
 */
@ContentView(R.layout.activity_optional_manage)
public class OptionalManageActivity extends BaseActivity implements
		GetStockListRequest.OnStockListRequestListener {

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.right_btn)
	private TextView mTvRight;

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.lv_content)
	private ListView mLvContent;
	
	private StockListAdapter mAdapter;
	/**
	 * Codes from the last reply that have local stock info; null until the first reply arrives,
	 * and replaced, not merged, on each reply.
	 */
	private List<String> mStockCodeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.optional_stock_manage);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		mTvRight.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_add_other_bg, 0, 0, 0);
		
		mAdapter = new StockListAdapter(this, mLvContent);
		mLvContent.setAdapter(mAdapter);
		
		getStockList();
	}
	
	@Override
	protected void onResume() {
		// Refetching here lets changes made on the add screen show when the user comes back; on a
		// fresh start this follows the call already made in onCreate.
		getStockList();
		super.onResume();
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {

		finish();
	}
	
	@OnClick(R.id.right_btn)
	private void onAddClick(View v) {
		Intent intent = new Intent(OptionalManageActivity.this,
				AddOptionalActivity.class);
		// The cast holds because onGetStockList always builds an ArrayList.
		intent.putStringArrayListExtra("mine_stock_list",
				(ArrayList<String>) mStockCodeList);
		startActivity(intent);
	}

	public void getStockList() {
		GetStockListRequest request = new GetStockListRequest(
				OptionalManageActivity.this);
		request.reqUserId = CJApplication.getLoginUserId();
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetStockList(GetStockListRequest request) {
		StockInfoTable table = new StockInfoTable();
		mStockCodeList = new ArrayList<String>();
		// Drops codes with no local stock info and keeps the reply order: for a reply of A, B, C
		// where only B is unknown, the list becomes A, C.
		for (int i = 0; i < request.repStockCodeList.size(); i++) {
			if (table.getStockInfo(request.repStockCodeList.get(i)) != null) {
				mStockCodeList.add(request.repStockCodeList.get(i));
			}
		}
		
		mAdapter.initData(mStockCodeList);
	}
}

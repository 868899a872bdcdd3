/*
 * Searches the local stock table by a typed keyword and lists the matches, handing the adapter
 * both the results and the stock codes that came with the launching intent. onCreate builds the
 * table helper, reads that code list and attaches the adapter. The search button queries and shows
 * the list. Cancel empties the field, hides the list and clears earlier results. mStockInfoList
 * stays null until the first non-empty search, which is why clearing checks for it.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.StockInfo;
import com.raldevan.caijie.database.StockInfoTable;

import java.util.List;

@ContentView(R.layout.activity_add_optional)
public class AddOptionalActivity extends BaseActivity {
	public static final String MINE_STOCK_LIST="mine_stock_list";
	@ViewInject(R.id.tv_back)
	private TextView mTvBack;
	@ViewInject(R.id.lv_content)
	private ListView mLvContent;
	@ViewInject(R.id.tv_search)
	private TextView mTvSearch;
	@ViewInject(R.id.ib_cancel)
	private ImageButton mIbCancel;
	@ViewInject(R.id.et_search)
	private EditText mEtSearch;
	private StockListAdapter mAdapter;
	private StockInfoTable mStockTable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStockTable=new StockInfoTable();
		// getStringArrayListExtra gives null when the extra is missing, and that value goes to the
		// adapter unchanged on every initData call.
		mStockCodeList=getIntent().getStringArrayListExtra(MINE_STOCK_LIST);
		mAdapter=new StockListAdapter(this, mLvContent);
		mLvContent.setAdapter(mAdapter);
	}
	@OnClick(R.id.tv_back)
	public void onBackClick(View v){
		finish();
	}
	@OnClick(R.id.ib_cancel)
	public void onCancelClick(View v){
		mEtSearch.setText("");
		clearSearchView();
	}
	public void clearSearchView(){
		mLvContent.setVisibility(View.GONE);
		// no search has been made yet, nothing to clear
		if(mStockInfoList!=null){
			// The results are emptied in place and the empty list is passed back, so the adapter
			// is re-initialised with no rows.
			mStockInfoList.clear();
			mAdapter.initData(mStockInfoList, mStockCodeList);
		}
	}
	private List<StockInfo> mStockInfoList;
	private List<String> mStockCodeList;
	@OnClick(R.id.tv_search)
	public void onSearchClick(View v){
		String keyword=mEtSearch.getText().toString();
		// An empty keyword does nothing, so the list keeps its current visibility and contents.
		if(!keyword.isEmpty()){
			mLvContent.setVisibility(View.VISIBLE);
			mStockInfoList=mStockTable.queryStockByKey(keyword);
			mAdapter.initData(mStockInfoList,mStockCodeList);
		}
	}
}

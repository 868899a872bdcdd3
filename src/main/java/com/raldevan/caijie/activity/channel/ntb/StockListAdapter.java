/*
 * Backs a list of stocks in one of two modes and lets each row add or remove that stock from the
 * user's own watch list through a server request. The first initData overload shows a supplied
 * list of StockInfo objects and marks those whose code is in the watch-list codes. The second
 * shows only the watch-list codes and looks up each row's StockInfo from StockInfoTable when the
 * row is drawn. getCount, getItem and getView all branch on mDataType, so the mode and the list it
 * reads must be set together. A click on a row's button sends a SetStockListRequest, and a
 * successful reply updates the shared code list through onSetStockList and redraws.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.StockInfo;
import com.raldevan.caijie.database.StockInfoTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.stock.SetStockListRequest;

import java.util.ArrayList;
import java.util.List;

public class StockListAdapter extends BaseAdapter implements SetStockListRequest.OnSetStockListListener {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Codes of the user's own stocks: read by isMineStock, edited by onSetStockList, and in mode 2
	 * also the source of the rows.
	 */
	private List<String> mMineStockCodeList;
	/**
	 * Rows shown in mode 1 only; mode 2 ignores this list.
	 */
	private List<StockInfo> mStockInfoList;
	// 1: 热门股票列表, 2: 自选股列表
	private int mDataType = 1;
	
	/**
	 * Starts in mode 1 with empty lists, so getCount returns 0 until initData is called.
	 */
	public StockListAdapter(Context context, ListView stockListView) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mMineStockCodeList = new ArrayList<String>();
		this.mStockInfoList = new ArrayList<StockInfo>();
	}
	
	/**
	 * Both lists are stored by reference, so later add and remove calls in onSetStockList also
	 * change the caller's code list object.
	 */
	public void initData(List<StockInfo> stockInfoList, List<String> stockCodeList) {
		mDataType = 1;
		mStockInfoList = stockInfoList;
		mMineStockCodeList = stockCodeList;
		notifyDataSetChanged();
	}
	
	/**
	 * Switches to mode 2; mStockInfoList keeps its old contents but is not read until mode 1 is
	 * set again.
	 */
	public void initData(List<String> stockCodeList) {
		mDataType = 2;
		mMineStockCodeList = stockCodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Any mDataType other than 1 or 2 gives 0 rows.
		int count = 0;
		switch (mDataType) {
		case 1:
			count = mStockInfoList.size();
			break;
		case 2:
			count = mMineStockCodeList.size();
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		switch (mDataType) {
		case 1:
			item = mStockInfoList.get(position);
			break;
		case 2:
			// Mode 2 keeps only codes, so the StockInfo is looked up by code in StockInfoTable on
			// every call, including each getView.
			StockInfoTable stockInfoTable = new StockInfoTable();
			item = stockInfoTable.getStockInfo(mMineStockCodeList.get(position));
			break;
		default:
			break;
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_stock, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.operation = (ImageButton) convertView.findViewById(R.id.ib_operation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final StockInfo info = (StockInfo) getItem(position);
		holder.name.setText(info.name);
		holder.code.setText(info.code);
		
		// In mode 2 every row is a watch-list stock, so the button always shows delete; in mode 1
		// the icon depends on whether the code is in mMineStockCodeList.
		if (mDataType == 2) {
			holder.operation.setImageResource(R.drawable.btn_delete_p);
		} else {
			// 判断是否为自选股
			if (isMineStock(info)) {
				holder.operation.setImageResource(R.drawable.btn_delete_p);
			} else {
				holder.operation.setImageResource(R.drawable.icon_add_p);
			}
		}
		
		// A new listener is set on every bind, capturing this row's info, so a recycled button
		// always acts on the stock it currently shows. The add or remove choice is made again at
		// click time, so it follows any change made by an earlier reply.
		holder.operation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDataType == 2) {
					setStock(info.code, false);
				} else {
					// 判断是否为自选股
					if (isMineStock(info)) {
						setStock(info.code, false);
					} else {
						setStock(info.code, true);
					}
				}
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView name;
		TextView code;
		ImageButton operation;
	}
	
	//判断当前item是不是已经添加的自选股
	private boolean isMineStock(StockInfo info) {
		// Matching uses List.contains, so it compares the code strings with equals.
		return mMineStockCodeList.contains(info.code);
	}
	
	private void setStock(String stockCode, boolean isAdd) {
		SetStockListRequest setStockListRequest = new SetStockListRequest(this);
		setStockListRequest.reqUserId = CJApplication.getLoginUserId();
		setStockListRequest.reqStockCode = stockCode;
		// reqOpt 1 means add and 0 means remove; onSetStockList reads this same field back to
		// decide which change to apply.
		setStockListRequest.reqOpt = (isAdd ? 1 : 0);
		RequestManager.getInstance().sendRequest(setStockListRequest);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// A failed request leaves mMineStockCodeList and the rows unchanged.
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onSetStockList(SetStockListRequest request) {
		StockInfoTable stockInfoTable = new StockInfoTable();
		StockInfo stockInfo = stockInfoTable.getStockInfo(request.reqStockCode);
		// The toast needs the stock name, so a code with no record in StockInfoTable shows no
		// toast, but the list is still updated below.
		if (stockInfo != null) {
			if (request.reqOpt == 0) {
				Toast.makeText(mContext, String.format(mContext.getString(R.string.hint_stock_remove), stockInfo.name), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, String.format(mContext.getString(R.string.hint_stock_add), stockInfo.name), Toast.LENGTH_SHORT).show();
			}
		}
		// Example: removing one code from a mode-2 list of three codes leaves two, and
		// notifyDataSetChanged redraws with getCount returning 2.
		if (request.reqOpt == 0) {
			mMineStockCodeList.remove(request.reqStockCode);
		} else {
			mMineStockCodeList.add(request.reqStockCode);
		}
		notifyDataSetChanged();
	}
}

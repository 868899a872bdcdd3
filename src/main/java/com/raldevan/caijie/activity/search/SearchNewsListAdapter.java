package com.raldevan.caijie.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 *
 * The list is kept by reference: the activity appends pages to the same list and hands it in
 * again. null shows an empty list.
 */
public class SearchNewsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<NewsSimpleInfo> mNewsInfos;

    public SearchNewsListAdapter(Context context) {
        mContext = context;
        mNewsInfos = new ArrayList<NewsSimpleInfo>();
    }

    public void initData(List<NewsSimpleInfo> newsInfos) {
        mNewsInfos = newsInfos == null ? new ArrayList<NewsSimpleInfo>() : newsInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The helper builds a new row for the item's layout each time.
        return NewsListViewHelper.getItemView(mContext, mNewsInfos.get(position));
    }
}

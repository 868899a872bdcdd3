/*
 * Feeds a grid of hot search keywords from a list of strings. The constructor sets the first list,
 * and initData swaps in a new one and asks the grid to redraw. getView then shows the keyword at
 * each position in a reused or newly inflated cell.
 */
package com.raldevan.caijie.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevan.caijie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索关键字
 *
 * The list is kept by reference, so a grid position is the index in the activity's keyword list.
 */
public class SearchKeyWordsAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mKeywords;

    public SearchKeyWordsAdapter(Context context, List<String> keywords) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mKeywords = keywords == null ? new ArrayList<String>() : keywords;
    }

    public void initData(List<String> keywords) {
        mKeywords = keywords == null ? new ArrayList<String>() : keywords;
        // Without this call the grid keeps its old count and cells until something else refreshes
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mKeywords.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Not attached to parent, because the grid adds the cell itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_search_keyword, parent, false);
        }
        TextView tvKeyword = (TextView) convertView.findViewById(R.id.tv_keyword);
        tvKeyword.setText(mKeywords.get(position));
        return convertView;
    }
}

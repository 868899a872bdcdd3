package com.raldevan.caijie.activity.search;

import android.content.Context;

import com.raldevan.caijie.activity.channel.commonadapter.CommonNewsListAdapter;
import com.raldevan.caijie.bean.NewsSimpleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 *
 * The list is kept by reference: the activity appends pages to the same list and hands it in
 * again. null shows an empty list.
 */
public class SearchNewsListAdapter extends CommonNewsListAdapter {

    public SearchNewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public void initData(List<NewsSimpleInfo> newsInfos) {
        super.initData(newsInfos == null ? new ArrayList<NewsSimpleInfo>() : newsInfos);
    }
}

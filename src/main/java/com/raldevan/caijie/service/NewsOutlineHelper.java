/*
 * Thread that fetches and stores news details for a given list of items, with no progress
 * tracking: run sends one detail request per item, each successful reply is inserted into the
 * detail table, and errors go only to the shared error helper.
 */
package com.raldevan.caijie.service;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest;

import java.util.List;

public class NewsOutlineHelper extends Thread implements GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener {

    private NewsDetailTable mDetailtable = new NewsDetailTable();
   private List<NewsSimpleInfo> mInfos;
    public NewsOutlineHelper(List<NewsSimpleInfo> infoList){
        mInfos = infoList;
    }
    @Override
    public void run() {
       
        // run only queues the requests and then returns; replies arrive later through the listener
        // methods, and mInfos must be non-null here.
        for (int i = 0; i < mInfos.size(); i++) {
            GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(
                    this);
            request.reqNewsId = mInfos.get(i).newsId;
            RequestManager.getInstance().sendRequest(request);
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        RequestErrorHelper.requestErrorhandler(request, false);
    }

    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
        mDetailtable.insert(request.repDetailInfo);
    }

}

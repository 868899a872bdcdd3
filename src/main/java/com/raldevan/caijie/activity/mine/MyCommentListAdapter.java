/*
 * Lists the user's commented news, showing each entry's title and its time split into a year-month
 * label and a day label. Rows are recycled through a view holder kept in each row's tag. A row's
 * share button first looks up the news detail in the local NewsDetailTable and hands it to the
 * activity's share view. When no local copy exists, getNewsDetailInfo sends a request through the
 * activity, and the share view opens from the response; on failure the request's error text is
 * shown as a toast.
 */
package com.raldevan.caijie.activity.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.CommentNewsInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCommentListAdapter extends BaseAdapter {

    /**
     * Owning activity; it supplies the date-format strings, the share view and request sending.
     */
    private MyCommentActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so getCount returns 0 before initData is called.
     */
    private List<CommentNewsInfo> mCommentInfos;

    public MyCommentListAdapter(MyCommentActivity activity)
    {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mCommentInfos = new ArrayList<>();
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later changes the caller makes
     * show up on the next redraw; a null list would make getCount throw.
     */
    public void initData(List<CommentNewsInfo> commentInfos)
    {
        mCommentInfos = commentInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCommentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, since the items carry no numeric key used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_my_comment, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.year = (TextView) convertView.findViewById(R.id.tv_year);
            holder.share = (ImageButton) convertView.findViewById(R.id.ib_share);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentNewsInfo info = (CommentNewsInfo) getItem(position);
        holder.title.setText(info.title);
        // Both labels format the same millisecond timestamp with patterns read from string
        // resources, so how the time is split between year and day is set in those resources. The
        // formatters are rebuilt for every bind.
        SimpleDateFormat  yearFormat = new SimpleDateFormat(mActivity.getString(R.string.time_format_year_mounth), Locale.getDefault());
        holder.year.setText(yearFormat.format(new Date(info.time)));
        SimpleDateFormat  dayFormat = new SimpleDateFormat(mActivity.getString(R.string.time_format_day), Locale.getDefault());
        holder.day.setText(dayFormat.format(new Date(info.time)));

        // A new listener replaces the old one on each bind, so a recycled row's button always
        // captures the info of the row it now shows.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailTable table = new NewsDetailTable();
                NewsDetailInfo detailInfo = table.getNewsDetailInfo(info.newsId);
                // A null result means no cached detail exists, and the server request path below
                // is used instead.
                if (detailInfo != null)
                {
                    mActivity.showShareView(detailInfo);
                }else
                {
                    getNewsDetailInfo(info.newsId);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder
    {
        TextView title;
        TextView year, day;
        ImageButton share;
    }

    /**
     * Fetches one detail from the server by id. Success ends in the same share view as the cached
     * path; errors show the request's errorString.
     */
    public void getNewsDetailInfo(String newsId)
    {
        GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(new GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener() {
            @Override
            public void onRequestError(RequestBase request) {
                Toast.makeText(mActivity, request.errorString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
                mActivity.showShareView(request.repDetailInfo);
            }
        });
        // The id has to be set before the activity sends the request.
        request.reqNewsId = newsId;
        mActivity.sendRequest(request);
    }
}

/*
 * Shows a list of NewsSimpleInfo rows, choosing a text, one-image, three-image or video item view
 * from each item's layout, and in edit mode wiring each row's delete button. initData replaces the
 * list and redraws, and setIsModify toggles edit mode. setListView must come before any delete
 * click, since the shared mClickListener uses the list view to keep the scroll position. A delete
 * removes the news from MyHistoryTable only; the row goes away once the owner reloads the list
 * through initData.
 */
package com.raldevan.caijie.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.MyHistoryTable;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.OneImageNewsItemView;
import com.raldevan.caijie.view.ThreeImageNewsItemView;

import java.util.ArrayList;
import java.util.List;

public class CommonNewsListAdapter extends BaseAdapter {

    /** 业务属性 */
    private List<NewsSimpleInfo> mNewsInfos;
    /** 是否可编辑 */
    private boolean mIsModify = false;

    /** 私有属性 */
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mListView;

    public CommonNewsListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mNewsInfos = new ArrayList<NewsSimpleInfo>();
    }

    /**
     * 传入需要显示的数据(新闻)
     *
     * @param newsInfos
     */
    public void initData(List<NewsSimpleInfo> newsInfos) {
        // The given list is kept by reference, so the caller's later changes show on the next
        // redraw; it must not be null, since getCount reads its size.
        this.mNewsInfos = newsInfos;

        notifyDataSetChanged();
    }

    public void setIsModify(boolean flag) {
        this.mIsModify = flag;
        // Invalidated rather than changed, so the list view rebuilds every row with the new
        // delete-button state.
        notifyDataSetInvalidated();
    }

    public void setListView(ListView listview) {
        this.mListView = listview;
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
        // Ids are just positions, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsSimpleInfo newsInfo = mNewsInfos.get(position);

        int layout = newsInfo.layout;
        // No-image mode overrides every item's layout, video and three-image included, with the
        // text row.
        if (Utils.getBooleanPreference("is_no_image_mode", false)) { // 无图模式
            layout = NewsSimpleInfo.LAYOUT_TEXT;
        }

        // Every matched layout builds a new view, ignoring convertView; for a layout matching no
        // case, the passed-in convertView is returned as is, which can be null.
        switch (layout) {
        case NewsSimpleInfo.LAYOUT_TEXT:
            OneImageNewsItemView noImageItem = new OneImageNewsItemView(mContext);
            // The text row reuses the one-image view with null images.
            noImageItem.initView(newsInfo.title, null, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
            noImageItem.setIsModify(mIsModify);
            noImageItem.mIbDelete.setOnClickListener(mClickListener);
            // Each row's item is stored on its delete button so the one shared listener knows
            // which news to remove.
            noImageItem.mIbDelete.setTag(newsInfo);
            convertView = noImageItem;
            break;
        case NewsSimpleInfo.LAYOUT_ONE_PICTURE:
            OneImageNewsItemView oneImageItem = new OneImageNewsItemView(mContext);
            oneImageItem.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
            oneImageItem.setIsModify(mIsModify);
            oneImageItem.mIbDelete.setOnClickListener(mClickListener);
            oneImageItem.mIbDelete.setTag(newsInfo);
            convertView = oneImageItem;
            break;
        case NewsSimpleInfo.LAYOUT_THREE_PICTURE:
            ThreeImageNewsItemView threeImageItem = new ThreeImageNewsItemView(mContext);
            threeImageItem.initView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount);
            threeImageItem.setIsModify(mIsModify);
            threeImageItem.mIbDelete.setOnClickListener(mClickListener);
            threeImageItem.mIbDelete.setTag(newsInfo);
            convertView = threeImageItem;
            break;
        case NewsSimpleInfo.LAYOUT_VIODE:
            OneImageNewsItemView videoItem = new OneImageNewsItemView(mContext);
            videoItem.initVideoView(newsInfo.title, newsInfo.imgUrls, newsInfo.tag, Utils.getNewsDate(newsInfo.time), newsInfo.commentCount, newsInfo.duration);
            videoItem.setIsModify(mIsModify);
            videoItem.mIbDelete.setOnClickListener(mClickListener);
            videoItem.mIbDelete.setTag(newsInfo);
            convertView = videoItem;
            break;

        }

        return convertView;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NewsSimpleInfo newsSimpleInfo = (NewsSimpleInfo) v.getTag();
            MyHistoryTable table = new MyHistoryTable();
            // Deletes from the table by newsId only; mNewsInfos still holds the item until
            // initData is called with a new list.
            table.delete(newsSimpleInfo.newsId);

            // The first visible position is read before the redraw and restored after it so the
            // list does not jump to the top; mListView is null unless setListView was called.
            int index = mListView.getFirstVisiblePosition();
            notifyDataSetChanged();
            mListView.setSelection(index);
        }
    };
}

/*
 * Supplies the cells of one page of a face grid. The constructor copies this page's slice of the
 * application's face map, in the map's iteration order, into mFaceIds. getView turns each position
 * into an ImageView that shows a face, the delete key or nothing.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一页表情: CJApplication.NUM faces of one page, in the order of the face map, followed by the
 * delete key at position CJApplication.NUM. Cells after the last face stay blank.
 */
public class FaceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Integer> mFaceIds = new ArrayList<Integer>();

	public FaceAdapter(Context context, int pageIndex) {
		mContext = context;
		Map<String, Integer> faceMap = CJApplication.getInst().getFaceMap();
		if (faceMap != null) {
			List<Integer> all = new ArrayList<Integer>(faceMap.values());
			// Page pageIndex takes the entries from pageIndex*NUM up to, but not including, the
			// next multiple of NUM, cut off at the map size. For a page past the end, end falls
			// below start, the loop never runs and the slice is empty.
			int start = pageIndex * CJApplication.NUM;
			int end = Math.min(start + CJApplication.NUM, all.size());
			for (int i = start; i < end; i++) {
				mFaceIds.add(all.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		// The count is fixed, so every page, even a short last one, keeps the delete key in the
		// same final cell.
		return CJApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < mFaceIds.size() ? mFaceIds.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// A recycled cell already has its size, padding and scale type, so only the picture is set
		// below.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (6 * density);
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density)));
			iv.setPadding(padding, padding, padding, padding);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// Each branch sets a picture, so a reused cell never shows a face left over from an
		// earlier position.
		if (position == CJApplication.NUM) {
			iv.setImageResource(R.drawable.btn_delete_p);
		} else if (position < mFaceIds.size()) {
			iv.setImageResource(mFaceIds.get(position));
		} else {
			iv.setImageDrawable(null);
		}
		return iv;
	}
}

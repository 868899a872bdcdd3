/*
 * Emoticon picker panel: a ViewPager of 7-column grids, one per page up to CJApplication.NUM_PAGE,
 * with a circle indicator. Taps edit the EditText given through setEditText; until one is set,
 * taps do nothing. The current page, tracked through the indicator's listener, and the face map's
 * key list together turn a tapped cell into a face. A fixed cell deletes instead. Releasing the
 * back key hides the panel root when it is visible.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputFaceView extends LinearLayout {

	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	private int mCurrentPage = 0;
	private EditText mEditText;
	private Context mContext;

	public InputFaceView(Context context) {
		this(context,null);
	}

	public InputFaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InputFaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.input_face_view, this);
		ViewUtils.inject(this,this);
		// The grids read mFaceMapKeys only when tapped, so filling it after the pages are built is
		// enough.
		initFacePage();
		
		Set<String> keySet=CJApplication.getInst().getFaceMap().keySet(); 
	    // The key set's iteration order becomes the order used to pick faces by index.
	    mFaceMapKeys = new ArrayList<String>();
	    mFaceMapKeys.addAll(keySet);
	}
	
	public void setEditText(EditText editTxt){
		mEditText=editTxt;
	}
	
	private List<String> mFaceMapKeys;
	
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < CJApplication.NUM_PAGE; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdapter adapter = new FacePageAdapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator cpi = (CirclePageIndicator) findViewById(R.id.indicator);
		cpi.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		cpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The tap handler uses this page, not the grid's own page argument, to compute the
				// face index.
				mCurrentPage=position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	

	/**
	 * 表情页的gridview
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 屏蔽GridView默认点击效果
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		
		FaceAdapter adapter = new FaceAdapter(mContext, i);
		gv.setAdapter(adapter);
		// Taps still reach the grid; only drag movement is consumed.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					 int position, long id) {
				if (mEditText != null) {
					if (position == CJApplication.NUM) {// 删除键的位置
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						// A cursor at 0 deletes nothing. Otherwise, if the text from one character
						// before the cursor to the end is exactly "]", everything from the last
						// "[" in the text up to the cursor is removed as one face. In every other
						// case, one character before the cursor is deleted.
						if (selection > 0) {
							String tail = text.substring(selection - 1);
							if ("]".equals(tail)) {
								int start = text.lastIndexOf("[");
								int end = selection;
								mEditText.getText().delete(start, end);
								return;
							}
							mEditText.getText().delete(selection - 1,
									selection);
						}
					} else {
						// For example, page index 1 and cell 3 give NUM + 3; an index at or past
						// the map size is ignored.
						int count = mCurrentPage * CJApplication.NUM + position;
						CJApplication app = CJApplication.getInst();
						Map<String, Integer> faceMap = app.getFaceMap();
						int size = faceMap != null ? faceMap.size() : 0;
						if (count < size) {
							Bitmap bitmap = null;
							bitmap = BitmapFactory.decodeResource(getResources(),
									(Integer)app.getFaceMap().values().toArray()[count]);
							if (bitmap != null) {
								String emojiStr = mFaceMapKeys.get(count);
								
								TextPaint paint = mEditText.getPaint();
								// The font's recommended line spacing, passed to
								// Utils.convertNormalStringToSpannableString along with the key.
								float fontHeight = paint.getFontMetrics(null);

								int selStart = mEditText.getSelectionStart();
								int selEnd = mEditText.getSelectionEnd();
								CharSequence text=Utils.convertNormalStringToSpannableString(mContext, emojiStr, true, fontHeight);
								// An empty selection inserts at the cursor; a selected range is
								// replaced by the face.
								if (selStart == selEnd) {
									mEditText.getText().insert(selStart, text);
								} else {
									mEditText.getText().replace(selStart, selEnd, text);
								}
							}else{//bitmap为空，说明是emoji表情符号
								// Rebuilds the plain text with the key inserted at the cursor,
								// then moves the cursor just past the key.
								String ori=mEditText.getText().toString();
								int index=mEditText.getSelectionStart();
								StringBuilder stringBuilder=new StringBuilder(ori);
								stringBuilder.insert(index, mFaceMapKeys.get(count));
								mEditText.setText(stringBuilder.toString());
								mEditText.setSelection(index+mFaceMapKeys.get(count).length());
							}
						}
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 禁止GRIDVIEW滑动
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps the grid itself from scrolling.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// When the panel is hidden, the release is not passed on and the method returns false;
			// all other key events go to the default dispatch.
			if (mFaceRoot != null
					&& mFaceRoot.getVisibility() == View.VISIBLE) {
				mFaceRoot.setVisibility(View.GONE);
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

}

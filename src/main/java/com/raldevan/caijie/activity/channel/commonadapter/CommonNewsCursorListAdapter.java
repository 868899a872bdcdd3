package com.raldevan.caijie.activity.channel.commonadapter;

import android.content.Context;
import android.database.Cursor;

/**
 * News rows (by layout, with pictures, read rows greyed) from a table cursor. initData reads every
 * row and closes the cursor, so the items handed out stay the same objects until the next
 * initData.
 */
public class CommonNewsCursorListAdapter extends CommonNewsListAdapter {

	public CommonNewsCursorListAdapter(Context context) {
		super(context);
	}

	/**
	 * A null cursor empties the list.
	 */
	public void initData(Cursor cursor) {
		readItems(cursor);
	}
}

// Stand-in for the SlidingMenu library (com.slidingmenu.lib): a left menu over the activity's content.
// The menu covers the full width and is shown or hidden at once (no dragging, no animation).
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mContent;
    private final FrameLayout mMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove;
    private float mFadeDegree;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        mMenu = new FrameLayout(context);
        // Touches on the open menu stay in it instead of reaching the content below.
        mMenu.setClickable(true);
        mMenu.setVisibility(View.GONE);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Moves the activity's content view into this menu and puts the menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        if (content != null) {
            contentParent.removeView(content);
            mContent.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == View.VISIBLE;
    }

    /** There is no secondary (right) menu. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    public void showMenu() {
        if (isMenuShowing()) return;
        mMenu.setVisibility(View.VISIBLE);
        if (mOpenedListener != null) mOpenedListener.onOpened();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (!isMenuShowing()) return;
        mMenu.setVisibility(View.GONE);
        if (mClosedListener != null) mClosedListener.onClosed();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }
}

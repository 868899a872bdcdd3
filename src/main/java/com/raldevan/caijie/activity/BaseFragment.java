package com.raldevan.caijie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;

public abstract class BaseFragment extends Fragment {

    /**
     * The layout inflated as this fragment's view.
     */
    public abstract int getLayoutResourceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        // Annotated views and click handlers are bound before configureView uses them.
        ViewUtils.inject(this, rootView);
        configureView(rootView);
        return rootView;
    }

    /**
     * Called once the view is inflated and injected. Subclasses set up their views here and call
     * super.
     */
    protected void configureView(View rootView) {
    }

    public void sendRequest(RequestBase request) {
        RequestManager.getInstance().sendRequest(request);
    }
}

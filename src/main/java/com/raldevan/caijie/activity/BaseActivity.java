package com.raldevan.caijie.activity;

/** Base of the app's activities: everything (view injection, sendRequest, showShareView, page tracking) is in BaseFragmentActivity. */
public class BaseActivity extends BaseFragmentActivity {
}

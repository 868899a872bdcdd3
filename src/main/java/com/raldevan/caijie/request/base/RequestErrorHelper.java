/*
 * Reacts to a failed request according to its errorCode.
 */
package com.raldevan.caijie.request.base;

import android.content.Intent;
import android.widget.Toast;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;

public class RequestErrorHelper {
	
	public static final int OTHER_LOGIN = 99;	// 用户别的地方登陆了
	public static final int SYSTEM_ERROR = -1;	// 系统出错
	
	public static void requestErrorhandler(RequestBase request,boolean isShowErrorMsg) {
		switch (request.errorCode) {
		// Server header code 99, copied into errorCode by JsonRequest.parseResponse, opens the
		// login screen through an implicit intent. FLAG_ACTIVITY_NEW_TASK is needed because it
		// starts from the application context.
		case RequestErrorHelper.OTHER_LOGIN: {
			Toast.makeText(CJApplication.getInst(), R.string.need_login,
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			i.setAction("com.raldevan.caijie.loginactivity");
			i.addCategory("android.intent.category.DEFAULT");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CJApplication.getInst().startActivity(i);
			break;
		}
		default:
			// Other codes only show errorString, and only when asked to.
			if(isShowErrorMsg){
				Toast.makeText(CJApplication.getInst(), request.errorString,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}

/*
 * Stores user page and action events and uploads them in batches. saveDataReport writes each event
 * as a row in ReportDataTable and fires a MobclickAgent event straight away. The singleton's
 * handler wakes 30 seconds after creation and then every 5 minutes. Each time it sends all stored
 * rows in one DataReportRequest through RequestManager. onDataReported deletes those rows only on
 * REQUEST_SUCCESS, so unsent rows wait for the next cycle.
 */
package com.raldevan.caijie.datareport;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.ReportData;
import com.raldevan.caijie.database.ReportDataTable;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.other.DataReportRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DataReportManager implements Handler.Callback,
											DataReportRequest.DataReportListener{
	/**
	 * Constants are stored and reported by their toString() names, so renaming one changes the
	 * recorded value.
	 */
	public enum Page
	{
		PageStart,
		Page,
		PageSearch,
		PageNewsDetail,
		PageCommentDetail,
		PageMain,
		PageMenu,
		PageAccount,
		PageSetting,
	}
	
	public enum Action
	{
		ActionAppStart,
		ActionEnterPage,
		ActionSearch,
		ActionComment,
		ActionPraise,
		ActionShareNews,
		ActionShareAPP,
		ActionDownload,
		ActionFav,
		ActionOpenMine,
		ActionToMain,
		ActionNightMode,
		ActionChangeUser,
		ActionLogout,
		ActionModifyHeadImg,
		ActionClearCache,
		ActionNewsPush,
		ActionNightSilentPush,
		ActionNoImageMode,
		ActionWifiAutoOffline,
	}
	
	
	
	private static DataReportManager gInstance = null;
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that first calls
	 * instance(), and the upload loop runs on that thread.
	 */
	private Handler mHandler = new Handler(this);
	
	public static DataReportManager instance()
	{
		if (gInstance == null)
		{
			gInstance = new DataReportManager();
		}
		
		return gInstance;
	}
	
	
	private DataReportManager()
	{
		// saveDataReport is static and stores events before this runs; uploading only begins once
		// instance() has been called.
		mHandler.sendEmptyMessageDelayed(0, 30 * 1000);	//30s以后后启动第一次上传，时长为5分钟
	}
	
	/**
	 * 保存数据上报
	 * @param page	当前页面
	 * @param action 产生的动作
	 * @param comment 具体描述
	 * */
	public static void saveDataReport(Page page, Action action, String comment)
	{
		
		ReportData reportData = new ReportData();
		reportData.page = page.toString();
		reportData.action = action.toString();
		reportData.detail = comment;
		// Seconds since the epoch, not milliseconds.
		reportData.operationTime = System.currentTimeMillis() / 1000;
		reportData.deviceId = CJApplication.getImei();
		reportData.clientName = Build.MODEL;
		reportData.clientOS = Build.VERSION.RELEASE;
		
		ReportDataTable table = new ReportDataTable();
		table.insert(reportData);
		
		// These four details become part of the event name, so ActionNightMode with "ON" is sent
		// as ActionNightMode_ON; any other detail is sent as the bare action name.
		if ("ON".equals(comment) || "OFF".equals(comment) || "add".equals(comment) || "delete".equals(comment))
		{
			MobclickAgent.onEvent(CJApplication.getInst(), action.toString() + "_" + comment);
			Log.d("DataReportManager", action.toString() + "_" + comment);
		}
		else
		{
			MobclickAgent.onEvent(CJApplication.getInst(), action.toString());
			Log.d("DataReportManager", action.toString());
		}
		
	}


	
	/**
	 * 每5分钟尝试发送数据报告给服务器
	 * **/
	@Override
	public boolean handleMessage(Message msg) {
		// Rescheduled first so the 5-minute loop keeps running even when the table is empty and
		// the method returns early.
		mHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
		
		ReportDataTable table = new ReportDataTable();
		List<ReportData> list = table.queryAllReportData();
		if (list.size() == 0)
		{
			return false;
		}
		
		// Device id, model and OS version for the whole batch come from the first row only.
		ReportData commonReportData = list.get(0);
		
		DataReportRequest request = new DataReportRequest(this);
		request.reqDeviceId = commonReportData.deviceId;
		request.reqClientName = commonReportData.clientName;
		request.reqClientOS = commonReportData.clientOS;
		request.reqDataList = list;
		RequestManager.getInstance().sendRequest(request);
		
		return false;
	}


	@Override
	public void onRequestError(RequestBase request) {
	}

	@Override
	public void onDataReported(DataReportRequest request) {
		if (request.repResult == JsonRequest.REQUEST_SUCCESS)
		{
			ReportDataTable table = new ReportDataTable();
			// Removes exactly the rows that were sent, so events saved while the request was in
			// flight stay for the next upload.
			table.removeReportDataList(request.reqDataList);
		}
	}
	
	
}

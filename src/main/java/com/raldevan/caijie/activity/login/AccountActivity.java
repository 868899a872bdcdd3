/*
 * Shows the logged-in account screen with its avatar and account actions, and closes itself if no
 * user is logged in. Each onResume reruns initView, which fills in the names from CJApplication
 * and wires the click handlers. It loads the avatar from the saved preference URL or, when none is
 * saved, requests it with GetUserInfoRequest; onGetInfo then stores the reply in preferences and
 * shows the image. Changing the avatar runs as a chain of activity results: the camera capture
 * goes into mCaptureFile and is then cropped into mCropImageFile (the album path crops directly).
 * The cropped file is then Base64-encoded and uploaded, and onChangeHeader saves and shows the
 * returned URL.
 */
package com.raldevan.caijie.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.ChangeUserHeaderRequest;
import com.raldevan.caijie.request.users.GetUserInfoRequest;
import com.raldevan.caijie.utils.CommonDialog;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.RoundImageView;

import java.io.File;

/**
 * @category 账号管理
 */
@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity implements View.OnClickListener, GetUserInfoRequest.OnGetInfoListener,
		ChangeUserHeaderRequest.OnChangeHeaderListener {

	@ViewInject(R.id.header_title) private TextView mTvTitle;
	@ViewInject(R.id.left_btn) private TextView mTvLeft;
	
	@ViewInject(R.id.tv_user_id) private TextView mTvUserId;
	@ViewInject(R.id.tv_user_name) private TextView mTvUserName;
	
	@ViewInject(R.id.riv_cover) private RoundImageView mRivCover;
	
	@ViewInject(R.id.tv_switch_account) private TextView mTvSwitchAccount;
	@ViewInject(R.id.tv_register) private TextView mTvRegister;
	@ViewInject(R.id.tv_modify_psw) private TextView mTvModifyPsw;
	@ViewInject(R.id.tv_logout) private TextView mTvLogout;

	@ViewInject(R.id.ll_item) private View mLlSelectItemView;
	@ViewInject(R.id.rl_select_picture) private View mRlSelectPicView;
	@ViewInject(R.id.tv_photograph) private TextView mTvPhotoGraph;
	@ViewInject(R.id.tv_photo_album) private TextView mTvPhotoAlbum;
	@ViewInject(R.id.tv_cancel) private TextView mTvCancel;

	/**
	 * Set from mCropImageFile only when a crop result returns OK, just before the upload reads it.
	 */
	private File mImageFile;// 需要上传的图片
	/**
	 * Created before cropping starts, on the album click or on the camera result, so the crop has
	 * a target file that the crop result later reads.
	 */
	private File mCropImageFile = null;// 裁剪后的图片
	/**
	 * Created on the camera click and read again in onActivityResult when the photo returns, to
	 * feed the crop step.
	 */
	private File mCaptureFile = null;// 拍照获得的原图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.account_manage);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mTvLeft.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// initView runs on every resume, not only on create, so returning from the rename, login
		// or password screens refreshes the names and avatar, and a logout done elsewhere closes
		// this screen.
		initView();
		super.onResume();
	}

	public void initView() {
		//根据是否已有账号登陆选择显示的内容
		if (CJApplication.getLoginUserId().isEmpty()) {// 未登陆则关闭界面
			finish();
		} else {
			
			mTvUserId.setText(CJApplication.getLoginUserName());
			mTvUserName.setText(CJApplication.getLoginNickName());
			//如果用户名为空则显示为匿名
			if (CJApplication.getLoginNickName().isEmpty() || CJApplication.getLoginNickName().equals("0")) {
				// Both an empty nickname and the literal "0" fall back to the anonymous label,
				// replacing the text set just above.
				mTvUserName.setText(R.string.anonymity);
			}
			
			mRivCover.setOnClickListener(this);
			mTvUserName.setOnClickListener(this);
			mTvSwitchAccount.setOnClickListener(this);
			mTvRegister.setOnClickListener(this);
			mTvModifyPsw.setOnClickListener(this);
			mTvLogout.setOnClickListener(this);
			//头像选取
			mRlSelectPicView.setOnClickListener(this);
			mTvPhotoGraph.setOnClickListener(this);
			mTvPhotoAlbum.setOnClickListener(this);
			mTvCancel.setOnClickListener(this);
			//读取保存中的头像
			String userCover = Utils.getStringPreference("login_user_cover","");
			// A saved URL is loaded directly and skips the user-info request; only an empty
			// preference triggers getUserCover.
			if (!userCover.isEmpty()) {
				// 设置imageview图片
				ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper(
						this, mRivCover, userCover, R.drawable.icon_account_default);
				imageDownloadHelper.run();
			} else {
				getUserCover();
			}

		}

	}

	// 获取用户信息
	public void getUserCover() {
		// Does nothing when no user id is stored; otherwise the reply arrives in onGetInfo or
		// onRequestError.
		String userid = CJApplication.getLoginUserId();
		if (!userid.isEmpty()) {
			GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(this);
			getUserInfoRequest.reqUserId = userid;
			sendRequest(getUserInfoRequest);
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the header back button, the account actions and the picture-picker
		// sheet, dispatched by view id.
		switch (v.getId()) {
		case R.id.riv_cover:// 修改头像
			showSelectPrictureView();
			DataReportManager.saveDataReport(DataReportManager.Page.PageAccount,
					DataReportManager.Action.ActionModifyHeadImg, CJApplication.getLoginUserId());
			break;
		case R.id.tv_user_name:
			Intent modifyName = new Intent(this, ModifyNameActivity.class);
			startActivity(modifyName);
			break;
		case R.id.tv_switch_account:// 切换账号
			DataReportManager.saveDataReport(DataReportManager.Page.PageAccount,
					DataReportManager.Action.ActionChangeUser, CJApplication.getLoginUserId());
			Intent switchAccount = new Intent(this, LoginActivity.class);
			startActivity(switchAccount);
			break;
		case R.id.tv_register:
			Utils.clearLoginData(); 	//点击注册清除本地帐号数据
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			// The register screen is started and this page is closed rather than left behind,
			// since its login data has just been cleared.
			finish();
			break;
		case R.id.tv_modify_psw:
			Intent resetPswIntent=new Intent(this, ResetPasswordActivity.class);
			resetPswIntent.putExtra("is_modify_psw", true);
			startActivity(resetPswIntent);
			break;
		case R.id.tv_logout:
			showLogoutDialog();
			break;
		case R.id.rl_select_picture:
		// Tapping the background area and tapping cancel both close the sheet.
		case R.id.tv_cancel:
			hideSelectPrictureView();
			break;
		case R.id.tv_photograph: // 拍照
			// Without external storage makePictureDir shows a toast and returns false, so no
			// camera intent starts, but the sheet still closes.
			if (makePictureDir()) {
				mCaptureFile = Utils.randomFile(CjCongif.FILE_PICTURE, ".jpg");// 照相得到的原图
				Utils.getImageFromCamera(this, mCaptureFile);
			}
			hideSelectPrictureView();
			break;
		case R.id.tv_photo_album: // 从图库选择
			if (makePictureDir()) {
				mCropImageFile = Utils.randomFile(CjCongif.FILE_PICTURE, ".jpg");// 裁剪后的文件
				Utils.getCropImageFromAlbum(this, mCropImageFile);
			}
			hideSelectPrictureView();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// A failure of either request leaves the stored preferences and the current avatar
		// unchanged.
		RequestErrorHelper.requestErrorhandler(request, false);
	}

	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		//保存用户信息到本地
		Utils.setStringPreferences("login_user_cover", request.repUserCover);
		Utils.setStringPreferences("login_username", request.repUserName);
		Utils.setStringPreferences("login_nickname", request.repNickName);
		// Passes 0 where initView passes the default avatar drawable.
		ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper(this, mRivCover, request.repUserCover, 0);
		imageDownloadHelper.run();
	}
	
	/**
	 * @category 显示头像选择界面
	 */
	private void showSelectPrictureView() {
		// The show is posted 50 ms later through a Handler; the sheet then starts one sheet height
		// (its getHeight at that moment) below its place and slides up over 400 ms.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mRlSelectPicView.setVisibility(View.VISIBLE);
				mLlSelectItemView.setVisibility(View.VISIBLE);
				Animation showAnim = new TranslateAnimation(0, 0, mLlSelectItemView.getHeight(), 0);
				showAnim.setDuration(400);
				mLlSelectItemView.startAnimation(showAnim);
			}
		};
		handler.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * @category 隐藏头像选择界面
	 */
	private void hideSelectPrictureView() {
		// Slides the sheet down by its own height over 300 ms; mRlSelectPicView is made invisible
		// only in onAnimationEnd, so it stays on screen while the sheet moves.
		Animation hideAnim = new TranslateAnimation(0, 0, 0, mLlSelectItemView.getHeight());
		hideAnim.setDuration(300);
		mLlSelectItemView.startAnimation(hideAnim);

		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRlSelectPicView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 创建app文件夹
	 */
	private boolean makePictureDir() {

		// FILE_ROOT is made before FILE_PICTURE; that order matters if the picture folder lies
		// inside the root, because File.mkdir creates no missing parent directories.
		boolean result = false;

		if (!Utils.ExistSDCard()) {
			Toast.makeText(this, R.string.message_sd_unmount, Toast.LENGTH_SHORT).show();
		} else {
			if (!CjCongif.FILE_ROOT.exists()) {
				CjCongif.FILE_ROOT.mkdir();
			}
			if (!CjCongif.FILE_PICTURE.exists()) {
				CjCongif.FILE_PICTURE.mkdir();
			}
			result = true;
		}
		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the avatar stays as it was and no upload is
		// sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CjCongif.REQUEST_CODE_CAPTURE_CAMEIA:
				// 照相返回
				mCropImageFile = Utils.randomFile(CjCongif.FILE_PICTURE, ".jpg");
				Utils.getCropImageFromCamera(this, mCaptureFile, mCropImageFile);
				break;
			case CjCongif.REQUEST_CODE_CROP_IMAGE_CAMEIA:
			case CjCongif.REQUEST_CODE_CROP_IMAGE_ALBUM:
				// 相册或照相(裁剪)返回
				mImageFile = mCropImageFile;
				sendModifyUserCoverRequest();
				break;
			}
		}
	}
	
	/** 
	 * @category  上传头像
	 */
	private void sendModifyUserCoverRequest() {
	
		// The whole cropped file is read into memory, and Base64.DEFAULT wraps the encoded text
		// with line breaks every 76 characters.
		ChangeUserHeaderRequest changeUserHeaderRequest = new ChangeUserHeaderRequest(this);
		//将图片文件转为Base64字符串
		changeUserHeaderRequest.reqImage = Base64.encodeToString(Utils.fileToByte(mImageFile), Base64.DEFAULT);
		changeUserHeaderRequest.reqUserId = CJApplication.getLoginUserId();
		sendRequest(changeUserHeaderRequest);
		
	}

	@Override
	public void onChangeHeader(ChangeUserHeaderRequest request) {
		Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT).show();
		// The returned URL replaces the cached cover, so the next initView loads it from
		// preferences without a user-info request.
		Utils.setStringPreferences("login_user_cover", request.repImageUrl);
		ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper(this, mRivCover, request.repImageUrl, 0);
		imageDownloadHelper.run();
	}
	
	/**
	 * @category 退出登录弹框
	 */
	private void showLogoutDialog() {
		// The dialog is cancelled whichever button is pressed; only the OK path logs out.
		final CommonDialog dialog = new CommonDialog(this, 
				getString(R.string.remind), getString(R.string.is_logout));
		dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {

			@Override
			public void onClick(View v, boolean isOkBtn) {
				if (isOkBtn) {
					DataReportManager.saveDataReport(DataReportManager.Page.PageAccount,
							DataReportManager.Action.ActionLogout, CJApplication.getLoginUserId());
					Utils.clearLoginData(); 	//点击退出登录后清除账号数据
					// Resets the JPush alias to an empty string, replacing the alias set to the
					// user id at bind time.
					JPushInterface.setAlias(AccountActivity.this, "", null);
					finish();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}
}

/*
 * Serves two flows on one screen, chosen by the boolean extra read in onCreate: resetting a
 * forgotten password with a phone number and an SMS code, or changing the logged-in user's
 * password given the old one. In modify mode the code row is hidden and the first field holds the
 * old password instead of the phone number. The complete button validates the input locally, then
 * sends a SmsChangePasswordRequest or a ChangePasswordRequest. Results come back through the
 * listener callbacks: success closes the screen, and known error codes show their own toasts.
 * Requesting a code starts a 60-second countdown, driven by delayed handler messages that share
 * the time counter with getSmsCode.
 */
package com.raldevan.caijie.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.ChangePasswordRequest;
import com.raldevan.caijie.request.users.GetSmscodeRequest;
import com.raldevan.caijie.request.users.SmsChangePasswordRequest;

/**
 * <p>Description  重置密码界面 </p>
 */
@ContentView(R.layout.activity_reset_psw)
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,
        SmsChangePasswordRequest.OnSmsChangePasswordListener, GetSmscodeRequest.OnGetSmscodeListener,
        ChangePasswordRequest.OnChangePasswordListener {

    public static final String IS_MODIFY_PSW = "is_modify_psw"; // 区分是否是修改密码
    /**
     * Set from the intent in onCreate and read on each click of the complete button to choose
     * between doModify and doReset.
     */
    public boolean mIsModify = false; // 默认不是修改密码
    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;
    @ViewInject(R.id.header_title)
    private TextView mTvTitle;
    @ViewInject(R.id.et_according)
    private EditText mEtAccording;
    @ViewInject(R.id.et_code)
    private EditText mEtCode;
    @ViewInject(R.id.et_password)
    private EditText mEtPassword;
    @ViewInject(R.id.et_password_again)
    private EditText mEtPswAgain;
    @ViewInject(R.id.btn_complete)
    private Button mBtnComplete;
    @ViewInject(R.id.tv_get_code)
    private TextView mTvGetCode;
    @ViewInject(R.id.ll_code)
    private View mViewCode;
    /**
     * Seconds left before another code can be requested; getSmsCode shows it, mhandler counts it
     * down, and it is reset to 60 when it reaches 0.
     */
    private int time = 60;

    /**
     * <p>
     * Description 初始化
     * </p>
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view setup because both the title and the meaning of mEtAccording depend
        // on it; without the extra the screen falls back to reset mode.
        mIsModify = getIntent().getBooleanExtra(IS_MODIFY_PSW, false);
        if (mIsModify) {
            mTvTitle.setText(R.string.modify_password);
            mViewCode.setVisibility(View.GONE);
            mEtAccording.setHint(R.string.input_old_password);
        } else {
            mTvTitle.setText(R.string.reset_password);
            mViewCode.setVisibility(View.VISIBLE);
            mEtAccording.setHint(R.string.input_phone);
        }

        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
        mTvLeft.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_get_code:
            getSmsCode();
            break;

        case R.id.left_btn:
            finish();
            break;

        case R.id.btn_complete:
            // The same button drives both flows, so the value fixed in onCreate decides which
            // validation and which request run.
            if (mIsModify) {
                doModify();
            } else {
                doReset();
            }

            break;

        default:
            break;
        }
    }

    /**
     * <p>
     * Description 获取验证码
     * </p>
     */
    public void getSmsCode() {
        String phone = mEtAccording.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
        } else {
            GetSmscodeRequest request = new GetSmscodeRequest(this);
            request.reqPhone = phone;
            // The request always sends the forgot-password reason, whichever mode the screen is
            // in.
            request.reqReason = GetSmscodeRequest.FORGET_PASSWORD; // 找回密码
            sendRequest(request);

            // The label first shows the full 60, and the view is disabled until the countdown
            // ends, so further taps are ignored; the first tick arrives one second later. The
            // countdown starts without waiting for the request's result.
            mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));

            mhandler.sendEmptyMessageDelayed(0, 1000);
            mTvGetCode.setEnabled(false);
        }
    }

    /**
     * <p>
     * Description 重置密码
     * </p>
     */
    public void doReset() {
        String phone = mEtAccording.getText().toString();
        String smscode = mEtCode.getText().toString();
        String password = mEtPassword.getText().toString();
        String pswAgain = mEtPswAgain.getText().toString();

        // Checks run in order and stop at the first failure, each showing a single toast; for
        // example, with phone and code filled, a 5-character password fails the length check
        // before the confirmation is compared. The SMS code is only checked for being non-empty
        // here; a wrong code is reported back as ERROR_CODE_VERIFY in onRequestError.
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
        } else if (smscode.isEmpty()) {
            Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, R.string.password_is_ok_leight, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(pswAgain)) {
            Toast.makeText(this, R.string.hint_dif_password, Toast.LENGTH_SHORT).show();
        } else {
            SmsChangePasswordRequest request = new SmsChangePasswordRequest(this);

            request.reqPhone = phone;
            request.reqVerify = smscode;
            request.reqNewpass = password;

            sendRequest(request);
        }
    }

    /**
     * <p>
     * Description 修改密码
     * </p>
     */
    public void doModify() {
        String oldPassword = mEtAccording.getText().toString();
        String password = mEtPassword.getText().toString();
        String pswAgain = mEtPswAgain.getText().toString();

        // An empty old password reuses the generic password-entry toast. The check that the new
        // password differs from the old one runs only after the new one has passed the length and
        // confirmation checks.
        if (oldPassword.isEmpty()) {
            Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, R.string.password_is_ok_leight, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(pswAgain)) {
            Toast.makeText(this, R.string.hint_dif_password, Toast.LENGTH_SHORT).show();
        } else if (oldPassword.equals(password)) {
            Toast.makeText(this, R.string.hint_need_dif_password, Toast.LENGTH_SHORT).show();
        } else {
            ChangePasswordRequest request = new ChangePasswordRequest(this);

            // The user id comes from the current login rather than from the screen, so this flow
            // relies on a user being logged in.
            request.reqUserId = CJApplication.getLoginUserId();
            request.reqOldpass = oldPassword;
            request.reqNewpass = password;

            sendRequest(request);
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Error codes with a dedicated message show it and return early; every other error,
        // including other codes from these three requests, falls through to RequestErrorHelper
        // with true.
        if (request instanceof GetSmscodeRequest) {
            if (request.errorCode == GetSmscodeRequest.NOTIME_ERROR_CODE) {
                Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (request instanceof SmsChangePasswordRequest) {
            switch (request.errorCode) {
            case SmsChangePasswordRequest.ERROR_CODE_VERIFY:
                Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT).show();
                return;

            case SmsChangePasswordRequest.ERROR_CODE_NO_USER:
                Toast.makeText(this, R.string.login_no_user_error, Toast.LENGTH_SHORT).show();
                return;

            default:
                break;
            }
        } else if (request instanceof ChangePasswordRequest) {
            switch (request.errorCode) {
            case ChangePasswordRequest.ERROR_CODE_OLD_PWS_ERROR:
                Toast.makeText(this, R.string.old_psw_error, Toast.LENGTH_SHORT).show();
                return;

            default:
                break;
            }
        }

        RequestErrorHelper.requestErrorhandler(request, true);
    }

    /**
     * Only confirms that the code was sent; the countdown was already started when the request
     * went out.
     */
    @Override
    public void onGetSmscode(GetSmscodeRequest request) {
        Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both success paths close the screen, so the user returns to the activity that opened it.
     */
    @Override
    public void onSmsChangePassword(SmsChangePasswordRequest request) {
        Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onChangePassword(ChangePasswordRequest request) {
        Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Each message is one tick: decrement and show, then either re-post itself one second later
     * or, at 0, restore the label, re-enable the view and reset time to 60. For example, starting
     * from 60, the ticks show 59, 58 and so on down to 0, after which a new code can be requested.
     * The handler is created with the activity on the main thread, so it may update views
     * directly.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            time--;
            mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));
            if (time == 0) {
                mTvGetCode.setText(R.string.send_sms_code);
                mTvGetCode.setEnabled(true);
                time = 60;
            } else {
                mhandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // All ticks use message code 0, so this drops any pending tick and the countdown stops
        // updating the views of a destroyed activity.
        mhandler.removeMessages(0);
        super.onDestroy();
    }
}

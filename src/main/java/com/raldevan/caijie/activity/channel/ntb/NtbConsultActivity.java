/*
 * Consultation form that gathers company and contact details plus one requirement choice, then
 * sends them as a single advisory request. A text watcher on the four required fields enables or
 * disables the commit button. The five checkboxes act as a single choice, recorded as a digit
 * string in mRequirement. Leaving by the header's left button or the back key goes through the
 * same confirm dialog. After a successful send the form stays filled.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.AdvisoryRequest;
import com.raldevan.caijie.utils.CommonDialog;

@ContentView(R.layout.activity_ntb_consult)
public class NtbConsultActivity extends BaseActivity implements
		AdvisoryRequest.OnAdvisoryListener, View.OnClickListener {
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.et_company_name)
	private EditText mEtCompanyName;
	@ViewInject(R.id.cb_require_0)
	private CheckBox mCbRequire0;
	@ViewInject(R.id.cb_require_1)
	private CheckBox mCbRequire1;
	@ViewInject(R.id.cb_require_2)
	private CheckBox mCbRequire2;
	@ViewInject(R.id.cb_require_3)
	private CheckBox mCbRequire3;
	@ViewInject(R.id.cb_require_4)
	private CheckBox mCbRequire4;
	@ViewInject(R.id.et_contact)
	private EditText mEtContact;

	@ViewInject(R.id.et_contact_job)
	private EditText mEtContactJob;
	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.et_other)
	private EditText mEtOther;
	@ViewInject(R.id.et_company_hint)
	private EditText mEtCompanyHint;
	@ViewInject(R.id.et_solve_problem)
	private EditText mEtSolveProblem;
	@ViewInject(R.id.tv_commit)
	private TextView mTvCommit;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	/**
	 * Holds the digit 0 to 4 of the chosen box. It stays empty until a box is tapped and is sent
	 * as is, so a report made without a choice carries an empty string.
	 */
	private String mRequirement = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.ntb_item_consult);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		// Only these four fields are watched, matching the fields isCanReport checks. The others
		// are optional.
		mEtCompanyName.addTextChangedListener(mTextwWatcher);
		mEtContact.addTextChangedListener(mTextwWatcher);
		mEtContactJob.addTextChangedListener(mTextwWatcher);
		mEtPhone.addTextChangedListener(mTextwWatcher);
		mTvLeft.setOnClickListener(this);
		mTvCommit.setOnClickListener(this);
		mCbRequire0.setOnClickListener(this);
		mCbRequire1.setOnClickListener(this);
		mCbRequire2.setOnClickListener(this);
		mCbRequire3.setOnClickListener(this);
		mCbRequire4.setOnClickListener(this);
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so the watcher
	 * exists by the time it is attached.
	 */
	TextWatcher mTextwWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The first check disables commit as soon as a required field goes empty, and the
			// second enables it once all four are filled. For example, deleting the whole phone
			// number disables it, and typing one digit back enables it.
			if (mTvCommit.isEnabled() && !isCanReport()) {
				mTvCommit.setEnabled(false);
			}
			if (isCanReport()) {
				mTvCommit.setEnabled(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			showLeaveDialog();
			break;
		case R.id.tv_commit:
			reportRequire();
			break;
		case R.id.cb_require_0:
		case R.id.cb_require_1:
		case R.id.cb_require_2:
		case R.id.cb_require_3:
		case R.id.cb_require_4:
			// A tap has already toggled the box before this runs. setRequireCheck then forces the
			// tapped box back on, so tapping the checked box leaves it checked.
			setRequireCheck(id);
			break;
		default:
			break;
		}
	}

	public void setRequireCheck(int id) {
		// Every box is cleared first so only the tapped one ends up checked.
		mCbRequire0.setChecked(false);
		mCbRequire1.setChecked(false);
		mCbRequire2.setChecked(false);
		mCbRequire3.setChecked(false);
		mCbRequire4.setChecked(false);
		switch (id) {
		case R.id.cb_require_0:
			mRequirement = "0";
			mCbRequire0.setChecked(true);
			break;
		case R.id.cb_require_1:
			mRequirement = "1";
			mCbRequire1.setChecked(true);
			break;
		case R.id.cb_require_2:
			mRequirement = "2";
			mCbRequire2.setChecked(true);
			break;
		case R.id.cb_require_3:
			mRequirement = "3";
			mCbRequire3.setChecked(true);
			break;
		case R.id.cb_require_4:
			mRequirement = "4";
			mCbRequire4.setChecked(true);
			break;
		default:
			break;
		}
	}

	public void reportRequire() {
		AdvisoryRequest request = new AdvisoryRequest(this);
		// Values are sent exactly as typed, with no trimming or format check on the phone number.
		request.reqPhone = mEtPhone.getText().toString();
		request.reqCname = mEtCompanyName.getText().toString();
		request.reqContact = mEtContact.getText().toString();
		request.reqPosition = mEtContactJob.getText().toString();
		request.reqOther = mEtOther.getText().toString();
		request.reqRequirements = mRequirement;
		request.reqCinfo = mEtCompanyHint.getText().toString();
		request.reqNeed = mEtSolveProblem.getText().toString();
		// The commit button's enabled state is the only gate on whether a send happens.
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onAdvisory(AdvisoryRequest request) {
		// The form stays open with its contents after success.
		Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT).show();
	}

	public boolean isCanReport() {
		// Uses isEmpty, so a field holding only spaces counts as filled.
		return !mEtCompanyName.getText().toString().isEmpty()
				&& !mEtContact.getText().toString().isEmpty()
				&& !mEtContactJob.getText().toString().isEmpty()
				&& !mEtPhone.getText().toString().isEmpty();
	}

	@Override
	public void onBackPressed() {
		// Routes the back key to the same confirmation as the left button instead of closing at
		// once.
		showLeaveDialog();
	}

	private void showLeaveDialog() {
		final CommonDialog dialog = new CommonDialog(this,
				getString(R.string.remind), getString(R.string.is_leave));
		dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {

			@Override
			public void onClick(View v, boolean isOkBtn) {
				// Either button dismisses the dialog, but only the OK button finishes the
				// activity.
				if (isOkBtn) {
					finish();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}
}

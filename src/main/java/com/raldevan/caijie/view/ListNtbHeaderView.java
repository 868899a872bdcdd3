/*
 * Inflates a header of six text entries, injects them into fields and sends all their clicks to
 * one handler. The handler picks an activity class by the clicked view's id and starts it with the
 * stored context.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.ntb.NtbConsultActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbInvestmentActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbNoticeActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbOptionalActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbResearchActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbRoadshowActivity;

/**
 * 三板频道列表顶部的入口: six entries that open the section's screens. The row handles its own
 * clicks (the list has no item for it), and a touch between the entries is taken by the row too.
 */
public class ListNtbHeaderView extends LinearLayout implements View.OnClickListener {

	@ViewInject(R.id.tv_ntb_optional)
	private TextView mTvOptional;
	@ViewInject(R.id.tv_ntb_online)
	private TextView mTvOnline;
	@ViewInject(R.id.tv_ntb_consult)
	private TextView mTvConsult;
	@ViewInject(R.id.tv_ntb_investment)
	private TextView mTvInvestment;
	@ViewInject(R.id.tv_ntb_notice)
	private TextView mTvNotice;
	@ViewInject(R.id.tv_ntb_research)
	private TextView mTvResearch;
	private Context mContext;

	public ListNtbHeaderView(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.header_list_ntb, this);
		ViewUtils.inject(this, this);
		setClickable(true);
		// All six entries share this view as their listener, so adding an entry needs both a
		// registration here and a case in onClick.
		mTvOptional.setOnClickListener(this);
		mTvOnline.setOnClickListener(this);
		mTvConsult.setOnClickListener(this);
		mTvInvestment.setOnClickListener(this);
		mTvNotice.setOnClickListener(this);
		mTvResearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the six registered ids set a target. The tv_ntb_online entry opens
		// NtbRoadshowActivity.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.tv_ntb_optional:
			target = NtbOptionalActivity.class;
			break;
		case R.id.tv_ntb_online:
			target = NtbRoadshowActivity.class;
			break;
		case R.id.tv_ntb_consult:
			target = NtbConsultActivity.class;
			break;
		case R.id.tv_ntb_investment:
			target = NtbInvestmentActivity.class;
			break;
		case R.id.tv_ntb_notice:
			target = NtbNoticeActivity.class;
			break;
		case R.id.tv_ntb_research:
			target = NtbResearchActivity.class;
			break;
		// Any other id returns before an Intent is built, so target is never null at
		// startActivity.
		default:
			return;
		}
		// The Intent names the activity class directly and carries no extras.
		mContext.startActivity(new Intent(mContext, target));
	}
}

/*
 * Loads one transaction by the trace number passed in the "traceNo" extra and shows its card
 * number, amount, fee and time. InitProcess reads the extra and calls requestNetDate_viewTranslog,
 * which sends a signed POST to viewTranslog. On code 0 the pagination.data object is mapped onto
 * Bean by GsonParse, and its values are also copied into the static BusinessUtils pay_* fields.
 * The receipt button forwards the same trace number to ListTranslogsReceiptActivity.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.AppUtils;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTranslogsDetailActivity extends BaseActivity {

	private TextView tv_bank_no;
	private TextView tv_money;
	private TextView tv_service_charge;
	private TextView tv_deal_time;
	private Button btn_checkreceipt;
	private Activity activity = this;
	private String traceNo;

	@Override
	public void InitView() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("交易详情");
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_bank_no = (TextView) activity.findViewById(R.id.tv_bank_no);
		tv_money = (TextView) activity.findViewById(R.id.tv_money);
		tv_service_charge = (TextView) activity
				.findViewById(R.id.tv_service_charge);
		tv_deal_time = (TextView) activity.findViewById(R.id.tv_deal_time);
		btn_checkreceipt = (Button) activity
				.findViewById(R.id.btn_checkreceipt);

	}

	@Override
	public void InitListener() {
		btn_checkreceipt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ListTranslogsReceiptActivity.class);
				// The trace number is read from the launching intent again, so it matches the one
				// used for the detail request.
				traceNo = getIntent().getStringExtra("traceNo");
				intent.putExtra("traceNo", traceNo);
				startActivity(intent);

			}
		});
	}

	@Override
	public void InitProcess() {
		traceNo = getIntent().getStringExtra("traceNo");
		requestNetDate_viewTranslog(traceNo);

	}

	@Override
	public int InitLayout() {
		return R.layout.activity_list_translogs_detail;
	}

	void requestNetDate_viewTranslog(final String traceNo) {
		Utils.showLoadingDialog(ListTranslogsDetailActivity.this,
				R.string.msg_loading);
		new NetHelperNormal(this) {
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

				// Same sign recipe as the list screen: MD5 of token, server_time, user name and
				// insCd, upper-cased.
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();

				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("traceNo", traceNo));
				return ApiConfig.SERVER_MERCHANT_HOST + "viewTranslog";
			}

			@Override
			public void onComplete(String message) throws JSONException {
				JSONObject obj = new JSONObject(message);
				JSONObject pagination = obj.getJSONObject("pagination");
				int code = pagination.getInt("code");
				if (code == 0) {
					JSONObject data = pagination.getJSONObject("data");
					// GsonParse fills Bean by field name, so each field must match a JSON key in
					// data exactly.
					Bean bean = (Bean) GsonParse.parse(data.toString(), Bean.class);
					// ConfundStar receives 6 and length minus 4, which is 6 and 12 for a 16-digit
					// number. cardNo must be present in the response, or length() fails.
					String cardNo = AppUtils.ConfundStar(bean.cardNo, 6, bean.cardNo.length() - 4);
					tv_bank_no.setText(cardNo);
					tv_money.setText(BusinessUtils
							.change_money_and_show(bean.amount));
					tv_service_charge.setText(BusinessUtils
							.change_money_and_show((bean.fee)));
					tv_deal_time.setText(bean.ptxnDate);
					// These static fields stay set after the screen closes. pay_trace_no and
					// pay_voucher_no both get the trace number, and pay_money goes through
					// fen_2_yuan, while the screen uses change_money_and_show.
					BusinessUtils.pay_card_no = bean.cardNo;
					BusinessUtils.pay_money = BusinessUtils
							.fen_2_yuan(bean.amount);
					BusinessUtils.pay_trace_no = traceNo;
					BusinessUtils.pay_sn_no = bean.ptermsSn;
					BusinessUtils.pay_term_id = bean.ptermCode;
					BusinessUtils.pay_time = bean.ptxnDate;
					BusinessUtils.pay_voucher_no = traceNo;
					BusinessUtils.pay_reference_no = bean.txnRefNum;
					BusinessUtils.pay_batch_no = bean.ptermBatchId;
					BusinessUtils.pay_note = bean.id;
				}
				// The dialog is dismissed whether or not the code was 0.
				OnFinish();
			}

			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}

			void OnFinish() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

	/**
	 * The field names are the JSON keys of the viewTranslog data object. Renaming a field breaks
	 * the mapping.
	 */
	class Bean {
		String id;
		String retCode;
		String txnRefNum;
		String amount;
		String fee;
		String ptermCode;
		String ptermsSn;
		String ptxnDate;
		String cardNo;
		String transType;
		String ptermBatchId;
	}
}

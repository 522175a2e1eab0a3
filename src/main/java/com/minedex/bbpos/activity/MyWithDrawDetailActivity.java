/*
 * Loads and shows the details of one withdrawal. InitView binds the labels and the status row.
 * InitProcess takes the withdrawId extra and posts it with a signed request to viewWithdraw. The
 * response's data object is parsed into the inner Bean, whose values fill the labels and pick the
 * status colour. For status "3", they also make the status row open the real-name authentication
 * screen with the amount and transaction id. The loading dialog is dismissed when the request
 * completes or fails.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_weixin;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWithDrawDetailActivity extends BaseActivity{
	/**
	 * Kept as a field so the anonymous listeners and the request helper can use the activity as
	 * their context.
	 */
	private Activity activity = this;
	
	
	private TextView tv_date;
	private TextView tv_check_time;
	private TextView tv_account;
	private TextView tv_money;
	private TextView tv_commission;
	private TextView tv_status;
	private TextView tv_remark;
	private TextView tv_withdraw_time;
	
	private RelativeLayout layout_status;
	/**
	 * Starts empty and is replaced from the launching intent in InitProcess; getStringExtra gives
	 * null if the extra was not set.
	 */
	String withdrawId = "";
	@Override
	public int InitLayout() {
		return R.layout.activity_my_with_draw_detail;
	}

	@Override
	public void InitView() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView  tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提现详情");
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// These are the views onComplete writes to, so they must be bound before the response
		// arrives.
		tv_account = (TextView) activity.findViewById(R.id.tv_account);
		tv_money = (TextView) activity.findViewById(R.id.tv_money);
		tv_commission = (TextView) activity.findViewById(R.id.tv_commission);
		tv_date = (TextView) activity.findViewById(R.id.tv_date);
		tv_withdraw_time = (TextView) activity.findViewById(R.id.tv_withdraw_time);
		tv_check_time = (TextView) activity.findViewById(R.id.tv_check_time);
		tv_status = (TextView) activity.findViewById(R.id.tv_status);
    	tv_remark = (TextView) activity.findViewById(R.id.tv_remark);
    	
    	layout_status = (RelativeLayout) activity.findViewById(R.id.layout_status);
	}

	@Override
	public void InitListener() {
		
	}

	@Override
	public void InitProcess() {

		Intent intent = getIntent();
		// Read before the request is built, since init adds withdrawId as a parameter.
		withdrawId = intent.getStringExtra("withdrawId");
		requestNetDate_viewWithdraw();
	}

    /**
     * Holds the data object of the response; onComplete reads it through the getters, except for
     * the colour check, which reads status directly.
     */
    class Bean {

		private String payAccount;
		private String fee;
		private String txnLogId;
		private String withdrawDate;
		private String txnDate;
		private String status;
		private String amount;
		private String note;
		private String verifyDate;
		
		

		public void setVerifyDate(String verifyDate) {
			this.verifyDate = verifyDate;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public void setTxnLogId(String txnLogId) {
			this.txnLogId = txnLogId;
		}
		
		

		public void setPayAccount(String payAccount) {
			this.payAccount = payAccount;
		}

		public void setWithdrawDate(String withdrawDate) {
			this.withdrawDate = withdrawDate;
		}

		public void setTxnDate(String txnDate) {
			this.txnDate = txnDate;
		}

		public void setStatus(String status) {
			this.status = status;
		}
		
		public String getVerifyDate() {
			return verifyDate;
		}

		public String getNote() {
			return note;
		}

		public String getAmount() {
			return amount;
		}

		public String getFee() {
			return fee;
		}

		public String getTxnLogId() {
			return txnLogId;
		}

		public String getPayAccount() {
			return payAccount;
		}

		public String getWithdrawDate() {
			return withdrawDate;
		}

		public String getTxnDate() {
			return txnDate;
		}

		public String getStatus() {
			return status;
		}
    	
    }
    
    void requestNetDate_viewWithdraw(){

    	NetHelperNormal netHelperNormal = new NetHelperNormal(activity) {
    		@Override
    		public void onComplete(String message) throws JSONException {
    			JSONObject   obj = new JSONObject(message);
    			JSONObject data_wrap = obj.getJSONObject("pagination");

    			int code = data_wrap.getInt("code");

    			// The value is discarded, but getString throws JSONException if result is missing,
    			// so such a response stops before any label is set.
    			data_wrap.getString("result");

    			if(code == 0){	
					Bean bean = (Bean) GsonParse.parse(data_wrap.getString("data"), Bean.class);
					
					// Amount and fee are formatted for display only; the auth screen receives the
					// raw amount string from the bean.
					String money = BusinessUtils.change_money_and_show(bean.getAmount());
					
					tv_account.setText(bean.getPayAccount());
					tv_money.setText(money);
					
					//佣金
					tv_commission.setText(BusinessUtils.change_money_and_show(bean.getFee()));
					
					tv_date.setText(bean.getTxnDate());
					tv_withdraw_time.setText(bean.getWithdrawDate());
					// When verifyDate is absent, the check-time label keeps whatever text the
					// layout gave it.
					if(bean.getVerifyDate() != null)
						tv_check_time.setText(bean.getVerifyDate());
					
					String status = BusinessUtils.returnWithDrawStatus(bean.getStatus());
					tv_status.setText(status);
					tv_remark.setText(bean.getNote());


					// Only status "3" gets a click listener on the status row here; for other
					// statuses none is set.
					if(bean.getStatus().equals("3")){
						layout_status.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//跳转
								Intent intent = new Intent(activity,MyWithDrawRealNameAuthentication_AuthActivity.class);
								// The started activity receives these extras under exactly these
								// keys, spelled as here.
								intent.putExtra("amout",bean.getAmount());
								intent.putExtra("traceNo",bean.getTxnLogId());
								startActivity(intent);
							}
						});
					}
					int color = 0;
					// Status "1" gets the pass colour; every other status, including "3", gets the
					// stop colour.
					if(bean.status.equals("1")){
						color = getResources().getColor(R.color.pass);
						tv_status.setTextColor(color);
					}else {
						color = getResources().getColor(R.color.stop);
						tv_status.setTextColor(color);
					}

    			}
    			// Reached for a zero and a nonzero code alike; OnError dismisses the dialog too.
    			DoFinish();
    		}
    		
    		@Override
    		public String init(ArrayList<BasicNameValuePair> map) {
    			String tokenCompute;
    	    	//签名：token+服务器时间+用户名+insCd，md5 后转大写
    	    	tokenCompute = UserServer.getUser().getToken() ;
    	    	tokenCompute += BusinessUtils.server_time;
    	    	tokenCompute += UserServer.getUser().getUserName();
    	    	tokenCompute += BusinessUtils.insCd;
    	    	// The hash replaces tokenCompute itself, which is then sent as the sign parameter.
    	    	tokenCompute = Md5Util.getMd5Code(tokenCompute).toUpperCase();
    	    	
    	    	map.add(new BasicNameValuePair("userType"	,	"0"));//用户类型
    	    	map.add(new BasicNameValuePair("withdrawId"	,	withdrawId));//提现id
    	    	map.add(new BasicNameValuePair("mobile"	,	UserServer.getUser().getUserName()	));//手机号
    	    	map.add(new BasicNameValuePair("insCode"	,	BusinessUtils.insCd		));
    	    	map.add(new BasicNameValuePair("sign"	,	tokenCompute));//签名
    	    	
    			return ApiConfig.SERVER_MERCHANT_HOST + "viewWithdraw"; 
    		}
    		
    		@Override
    		public void OnError(String StatusCode) {
    			DoFinish();
    		}
    		
    		void DoFinish(){
    			DialogLoading_weixin.DismissProgressDialog();
    		}
    	};
    	netHelperNormal.volley_post();
    
    
    }

}

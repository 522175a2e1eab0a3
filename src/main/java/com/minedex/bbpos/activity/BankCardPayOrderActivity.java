/*
 * Collects a payment amount and a usage type, writes them into the shared BusinessUtils.order, and
 * then opens the pay confirmation screen. As the user types, the amount field is trimmed to at
 * most two decimals, and the spinner listener keeps useFor set to the code of the chosen Type.
 * Submit asks the user to confirm the formatted amount, then parses it as a float and continues
 * only if it is above zero. The title bar's right button separately fetches the swipe notice from
 * the merchant server and opens it in a web view.
 */
package com.minedex.bbpos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.bean.MerInfo;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPayOrderActivity extends BaseActivity {
	private String TAG = "BankCardPayOrderActivity";
	BankCardPayOrderActivity activity = this;
	private EditText et_name, et_money;
	private Button btn_submit;
	private Spinner sp_use_type;
	private String app_name;
	/**
	 * Spinner rows in display order. The adapter is filled from this list in the same order, so a
	 * spinner position is also an index here, which onItemSelected relies on.
	 */
	ArrayList<Type> sp_data = new ArrayList<Type>();
	/**
	 * Type code of the current spinner selection; it stays empty until the selection listener
	 * first fires.
	 */
	private String useFor = ""; 
	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_pay_order;
	}

	@Override
	public void InitView() {
		app_name = getResources().getString(R.string.app_name);
		MerInfo merinfo = UserServer.getUser().getMerinfo();

		((TextView) findViewById(R.id.tv_title)).setText("银行卡付款");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BankCardPayOrderActivity.this.finish();
				// Plays the slide-out animation pair for this screen's close.
				activity.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("刷卡须知");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getConsumeTip();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		sp_use_type = (Spinner) findViewById(R.id.sp_use_type);
		
		et_money.requestFocus();
		
		// Cleared before adding so that a repeated InitView does not duplicate the rows.
		sp_data.clear();
		sp_data.add(new Type("超市消费 0.49%", "0002"));
		sp_data.add(new Type("商品批发 35元", "0003"));
		sp_data.add(new Type("实时到账", "0004"));
        // The adapter holds only the labels, while the codes stay in sp_data and are looked up by
        // position.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 
        		android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < sp_data.size(); i++) {
			adapter.add(sp_data.get(i).name);
		}
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_use_type.setAdapter(adapter);
        
		et_name.setText(merinfo.getCorpPerson());
	}

	@Override
	public void InitListener() {
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// 限制最多两位小数，去掉开头的小数点
				int after_dot_valid_no = 2;
				// The dot index is taken before any delete below. If one of the first two cases
				// removes the dot, the index is 0 or 1, the text is then at most that long, and
				// the truncation check fails.
				int index_dot = edt.toString().indexOf(".");
				// A lone "." or "-." is cut back so the text never begins with a decimal point.
				if (edt.toString().length() == 1
						&& edt.toString().equals(".")) {
					edt.delete(0, 1);
				} else if (edt.toString().length() == 2
						&& edt.toString().equals("-.")) {
					edt.delete(1, 2);
				}
				// Cuts everything past two digits after the dot. For "12.345" the dot is at 2, and
				// 2+2+1=5 is less than the length 6, so the text from 5 on is deleted, leaving
				// "12.34". Editing inside afterTextChanged calls it again on the shorter text,
				// which then passes unchanged.
				if (index_dot != -1
						&& index_dot + after_dot_valid_no + 1 < edt.length()) {
					edt.delete(index_dot + after_dot_valid_no + 1, edt.length());
				}
			}
		});
		
		sp_use_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position,long arg3) {
				// position indexes sp_data directly because the adapter was built from it in the
				// same order.
				Type t = sp_data.get(position);
				useFor = t.number;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String money = et_money.getText().toString();
				if(money.isEmpty()){
					ShowToast("请输入金额");
				}else{
					// The dialog shows the formatted amount, but the raw field text is what gets
					// parsed on confirm.
					String money_new = BusinessUtils.money_show_formart(money);
					Utils_Dialog.ShowTips(activity, "金额为:"+money_new+"元",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// "100" parses to 100.0 and is stored as "100.0", while "12.5" stays
							// "12.5". Zero or a negative value (the watcher lets a leading "-"
							// through) gets the invalid-amount tip instead.
							float money_f = Float.valueOf(money);
					    	Utils_Log.e(TAG, "money_f: "+money_f);
					    	if(money_f > 0){
					    		BusinessUtils.order.setMoney(money_f+"");
					    		BusinessUtils.order.setType(useFor);
					    		// The label of the current selection is saved, and the
					    		// confirmation screen shows it as the usage.
					    		BusinessUtils.order.setType_string((String) BankCardPayOrderActivity.this.sp_use_type.getSelectedItem());
					    		Intent intent = new Intent(activity,
					    				BankCardPayOrderConfirmActivity.class);
					    		startActivity(intent);
					    	}else{
					    		Utils_Dialog.ShowTips(activity, "输入金额无效");
					    	}
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Cancel leaves the entered amount untouched on this screen.
							return;
						}
					});
				}
			}
		});
	}

	@Override
	public void InitProcess() {

	}
	/**
	 * 获取刷卡须知
	 */
	public void getConsumeTip(){

		// Unlike the binding requests, there is no loading dialog and no OnError override here;
		// only the success branch opens a screen.
		NetHelperNormal normal = new NetHelperNormal(this) {
			
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// The sign uses the same formula as the binding request: token + server_time +
				// user name + insCd, hashed by Md5Util and uppercased.
				String tokenTime = UserServer.getUser().getToken()+BusinessUtils.server_time;
		    	String md5 = tokenTime + UserServer.getUser().getUserName();
				String sign = Md5Util.getMd5Code(md5 + BusinessUtils.insCd)
						.toUpperCase();
				map.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));// 商户手机号码
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("sign", sign));// 验证参数
				
				return ApiConfig.SERVER_MERCHANT_HOST +"getConsumeTip";
			}
			
			@Override
			public void onComplete(String string) throws JSONException {
				JSONObject object = new JSONObject(string);
				JSONObject body = object.getJSONObject("pagination");
				int statuscode = body.getInt("code");
				String msg = body.getString("result");
				if (statuscode == 0) {
					// The "result" string is cached in BusinessUtils and passed to WebViewActivity
					// as the page url.
					BusinessUtils.APP_Service_swipe_note = body.getString("result");
					Intent intent = new Intent(activity,
							WebViewActivity.class);
					intent.putExtra("title","刷卡支付须知");
					intent.putExtra("url",BusinessUtils.APP_Service_swipe_note);
					intent.putExtra("payOrder",true);
					startActivity(intent);
				} else {
					Utils_Dialog.ShowTips(activity, msg);
				}
			}

		};
		normal.volley_post();
	
	}
	
	/**
	 * Spinner entry pairing a display label with the code stored as the order type.
	 */
	public class Type {
//		type represent 超市消费:0002   商品批发:0003  实时到账0004
		private String name, number;
		public Type(){}
		public Type(String name,String number){
			this.name = name;
			this.number = number;
		}
	}
	
}

/*
 * Limit-raise screen. It fills a category spinner with two fixed categories, each carrying a
 * four-digit code, and requests the channel merchant list, whose rows are [type, text, id]. The
 * merchant spinner shows only rows whose type matches the selected category's code and is rebuilt
 * on each category change. After a confirm dialog, a positive amount is written with the category
 * and merchant to the shared BusinessUtils.order, and the confirm screen opens.
 */
package com.minedex.bbpos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提额
 * 
 */
public class BankCardImpActivity extends BaseActivity {

	BankCardImpActivity activity = this;
	private Button btn_submit;
	private EditText et_money;

	/**
	 * A category entry: name is the spinner text, and number is the code matched against
	 * Merchant.type and sent as useFor.
	 */
	public class Type {
		private String name;
		private String number;

		public Type() {
		}

		public Type(String name, String number) {
			this.name = name;
			this.number = number;
		}

	}

	ArrayList<Type> sp_use_type_data = new ArrayList<Type>();

	/**
	 * One row of the merchant reply: type is a category code, merInfo the display text and merId
	 * the id.
	 */
	public class Merchant {
		private String type;
		private String merInfo;
		private String merId;
	}

	/**
	 * mer_data holds every merchant from the reply. sp_mer_data is the subset shown in sp_mer, in
	 * the same order as its items, so one position indexes both.
	 */
	ArrayList<Merchant> mer_data = new ArrayList<BankCardImpActivity.Merchant>();
	ArrayList<Merchant> sp_mer_data = new ArrayList<Merchant>();

	/**
	 * Both start empty; merchantId stays empty when the chosen category has no merchant.
	 */
	private String useFor = "";
	private String merchantId = "";

	private Spinner sp_use_type, sp_mer;

	private String TAG = "BankCardImpActivity";

	private EditText et_name;

	@Override
	public int InitLayout() {

		return R.layout.activity_bank_card_imp;
	}

	@Override
	public void InitView() {
		// getMerinfo must return a non-null object, since getCorpPerson is called on it at the end
		// of this method.
		MerInfo merinfo = UserServer.getUser().getMerinfo();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提额");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		et_name = (EditText) findViewById(R.id.et_name_imp);
		et_money = (EditText) findViewById(R.id.et_money_imp);
		btn_submit = (Button) findViewById(R.id.btn_submit_imp);
		sp_use_type = (Spinner) findViewById(R.id.sp_use_type_imp);
		sp_mer = (Spinner) findViewById(R.id.sp_use_mer_imp);

		sp_use_type_data.clear();
		sp_use_type_data.add(new Type("餐娱类" + " 1.25%", "0005"));
		sp_use_type_data.add(new Type("一般类" + " 0.78%", "0006"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < sp_use_type_data.size(); i++)
			adapter.add(sp_use_type_data.get(i).name);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_use_type.setAdapter(adapter);

		// The request is asynchronous, so the merchant spinner fills only when the reply arrives.
		requestNetDate_listChannelMerchants();

		et_name.setText(merinfo.getCorpPerson());

	}

	@Override
	public void InitListener() {
		sp_mer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the spinner position, and it is valid in sp_mer_data because the adapter
				// was built from that list.
				Merchant m = sp_mer_data.get(arg2);
				merchantId = m.merId;
				Log.e("merId", m.merId + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_use_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rebuilds the merchant spinner for the chosen category. merchantId is cleared here
				// and set again by sp_mer's listener when the category has a merchant.
				if (sp_mer_data != null) {
					sp_mer_data.clear();
				}
				merchantId = "";
				Type t = sp_use_type_data.get(arg2);
				useFor = t.number;
				for (int i = 0; i < mer_data.size(); i++) {
					Merchant m = mer_data.get(i);
					// Matching ignores case; with the codes above, rows of type "0005" go to the
					// first category and "0006" to the second.
					if (m.type == t.number || m.type.equalsIgnoreCase(t.number)) {
						sp_mer_data.add(m);
					}
				}
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);
				for (int i = 0; i < sp_mer_data.size(); i++)
					adapter2.add(sp_mer_data.get(i).merInfo);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_mer.setAdapter(adapter2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String money = et_money.getText().toString();
				// The text must contain at least one digit before the confirm dialog is shown.
				if (money.isEmpty() || !money.matches(".*\\d.*")) {
					ShowToast("请输入金额");
				} else {
					// The formatted value is only shown in the dialog; the raw input is what gets
					// parsed after confirmation.
					String money_new = BusinessUtils.money_show_formart(money);
					Utils_Dialog.ShowTips(activity, "金额为:" + money_new + "元", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int arg1) {
							float money_f = Float.valueOf(money);
							Utils_Log.e(TAG, "money_f: " + money_f);
							// Zero or negative values show the invalid-amount tip instead of
							// continuing.
							if (money_f > 0) {

								// Amount, category code and name, merchant id and merchant text
								// are stored on the shared BusinessUtils.order before the confirm screen
								// starts.
								BusinessUtils.order.setMoney(money_f + "");
								// Money is stored in the float's string form, so an input of "10"
								// is stored as "10.0". type_string is the spinner text, including
								// the rate.
								BusinessUtils.order.setType(useFor);
								BusinessUtils.order.setType_string((String) sp_use_type.getSelectedItem());
								BusinessUtils.order.setMerchantId(merchantId);
								// When the category has no merchant, nothing is selected and
								// getSelectedItem returns null, which is what gets stored.
								BusinessUtils.order.setMerInfo_string((String) sp_mer.getSelectedItem());

								Intent intent = new Intent(activity, BankCardImpConfirmActivity.class);
								startActivity(intent);
							} else {
								Utils_Dialog.ShowTips(activity, "输入金额无效");
							}

						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int arg1) {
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
	 * Posts the merchant request. The reply handler adds rows to mer_data and fills sp_mer for the
	 * first category, and OnFinish dismisses the loading dialog on a reply or an error.
	 */
	void requestNetDate_listChannelMerchants() {

		Utils.showLoadingDialog(activity, "请稍后~", false);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String json_string) throws JSONException {
				JSONObject json = new JSONObject(json_string);

				JSONObject json_pagination = json.optJSONObject("pagination");
				int code = json_pagination.optInt("code");

				// A non-zero code skips parsing, but the merchant spinner is still rebuilt from
				// whatever mer_data already holds.
				if (code == 0) {
					JSONArray data = json_pagination.optJSONArray("data");

					data.optString(0);

					// Each data entry is itself an array [type, text, id]; optString yields "" for
					// a missing slot.
					for (int i = 0; i < data.length(); i++) {
						Merchant m = new Merchant();
						JSONArray array = data.optJSONArray(i);
						m.type = array.optString(0);
						m.merInfo = array.optString(1);
						m.merId = array.optString(2);
						mer_data.add(m);
					}

				}
				// Matches against category 0 because the category spinner starts on its first
				// entry.
				for (int i = 0; i < mer_data.size(); i++) {
					Merchant m = mer_data.get(i);
					if (m.type == sp_use_type_data.get(0).number || m.type.equalsIgnoreCase(sp_use_type_data.get(0).number)) {
						sp_mer_data.add(m);
					}
				}
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);
				for (int i = 0; i < sp_mer_data.size(); i++)
					adapter2.add(sp_mer_data.get(i).merInfo);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_mer.setAdapter(adapter2);

				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> Pairs) {
				String token = UserServer.getUser().getToken();
				String sign = token + BusinessUtils.server_time;
				sign += UserServer.getUser().getUserName();
				// The sign is the uppercase MD5 of token, server_time, user name and insCd, joined
				// in that order.
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd).toUpperCase();

				Pairs.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				Pairs.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				Pairs.add(new BasicNameValuePair("city", BusinessUtils.city));
				Pairs.add(new BasicNameValuePair("sign", sign));
				return ApiConfig.SERVER_MERCHANT_HOST + "listChannelMerchants";
			}

			@Override
			public void OnError(String statusCode) {
				OnFinish();
			}

			void OnFinish() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

}

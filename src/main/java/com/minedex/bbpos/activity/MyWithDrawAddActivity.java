/*
 * Collects a withdrawal request and submits it to cashWithdraw. The transaction to withdraw (date,
 * amount, traceNo) comes either from the launching intent's extras or from
 * MyWithDrawChooseActivity through onActivityResult with request code 0. The settlement type comes
 * from the spinner. InitListener and InitProcess use views that InitView looks up, so they depend
 * on InitView running first. The merchant's account details come from UserServer and are shown
 * read-only. On a response, the server's message is shown, and only code 0 leads on to the
 * authentication screen.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.AppUtils;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_weixin;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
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

public class MyWithDrawAddActivity extends BaseActivity
{
	private Activity activity = this;

	/**
	 * The spinner position is sent as "type", so this order fixes the values: 0 for "T+0", 1 for
	 * "T+1".
	 */
	String[] spType = {"T+0", "T+1"};

	private Spinner sp_t;

	@Override
	public void InitListener()
	{

		layout_choose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, MyWithDrawChooseActivity.class);
				// Request code 0 is the only one onActivityResult acts on.
				startActivityForResult(intent, 0);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// amount stays "" until a transaction arrives through the extras or the choose
				// screen, so an empty amount means there is nothing to withdraw.
				if (amount.isEmpty())
				{
					Utils_Dialog.ShowTips(activity, "没有可提现交易");
				}
				else
				{
					requestNetDate_cashWithdraw();
				}
			}
		});
	}

	void requestNetDate_cashWithdraw()
	{
		Utils.showLoadingDialog(activity,
				getResources().getString(R.string.msg_loading), false);

		new NetHelperNormal(activity)
		{

			@Override
			public void onComplete(String data) throws JSONException
			{
				Utils.dismissLoadingDialog();

				JSONObject jsonObj = new JSONObject(data);
				JSONObject object = jsonObj.getJSONObject("pagination");
				final int code = object.getInt("code");
				String msg = object.getString("result");

				// The result message is shown for any code. Only with code 0 does tapping the
				// dialog open the authentication screen, passing the traceNo held at that moment.
				Utils_Dialog.ShowTips(activity, msg, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (code)
						{
							case 0:
								Intent intent = new Intent(activity, MyWithDrawRealNameAuthentication_AuthActivity.class);
								intent.putExtra("traceNo", traceNo);
								startActivity(intent);
								break;
						}
					}
				}, null, false);

				// Closes the loading dialog after it has been shown, both here and in OnError.
				DoFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map)
			{
				String token = UserServer.getUser().getToken();
				String res = token + BusinessUtils.server_time;
				String sign = res + UserServer.getUser().getUserName() + BusinessUtils.insCd;
				sign = Md5Util.getMd5Code(sign);
				sign = sign.toUpperCase();

				map.add(new BasicNameValuePair("userType", "0"));
				// For example, choosing "T+1" sends type "1".
				map.add(new BasicNameValuePair("type", sp_t.getSelectedItemPosition() + ""));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("sign", sign));

				// traceNo is sent only when it is non-empty, so a request made without a chosen
				// transaction leaves the parameter out.
				if (traceNo != null && !traceNo.isEmpty())
				{
					map.add(new BasicNameValuePair("traceNo", traceNo));
				}

				return ApiConfig.SERVER_MERCHANT_HOST + "cashWithdraw";
			}

			@Override
			public void OnError(String StatusCode)
			{
				DoFinish();
			}

			void DoFinish()
			{
				DialogLoading_weixin.DismissProgressDialog();
			}
		}.volley_post();
	}

	@Override
	public void InitProcess()
	{
		Bundle extras = activity.getIntent().getExtras();
		// With extras present, the "" defaults keep all four fields non-null. Without extras, the
		// fields keep their "" initial values.
		if (extras != null)
		{
			date = activity.getIntent().getExtras().getString("date", "");
			amount = activity.getIntent().getExtras().getString("amount", "");
			traceNo = activity.getIntent().getExtras().getString("traceNo", "");
			ACTIVITY_KEY = activity.getIntent().getExtras().getString("ACTIVITY_KEY", "");

			if (!date.equals(""))
			{
				tv_withdraw.setText(date + "\t\t" + BusinessUtils.money_show_formart(amount) + "元");
			}
		}

		MerInfo merinfo = UserServer.getUser().getMerinfo();
		// For a 16-digit account this passes 6 and 12 to ConfundStar.
		String mask_pan = AppUtils.ConfundStar(merinfo.getAcctCode(), 6, merinfo.getAcctCode().length() - 4);

		tv_name.setText(merinfo.getAcqName());
		tv_phone_no.setText(merinfo.getTelePhone());
		tv_bank.setText(merinfo.getAcqBankName());
		tv_bank_account.setText(mask_pan);
	}

	@Override
	public void InitView()
	{
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提款信息");
		btn_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-empty ACTIVITY_KEY sends Back to MainActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing
				// MainActivity instance. Otherwise this screen just closes.
				if (!ACTIVITY_KEY.equals(""))
				{
					Intent intent = new Intent(activity, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else
				{
					finish();
				}

			}
		});

		layout_choose = (LinearLayout) activity.findViewById(R.id.layout_choose);
		tv_name = (TextView) activity.findViewById(R.id.tv_name);
		tv_phone_no = (TextView) activity.findViewById(R.id.tv_phone_no);
		tv_bank = (TextView) activity.findViewById(R.id.tv_bank);
		tv_bank_account = (TextView) activity.findViewById(R.id.tv_bank_account);
		tv_money = (TextView) activity.findViewById(R.id.tv_money);
		tv_withdraw = (TextView) activity.findViewById(R.id.tv_withdraw);

		btn_next = (Button) activity.findViewById(R.id.btn_next);
		sp_t = (Spinner) activity.findViewById(R.id.sp_t);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < spType.length; i++)
		{
			adapter.add(spType[i]);
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_t.setAdapter(adapter);
		// Starts on position 0, so "type" defaults to "0".
		sp_t.setSelection(0);
	}

	@Override
	public int InitLayout()
	{
		return R.layout.activity_my_with_draw_add;
	}

	private LinearLayout layout_choose;
	private TextView tv_name, tv_phone_no, tv_bank, tv_bank_account, tv_money, tv_withdraw;
	String date = "";
	String amount = "";
	String traceNo = "";
	String ACTIVITY_KEY = "";
	private Button btn_next;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with request code 0 changes the chosen transaction and its label, so
		// cancelling the choose screen keeps both.
		String withdraw = "";
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch (requestCode)
				{
					case 0:
						date = data.getStringExtra("date");
						amount = data.getStringExtra("amount");
						traceNo = data.getStringExtra("traceNo");

						withdraw = date + "\t\t" + BusinessUtils.change_money_and_show(amount);
						tv_withdraw.setText(withdraw);
						break;
				}
				break;
		}
	}
}

/*
 * Shows a receipt for the finished card payment with the cardholder's signature, then uploads a
 * screenshot of it. InitProcess fills the fields from BankCardPayOrderPaySignActivity.baseBitmap,
 * from the logged-in merchant, and from static payment values in BusinessUtils. Confirming
 * captures the scroll view into baseBitmap and saves a copy through ScreenShot. It then posts the
 * image as base64 with an MD5 sign through NetHelperNormal. After a successful upload the next
 * screen depends on ACTIVITY_KEY and the order type; the save button writes whatever baseBitmap
 * holds at that moment.
 */
package com.minedex.bbpos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ApiConfig;
import com.app.AppUtils;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.bean.MerInfo;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BASE64;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.ScreenShot;
import com.minedex.bbpos.utils.UserServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPayOrderPaySignResultActivity extends BaseActivity {
	protected ArrayAdapter<String> arrayAdapter;
	/**
	 * Holds the screenshot of the receipt, not the signature; it is set on confirm and read by
	 * init and saveBitmap.
	 */
	private Bitmap baseBitmap;
	private Button btn_save;
	private Dialog dialog;
	private Intent intent;
	private ImageView iv_sign;
	private ScrollView scrollview;
	private TextView tv_merchant_title, tv_merchant, tv_merchant_id, tv_term_id, tv_date, tv_pay_account_no, tv_deal_money, tv_note, tv_batch_no, tv_voucher_no, tv_reference_no;

	BankCardPayOrderPaySignResultActivity activity = this;
	private String ACTIVITY_KEY = "";

	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_pay_sign_result;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("交易展示");
		((Button) findViewById(R.id.btn_left)).setVisibility(View.GONE);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("确定");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns early when Utils.isFastDoubleClick reports a quick repeat, so a double
				// tap does not start two uploads.
				if(Utils.isFastDoubleClick()){
					return ;
				}
				// The capture must come before the request, because init compresses baseBitmap to
				// build the upload.
				baseBitmap = ScreenShot.getBitmapByView(scrollview);
				ScreenShot.savePic(baseBitmap, "BankCardPayOrderPaySignResultActivity_.png");
				requestNetDate_uploadImage();
			}
		});
		scrollview=(ScrollView)findViewById(R.id.scrollview);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(click);
		tv_merchant_title = (TextView) findViewById(R.id.tv_merchant_title);
		tv_merchant = (TextView) findViewById(R.id.tv_merchant);
		tv_merchant_id = (TextView) findViewById(R.id.tv_merchant_id);
		tv_term_id = (TextView) findViewById(R.id.tv_term_id);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_pay_account_no = (TextView) findViewById(R.id.tv_pay_account_no);
		tv_deal_money = (TextView) findViewById(R.id.tv_deal_money);
		tv_note = (TextView) findViewById(R.id.tv_note);
		tv_batch_no = (TextView) findViewById(R.id.tv_batch_no);
		tv_voucher_no = (TextView) findViewById(R.id.tv_voucher_no);
		tv_reference_no = (TextView) findViewById(R.id.tv_reference_no);
		tv_merchant_title.setText(getResources().getString(R.string.app_name) + getResources().getString(R.string.pay_result_title));
	}

	@Override
	public void InitListener() {
	}

	@Override
	public void InitProcess() {
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			ACTIVITY_KEY = activity.getIntent().getExtras().getString("ACTIVITY_KEY", "");
		}

		// The signature comes from the static field of the signing screen; when that field is
		// null, the image view keeps its layout content.
		if (BankCardPayOrderPaySignActivity.baseBitmap != null) {
			iv_sign.setImageBitmap(BankCardPayOrderPaySignActivity.baseBitmap);
		}
		MerInfo merinfo = UserServer.getUser().getMerinfo();

		tv_merchant.setText(merinfo.getMerName());
		tv_merchant_id.setText(merinfo.getMerCode());
		tv_term_id.setText(BusinessUtils.pay_term_id);
		// Masks the card number over the range from index 6 to four before the end; for a 16-digit
		// number that range is 6 to 12.
		String pay_card_no = AppUtils.ConfundStar(BusinessUtils.pay_card_no, 6, BusinessUtils.pay_card_no.length() - 4);
		String server_time = change_yyyyMMdd(BusinessUtils.server_time);
		String pay_time = change_hhmmss(BusinessUtils.pay_time);
		String pay_money = BusinessUtils.money_show_formart(BusinessUtils.pay_money);
		tv_date.setText(server_time + " " + pay_time);
		tv_pay_account_no.setText(pay_card_no);
		tv_deal_money.setText(pay_money);

		tv_note.setText("");
		tv_batch_no.setText(BusinessUtils.pay_batch_no);
		tv_voucher_no.setText(BusinessUtils.pay_voucher_no);
		tv_reference_no.setText(BusinessUtils.pay_reference_no);
	}

	/**
	 * Inserts slashes after the first four and six characters, for example "12345678" becomes
	 * "1234/56/78"; input shorter than six characters throws.
	 */
	String change_yyyyMMdd(String date) {
		String year = date.substring(0, 4);
		String mounth = date.substring(4, 6);
		String day = date.substring(6, date.length());
		return year + "/" + mounth + "/" + day;
	}

	/**
	 * Inserts colons after the first two and four characters, for example "123456" becomes
	 * "12:34:56"; any characters past the sixth stay in the last part.
	 */
	String change_hhmmss(String time) {
		String hour = time.substring(0, 2);
		String minu = time.substring(2, 4);
		String sec = time.substring(4, time.length());
		return hour + ":" + minu + ":" + sec;
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				saveBitmap();
				break;
			}
		}
	};

	protected void saveBitmap() {
		try {
			String appname = getResources().getString(R.string.app_name);
			appname = appname + "_";
			// The file name is the app name, an underscore and the current time in milliseconds.
			File file = new File(Environment.getExternalStorageDirectory(), appname + System.currentTimeMillis() + ".png");
			FileOutputStream stream = new FileOutputStream(file);
			baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Shows a loading dialog that cannot be cancelled. The anonymous NetHelperNormal supplies the
	 * form fields and URL in init and handles the reply in onComplete or OnError, and both close
	 * the loading dialog through DoFinish on their normal path.
	 */
	void requestNetDate_uploadImage() {
		Utils.showLoadingDialog(activity, "上传中...", false);
		new NetHelperNormal(BankCardPayOrderPaySignResultActivity.this) {

			@Override
			public void onComplete(String message) throws JSONException {
				JSONObject obj = new JSONObject(message);
				// Expects the reply to hold a pagination object whose code is 0 on success; any
				// other code takes the message from its result field.
				JSONObject json = obj.getJSONObject("pagination");
				int code = json.getInt("code");
				String msg;
				if (code == 0) {
					msg = "上传成功";
					// Without an ACTIVITY_KEY a choice dialog opens; with any key the app goes
					// straight back to MainActivity.
					if (ACTIVITY_KEY.equals("")) {
						dialog = new Dialog(activity);
						dialog.setContentView(R.layout.dialog_confirmt0);
						dialog.setTitle(msg);
						arrayAdapter = new ArrayAdapter<String>(activity, R.layout.list_textitem);
						arrayAdapter.add("继续刷卡");
						arrayAdapter.add("回到主页");
						String reviewStatus = UserServer.getUser().getMerinfo().getReviewStatus();
						// A third option is added only for order types 0004 to 0007 when
						// reviewStatus is "64", so list position 2 can only be picked in that
						// case.
						if ((BusinessUtils.order.getType().equals("0004") || BusinessUtils.order.getType().equals("0005") || BusinessUtils.order.getType().equals("0006") || BusinessUtils.order.getType().equals("0007")) && reviewStatus.equals("64")) {
							arrayAdapter.add("立即提现");
						}
						ListView listView = (ListView) dialog.findViewById(R.id.List);
						listView.setAdapter(arrayAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								switch (position) {
								case 0:
									dialog.dismiss();
									// Order types 0001 to 0004 go back to BankCardPayOrderActivity
									// and 0005 to 0007 go to BankCardImpActivity; any other type
									// only closes the dialog.
									if (BusinessUtils.order.getType().equals("0001") || BusinessUtils.order.getType().equals("0002") || BusinessUtils.order.getType().equals("0003") || BusinessUtils.order.getType().equals("0004")) {
										intent = new Intent(activity, BankCardPayOrderActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else if (BusinessUtils.order.getType().equals("0005") || BusinessUtils.order.getType().equals("0006") || BusinessUtils.order.getType().equals("0007")) {
										intent = new Intent(activity, BankCardImpActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
									break;
								case 1:
									dialog.dismiss();
									intent = new Intent(activity, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									break;
								case 2:
									dialog.dismiss();
									intent = new Intent(activity, MyWithDrawAddActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle bundle = new Bundle();
									bundle.putString("date", tv_date.getText().toString());
									bundle.putString("amount", BusinessUtils.pay_money);
									// Leading zeros are stripped from the reference number, so
									// "000123" becomes "123".
									bundle.putString("traceNo", BusinessUtils.pay_reference_no.replaceAll("^(0+)", ""));
									// Tells the withdrawal screen that it was opened from this
									// receipt.
									bundle.putString("ACTIVITY_KEY", "BankCardPayOrderPaySignResultActivity");
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								}
							}
						});
						// The dialog cannot be cancelled, so the user has to choose one of the
						// listed options.
						dialog.setCancelable(false);
						dialog.show();
					} else {
						intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					baseBitmap.recycle();
				} else {
					msg = json.getString("result");
					ShowToast(msg);
				}

				// On failure the message shows twice: as the toast above and as a tip dialog.
				if (code != 0) {
					Utils_Dialog.ShowTips(activity, msg);
				}
				DoFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				byte[] bytes_bitmap = bStream.toByteArray();
				String img_stream = BASE64.encode(bytes_bitmap, 0, bytes_bitmap.length);
				String token = UserServer.getUser().getToken();
				// The sign is the token, server_time, user name and insCd joined with no
				// separators, run through Md5Util and uppercased.
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd).toUpperCase();
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("type", "25"));
				map.add(new BasicNameValuePair("note", BusinessUtils.pay_note));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("image", img_stream));
				// Returns the upload URL, built from the merchant host plus "uploadImage".
				return ApiConfig.SERVER_MERCHANT_HOST + "uploadImage";
			}

			@Override
			public void OnError(String StatusCode) {
				DoFinish();
			}

			void DoFinish() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}
}

/*
 * Takes an amount and starts a payment through Pay. A text watcher trims the input to at most two
 * decimal places as it is typed. The button parses the amount and builds a body text and a
 * millisecond timestamp as the order number. It calls paynow only for a positive value and
 * otherwise shows an invalid-amount tip.
 */
package com.minedex.bbpos.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.BaseActivity;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Pay;

/**
 * 支付宝付款
 * 
 */
public class AlipayActivity extends BaseActivity {

	private String TAG = AlipayActivity.class.getSimpleName();

	private Button btn_left;
	private TextView tv_title;
	private EditText et_input;
	private Button checkCardButton;

	private Pay pay;
	/**
	 * Lets the anonymous listeners pass the activity itself.
	 */
	private AlipayActivity activity = this;

	@Override
	public int InitLayout() {
		return R.layout.activity_alipay;
	}

	@Override
	public void InitView() {
		btn_left = (Button) findViewById(R.id.btn_left);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付宝付款");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button handler set in InitListener calls pay, so it relies on this assignment having
		// been made.
		pay = new Pay(activity);
		et_input = (EditText) findViewById(R.id.et_input);
		checkCardButton = (Button) findViewById(R.id.checkCardButton);

	}

	@Override
	public void InitListener() {
		et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 限制小数点后最多两位
				int after_dot_valid_no = 2;
				int index_dot = s.toString().indexOf(".");
				// A lone "." is removed and "-." loses its dot, so the field never starts with a
				// bare decimal point.
				if ((s.toString().length() == 1) && s.toString().equals(".")) {
					s.delete(0, 1);
				} else if ((s.toString().length() == 2) && s.toString().equals("-.")) {
					s.delete(1, 2);
				}
				// index_dot was read before the deletions above, and those cases leave the field
				// too short to pass this test. Text beyond two digits after the dot is cut: in
				// "12.345" the dot is at 1, and 1+2+1=4 < 6, so characters from 4 on are removed,
				// leaving "12.34".
				if ((index_dot != -1) && (index_dot + after_dot_valid_no + 1 < s.length())) {
					s.delete(index_dot + after_dot_valid_no + 1, s.length());
				}
			}
		});

		checkCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String body = "";

				// The order number is the current time in milliseconds, as a string.
				String sn = System.currentTimeMillis() + "";
				String money = et_input.getText().toString();

				body += "商品名测试" + money + "Y商品数量:" + 1 + "   ";
				String subject = "标题";

				float money_f;
				// Unparseable text, including an empty field, becomes 0 and so falls into the
				// invalid-amount tip.
				try {
					money_f = Float.valueOf(money);
				} catch (NumberFormatException e) {
					money_f = 0;
				}
				Utils_Log.e(TAG, "money_f: " + money_f);
				if (money_f > 0) {
					// The typed text, not the parsed float, is what is passed on as the amount.
					pay.paynow(subject, body, sn, money);
				} else {
					Utils_Dialog.ShowTips(activity, "输入金额无效");
				}

			}
		});

	}

	@Override
	public void InitProcess() {

	}


}

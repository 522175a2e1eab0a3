/*
 * Shows a paged list of transaction records fetched from the merchant server's listTranslogs
 * endpoint. Two tabs set the transType filter, and previous/next buttons change the page. The page
 * and status strings are shared state: each tab or page change updates them and then calls
 * requestNetDate_listTranslogs, which reads them when it builds its signed POST. A response with
 * code 0 replaces listdata and refreshes the Adapter, which binds each Bean into a recycled row.
 * Tapping a row opens ListTranslogsDetailActivity with that row's trace number.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTranslogsActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private ListView listview;
	private TextView tv_no_page;

	/**
	 * The adapter has no list of its own; it reads listdata directly, so every change to listdata
	 * must be followed by notifyDataSetChanged.
	 */
	private Adapter adapter = new Adapter();
	ListTranslogsActivity activity = this;

	/**
	 * listdata backs the adapter. listdata_temp is filled while a response is parsed and is copied
	 * over only when the code is 0, so a failed response leaves the rows already on screen.
	 */
	private ArrayList<Bean> listdata = new ArrayList<Bean>();
	private ArrayList<Bean> listdata_temp = new ArrayList<Bean>();

	/**
	 * These are kept as strings because they are sent unchanged as the page and transType
	 * parameters. Page starts at 1, and status 0 matches tab A.
	 */
	private String page = 1 + "";
	private String status = 0 + "";
	boolean bChange = false;
	/**
	 * Holds the selected tab, 0 or 1, and is written only by ShowColor. The start value -1 means
	 * no tab is selected yet.
	 */
	int last_index = -1;
	/**
	 * Taken from each response's pagination. It stays 0 until the first response arrives, and the
	 * next button treats 0 as the last page.
	 */
	private int pageSize;

	private int total;

	@Override
	public int InitLayout() {
		return R.layout.activity_list_translogs;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("交易记录");
		Button buttonBack = (Button) findViewById(R.id.btn_left);
		buttonBack.setOnClickListener(this);
		// listview is assigned here, and InitListener attaches the adapter to it, so InitView has
		// to run first.
		listview = (ListView) findViewById(R.id.listview);
		initBar();
	}

	LinearLayout layout_a_trans;
	LinearLayout layout_b_trans;

	LinearLayout layout_a_line_trans;
	LinearLayout layout_b_line_trans;
	TextView tv_a_trans;
	TextView tv_b_trans;
	LinearLayout bar_container_trans;

	private void initBar() {
		layout_a_trans = (LinearLayout) findViewById(R.id.layout_a_trans);
		layout_b_trans = (LinearLayout) findViewById(R.id.layout_b_trans);

		layout_a_line_trans = (LinearLayout) findViewById(R.id.layout_a_line_trans);
		layout_b_line_trans = (LinearLayout) findViewById(R.id.layout_b_line_trans);

		tv_a_trans = (TextView) findViewById(R.id.tv_a_trans);
		tv_b_trans = (TextView) findViewById(R.id.tv_b_trans);
		layout_a_trans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No tab is highlighted at startup and last_index is -1, so the first tap on
				// either tab always sends a request. Later taps on the tab already selected do
				// nothing.
				if (last_index != 0) {
					ShowColor(0);
					status = "0";
					bChange = true;
					// Changing the filter goes back to page 1. The page label catches up in
					// onComplete when the response has code 0.
					page = "1";
					requestNetDate_listTranslogs();
				}
			}
		});
		layout_b_trans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (last_index != 1) {
					ShowColor(1);
					status = "1";
					bChange = true;
					page = "1";
					requestNetDate_listTranslogs();
				}
			}
		});
	}

	@Override
	public void InitListener() {
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
	}

	/**
	 * Stores flag in last_index, then swaps the text colours and underline visibility. Only 0 and
	 * 1 change the views.
	 */
	void ShowColor(int flag) {
		last_index = flag;
		switch (flag) {
		case 0:
			tv_a_trans.setTextColor(getResources().getColor(R.color.tab_select));
			tv_b_trans
					.setTextColor(getResources().getColor(R.color.tab_normal));
			layout_a_line_trans.setVisibility(View.VISIBLE);
			layout_b_line_trans.setVisibility(View.GONE);
			break;
		case 1:
			tv_a_trans.setTextColor(getResources().getColor(R.color.tab_normal));
			tv_b_trans
					.setTextColor(getResources().getColor(R.color.tab_select));
			layout_a_line_trans.setVisibility(View.GONE);
			layout_b_line_trans.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void InitProcess() {
		// Without a network no request is sent and the list stays empty, but the pager buttons are
		// still set up below.
		if (Utils.isNetworkConnected(this)) {

			requestNetDate_listTranslogs();
		} else {
			Utils.TipsDialog(activity, "网络连接中断，请检测网络设置", null);
		}
		// tv_no_page is first assigned in initFootView, and onComplete writes to it. It therefore
		// has to be set before a response comes back.
		initFootView();
	}

	// 分页 处理
	void initFootView() {
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");

		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the value from BusinessUtils.Dec is below 1, page stays unchanged and only
				// a tip is shown.
				int page_i = BusinessUtils.Dec(page);
				if (page_i < 1) {
					Utils_Dialog.ShowTips(activity, "已经是第一页");
				} else {
					// page is updated before the request because init reads it when it builds the
					// parameters. The label changes at once rather than waiting for the response.
					page = page_i + "";
					requestNetDate_listTranslogs();
					ChangeFootView();
				}

			}
		});
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// No list has arrived yet while pageSize is 0. Last page when the page number equals total / pageSize and the division is
				// exact. For example, total 40, pageSize 20, page 2. It is also the last page when
				// the current page holds fewer than 20 rows, e.g. 5 rows on page 3 of total 45.
				if (pageSize == 0 || (total / pageSize == Integer.valueOf(page)
						&& total % pageSize == 0)
						|| (listdata.size() < 20 && listdata.size() >= 0)) {
					Utils_Dialog.ShowTips(activity, "已经是最后一页");
				} else {
					// Reached only after the last-page checks above have passed, so the next page
					// should have rows.
					int page_i = BusinessUtils.Acc(page);
					page = page_i + "";
					requestNetDate_listTranslogs();
					ChangeFootView();
				}

			}
		});
	}

	void ChangeFootView() {
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");
	}

	void requestNetDate_listTranslogs() {
		Utils.showLoadingDialog(activity,
				getResources().getString(R.string.msg_loading), false);
		new NetHelperNormal(this) {
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

				// The sign is the MD5 of token, server_time, user name and insCd joined in that
				// order, upper-cased. The detail and receipt screens build it the same way.
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();

				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("page", page));
				map.add(new BasicNameValuePair("transType", status));
				return ApiConfig.SERVER_MERCHANT_HOST + "listTranslogs";
			}

			@Override
			public void onComplete(String message) throws JSONException {
				// Cleared first so that rows from an earlier response are not appended again.
				listdata_temp.clear();
				JSONObject obj = new JSONObject(message);
				Log.e("obj", obj + "");
                    JSONObject pagination=obj.getJSONObject("pagination");
                    int code = pagination.getInt("code");
                    // total and pageSize are stored before the code check, so they change even
                    // when code is not 0.
                    total = pagination.getInt("total");
                    pageSize=pagination.getInt("pageSize");
					if (code == 0) {
						JSONArray data = pagination.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							// Each data entry is a positional array: 0 trace number, 1 time, 2
							// amount, 3 status text, 4 deal name code. optString returns an empty
							// string for a missing index.
							JSONArray arr = data.optJSONArray(i);
							Bean bean = new Bean();
							bean.trace_no = arr.optString(0);
							bean.time = arr.optString(1);
							bean.deal_money = arr.optString(2);
							bean.statues = arr.optString(3);
							bean.deal_name = arr.optString(4);
							listdata_temp.add(bean);
						}
						if (listdata_temp.size() == 0) {
							ShowToast("信息为空~");
						}
						listdata.clear();
						listdata.addAll(listdata_temp);
						adapter.notifyDataSetChanged();
						if (listdata.size() == 0)
							ShowToast("信息为空~");
						// Setting the label here also covers tab changes, which do not call
						// ChangeFootView.
						tv_no_page.setText("第" + page + "页");
						adapter.notifyDataSetChanged();
					}
				// The loading dialog closes on both the code 0 path and the non-zero path. OnError
				// closes it as well.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_date;
		TextView tv_status;
		TextView tv_balance;
		TextView tv_money;
	}

	/**
	 * Each row shows one Bean from listdata at the same position. The item id is simply the
	 * position.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in. The ViewHolder kept in
			// the tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.layout_list_merchants, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bean bean = listdata.get(position);
			holder.tv_name.setText(BusinessUtils
					.returnChangeConsume(bean.deal_name));
			holder.tv_date.setText(bean.time);				
		
			// The deal name code picks the label in tv_status, while tv_name shows
			// returnChangeConsume of the same code.
			if (bean.deal_name.equals("0001")) {
				holder.tv_status.setText("便民缴费");
			} else if (bean.deal_name.equals("0002")) {
				holder.tv_status.setText("超市消费");
			} else if (bean.deal_name.equals("0003")) {
				holder.tv_status.setText("商品批发");
			} else if (bean.deal_name.equals("0004")) {
				holder.tv_status.setText("实时到账");
			} else if (bean.deal_name.equals("0005")) {
				holder.tv_status.setText("餐娱类");
			} else if (bean.deal_name.equals("0006")) {
				holder.tv_status.setText("一般类");
			} else if (bean.deal_name.equals("0007")) {
				holder.tv_status.setText("民生类");
			}else if (bean.deal_name.equals("null")) {
				holder.tv_status.setText("---");
			}
			holder.tv_money.setText(BusinessUtils
					.change_money_and_show(bean.deal_money));

             int color = getResources().getColor(R.color.pass);
            // The colour depends on the statues text from field 3: the pass colour for an exact
            // match with the success text, and the stop colour for anything else.
            if(bean.statues.equals("交易成功"))
			    holder.tv_status.setTextColor(color);
            else
            {
                int color_otherwise = getResources().getColor(R.color.stop);
                holder.tv_status.setTextColor(color_otherwise);
            }
			return convertView;
		}

	}

	/**
	 * onComplete fills only trace_no, time, deal_money, statues and deal_name. The other fields
	 * stay null.
	 */
	public class Bean {
		String return_code;
		String deal_name;
		String time;
		String batch_no;
		String date;
		String merchant_id;
		String channel_merchant_id;
		String term_id;
		String channel_term_id;
		String trace_no;
		String channel_id;
		String merchant_name;
		String card_no;
		String deal_money;
		String bank_name;
		String statues;
	}

	Bean bean_cur;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the Bean from Adapter.getItem, so the cast holds.
		bean_cur = (Bean) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, ListTranslogsDetailActivity.class);
		intent.putExtra("traceNo", bean_cur.trace_no);
		startActivity(intent);
	}
}

/*
 * Shows a paged list of announcements fetched from the merchant server and opens a detail screen
 * for a tapped row. requestNetDate_listAnnouncement posts a signed request for the current page,
 * fills listdata from the response and refreshes the adapter, which reads listdata directly. The
 * previous and next buttons wired in initFootView2 change the page string, send a new request and
 * relabel the footer. The next button uses total and pageSize from the last response to decide
 * whether another page exists. InitView must run before InitListener, because listview is only
 * assigned in InitView.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private Adapter adapter = new Adapter();
	/**
	 * Backing list read by the adapter. It is replaced as a whole only after a response with code
	 * 0, so the rows stay as they were when the code is non-zero.
	 */
	private ArrayList<MsgTitle> listdata = new ArrayList<MessageActivity.MsgTitle>();
	/**
	 * Scratch list filled while parsing and then copied into listdata, so listdata is not cleared
	 * until every row has been built.
	 */
	private ArrayList<MsgTitle> listdata_temp = new ArrayList<MessageActivity.MsgTitle>();
	MessageActivity activity = this;
	private TextView tv_no_page;
	/**
	 * Current page number kept as text. It is sent as the page parameter and shown in the footer,
	 * and it starts at "1".
	 */
	private String page = "1";
	/**
	 * total and pageSize come from the last response's pagination object. They stay 0 until a
	 * response arrives, and the next button treats that as the last page.
	 */
	private int total;
	private int pageSize;
	private MsgTitle msg_detail;

	@Override
	public int InitLayout() {
		return R.layout.public_message;
	}

	@Override
	public void InitView() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		listview = (ListView) findViewById(R.id.lv_msg_title);

		tv_title.setText("公告");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void InitListener() {
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void InitProcess() {
		// Without a network only the tips dialog shows. The footer buttons are still wired below,
		// so paging can send the request later.
		if (Utils.isNetworkConnected(this)) {
			requestNetDate_listAnnouncement();
	
		} else {
			Utils.TipsDialog(activity, "网络连接中断，请检测网络设置", null);
		}
		initFootView2();
	}

	/**
	 * 请求公告列表
	 */
	void requestNetDate_listAnnouncement() {
		Utils.showLoadingDialog(activity, "请稍后~", false);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {
				// 处理服务器返回的信息
				JSONObject object = new JSONObject(message);
				JSONObject object2 = object.optJSONObject("pagination");
				int code = object2.optInt("code");
				// total and pageSize are read with getInt before the code check, so a response
				// lacking them throws JSONException and skips the list update.
				total = object2.getInt("total");
				pageSize = object2.getInt("pageSize");
				if (code == 0) {
					JSONArray data = object2.optJSONArray("data");
					data.optString(0);
					listdata_temp.clear();
					// Each row is itself an array: index 0 is the title, 1 the content and 2 the
					// time. For example, ["A","B","C"] gives title A, content B and time C.
					for (int i = 0; i < data.length(); i++) {
						JSONArray d_array = data.optJSONArray(i);
						MsgTitle bean = new MsgTitle();
						bean.title = d_array.optString(0);
						bean.time=d_array.optString(2);
						bean.content=d_array.optString(1);
						listdata_temp.add(bean);

					}
					// An empty page still replaces listdata, so the list is cleared and a toast
					// reports it.
					if (listdata_temp.size() == 0) {
						ShowToast("信息为空~");
					}
					listdata.clear();
					listdata.addAll(listdata_temp);
					adapter.notifyDataSetChanged();
				}
		
				// Dismisses the loading dialog for any code value, not only 0.
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// 初始化参数
				String token = UserServer.getUser().getToken();
				String sign = null;
				String mobile = null;
				// The sign is the MD5 hex of token + server_time + user name + insCd, upper-cased.
				// The user name is also sent as the mobile parameter.
				String content = token + BusinessUtils.server_time;
				sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();
				mobile = UserServer.getUser().getUserName();
				map.add(new BasicNameValuePair("mobile", mobile));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("page", page));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));

				// 返回请求地址
				return ApiConfig.SERVER_MERCHANT_HOST + "listAnnouncement";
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

	void initFootView2() {
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the value from BusinessUtils.Dec is below 1, page stays unchanged and only a
				// tip shows. Otherwise that value becomes the new page.
				int page_i = BusinessUtils.Dec(page);
				if (page_i < 1) {
					Utils_Dialog.ShowTips(activity, "已经是第一页");
				} else {
					page = page_i + "";
					requestNetDate_listAnnouncement();
					// The footer label changes at once, before the response for the new page
					// arrives.
					ChangeFootView();
				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Treated as the last page while no list has arrived (pageSize 0), when page equals total / pageSize with no remainder, or
				// when fewer than 20 rows are shown. Example: total 40, pageSize 20, page "2"
				// gives 40 / 20 == 2 and 40 % 20 == 0.
				if (pageSize == 0 || (total / pageSize == Integer.valueOf(page) && total
						% pageSize == 0)
						|| (listdata.size() < 20 && listdata.size() >= 0)) {
					Utils_Dialog.ShowTips(activity, "已经是最后一页");
				} else {
					int page_i = BusinessUtils.Acc(page);
					page = page_i + "";
					requestNetDate_listAnnouncement();
					ChangeFootView();
				}
			}
		});
	}

	/**
	 * Relabels the footer with the current page, looking tv_no_page up again on each call.
	 */
	void ChangeFootView() {
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");
	}

	class Adapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their TextViews cached in a ViewHolder tag, so recycled
			// rows skip the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.msg_item, null);
				holder = new ViewHolder();
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_msg_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_msg_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only time and title are shown in the row; content is passed on only when the row is
			// opened.
			MsgTitle bean=listdata.get(position);
			holder.tv_time.setText(bean.time);
			holder.tv_title.setText(bean.title);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

	}

	static class ViewHolder {
		TextView tv_title, tv_time;
	}

	/**
	 * One announcement parsed from a response row. Its private fields are read directly by the
	 * outer activity and the adapter.
	 */
	public class MsgTitle {
		private String title;
		private String time;
		private String content;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the adapter's getItem, which is the listdata entry at that
		// position.
		msg_detail = (MsgTitle) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, MessageDetailActivity.class);
		intent.putExtra("content", msg_detail.content);
		intent.putExtra("time", msg_detail.time);
		intent.putExtra("title", msg_detail.title);
		startActivity(intent);
		
	}

}

/*
 * Lists the user's card readers, each with serial number, status and date, fetched from the
 * merchant server's listDevices endpoint. InitView attaches the adapter, then InitProcess sends
 * the signed request. onComplete refills listdata from the response and notifies the adapter,
 * which reads listdata directly. DoFinish closes the loading dialog opened before the request, on
 * both success and error.
 */
package com.minedex.bbpos.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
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

public class MyCardReaderActivity extends BaseActivity {

	private String TAG = MyCardReaderActivity.class.getSimpleName();
	MyCardReaderActivity activity = this;

	private ListView listview;
	/**
	 * Filled by onComplete and read by the adapter. It is cleared at the start of each response,
	 * so a non-zero code leaves the list empty.
	 */
	ArrayList<Bean> listdata = new ArrayList<Bean>();
	Adapter adapter = new Adapter();

	@Override
	public int InitLayout() {
		return R.layout.activity_my_card_reader2;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("我的刷卡器");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
	}

	@Override
	public void InitListener() {

	}

	@Override
	public void InitProcess() {
		requestNetDate_listDevices();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * 请求网络数据
	 */
	void requestNetDate_listDevices() {
		Utils.showLoadingDialog(this, R.string.msg_loading);
		new NetHelperNormal(activity) {
			@Override
			public void onComplete(String message) throws JSONException {
				listdata.clear();
				// 处理服务器返回的信息
				JSONObject object = new JSONObject(message);
				// getJSONObject, getInt and getJSONArray throw JSONException when a key is
				// missing, which stops the handler before notifyDataSetChanged and DoFinish.
				JSONObject object2 = object.getJSONObject("pagination");
				int code = object2.getInt("code");
				if (code == 0) {
					JSONArray data = object2.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// Each device row is an array: index 0 is the serial number, 1 the status
						// and 2 the date. optString gives an empty string for a missing index.
						JSONArray arr = data.getJSONArray(i);
						Bean bean = new Bean();
						bean.sn = arr.optString(0);
						bean.status = arr.optString(1);
						bean.date = arr.optString(2);
						listdata.add(bean);
					}
				}
				adapter.notifyDataSetChanged();
				DoFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				String token = UserServer.getUser().getToken();
				String sign = null;
				String mobile = null;
				// The sign is built the same way as for the announcement list: the MD5 hex of
				// token + server_time + user name + insCd, upper-cased. No page parameter is sent
				// here.
				String content = token + BusinessUtils.server_time;
				sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();
				mobile = UserServer.getUser().getUserName();
				map.add(new BasicNameValuePair("mobile", mobile));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				return ApiConfig.SERVER_MERCHANT_HOST + "listDevices";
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
			// The row layout is inflated only when no recycled view is given, and the three
			// TextViews are looked up again on every call.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.layout_my_card_reader_item, null);
			Bean bean = listdata.get(position);
			TextView tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			TextView tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			String status = bean.status;
			int color = getResources().getColor(R.color.stop);
			// Status "0" shows 禁用 (disabled) in the stop color. Any other value, including an
			// empty string, shows 正常 (normal) in the pass color; for example, status "1" shows 正常.
			if (status.equals("0")) {
				status = "禁用";
				tv_status.setTextColor(color);
			} else {
				status = "正常";
				color = getResources().getColor(R.color.pass);
				tv_status.setTextColor(color);
			}
			tv_id.setText(bean.sn);
			tv_status.setText(status);
			tv_date.setText(bean.date);
			return convertView;
		}

	}

	/**
	 * One device row, holding sn, status and date as the raw strings from the response.
	 */
	class Bean {
		String sn;
		String status;
		String date;
	}

}

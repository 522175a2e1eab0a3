/*
 * Shows the signed-in user's withdrawal records one page at a time, under two tabs that set the
 * status filter to "1" or "0". The activity keeps the shared state: page, status, total, pageSize
 * and listdata. Each tab tap and each prev/next tap changes that state and calls
 * requestNetDate_listWithdraws. That method posts to listWithdraws through NetHelperNormal, whose
 * init supplies the parameters and URL. Its onComplete turns the rows of "pagination.data" into
 * Beans in listdata, which Adapter renders. The plus button opens the add screen, and tapping a
 * row opens its detail screen.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWithDrawActivity extends BaseActivity
{
	/**
	 * Kept as a field so the anonymous listeners and the network helper below can use the activity
	 * as their Context, since `this` inside them is the listener.
	 */
	MyWithDrawActivity activity = this;

	@Override
	public int InitLayout()
	{
		return R.layout.activity_my_with_draw;
	}

	@Override
	public void InitView()
	{
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("我的提现");

		Button buttonBack = (Button) findViewById(R.id.btn_left);
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btn_right = (Button) findViewById(R.id.btn_right);
		// setCompoundDrawables draws a drawable using the bounds it already has, so the bounds are
		// set to the icon's minimum size first, or the icon would not show.
		Drawable drawable = getResources()
				.getDrawable(R.drawable.icon_plus);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_right.setCompoundDrawables(null, null, drawable, null);

		btn_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, MyWithDrawAddActivity.class);
				startActivity(intent);
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		// The adapter reads listdata directly, so each change to listdata has to be followed by
		// notifyDataSetChanged.
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getItemAtPosition goes through Adapter.getItem, so this is the Bean for the
				// tapped row, and its id is passed on as "withdrawId".
				Bean bean = ((Bean) parent.getItemAtPosition(position));

				Intent intent = new Intent(activity, MyWithDrawDetailActivity.class);
				intent.putExtra("withdrawId", bean.id);
				startActivity(intent);
			}
		});

		// initFootView2 must run before the first request, because onComplete writes to tv_no_page
		// and only initFootView2 looks it up.
		initBar();
		initFootView2();
		requestNetDate_listWithdraws();
	}

	/**
	 * Filled only from a successful response, so both stay 0 until one arrives, and the next-page
	 * check treats that as the last page.
	 */
	private int pageSize;
	private int total;
	/**
	 * Sent to the server as strings. Status "1" is the first tab and "0" is the second, and a tab
	 * switch resets page to "1".
	 */
	private String page = "1", status = "1";
	private ArrayList<Bean> listdata = new ArrayList<>();
	private TextView tv_no_page;
	ListView listview;
	Adapter adapter = new Adapter();

	void initFootView2()
	{
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");

		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		Button btn_next = (Button) findViewById(R.id.btn_next);

		btn_pre.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int page_i = BusinessUtils.Dec(page);
				// A result below 1 blocks the move, which keeps page at 1 or higher.
				if (page_i < 1)
				{
					Utils_Dialog.ShowTips(activity, "已经是第一页");
				}
				else
				{
					page = page_i + "";
					requestNetDate_listWithdraws();
					// Updates the label at once, before the response arrives. onComplete sets the
					// same text again when it succeeds.
					ChangeFootView();
				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// This counts as the last page while no list has arrived (pageSize 0), when page equals total / pageSize and total is an
				// exact multiple, e.g. total 40, pageSize 20, page 2. It also counts when the
				// current page holds fewer than 20 rows.
				if (pageSize == 0 || total / pageSize == Integer.valueOf(page) && total % pageSize == 0 || (listdata.size() < 20 && listdata.size() >= 0))
				{
					Utils_Dialog.ShowTips(activity, "已经是最后一页");
				}
				else
				{
					int page_i = BusinessUtils.Acc(page);
					page = page_i + "";
					requestNetDate_listWithdraws();
					ChangeFootView();
				}
			}
		});
	}

	void ChangeFootView()
	{
		tv_no_page = (TextView) findViewById(R.id.tv_no_page);
		tv_no_page.setText("第" + page + "页");
	}

	LinearLayout layout_a, layout_b, layout_a_line, layout_b_line;
	TextView tv_a, tv_b;

	void initBar()
	{
		layout_a = (LinearLayout) findViewById(R.id.layout_a);
		layout_b = (LinearLayout) findViewById(R.id.layout_b);
		layout_a_line = (LinearLayout) findViewById(R.id.layout_a_line);
		layout_b_line = (LinearLayout) findViewById(R.id.layout_b_line);
		tv_a = (TextView) findViewById(R.id.tv_a);
		tv_b = (TextView) findViewById(R.id.tv_b);

		layout_a.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// last_index starts at -1, so the first tap on either tab fetches. A repeat tap on
				// the tab already shown sends no request.
				if (last_index != 0)
				{
					ShowColor(0);
					status = "1";
					bChange = true;
					page = "1";
					requestNetDate_listWithdraws();
				}
			}
		});

		layout_b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (last_index != 1)
				{
					ShowColor(1);
					status = "0";
					bChange = true;
					page = "1";
					requestNetDate_listWithdraws();
				}
			}
		});
	}

	int last_index = -1;
	boolean bChange = false;

	/**
	 * Records the selected tab. Flag 0 highlights tab a with its underline and flag 1 does the
	 * same for tab b. Any other value only updates last_index.
	 */
	void ShowColor(int flag)
	{
		last_index = flag;
		switch (flag)
		{
			case 0:
				tv_a.setTextColor(getResources().getColor(R.color.tab_select));
				tv_b.setTextColor(getResources().getColor(R.color.tab_normal));
				layout_a_line.setVisibility(View.VISIBLE);
				layout_b_line.setVisibility(View.GONE);
				break;
			case 1:
				tv_a.setTextColor(getResources().getColor(R.color.tab_normal));
				tv_b.setTextColor(getResources().getColor(R.color.tab_select));
				layout_a_line.setVisibility(View.GONE);
				layout_b_line.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void InitListener()
	{
	}

	@Override
	public void InitProcess()
	{
	}

	void requestNetDate_listWithdraws()
	{
		Utils.showLoadingDialog(activity,
				getResources().getString(R.string.msg_loading), false);

		new NetHelperNormal(activity)
		{
			@Override
			public String init(ArrayList<BasicNameValuePair> map)
			{
				// The sign is the MD5 of token + server_time + user name + insCd, upper-cased. The
				// other screen builds the same sign, so the server can check each request the same
				// way.
				String token = UserServer.getUser().getToken();
				String res = token + BusinessUtils.server_time;
				String sign = res + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd);
				sign = sign.toUpperCase();

				map.add(new BasicNameValuePair("userType", "0"));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				// page and status are read when init runs, so values the click handlers set just
				// before the call are the ones sent.
				map.add(new BasicNameValuePair("page", page));
				map.add(new BasicNameValuePair("status", status));

				return ApiConfig.SERVER_MERCHANT_HOST + "listWithdraws";
			}

			@Override
			public void onComplete(String data) throws JSONException
			{
				// Cleared on every response, and the list told so, so rows from the previous page or
				// tab never mix with the new ones.
				listdata.clear();
				adapter.notifyDataSetChanged();
				JSONObject jsonObj = new JSONObject(data);
				JSONObject object = jsonObj.getJSONObject("pagination");
				// The status code sits inside the "pagination" object, not at the top level of the
				// response.
				int code = object.getInt("code");

				switch (code)
				{
					case 0:
						total = object.getInt("total");
						pageSize = object.getInt("pageSize");
						JSONArray data_array = object.optJSONArray("data");
						JSONArray array = null;

						for (int i = 0; i < data_array.length(); i++)
						{
							array = data_array.optJSONArray(i);
							Bean bean = new Bean();
							// Each row is a JSON array read by position: 0 id, 1 money, 2 date, 3
							// status. optString yields "" for a missing slot.
							bean.id = array.optString(0);
							bean.money = array.optString(1);
							bean.date = array.optString(2);
							bean.status = array.optString(3);
							listdata.add(bean);
						}

						// The empty-list toast shows only for code 0. Other codes clear the list
						// without a message.
						if (listdata.size() == 0)
						{
							ShowToast("信息为空~");
						}

						tv_no_page.setText("第" + page + "页");
						adapter.notifyDataSetChanged();
						break;
					// Codes 1 and 2 leave the list empty.
					case 1:
					case 2:
						break;
				}

				// Reached after every parsed response, and OnError calls it too, so the loading
				// dialog opened at the start of the request is closed on both paths.
				OnFinish();
			}

			@Override
			public void OnError(final String StatusCode)
			{
				OnFinish();
			}

			void OnFinish()
			{
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

	class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return listdata.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position is used as the id, so ids repeat across pages and tabs.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and looks up the three TextViews only for a new row view. Recycled views
			// get them back from the tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.layout_list_with_draw, null);
				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bean bean = (Bean) getItem(position);

			holder.tv_money.setText(BusinessUtils.change_money_and_show(bean.money));
			holder.tv_date.setText(bean.date);
			holder.tv_status.setText(BusinessUtils.returnWithDrawStatus(bean.status));
			int color = getResources().getColor(
					R.color.pass);
			// Status "1" gets the pass color, and any other value, "" included, gets the stop
			// color. Both branches set a color because a recycled view still has the previous
			// row's color.
			if (bean.status.equals("1"))
			{

				holder.tv_status.setTextColor(color);
			}
			else
			{

				holder.tv_status.setTextColor(getResources().getColor(
						R.color.stop));
			}

			return convertView;
		}

		class ViewHolder
		{
			TextView tv_date;
			TextView tv_money;
			TextView tv_status;
		}
	}

	/**
	 * One withdrawal row, with every field kept as the string the server sent.
	 */
	class Bean
	{
		String id;
		String money;
		String date;
		String status;
	}
}

/*
 * Shows a paged list of transactions that can be withdrawn, and hands the one the user picks back
 * to the caller. InitView binds the title, back button, list and tab bar. Then initFootView2 wires
 * the page buttons, and requestNetDate_listTranslogs fetches the first page. Each fetch posts the
 * current page string to listTranslogs, replaces listdata with the returned rows and refreshes the
 * shared adapter. It also keeps the server's total and pageSize, so the next button can tell
 * whether another page exists. Tapping a row's withdraw button puts that row's date, amount, id
 * and status into the result intent and closes the activity.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MyWithDrawChooseActivity extends BaseActivity{

	ListView listview;
	
	/**
	 * Holds this instance so the anonymous listeners and the adapter can pass the activity as a
	 * context.
	 */
	MyWithDrawChooseActivity activity;
	public MyWithDrawChooseActivity(){
		activity = this;
	}
	
    @Override
    public int InitLayout() {
        return R.layout.activity_my_with_draw_choose;
    }

    @Override
    public void InitView() {
    	
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("可提现的交易");
        Button buttonBack = (Button) findViewById(R.id.btn_left);

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        
        listview = (ListView) findViewById(R.id.listview);

        // The adapter reads listdata, which is still empty here, so the list stays blank until the
        // first response arrives.
        listview.setAdapter(adapter);
        
        
        initBar();
        
        initFootView2();
        
        requestNetDate_listTranslogs();
        
    }

    /**
     * Kept as a string because it is sent unchanged as the page request parameter; each page
     * change rewrites it from an int.
     */
    private  String page = "1";
    private  TextView tv_no_page;

	/**
	 * Both are filled from the pagination object of each response; pageSize stays 0 until the
	 * first one arrives, which makes the next button report the last page.
	 */
	private int total;

	private int pageSize;
    /**
     * 页码操作
     */
    void   initFootView2(){
    	tv_no_page = (TextView) findViewById(R.id.tv_no_page);
    	tv_no_page.setText("第" + page + "页");
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The value BusinessUtils.Dec returns is checked against 1 before anything
				// changes, so a value below 1 only shows a tip and sends no request.
				int page_i = BusinessUtils.Dec(page);
				if(page_i < 1){
					//已经是第一页
					Utils_Dialog.ShowTips(activity, "已经是第一页");
				}else{
					// page and the label change before the response arrives; onComplete sets the
					// label again once the rows are in.
					page = ""+page_i;
					requestNetDate_listTranslogs();
					ChangeFootView();
				}
			}
		});
		
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			// && binds tighter than ||, and size() >= 0 always holds. So this is the last page
			// while no list has arrived (pageSize 0), when pages divide evenly and page equals their count (total 40, pageSize 20, page
			// 2), or when the current list has fewer than 20 rows (total 45, page 3 with 5 rows).
			@Override
			public void onClick(View v) {
				

				
				//显示下一页
				//判断是不是到底页了
				if( pageSize == 0 || (((total / pageSize) ==  Integer.valueOf(page)) && (total % pageSize == 0) )
						||  ((listdata.size() < 20) ) && ((listdata.size() >= 0)  ))
				{
					Utils_Dialog.ShowTips(activity, "已经到最后一页");	
				}else{
					// As with the previous button, page is rewritten before the request is built,
					// so init sends the new page number.
					int page_i = BusinessUtils.Acc(page);
					page = "" + page_i;
					requestNetDate_listTranslogs();
					ChangeFootView();
				}
				
				
			}
		});
    }
    
    
    void   ChangeFootView(){
    	tv_no_page = (TextView) findViewById(R.id.tv_no_page);
    	tv_no_page.setText("第" + page + "页");
    }
    
    
    
    
    LinearLayout layout_a , layout_b;
    LinearLayout layout_a_line, layout_b_line;
    private TextView tv_a, tv_b;
    /**
     * 标题栏切换初始化
     */
    private int last_index = -1;
    /**
     * Binds the two tabs. last_index starts at -1, so the first tap on either tab passes its
     * guard. A tap on the tab already selected returns at once; any other tap recolours the bar,
     * resets page to 1 and reloads.
     */
    void initBar(){
    	layout_a = (LinearLayout) findViewById(R.id.layout_a);
    	layout_b = (LinearLayout)findViewById(R.id.layout_b);
    	layout_a_line = (LinearLayout)findViewById(R.id.layout_a_line);
    	layout_b_line = (LinearLayout)findViewById(R.id.layout_b_line);
    	tv_a = (TextView) findViewById(R.id.tv_a);
    	tv_b = (TextView) findViewById(R.id.tv_b);
    	
    	
    	layout_a.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(last_index == 0)
					return ;

				ShowColor(0);
				
				bChange = true;
				// Reset to page 1 so the reload starts from the top and the next and previous
				// checks work from the fresh total.
				page = "1";
				requestNetDate_listTranslogs();
			}
		});
    	layout_b.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(last_index == 1)
    				return ;
    			
    			
    			ShowColor(1);
    			
    			bChange = true;
    			page = "1";
    			requestNetDate_listTranslogs();
    		}
    	});
    }
    
    
    @SuppressWarnings("deprecation")
	void   ShowColor(int flag){
    	// Recorded before the switch, so a flag other than 0 or 1 changes last_index but leaves
    	// the colours and underlines as they were.
    	last_index = flag;
		switch(flag){

		case 0:
			tv_a.setTextColor(getResources().getColor(R.color.bar_slide_orange));
			tv_b.setTextColor(getResources().getColor(R.color.bar_slide_gray));
			layout_a_line.setVisibility(View.VISIBLE);
			layout_b_line.setVisibility(View.GONE);
			break;
		case 1:
			tv_a.setTextColor(getResources().getColor(R.color.bar_slide_gray));
			tv_b.setTextColor(getResources().getColor(R.color.bar_slide_orange));
			layout_a_line.setVisibility(View.GONE);
			layout_b_line.setVisibility(View.VISIBLE);

			break;
		}
    }

    @Override
    public void InitListener() {

    }

    @Override
    public void InitProcess() {


    }
    
    boolean bChange = false;
    /**
     * Created with the activity, so setAdapter in InitView finds it ready; onComplete changes
     * listdata in place and notifies this same adapter.
     */
    Adapter adapter = new Adapter();
    private ArrayList<Bean> listdata = new ArrayList<MyWithDrawChooseActivity.Bean>();
    /**
     * One row of the list response, filled by position from each row array, with every value kept
     * as a string.
     */
    class Bean {
    	String id;
    	String date;
    	String money;
    	String status;
	}
    class Adapter extends BaseAdapter{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.layout_list_with_draw_choose, null);
				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.btn_withdraw = (Button) convertView.findViewById(R.id.btn_withdraw);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Bean bean = listdata.get(position);
			holder.tv_money.setText(BusinessUtils.change_money_and_show(bean.money));
			holder.tv_date.setText(bean.date);
			// The listener is set again on every bind, so a recycled row's button always refers to
			// the bean now at its position rather than the one it showed before.
			holder.btn_withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data=new Intent();
					data.putExtra("date",bean.date);
					data.putExtra("amount",bean.money);
					data.putExtra("traceNo",bean.id);
					data.putExtra("status",bean.status);
					// The caller receives RESULT_OK with these four extras; amount is the raw
					// money string, not the formatted text shown in the row.
					setResult(RESULT_OK,data);
					finish();
				}
			});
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

		TextView tv_money;
		TextView tv_date;
		TextView tv_status;
		Button btn_withdraw;
		TextView tv_name;
		TextView tv_balance;

	}
    
    void  requestNetDate_listTranslogs(){
    
    	// OnFinish dismisses this dialog from both onComplete and OnError.
    	Utils.showLoadingDialog(activity, getResources()
    			.getString(R.string.msg_loading), false);
    	NetHelperNormal netHelperNormal = new NetHelperNormal(activity) {
    		
    		@Override
    		public String init(ArrayList<BasicNameValuePair> map) {
    			String tokenCompute;
    	    	//签名：token+服务器时间+用户名+insCd，md5 后转大写
    	    	tokenCompute = UserServer.getUser().getToken() ;
    	    	tokenCompute += BusinessUtils.server_time;
    	    	tokenCompute += UserServer.getUser().getUserName();
    	    	tokenCompute += BusinessUtils.insCd;
    	    	String sign = Md5Util.getMd5Code(tokenCompute).toUpperCase();
    			
    			map.add(new BasicNameValuePair("userType" , "0"));//用户类型
    			map.add(new BasicNameValuePair("mobile" , UserServer.getUser().getUserName()));//手机号
    			map.add(new BasicNameValuePair("insCode" , BusinessUtils.insCd));
    			map.add(new BasicNameValuePair("sign" , sign));//签名
    			//页码
    			map.add(new BasicNameValuePair("page"	,	page));
    			//只返回可提现交易
    			map.add(new BasicNameValuePair("isOnlyAvailable"	,	"1"));
    			
    			
    			// The parameters added above go with the request to this URL.
    			return ApiConfig.SERVER_MERCHANT_HOST + "listTranslogs"; 
    		}
    		
    		@Override
    		public void onComplete(String message) throws JSONException {

    			// The list is cleared before parsing, and the list told so, so rows from the previous
    			// page never mix with the new ones.
    			listdata.clear();
    			adapter.notifyDataSetChanged();

    			JSONObject   obj = new JSONObject(message);
    			JSONObject data_wrap = obj.getJSONObject("pagination");
    			
    			int code = data_wrap.getInt("code");

				// total and pageSize are read before code is checked, so a failed response still
				// updates them; getInt throws if either key is missing.
				total = data_wrap.getInt("total");
				pageSize = data_wrap.getInt("pageSize");
				
    			// On a nonzero code the list stays cleared and the page label unchanged, and only
    			// the dialog is dismissed.
    			if(code == 0){//success

    				JSONArray   array = data_wrap.getJSONArray("data");
    				for(int i = 0 ; i < array.length() ; i++){

    					//每项为 [id, 日期, 金额, 状态]
    					JSONArray ioinfo = array.optJSONArray(i);
						 Bean bean = new Bean();
						 // optString returns an empty string for a missing position, so a short
						 // row yields empty fields rather than an exception.
						 bean.id = ioinfo.optString(0);
						 bean.date = ioinfo.optString(1);
						 bean.money = ioinfo.optString(2);
						 bean.status = ioinfo.optString(3);
						 listdata.add(bean);
    					
    					
    				}//for over
    				// An empty page still counts as success; the toast is the only sign of it.
    				if(listdata.size() == 0){
    					
    					ShowToast("信息为空~");
    				}
    				tv_no_page.setText("第" + page + "页");
    				adapter.notifyDataSetChanged();
    			}
    			
    			OnFinish();
    		}
    		
    		@Override
    		public void OnError(String StatusCode) {
    			OnFinish();
    		}
    		
    		void OnFinish(){
    			Utils.dismissLoadingDialog();
    		}
    	};
    	netHelperNormal.volley_post();
    }
}

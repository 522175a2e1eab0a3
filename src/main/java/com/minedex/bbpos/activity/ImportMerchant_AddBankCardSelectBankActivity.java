/*
 * Lets the user pick a bank branch for a province and city chosen on earlier screens. The bank
 * list comes from the bank_code.txt asset and goes into a spinner, while sp_data keeps the same
 * names in the same order. The search button posts the selected bank name, the typed keyword and
 * the province and city from the Intent extras to queryBankBranch. The reply fills listdata, which
 * Adapter shows. Tapping a row puts its Bean in the static bean_cur and closes the screen.
 */
package com.minedex.bbpos.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 选择银行
 */
public class ImportMerchant_AddBankCardSelectBankActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	ImportMerchant_AddBankCardSelectBankActivity activity = this;
	/**
	 * Caches the row's text view on the recycled row view through setTag, so getView looks it up
	 * only once per inflated row.
	 */
	static class ViewHolder
	{
		TextView tv_content;
	}
	
	private ListView listview;
	
	/**用于点击确定后，回调给前页面**/
	public static Bean bean_cur = null;

	/**
	 * One branch result, filled by position from each inner array of the reply: name, code,
	 * province, then city.
	 */
	class Bean
	{
		String bank_name;
		String bank_code;
		String province;
		String city;
		String getBank_name() { return bank_name; }
		String getBank_code() { return bank_code; }
	}

	private Adapter adapter = new Adapter();
	/**
	 * Backing list for Adapter; each query reply clears it and fills it again.
	 */
	private ArrayList<Bean> listdata = new ArrayList<Bean>();
	private ArrayList<Bean> listdata_temp = new ArrayList<Bean>();
	private EditText et_select_bank;
	private Button btn_select;
	/**
	 * Province and city names from the launching Intent's extras, sent with every query; null if
	 * the extras are absent.
	 */
	private String tv_bank_province_str;
	private String tv_bank_city_str;
	
	int pageNo=BusinessUtils.LIST_VIEW_PAGE_NO;
	int ListViewFlag = BusinessUtils.LIST_VIEW_LOAD_MORE;
	private Spinner sp_bank_name;
	/**
	 * Bank names from the asset file, in the same order as the spinner's entries, so the spinner's
	 * selected position indexes straight into this list.
	 */
	ArrayList<String> sp_data = new ArrayList<String>();
	@Override
	public int InitLayout() {
		return R.layout.activity_import_to_bank_add_bank_select_bank;
	}

	@SuppressWarnings("unused")
	@Override
	public void InitView() {
		TextView TitleView = (TextView) findViewById(R.id.tv_title);
		TitleView.setText("选择银行");
		Button buttonBack = (Button)findViewById(R.id.btn_left);
		buttonBack.setOnClickListener(this);
		
		et_select_bank = (EditText) findViewById(R.id.et_select_bank);
		et_select_bank.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 1) {
				}
			}
		});
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sp_bank_name is assigned only in InitProcess, so this click relies on
				// InitProcess having run.
				String item_str = sp_data.get(sp_bank_name.getSelectedItemPosition());
				String str = et_select_bank.getText().toString();
				// A blank or whitespace-only keyword shows a tip and sends no request.
				if(str.trim().isEmpty()){
					Utils_Dialog.ShowTips(activity, "请输入内容");
				}else{
					requestNetDate_queryBankBranch(item_str,str); 
				}
				
			}
		});
		
		listview = (ListView) findViewById(R.id.listview);
		// The layout_empty view shows while the adapter reports zero rows, for example before the
		// first search or after an empty reply.
		listview.setEmptyView(findViewById(R.id.layout_empty));
		
		
	}

	@Override
	public void InitListener() {
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void InitProcess() {
		//没有网络直接弹出网络提示框
		if (!Utils.isNetworkConnected(this)) {
			// This dialog does not stop setup; the spinner below still loads from the local asset.
			Utils.TipsDialog(activity, "网络连接中断，请检测网络设置", null);
		}
		
		tv_bank_province_str = getIntent().getStringExtra("tv_bank_province_str");
		tv_bank_city_str= getIntent().getStringExtra("tv_bank_city_str");
		
		//初始化spinner
        try {
			InputStream is = getAssets().open("bank_code.txt");
			BufferedReader dr = new BufferedReader(new InputStreamReader(is));
			// Blank lines are skipped. Every other line needs at least two tab-separated fields,
			// and field 1 becomes the bank name, so "X\tY" adds "Y". An IOException stops the
			// reading and keeps the names read so far.
			String line = dr.readLine();

			while( line != null )
			{
				if(line.trim().isEmpty())
				{
					line = dr.readLine();
					continue;
				}

				String[] array = line.split("\t");
				sp_data.add(array[1]);

				line = dr.readLine();
			}
			dr.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

        sp_bank_name = (Spinner) findViewById(R.id.sp_bank_name);
		// This local adapter hides the Adapter field of the same name and backs only the spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item );
		for (int i = 0; i < sp_data.size(); i++) {
			adapter.add(sp_data.get(i));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_bank_name.setAdapter(adapter);
	}

	
	
	/**请求网络，查询 关键字银行*/
	void requestNetDate_queryBankBranch(final String bank_type,final String search_str) {
		// DoFinish dismisses this dialog, and both onComplete and OnError call it.
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		
	    NetHelperNormal mNetHelper = new NetHelperNormal(this) {
			
			@Override
			public void onComplete(String message) throws JSONException
			{
				// Clearing comes first, so a reply with a nonzero code leaves the list empty
				// rather than showing the earlier results.
				listdata.clear();
				JSONObject obj=new JSONObject(message);
				JSONObject pagination=obj.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");
				if(code == 0){
					JSONArray data_array = pagination.getJSONArray("data");
					//银行名称、编码、省、市(注意按顺序)
					for (int i = 0; i < data_array .length(); i++)
				    {
						JSONArray info = data_array.getJSONArray(i);
			        	Bean bean = new Bean();
			        	
			        	//按顺序构件业务VO数据
			        	bean.bank_name = info.getString(0);
			        	bean.bank_code = info.getString(1);
			        	bean.province = info.getString(2);
			        	bean.city = info.getString(3);
			        	
		 		        	listdata.add(bean);
				    }
					// An empty data array on success shows a tip as well as the empty view.
					if(data_array.length() == 0){
						Utils_Dialog.ShowTips(activity, "查询数据为空");
					}
				}
				
				adapter.notifyDataSetChanged();
				DoFinish();
			}



			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				
				//**请求参数工具
				String header = UserServer.getUser().getToken() + BusinessUtils.server_time;
				// The sign is the MD5 code from Md5Util, upper-cased, of token, server_time, user
				// name and insCd joined in that order. For example, the parts "T", "1", "U" and
				// "I" hash the string "T1UI".
				String sign = header + UserServer.getUser().getUserName() + BusinessUtils.insCd;
				sign = Md5Util.getMd5Code(sign).toUpperCase();
				// The user name goes out as the mobile parameter, bankName is the typed keyword,
				// and bankType is the bank name chosen in the spinner.
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("sign",sign));
				map.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
				map.add(new BasicNameValuePair("province", tv_bank_province_str));
				map.add(new BasicNameValuePair("city", tv_bank_city_str));
				map.add(new BasicNameValuePair("bankName", search_str));
				map.add(new BasicNameValuePair("bankType", bank_type));
				
				
				
				//地址
				String url = ApiConfig.SERVER_MERCHANT_HOST+"queryBankBranch";
				
				return url;
			}
			
			@Override
			public void OnError(String StatusCode) {
				// On error the status code is only printed and the loading state closed, so
				// listdata keeps its previous rows.
				System.out.println(StatusCode);
				DoFinish();
			}

			// Close-out shared by both outcomes: it hides the soft keyboard used for the keyword
			// and dismisses the loading dialog.
			void DoFinish()
			{
				Utils.hideKeybord(activity);
				Utils.dismissLoadingDialog();
			}
			
		};
		mNetHelper.volley_post();
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			// Called after finish so the exit slides out to the right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads listdata directly, so every change to it must be followed by notifyDataSetChanged, as
	 * onComplete does.
	 */
	class Adapter extends BaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.layout_list_import_to_bank_add_bank_select_bank,null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Bean bean = listdata.get(position);  	
    	
			holder.tv_content.setText(bean.bank_name);
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			// Returns the Bean itself, which onItemClick relies on when it casts the result of
			// getItemAtPosition.
			return listdata.get(position);
		}
		@Override
		public int getCount() {
			return listdata.size();
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Keeps the choice in the static field for the earlier page and closes; no result Intent
		// is set.
		bean_cur = (Bean) parent.getItemAtPosition(position);
		finish();
	}
	



}

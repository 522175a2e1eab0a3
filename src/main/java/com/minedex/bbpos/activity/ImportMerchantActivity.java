/*
 * Runs a two-page form that completes the logged-in merchant's account details: page one holds
 * merchant name, ID number, contact name and address, and page two holds bank account, account
 * name, bank and subbranch. On setup, asset files fill the bank, province and city lists and
 * china.json becomes a province tree. The two pages are inflated into views, and Adapter shows
 * them in a CustomViewPager. CheckInfo rewrites datalist with four page-one pairs, and CheckInfo2
 * appends the bank pairs after them. requestNetDate_editMerchant turns datalist into a JSON
 * string, signs it with MD5 and posts it. The chosen subbranch comes back through the static
 * bean_cur, which onResume and CheckInfo2 read.
 */
package com.minedex.bbpos.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.app.view.CustomViewPager;
import com.bean.City;
import com.bean.District;
import com.bean.MerInfo;
import com.bean.Province;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 信息完善、编辑
 */
public class ImportMerchantActivity extends BaseActivity
{
	/**
	 * Alias for this, so anonymous listeners can pass the activity where their own this would be
	 * the listener.
	 */
	ImportMerchantActivity activity = this;
	private CustomViewPager mViewPager;

	private PagerTitleStrip mPagerTitleStrip;
	private TextView tv_title, tv_account_type;
	private Button btn_left;
	private EditText et_merchant_name, et_id_no;
	private EditText et_address;
	private EditText et_name;
	private Button btn_next;
	private EditText et_phone_no;
	private EditText et_corpPerson;
	private EditText et_ins_code;
	private String app_name;
	private Dialog mdialog;

	private ArrayList<String> urls = new ArrayList<>();
	/**
	 * Pages in insertion order: index 0 is page one and index 1 is page two; Adapter indexes
	 * straight into this list.
	 */
	private ArrayList<View> views = new ArrayList<>();
	private ArrayList<String> titles = new ArrayList<>();
	private Adapter adapter = new Adapter();

	String[] merType = new String[] { "2-个人" };
	String[] mccType = new String[] { "0002-封顶类", "0004-点数类" };
	String[] discType = new String[] { "1-费率", "3-封顶" };

	String[] bankAccountType = new String[] { "1-个人账户", "2-公司账户" };

	private Button btn_submit;
	EditText et_bank_account;
	EditText et_verify_bank_account;
	EditText et_account_name;
	TextView tv_bank_select;
	TextView tv_bank_subbranch;
	private LinearLayout layout_bank_select;
	private LinearLayout layout_bank_subbranch;

	/**
	 * Static, so the last bank picked stays set across instances of this class for the life of the
	 * process.
	 */
	public static String bank_name, bank_type;
	/**
	 * Each pair's name is the second tab column of bank_code.txt, shown in the picker, and its
	 * value is the first column; the picker's which index maps back into this list.
	 */
	ArrayList<BasicNameValuePair> bankCode = new ArrayList<>();

	/**
	 * Request body fields: the first four entries always come from CheckInfo, and any bank entries
	 * after them come from CheckInfo2.
	 */
	ArrayList<BasicNameValuePair> datalist = new ArrayList<>(); // 数据list

	/**
	 * Name is the first tab column of m_province.txt, value the second.
	 */
	ArrayList<BasicNameValuePair> listdata_province = new ArrayList<>();
	ArrayList<AreaData> listdata_city_all = new ArrayList<>();

	class AreaData
	{
		String province_code, city_code, city_name;
	}

	boolean mbIsValidIDNum = false;
	boolean bFirstNetFill = true;

	@Override
	public int InitLayout()
	{
		return R.layout.activity_import_merchant;
	}

	/**
	 * Each asset loop skips blank lines. A non-blank line with too few tab fields throws
	 * ArrayIndexOutOfBoundsException, which the IOException handlers here do not catch.
	 */
	protected void initPageView()
	{

		try {
			// On IOException the list keeps whatever was read so far, and the next file is still
			// loaded.
			InputStream is = getAssets().open("bank_code.txt");
			BufferedReader dr = new BufferedReader(new InputStreamReader(is));

			String line = dr.readLine();
			while (line != null) {
				if (line.trim().isEmpty()) {
					line = dr.readLine();
					continue;
				}
				String[] array = line.split("\t");

				bankCode.add(new BasicNameValuePair(array[1].trim(), array[0].trim()));
				line = dr.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream is = getAssets().open("m_province.txt");
			BufferedReader dr = new BufferedReader(new InputStreamReader(is));

			String line = dr.readLine();
			while (line != null) {
				if (line.trim().isEmpty()) {
					line = dr.readLine();
					continue;
				}
				String[] array = line.split("\t");

				listdata_province.add(new BasicNameValuePair(array[0].trim(), array[1].trim()));
				line = dr.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			InputStream is = getAssets().open("m_city.txt");
			BufferedReader dr = new BufferedReader(new InputStreamReader(is));

			String line = dr.readLine();
			while (line != null) {
				if (line.trim().isEmpty()) {
					line = dr.readLine();
					continue;
				}
				String[] array = line.split("\t");

				AreaData object = new AreaData();
				// City fields are stored as split, without the trim the other two files get.
				object.province_code = array[0];
				object.city_code = array[1];
				object.city_name = array[2];

				listdata_city_all.add(object);

				line = dr.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pagertitle);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("完善账户信息");

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the form without keeping any entered values.
				ImportMerchantActivity.this.finish();
			}
		});

	}

	@Override
	public void InitView()
	{
		app_name = getResources().getString(R.string.app_name);

		// Binds mViewPager first, then adds page one before page two, so views indexes 0 and 1
		// match the pager positions used by btn_next.
		initPageView();
		initSubPageView1();
		initSubPageView2();
	}

	class Adapter extends PagerAdapter
	{
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the position as the page key, so the key is parsed back to
			// an index, e.g. key 1 gives "1" and views.get(1), which is page two.
			return view == views.get(Integer.parseInt(object.toString()));
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Adds the stored page view to the container and returns its index as the key instead
			// of the view.
			container.addView(views.get(position));
			return position;
		}

	}

	void initSubPageView1()
	{

		View view = getLayoutInflater().inflate(R.layout.layout_regist_1, null);

		et_id_no = (EditText) view.findViewById(R.id.et_id_no);
		et_merchant_name = (EditText) view.findViewById(R.id.et_merchant_name);
		et_address = (EditText) view.findViewById(R.id.et_address);
		et_name = (EditText) view.findViewById(R.id.et_name);

		btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CheckInfo also rewrites datalist, so this step must run before page two can
				// submit; the pager advances to index 1 only when validation passes.
				if (CheckInfo()) {
					Utils.hideKeybord(activity);
					mViewPager.setCurrentItem(1);
				}
			}
		});

		views.add(view);

	}

	void initSubPageView2()
	{

		// Fills provincedata before page two's views are inflated.
		String result = Utils.readAsset("china.json", activity);
		init_china_data(result);

		View view = getLayoutInflater().inflate(R.layout.layout_regist_2, null);

		et_bank_account = (EditText) view.findViewById(R.id.et_bank_account);

		et_verify_bank_account = (EditText) view.findViewById(R.id.et_verify_bank_account);

		et_account_name = (EditText) view.findViewById(R.id.et_account_name);
		layout_bank_select = (LinearLayout) view.findViewById(R.id.layout_bank_select);
		layout_bank_subbranch = (LinearLayout) view.findViewById(R.id.layout_bank_subbranch);

		tv_bank_select = (TextView) view.findViewById(R.id.tv_bank_select);
		tv_bank_subbranch = (TextView) view.findViewById(R.id.tv_bank_subbranch);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (CheckInfo2()) {

					// Only the confirm button submits; the cancel listener has an empty body.
					Utils_Dialog.ShowTips(activity, "确认提交?", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Utils.hideKeybord(activity);
							requestNetDate_editMerchant();
						}

					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
				}
			}
		});

		layout_bank_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Display names are built in bankCode order, so the dialog's which index selects
				// the same bankCode entry below.
				final ArrayList<String> data = new ArrayList<>();
				for (int i = 0; i < bankCode.size(); i++) {
					data.add(bankCode.get(i).getName());
				}

				String[] arrayp = new String[data.size()];
				data.toArray(arrayp);

				new AlertDialog.Builder(activity).setTitle("请选择").setItems(arrayp, new DialogInterface.OnClickListener() {
					/**
					 * @param dialog
					 *            the dialog that received the click
					 * @param which
					 *            the position of the item clicked
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {

						tv_bank_select.setText(data.get(which));
						bank_name = bankCode.get(which).getName();
						bank_type = bankCode.get(which).getValue();

					}
				}).create().show();

			}
		});

		layout_bank_subbranch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needs tv_bank_select text, which InitProcess never fills, so even a prefilled
				// merchant has to pick a bank before choosing a subbranch.
				if (tv_bank_select.getText().toString().equals("")) {
					Utils_Dialog.ShowTips(activity, "请先选择银行");
				} else {

					// The branch chosen along this flow comes back through
					// ImportMerchant_AddBankCardSelectBankActivity.bean_cur, which onResume shows.
					Intent intent = new Intent(activity, ImportMerchant_ProvinceActivity.class);
					startActivity(intent);
				}
			}
		});

		views.add(view);

	}

	@Override
	public void InitListener()
	{
	}

	@Override
	public void InitProcess()
	{
		// The adapter is attached after both pages are in views, so getCount reports 2.
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);

		// 初始化一些商户信息
		MerInfo merinfo = UserServer.getUser().getMerinfo();

		et_merchant_name.setText(merinfo.getMerName());

		// A non-null ID number marks an existing record; fields on both pages are then filled from
		// it. Both account fields get the same value, so the match check in CheckInfo2 passes
		// unless the user edits one.
		if (merinfo.getIdNumber() != null) {
			et_id_no.setText(merinfo.getIdNumber());
			et_address.setText(merinfo.getAddress());

			et_name.setText(merinfo.getCorpPerson());

			et_bank_account.setText(merinfo.getAcctCode());
			et_verify_bank_account.setText(merinfo.getAcctCode());
			et_account_name.setText(merinfo.getAcqName());
			tv_bank_subbranch.setText(merinfo.getAcqBankName());

			btn_next.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on return from the branch selection, overwriting the prefilled subbranch text
		// whenever bean_cur is set.
		if (ImportMerchant_AddBankCardSelectBankActivity.bean_cur != null) {
			tv_bank_subbranch.setText(ImportMerchant_AddBankCardSelectBankActivity.bean_cur.getBank_name());
		}

	}

	private ArrayList<Province> provincedata = new ArrayList<>();

	/**
	 * Builds a Province to City to District tree. A province is added only after all its cities
	 * parse, so a JSONException keeps just the provinces completed before it.
	 */
	public void init_china_data(String message)
	{

		try {
			JSONObject jsonObject = new JSONObject(message);

			JSONArray array = jsonObject.getJSONArray("province");
			int pl = array.length();
			for (int i = 0; i < pl; i++) {
				JSONObject pjson = (JSONObject) array.opt(i);
				Province p = new Province();
				p.setProvince(pjson.getString("name"));

				JSONArray cityarray = pjson.getJSONArray("city");
				int cl = cityarray.length();
				for (int j = 0; j < cl; j++) {
					JSONObject cjson = (JSONObject) cityarray.opt(j);
					City city = new City();
					city.setCity(cjson.getString("name"));

					JSONArray disarray = cjson.getJSONArray("district");
					int dl = disarray.length();
					for (int k = 0; k < dl; k++) {
						JSONObject djson = (JSONObject) disarray.opt(k);
						District district = new District();
						district.setDistrict(djson.getString("name"));
						city.getDistrict().add(district);
					}

					p.getCity().add(city);
				}
				provincedata.add(p);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks merchant name, ID number, contact name and address in that order and shows a tip for
	 * the first empty one. Text is not trimmed, so spaces alone pass. datalist is rebuilt whatever
	 * the result, so it holds exactly four entries afterwards.
	 */
	boolean CheckInfo()
	{
		boolean b = true;
		String idNumber = et_id_no.getText().toString();
		String merName = et_merchant_name.getText().toString();

		String address = et_address.getText().toString();
		String name = et_name.getText().toString();

		if (merName.isEmpty()) {
			b = false;
			Utils_Dialog.ShowTips(activity, "请输入商户名称");
		} else if (idNumber.isEmpty()) {
			b = false;
			Utils_Dialog.ShowTips(activity, "请输入有效身份证号码");
		} else if (name.isEmpty()) {
			b = false;
			Utils_Dialog.ShowTips(activity, "请输入用户姓名");
		} else if (address.isEmpty()) {
			b = false;
			Utils_Dialog.ShowTips(activity, "请输入联系地址");
		}

		datalist.clear();
		datalist.add(new BasicNameValuePair("merName", merName));
		datalist.add(new BasicNameValuePair("idNumber", idNumber));
		datalist.add(new BasicNameValuePair("address", address));
		datalist.add(new BasicNameValuePair("corpPerson", name));

		return b;
	}

	/**
	 * Empty fields give one shared tip. After that the account needs at least 16 characters (15
	 * fails, 16 passes) and must equal the confirmation; only length is checked, not the
	 * characters.
	 */
	boolean CheckInfo2()
	{
		boolean b = true;

		// 初始化一些商户信息
		MerInfo merinfo = UserServer.getUser().getMerinfo();

		String et_bank_account_str = et_bank_account.getText().toString();
		String et_verify_bank_account_str = et_verify_bank_account.getText().toString();
		String et_account_name_str = et_account_name.getText().toString();
		String tv_bank_select_str = tv_bank_select.getText().toString();
		String tv_bank_subbranch_str = tv_bank_subbranch.getText().toString();

		if (et_bank_account_str.equals(""))
		{
			Utils_Dialog.ShowTips(activity, "请将信息填写完整");
			b = false;
		} else if (et_verify_bank_account_str.equals("")) {
			Utils_Dialog.ShowTips(activity, "请将信息填写完整");
			b = false;
		} else if (et_account_name_str.equals("")) {
			Utils_Dialog.ShowTips(activity, "请将信息填写完整");
			b = false;
		} else if (tv_bank_select_str.equals("")) {
			Utils_Dialog.ShowTips(activity, "请将信息填写完整");
			b = false;

		} else if (tv_bank_subbranch_str.equals("")) {
			Utils_Dialog.ShowTips(activity, "请将信息填写完整");
			b = false;

		} else {

			if (et_bank_account_str.length() < 16) {
				Utils_Dialog.ShowTips(activity, "收款银行账户号无效");
				b = false;
			} else {

				if (et_bank_account_str.equals(et_verify_bank_account_str))
					b = true;
				else {
					Utils_Dialog.ShowTips(activity, "确认收款银行账户号不相同");
					b = false;
				}
			}

		}

		// Built even when validation fails, but merged into datalist only when it passes.
		ArrayList<BasicNameValuePair> datalist2 = new ArrayList<>();

		datalist2.add(new BasicNameValuePair("acctCode", et_bank_account_str));
		// The account type is sent as the constant "2" whatever is entered.
		datalist2.add(new BasicNameValuePair("accountTp", "2"));

		// Without a new branch selection, the bank number and branch name come from the stored
		// MerInfo.
		if (ImportMerchant_AddBankCardSelectBankActivity.bean_cur == null) {
			datalist2.add(new BasicNameValuePair("bankNumber", merinfo.getBankNumber()));
			datalist2.add(new BasicNameValuePair("acqBankName", merinfo.getAcqBankName()));

		}
		else {

			datalist2.add(new BasicNameValuePair("bankNumber", ImportMerchant_AddBankCardSelectBankActivity.bean_cur.getBank_code()));
			datalist2.add(new BasicNameValuePair("acqBankName", ImportMerchant_AddBankCardSelectBankActivity.bean_cur.getBank_name()));
		}

		datalist2.add(new BasicNameValuePair("acqName", et_account_name_str));
		if (b) {
			// subList(4, ...) needs at least four entries, which CheckInfo provides. On repeat
			// submits the list goes from 9 entries (4 + 5) back to 4, then to 9 again.
			datalist.subList(4, datalist.size()).clear();// 只留第一页的四项，再次提交时不重复
			datalist.addAll(datalist2);
		}

		return b;
	}

	void requestNetDate_editMerchant()
	{

		// Both onComplete and OnError close this dialog through DoFinish.
		Utils.showLoadingDialog(activity, "提交中", false);

		@SuppressWarnings("unused")
		NetHelperNormal nhelper = new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {
				// 请求的结果
				JSONObject object = new JSONObject(message);
				// The reply must hold a pagination object with an int code. Code 0 means success,
				// 1 means user not found, and any other value is reported as an invalid signature.
				JSONObject object2 = object.getJSONObject("pagination");
				int code = object2.getInt("code");

				String msg = "";

				if (code == 0) {
					msg = "录入成功";
				} else if (code == 1) {
					msg = "录入失败，用户不存在";
				} else {
					msg = "录入失败，签名无效";
				}

				ImportMerchantActivity.this.ShowToast(msg);

				DoFinish();
				// Only success closes the form; on failure the entries stay for another try.
				if (code == 0)
					activity.finish();

			}

			@Override
			public void OnError(String StatusCode) {
				System.out.println(StatusCode);

				DoFinish();
			}

			void DoFinish()
			{
				Utils.dismissLoadingDialog();
			}

			// Fills map with the four post parameters and returns the endpoint URL for the POST.
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

				// token + time + mobile + insCd
				StringBuilder token_time_mobile_insCd = new StringBuilder();

				// The signature input joins token, server_time, username and insCd with no
				// separators; its MD5 is then uppercased.
				String token = UserServer.getUser().getToken() + BusinessUtils.server_time;
				token_time_mobile_insCd.append(token);

				String mobile = UserServer.getUser().getUserName();
				token_time_mobile_insCd.append(mobile);

				String insCd = BusinessUtils.insCd;
				token_time_mobile_insCd.append(insCd);

				// sign sign签名
				String sign = token_time_mobile_insCd.toString();

				// token + time + mobile + insCd 进行md5加密
				sign = Md5Util.getMd5Code(sign);

				sign = sign.toUpperCase();

				String firstChar = "{", lastChar = "}";

				String midChar = "";

				// 由 datalist 拼出 JSON 对象串
				for (int i = 0; i < datalist.size(); i++) {

					BasicNameValuePair ValuePair = datalist.get(i);
					midChar += JSONObject.quote(ValuePair.getName()) + ":" + JSONObject.quote(String.valueOf(ValuePair.getValue()));
					if (i < datalist.size() - 1) {
						midChar += ",";
					}
				}

				String detail = firstChar + midChar + lastChar;

				// 四个参数
				map.add(new BasicNameValuePair("mobile", mobile));
				map.add(new BasicNameValuePair("insCode", insCd));

				map.add(new BasicNameValuePair("detail", detail));

				map.add(new BasicNameValuePair("sign", sign));

				String url = ApiConfig.SERVER_MERCHANT_HOST + "editMerchant";

				return url;
			}
		};
		// Sends the POST, which uses the parameters and URL that init supplies.
		nhelper.volley_post();

	}

}

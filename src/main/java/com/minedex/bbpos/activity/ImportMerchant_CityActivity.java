/*
 * Lists the cities of one province and opens the bank-branch picker for the city tapped. InitView
 * parses the bundled china.json into a province, city and district tree. InitProcess then uses the
 * province index passed by the previous screen to fill the list with that province's city names. A
 * tap sends the province and city names as the tv_bank_province_str and tv_bank_city_str extras
 * that ImportMerchant_AddBankCardSelectBankActivity reads.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.BaseActivity;
import com.app.util.Utils;
import com.bean.City;
import com.bean.District;
import com.bean.Province;
import com.minedex.bbpos.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportMerchant_CityActivity extends BaseActivity{

	ImportMerchant_CityActivity activity = this;

	private Button btn_left;
	private ListView listView;
	/**
	 * Filled only by init_china_data, in china.json's province order, which is the order the
	 * incoming position refers to.
	 */
	private ArrayList<Province> provincedata = new ArrayList<Province>();

	/**
	 * Index into provincedata taken from the Intent; 0 if the extra is missing.
	 */
	private int province_position;

	@Override
	public int InitLayout() {
		return R.layout.activity_import_merchant_area;
	}

	@Override
	public void InitView() {

		String result = Utils.readAsset("china.json", activity);
		init_china_data(result);

		btn_left = (Button) findViewById(R.id.btn_left);
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void InitListener() {

		// 返回
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击城市 进入支行选择
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position equals the city's index in getCity(), because InitProcess
				// built the list from that list in order.
				Intent intent = new Intent(activity,ImportMerchant_AddBankCardSelectBankActivity.class);
				intent.putExtra("tv_bank_province_str", provincedata.get(province_position).getProvince());
				intent.putExtra("tv_bank_city_str", provincedata.get(province_position).getCity().get(position).getCity());
				startActivity(intent);
			}
		});


	}



	@Override
	public void InitProcess() {

		//获取上一级传递过来的省份位置
		province_position = getIntent().getIntExtra("province_position", 0);
		ArrayList<String> data = new ArrayList<String>();
		// Needs provincedata to be parsed already. If parsing failed or the index is out of range,
		// get throws.
		int p = provincedata.get(province_position).getCity().size();
		for (int i = 0; i < p; i++) {
			data.add(provincedata.get(province_position).getCity().get(i).getCity());
		}
		String[] arraycity = new String[data.size()];
		data.toArray(arraycity);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,arraycity);
		listView.setAdapter(arrayAdapter);
	}

	/**
	 * 获取城市的json数据
	 * @param message
	 */
	public void init_china_data(String message) {

		try {
			// A JSONException anywhere stops parsing but keeps the provinces already added.
			// Districts are parsed too, though this screen shows only city names.
			JSONObject jsonlist = new JSONObject(message);
			JSONArray array = jsonlist.getJSONArray("province");//得到省份json列表
			int pl = array.length();
			for (int i = 0; i < pl; i++) {//循环省份列表
				JSONObject pjson = (JSONObject) array.opt(i);
				Province p = new Province();//得到每个省份
				p.setProvince(pjson.getString("name"));

				JSONArray cityarray = pjson.getJSONArray("city");//得到城市json列表

				int cl = cityarray.length();
				for (int j = 0; j < cl; j++) {
					JSONObject cjson = (JSONObject) cityarray.opt(j);
					City city = new City();//得到每个城市
					city.setCity(cjson.getString("name"));

					JSONArray disarray = cjson.getJSONArray("district");//得到区镇json列表
					int dl = disarray.length();
					for (int k = 0; k < dl; k++) {
						JSONObject djson = (JSONObject) disarray.opt(k);
						District district = new District();//得到每个区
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

}

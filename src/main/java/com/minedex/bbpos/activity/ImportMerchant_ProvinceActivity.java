/*
 * Shows every province from the bundled china.json and opens the city list for the one tapped.
 * InitView parses the file into a province, city and district tree, and InitProcess copies the
 * province names into a simple list adapter. Only the tapped position is passed on, as the
 * province_position extra.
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

public class ImportMerchant_ProvinceActivity extends BaseActivity{

	ImportMerchant_ProvinceActivity activity = this;


	private ListView listview;
	private Button btn_left;
	/**
	 * Filled by init_china_data in file order; list positions match its indexes.
	 */
	private ArrayList<Province> provincedata = new ArrayList<Province>();
	private ArrayAdapter<String> arrayAdapter;


	@Override
	public int InitLayout() {
		return R.layout.activity_import_merchant_area;
	}

	@Override
	public void InitView() {

		String result = Utils.readAsset("china.json", activity);
		init_china_data(result);

		btn_left = (Button) findViewById(R.id.btn_left);
		listview = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void InitListener() {
		//返回
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//传递省的position到下一页
				Intent intent = new Intent(activity,ImportMerchant_CityActivity.class);
				// ImportMerchant_CityActivity parses china.json again and indexes its own list
				// with this number, so both screens must read the same file in the same order.
				intent.putExtra("province_position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void InitProcess() {

		ArrayList<String> data = new ArrayList<String>();
		// Names are copied in parse order, so list position i is provincedata index i.
		for (int i = 0; i < provincedata.size(); i++) {
			data.add(provincedata.get(i).getProvince());
		}
		//listview适配器
		String[] arrayprovince = new String[data.size()];
		data.toArray(arrayprovince);
		arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,arrayprovince);
		listview.setAdapter(arrayAdapter);
	}

	/**
 	 *  获取城市的json数据
	 * @param message
	 */
	public void init_china_data(String message) {

		try {
			// A JSONException stops parsing but keeps the provinces already added, so the list may
			// be short or empty.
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

/*
 * Shows a feedback form with a text box and a type spinner filled from the spinnername string
 * array. The back button and the submit button both close the screen with the same in-from-left /
 * out-to-right slide animation.
 */
package com.minedex.bbpos.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;

import java.util.ArrayList;

public class MoreFeedBackActivity extends BaseActivity{

	private Spinner sp_type;
	private EditText et_feedback;
	private Button btn_submit;
	ArrayList<String> sp_data = new ArrayList<String>();

	@Override
	public int InitLayout() {
		return R.layout.activity_more_feedback;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// overridePendingTransition is called right after finish so that closing uses this
				// slide instead of the default transition.
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		sp_type = (Spinner) findViewById(R.id.sp_type);
		String[] mItems = getResources().getStringArray(R.array.spinnername);  
        // 建立Adapter并且绑定数据源  
        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mItems);  
      //绑定 Adapter到控件  
        sp_type.setAdapter(_Adapter);  
       
		et_feedback=(EditText) findViewById(R.id.et_feedback);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				
			}
		});
	}

	@Override
	public void InitListener() {

	}

	@Override
	public void InitProcess() {

	}

}

/*
 * Displays a "message reminder" screen whose body is the "content" intent extra rendered as HTML,
 * with a back button that closes it.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minedex.bbpos.R;

public class TitleMsgActivity extends Activity {
	
	private TextView tv_detail_content;
	
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_msg);
		content = getIntent().getStringExtra("content");
		initView();
	}

	private void initView() {
		tv_detail_content = (TextView)findViewById(R.id.tv_title_content);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息提醒");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Html.fromHtml turns the tags in content into styled text before it is shown.
		tv_detail_content.setText(Html.fromHtml(content));
	}
}

/*
 * Displays one announcement whose title, time and content arrive as the intent extras "title",
 * "time" and "content", as put by MessageActivity. onCreate reads the extras before calling
 * initView, which renders each one through Html.fromHtml.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minedex.bbpos.R;

public class MessageDetailActivity extends Activity {

	private String time;
	private String title;
	private String content;
	private TextView tv_detail_title;
	private TextView tv_detail_time;
	private TextView tv_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail);
		time = getIntent().getStringExtra("time");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		initView();

	}

	private void initView() {
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_time = (TextView) findViewById(R.id.tv_time);
		tv_detail_content = (TextView) findViewById(R.id.tv_content);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("公告详情");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each field is parsed as HTML, so tags in the server's text are rendered rather than
		// shown literally.
		tv_detail_title.setText(Html.fromHtml(title));
		tv_detail_time.setText(Html.fromHtml(time));
		tv_detail_content.setText(Html.fromHtml(content));
	}
}

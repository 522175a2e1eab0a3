/*
 * Shows a help screen as an expandable list of six fixed topic titles, each with a single child.
 * InitView calls InitData first so parentlist is filled before the adapter is attached, and the
 * adapter's group count comes from parentlist. Every child view reads the asset file
 * swipeNotice.txt and shows its whole text, the same file for every topic. Group and child views
 * are built as new TextViews on every call rather than inflated or recycled.
 */
package com.minedex.bbpos.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MoreHelpActivtiy extends BaseActivity{

	private ExpandableListView elv_help;
	/**
	 * parentlist holds the group titles, one per topic. childlist holds one asset URL per topic in
	 * the same order.
	 */
	private List<String> parentlist=new ArrayList<String>();
	private List<String> childlist=new ArrayList<String>();
	private InfoAdapter infoAdapter;
	@Override
	public int InitLayout() {
		return R.layout.activity_more_help;
	}

	@Override
	public void InitView() {
		// Must run before the adapter is set so getGroupCount sees all six titles. Calling it
		// again would append duplicates, because the lists are never cleared.
		InitData();
		((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
		elv_help=(ExpandableListView)findViewById(R.id.elv_help);
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		infoAdapter =new InfoAdapter();
		elv_help.setAdapter(infoAdapter);
		
		
	}
	
	public void InitData(){
		parentlist.add("银商汇使用说明");
		parentlist.add("信用卡还款说明");
		parentlist.add("账单缴费说明");
		parentlist.add("适配机型名单");
		parentlist.add("银商汇服务协议");
		parentlist.add("常见问题");
		childlist.add("file:///android_asset/swipeNotice.txt");
		childlist.add("file:///android_asset/swipeNotice.txt");
		childlist.add("file:///android_asset/swipeNotice.txt");
		childlist.add("file:///android_asset/swipeNotice.txt");
		childlist.add("file:///android_asset/swipeNotice.txt");
		childlist.add("file:///android_asset/swipeNotice.txt");
		
	}
	
	
	
	class InfoAdapter extends BaseExpandableListAdapter{

		public InfoAdapter(){
		
		}
		
		@Override
		public int getGroupCount() {
			return parentlist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, the text block built by getChildView.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// getGroup and getChild return null, and all ids are 0. The views read parentlist and
			// the asset directly, so none of the shown code depends on these values.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// convertView is ignored and a new TextView is made each time: full width, 120 px
			// high, vertically centered, with 50 px left padding and text size 15.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
			TextView textView=new TextView(MoreHelpActivtiy.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(50, 0, 0, 0);
			textView.setTextSize(15);
			textView.setText(parentlist.get(groupPosition));
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final TextView textView=new TextView(MoreHelpActivtiy.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(50, 0, 0, 0);
			textView.setTextSize(15);
			//读取assets中的文本文件
			try {
				InputStream is=MoreHelpActivtiy.this .getAssets().open("swipeNotice.txt");
				int size=is.available();
				byte[] buffer=new byte[size];
				is.read(buffer);
				is.close();
				String text= new String(buffer,"utf-8");
				textView.setText(text);
				 
			} catch (IOException e) {
				
			}
			
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning false keeps child rows from being selected.
			return false;
		}
		
	}

	@Override
	public void InitListener() {

	}

	@Override
	public void InitProcess() {

	}

}

/*
 * Shows a two-page sample of how the identity photos should look, with the confirm button offered
 * only after the user reaches the second page. InitView wires the header buttons and finds the
 * pager. InitProcess inflates two pages from one item layout, sets a different sample image on
 * each, then attaches the page listener and the adapter. The adapter serves the prebuilt views
 * from viewlist and does not inflate anything itself.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;

import java.util.ArrayList;

public class RealNameAuthenticationUserInfo_SimpleActivity extends BaseActivity{
    RealNameAuthenticationUserInfo_SimpleActivity activity = this;
    ArrayList<View> viewlist = new ArrayList<>();
    ViewPager viewpager;
    Adapter adapter;
    private Button btn_right;


    @Override
    public int InitLayout() {
        return R.layout.activity_real_name_authentication_user_info_simple;
    }

    @Override
    public void InitView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("拍照示例");
        btn_right = (Button) findViewById(R.id.btn_right);
        // Hidden at start because the pager opens on page 0; onPageSelected shows it on the last
        // page.
        btn_right.setVisibility(View.GONE);
        btn_right.setText("确定");
        Button back = (Button) findViewById(R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameAuthenticationUserInfo_SimpleActivity.this.finish();
                RealNameAuthenticationUserInfo_SimpleActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens the photo screen and closes this sample screen, so back does not
                // return to the samples.
                Intent intent = new Intent(activity, RealNameAuthenticationUserInfo_AuthActivity.class);
                startActivity(intent);
                RealNameAuthenticationUserInfo_SimpleActivity.this.finish();
            }
        });

        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void InitListener() {
    }

    @Override
    public void InitProcess() {
        // Both pages share one layout and differ only in the image resource set below.
        View view1 = getLayoutInflater().inflate(R.layout.layout_real_name_authentication_user_info_simple_item, null);
        View view2 = getLayoutInflater().inflate(R.layout.layout_real_name_authentication_user_info_simple_item, null);

        ImageView iv_content_1 = (ImageView) view1.findViewById(R.id.iv_content);
        ImageView iv_content_2 = (ImageView) view2.findViewById(R.id.iv_content);

        iv_content_1.setImageResource(R.drawable.authenexample1);
        iv_content_2.setImageResource(R.drawable.authenexample2);

        viewlist.add(view1);
        viewlist.add(view2);


        // 设置vp滑动事件监听
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int p) {   //p:选中的当前页
                // Only two pages exist: page 1 shows the confirm button, and returning to page 0
                // hides it again.
                if (p == 0) {
                    btn_right.setVisibility(View.GONE);
                } else if (p == 1) {
                    btn_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // 设置vp适配器
        adapter = new Adapter();
        viewpager.setAdapter(adapter);

        viewpager.setCurrentItem(0);
    }

    /**
     * Pages are the fixed views in viewlist. instantiateItem returns the view itself as the page
     * key, so isViewFromObject can compare by identity.
     */
    class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewlist.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        //必须实现，初始化
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent. destroyItem must remove it before the pager asks
            // for the same position again, or adding it here would fail.
            container.addView(viewlist.get(position));
            return viewlist.get(position);
        }

        //必须实现，销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewlist.get(position));
        }

    }

}

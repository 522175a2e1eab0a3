/*
 * Shows the QR image and price passed as intent extras by ProductQRCodeDirectActivity on its first
 * image delivery. InitProcess decodes the "content" bytes and shows them only if they form a
 * bitmap, then fills in the price.
 */
package com.minedex.bbpos.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;

public class ProductQRCodeDirectShowActivity extends BaseActivity {

    ProductQRCodeDirectShowActivity activity = this;
    /**
     * Public and static, so it is replaced with a new main-thread Handler each time InitProcess
     * runs.
     */
    public static Handler handler;
    private ImageView iv_qrcode;
    private TextView tv_money;

    @Override
    public int InitLayout() {
        return R.layout.activity_product_qrcode_direct_show;
    }

    @Override
    public void InitView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("支付宝支付");
        Button back = (Button) findViewById(R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing plays a slide-out transition instead of the default.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_money = (TextView) findViewById(R.id.tv_money);
    }

    @Override
    public void InitListener() {

    }

    @Override
    public void InitProcess() {
        byte[] content = getIntent().getByteArrayExtra("content");
        String price = getIntent().getStringExtra("price");
        // decodeByteArray returns null for bytes that are not an image, and in that case the
        // ImageView keeps its layout default.
        Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0,
                content.length);
        if (bitmap != null) {
            iv_qrcode.setImageBitmap(bitmap);
        }
        tv_money.setText(price);
        handler = new Handler();
    }
}

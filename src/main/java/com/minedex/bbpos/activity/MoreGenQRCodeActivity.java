/*
 * Shows a screen titled 关于我们 ("About us") whose image view holds a QR code generated on the
 * device. InitView must find iv_qrcode before InitProcess sets its bitmap.
 */
package com.minedex.bbpos.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.minedex.bbpos.R;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

public class MoreGenQRCodeActivity extends BaseActivity {

	private ImageView iv_qrcode;
	MoreGenQRCodeActivity activity = this;

	@Override
	public int InitLayout() {
		return R.layout.activity_more_gen_qrcode;
	}

	@Override
	public void InitView() {

		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

	}

	@Override
	public void InitListener() {

	}

	@Override
	public void InitProcess() {
		try {
			// EncodingHandler.createQRCode builds a bitmap of size 200 from the fixed text. On
			// WriterException the stack trace is printed and the image view stays empty.
			Bitmap bitmap = EncodingHandler.createQRCode("", 200);
			iv_qrcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}

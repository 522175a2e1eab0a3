/*
 * Lets the cardholder draw a signature with a finger on an image view and passes it on to the
 * receipt screen. Touch events draw line segments into the static baseBitmap, and
 * BankCardPayOrderPaySignResultActivity reads that field directly instead of getting the image
 * through the intent. The confirm button opens the receipt screen only once a stroke has ended on
 * an existing bitmap, and it forwards the ACTIVITY_KEY extra unchanged. The clear button swaps in
 * a blank white bitmap, and the save button writes the current one as a PNG to external storage.
 */
package com.minedex.bbpos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseActivity;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;

import java.io.File;
import java.io.FileOutputStream;

public class BankCardPayOrderPaySignActivity extends BaseActivity {
	/**
	 * Static so that the receipt screen can show the signature; it outlives this activity, so
	 * InitView resets it.
	 */
	public static Bitmap baseBitmap;
	private ImageView iv_content;
	private Button btn_save, btn_resume;
	private Canvas canvas;
	private Paint paint;
	BankCardPayOrderPaySignActivity activity = this;
	private boolean bHasDraw = false;
	/**
	 * Stays empty when no extra is given; the receipt screen then shows a choice dialog instead of
	 * going straight to the main screen.
	 */
	private String ACTIVITY_KEY = "";

	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_pay_sign;
	}

	@Override
	public void InitView() {
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			ACTIVITY_KEY = activity.getIntent().getExtras().getString("ACTIVITY_KEY", "");
		}
		// Recycling and nulling the bitmap left from an earlier signature makes each visit start
		// blank, so confirm cannot accept an old signature.
		if (baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		((TextView) findViewById(R.id.tv_title)).setText("持卡人签名");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		// The back button has a listener that returns to MainActivity, but it is hidden, so the
		// listener has no effect while it stays gone.
		back.setVisibility(View.GONE);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("确定");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// bHasDraw is set when a touch ends and cleared by btn_resume, so a cleared pad asks
				// for a signature again.
				if (baseBitmap == null || !bHasDraw) {
					Utils_Dialog.ShowTips(activity, "请签名");
				} else {
					Intent intent = new Intent(activity, BankCardPayOrderPaySignResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ACTIVITY_KEY", ACTIVITY_KEY);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		iv_content = (ImageView) findViewById(R.id.iv_content);
		paint = new Paint();
		paint.setStrokeWidth(5);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_resume = (Button) findViewById(R.id.btn_resume);
		btn_save.setOnClickListener(click);
		btn_resume.setOnClickListener(click);
		iv_content.setOnTouchListener(touch);
	}

	@Override
	public void InitListener() {
	}

	@Override
	public void InitProcess() {
	}

	private View.OnTouchListener touch = new View.OnTouchListener() {
		// The last touch point; each move event draws from here to the new point, which joins the
		// segments into one continuous stroke.
		float startX;
		float startY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The drawing surface is created lazily on the first touch, once the view has its size
				if (baseBitmap == null) {
					try {
						// The bitmap takes the view's current size, so the drawing coordinates
						// match the view one to one.
						baseBitmap = Bitmap.createBitmap(iv_content.getWidth(), iv_content.getHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(baseBitmap);
						canvas.drawColor(Color.WHITE);
					} catch (Exception | OutOfMemoryError e) {
						// If creation fails, baseBitmap stays null, so the next ACTION_DOWN tries
						// again; the first dialog button only asks for garbage collection and
						// finalization.
						Utils_Dialog.ShowTips(activity, "内存不足", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.gc();
								System.runFinalization();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
				}
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A finished gesture counts as drawn, even a tap with no movement.
				bHasDraw = true;
				break;
			case MotionEvent.ACTION_MOVE:
				float stopX = event.getX();
				float stopY = event.getY();
				canvas.drawLine(startX, startY, stopX, stopY, paint);
				startX = event.getX();
				startY = event.getY();
				// The bitmap is set on the view again after each segment so that the view shows
				// the new stroke.
				iv_content.setImageBitmap(baseBitmap);
				break;
			}
			// Returning true consumes ACTION_DOWN, so the view keeps getting the move and up
			// events of the same gesture.
			return true;
		}
	};
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				saveBitmap();
				break;
			case R.id.btn_resume:
				resumeCanvas();
				break;
			}
		}
	};

	protected void saveBitmap() {
		try {
			// The file is named after the current time in milliseconds, so each save makes a new
			// file.
			File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
			FileOutputStream stream = new FileOutputStream(file);
			baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	protected void resumeCanvas() {
		if (baseBitmap != null) {
			// Does nothing before the first touch; after that it replaces the bitmap with a new
			// blank one the size of the view, rather than erasing the old one.
			baseBitmap = Bitmap.createBitmap(iv_content.getWidth(), iv_content.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(baseBitmap);
			canvas.drawColor(Color.WHITE);
			iv_content.setImageBitmap(baseBitmap);
			bHasDraw = false;
		}
	}
}

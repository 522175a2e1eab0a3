/*
 * Records touch points on a SurfaceView and redraws them as one connected red polyline. onTouch
 * appends each down and move position to a synchronized list. surfaceCreated starts a Render
 * thread that, while running is true, locks the canvas, draws a segment between each pair of
 * consecutive points and posts the frame, then sleeps. surfaceDestroyed clears the flag, so the
 * loop ends after its current pass. Lifting the finger adds no point, so a new stroke is joined to
 * the previous one by a straight segment.
 */
package com.minedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener {
	SurfaceHolder holder;
	boolean running = false;
	/**
	 * Synchronized because the UI thread appends points while the Render thread reads them.
	 */
	List<PointF> points = Collections.synchronizedList(new ArrayList<PointF>());

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		// 获取屏幕的宽高
		DisplayMetrics dMetrics = new DisplayMetrics();
		dMetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dMetrics.widthPixels;
		screenHeight = dMetrics.heightPixels;

		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
		setOnTouchListener(this);
	}

	public int screenWidth, screenHeight;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		new Render().start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}

	Paint mPaint;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x, y;
		x = event.getX();
		y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			points.add(new PointF(x, y));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			points.add(new PointF(x, y));
		}
		System.out.println(" x: " + x + " y: " + y);
		return true;
	}

	void OnDraw() {
		// lockCanvas returns null when the surface is unavailable, and that frame is then skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			// The loop stops at size minus one, so nothing is drawn until there are at least two
			// points.
			for (int i = 0; i < points.size() - 1; i++) {
				PointF point_start = points.get(i);
				PointF point_end = points.get(i + 1);
				canvas.drawLine(point_start.x, point_start.y, point_end.x,
						point_end.y, mPaint);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	class Render extends Thread {
		public void run() {
			super.run();
			while (running) {
				try {
					OnDraw();
					// A 33 ms pause gives roughly 30 redraws per second.
					Thread.sleep(33);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

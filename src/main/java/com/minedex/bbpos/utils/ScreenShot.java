package com.minedex.bbpos.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import com.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the screen: the whole content of a scroll view, saved as PNG.
 */
public class ScreenShot {

	/** The scroll view's whole content, scrolled-away parts included, on white. */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		scrollView.draw(canvas);
		return bitmap;
	}

	/** Saves the picture as PNG under that name in the app's picture folder. */
	public static void savePic(Bitmap bitmap, String name) {
		try {
			FileOutputStream out = new FileOutputStream(new File(AppConfig.PIC_TEMP_SAVE_PATH, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Turns text into a QR code bitmap with zxing, encoding the text as UTF-8 and painting each pixel
 * black or white.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes with zxing.
 */
public class EncodingHandler {

	/** A black-on-white QR code of the text, size pixels square; empty text is refused. */
	public static Bitmap createQRCode(String str, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (IllegalArgumentException e) {
			throw new WriterException(e.getMessage());
		}
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Pixels are row-major, so pixel (x, y) sits at y*size+x; with size 200, (3, 1) is
				// index 203.
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}

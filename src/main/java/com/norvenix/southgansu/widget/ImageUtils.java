package com.norvenix.southgansu.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.base.utils.UtilsLog;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

	/**
	 * Loads the picture off the main thread into the view, unless the view was given another
	 * address meanwhile (a recycled row).
	 */
	public static void setUrlImage(final String url, final ImageView view) {
		// Tagged before the null check, so a null address also stops a pending load from landing
		// in this view.
		view.setTag(url);
		if (url == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					// decodeStream gives null for data it cannot decode, which then clears the
					// view.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					view.post(new Runnable() {
						@Override
						public void run() {
							// Checks the tag when the picture arrives, so a row rebound meanwhile
							// keeps its newer picture.
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					UtilsLog.e(url + ": " + e);
				}
			}
		}.start();
	}
}

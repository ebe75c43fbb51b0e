/*
 * Holds two bitmaps fixed at construction; it has no setters, so the pair cannot change once
 * built.
 */
package com.valnoza.sdk.entities;

import android.graphics.Bitmap;

/**
 * 两张图片一起传给Handler: bitmap1 二维码, bitmap2 背景
 */
public class Image {
	private Bitmap bitmap1;
	private Bitmap bitmap2;

	public Image(Bitmap bitmap1, Bitmap bitmap2) {
		this.bitmap1 = bitmap1;
		this.bitmap2 = bitmap2;
	}

	public Bitmap getBitmap1() {
		return bitmap1;
	}

	public Bitmap getBitmap2() {
		return bitmap2;
	}
}

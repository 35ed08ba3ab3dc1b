/*
 * Static helpers that scale a bitmap proportionally and write a bitmap to a file.
 */
package cn.dorrivex.wst.helper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缩放与保存
 */
public class BitmapHelper {

	/**
	 * 按比例缩放，使较长的一边为 size 像素
	 */
	public static Bitmap zoomImage(Bitmap src, int size) {
		// Example: an 800x600 image with a size of 400 gets a scale of 0.5 and becomes 400x300.
		float scale = (float) size / Math.max(src.getWidth(), src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
	}

	/**
	 * 压缩保存到文件，目录不存在时先创建
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 applies to lossy formats such as JPEG; PNG ignores it.
			boolean saved = bitmap.compress(format, 100, out);
			out.close();
			return saved;
		} catch (Exception e) {
			// Any failure gives false, including a file with no parent directory.
			return false;
		}
	}
}

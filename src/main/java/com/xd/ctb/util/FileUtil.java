/*
 * Holds two independent helpers: one reads a whole file into memory, the other renders text as a
 * black-and-white QR code bitmap with ZXing. Neither throws its checked exception. Failures are
 * printed and turned into a partial or empty byte array, or a null bitmap.
 */
package com.xd.ctb.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileUtil
{
	/**
	 * 读取整个文件；读取失败返回空数组
	 */
	public static byte[] getBytesFromFile(File file)
	{
		// Bytes are collected as they arrive. After a read error the result holds whatever came
		// before it, and it is empty if the file could not be opened at all.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * 生成二维码图片；失败返回null
	 */
	public static Bitmap createQRCodeImage(String content, int width, int height)
	{
		try
		{
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// Declares UTF-8, so non-ASCII content such as Chinese text is encoded in that
			// charset.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// The pixel array is row-major: the module at (x, y) goes to index y * width + x. For
			// example, x = 5, y = 2 with width 200 gives 405.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride equals width because rows are packed without padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
		catch (WriterException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Replaces only compressToJpeg, and only in test classes that name it in @Config. It reads the
 * real YuvImage's size and bytes through @RealObject, converts every pixel from luma and chroma to
 * ARGB, and returns whatever Bitmap.compress returns.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Host stand-in for the device's JPEG encoder, which Robolectric lacks: turns the whole NV21
 * frame into pixels and compresses them with Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage
{
	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream)
	{
		int width = image.getWidth(), height = image.getHeight();
		byte[] data = image.getYuvData();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// NV21 keeps chroma after the width*height luma plane, one V,U pair per 2x2 block;
				// for width 4, height 2 and pixel (3,1) this gives 8 + 0*4 + 2 = 10, so V is at 10
				// and U at 11.
				int uv = width * height + (y / 2) * width + (x & ~1);
				// & 0xff reads each signed byte as 0 to 255; chroma is centred on 128.
				float luma = data[y * width + x] & 0xff, v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
				// The JPEG full-range YCbCr-to-RGB coefficients; luma 100 with both chroma bytes
				// at 128 gives grey 100, 100, 100.
				pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
						| clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value)
	{
		// Rounds each channel and holds it in 0 to 255 so a shifted value can't spill into its
		// neighbour; -5 gives 0 and 300 gives 255.
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}

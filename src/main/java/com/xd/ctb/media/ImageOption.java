/*
 * Builds one shared set of image-loader display options, with rounded corners and memory and disk
 * caching. The set is built once, on the first getInstance call, and the same object is handed to
 * every caller.
 */
package com.xd.ctb.media;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片显示选项，单例
 */
public class ImageOption
{
	private static ImageOption imageOption;
	private final DisplayImageOptions roundOptions;

	private ImageOption()
	{
		// 圆角，内存和磁盘缓存
		roundOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	public static ImageOption getInstance()
	{
		if (imageOption == null)
		{
			imageOption = new ImageOption();
		}
		return imageOption;
	}

	public DisplayImageOptions getRoundOptions()
	{
		return roundOptions;
	}
}

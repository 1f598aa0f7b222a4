/*
 * Static map from image id to thumbnail path. A lookup returns the thumbnail while its file still
 * exists and falls back to the original path otherwise.
 */
package com.meldarel.sciencelife.utils;

import java.io.File;
import java.util.HashMap;

/**
 * 类 名 称：ThumbnailsUtil
 * 类 描 述：图片id与缩略图路径的对应表
 *
 */
public class ThumbnailsUtil {

	private static HashMap<Integer, String> hash = new HashMap<Integer, String>();

	/**
	 * 有缩略图且文件存在时返回缩略图路径，否则返回原图路径
	 */
	public static String getThumbnailPath(int imageId, String path) {
		String thumbnailPath = hash.get(imageId);
		if (thumbnailPath != null && new File(thumbnailPath).exists()) {
			return thumbnailPath;
		}
		return path;
	}

	public static void put(int imageId, String thumbnailPath) {
		// A second put for the same id replaces the earlier path.
		hash.put(imageId, thumbnailPath);
	}

	public static void clear() {
		hash.clear();
	}

}

/*
 * Decides whether an update download may start: external storage must be mounted and must have
 * more free megabytes than Constants.SD_SIZE.
 */
package com.dravovel.tbyt.util;

import java.io.File;

import android.os.Environment;
import android.os.StatFs;

import com.dravovel.tbyt.constant.Constants;

/**
 * @ClassName: VersionUtil
 * @Description: 版本升级工具
 */
public class VersionUtil {

	/**
	 * 能否下载新版本: SD卡已挂载且空闲空间大于 Constants.SD_SIZE (MB)
	 */
	public static boolean isCanDown() {
		String sdStatus = Environment.getExternalStorageState();
		boolean flag = false;
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			long sds = getAvailaleSize();
			if (sds > Constants.SD_SIZE)
				flag = true;
		}
		return flag;
	}

	/**
	 * SD卡空闲大小(MB)
	 */
	private static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// Blocks times block size gives bytes, and two divisions by 1024 give whole megabytes
		// rounded down: 3000 blocks of 4096 bytes give 11 MB.
		return availableBlocks * blockSize / 1024 / 1024;
	}
}

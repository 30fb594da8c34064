/*
 * Turns byte counts into short size strings and progress percentages, each rounded to one decimal
 * with the same "##0.0" DecimalFormat.
 */
package com.zenvono.pay.utils;

import java.text.DecimalFormat;

/**
 * @Description: 格式化工具类
 *
 */
public class FormatUtil {

	/**
	 * 格式化文件大小
	 *
	 * @param value
	 *            文件大小（单位byte）
	 * @return 格式化后的文件大小
	 */
	public static String formatFileSize(long value) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");
		String fileSize = value + "B";
        // Values below 1024 keep the raw count with "B". For example, 1536 gives "1.5KB" and
        // 1048576 gives "1.0MB".
        if (value >= 1024L && value < 1048576L) {
			double result = (double) value / 1024L;
			fileSize = decimalFormat.format(result) + "KB";
		} else if (value >= 1048576L) {
			double result = (double) value / 1048576L;
			fileSize = decimalFormat.format(result) + "MB";
		}
		return fileSize;
	}

	/**
	 * 格式化下载百分比（显示百分比的值和格式化大小同等规则）
	 *
	 * @param max
	 *            总大小（单位byte）
	 * @param process
	 *            当前大小（单位byte）
	 * @return 格式化后的百分比
	 */
	public static String formatPercent(long max, long process) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");

		String percent = "0.0%";
		// Computes process/max as a percentage. For example, 1 of 100000 gives 0.001, which
		// formats as "0.0%" and is raised to "0.1%", so progress that has started never reads as
		// zero.
		double result = (double) process * 1000 / max / 10;
		if (result > 0) {
			percent = decimalFormat.format(result) + "%";
			if ("0.0%".equals(percent)) { // 避免等于0的情况
				percent = "0.1%";
			}
		}

		return percent;
	}

}

/*
 * Turns byte counts into short strings for file sizes and for download speeds.
 */
package com.pelvodex.down.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ComputationalUtil {
	/**
	 * 文件大小按K,M格式化
	 * @param size
	 * @return
	 */
	public static String compuKOrM(double size) {
		// Sizes of zero or less give an empty string.
		String fileSizeStr = "";
		if (size > 0) {
			DecimalFormat df = new DecimalFormat("#.0");

			double temp = size / 1024;
			String strTwo = "";
			// For example 3145728 gives 3072 here and then "3.00M", while 512 gives 0.5 and ".5K",
			// since "#" prints no leading zero.
			if (temp > 1024) {
				// 配置参数保留小数点后两位
				df = new DecimalFormat("#.00");
				strTwo = "M";
				temp = temp / 1024;
			} else {
				strTwo = "K";
				df = new DecimalFormat("#.0");
			}

			fileSizeStr = df.format(new BigDecimal(temp)) + strTwo;
		}

		return fileSizeStr;
	}

	/**
	 * 获取下载速度
	 * @param speed
	 * @return
	 */
	public static String getDownloadSpeed(long speed) {
		String speedString = "";
		if (speed > (1024 * 1024)) {
			DecimalFormat df = new DecimalFormat("#####0.00");
			speedString = String.valueOf(df.format(speed * 1.0 / 1024 / 1024))
					+ " M/S";
		} else if (speed > 1024) {
			// Integer division: 2047 gives "1 K/S", and exactly 1024 falls through to "1024
			// bit/S".
			speedString = String.valueOf(speed / 1024) + " K/S";
		} else if (speed > 0) {
			speedString = String.valueOf(speed) + " bit/S";
		} else {
			speedString = "<1 bit/s";
		}
		return speedString;
	}
}

/*
 * Static string helpers for empty checks, card-number grouping, masking, loan status text and file
 * names taken from URLs.
 */
package com.soldalix.jmd.util;

public class StringUtil {

	/**
	 * null、空串以及服务器返回的"null"都视为空
	 */
	public static boolean IsStringNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * 银行卡号每4位用空格分隔
	 */
	public static String bankFormat(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Adds a space before every fourth character after the first, so "62220212" becomes
			// "6222 0212".
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 保留前front位和后end位，中间用*代替
	 */
	public static String getStarString2(String content, int front, int end) {
		// Strings too short to mask come back unchanged; for example, a length of 6 with front 3
		// and end 3 leaves nothing to star.
		if (content == null || content.length() <= front + end) {
			return content;
		}
		StringBuilder sb = new StringBuilder(content.substring(0, front));
		for (int i = front; i < content.length() - end; i++) {
			sb.append('*');
		}
		sb.append(content.substring(content.length() - end));
		return sb.toString();
	}

	/**
	 * 借款状态文字
	 */
	public static String getLoanStatusText(String status) {
		if ("2".equals(status) || "3".equals(status)) {
			return "审核中";
		} else if ("4".equals(status)) {
			return "已取消";
		} else if ("5".equals(status)) {
			return "待还款";
		} else if ("6".equals(status)) {
			return "已续期";
		} else if ("7".equals(status)) {
			return "已逾期";
		} else if ("8".equals(status)) {
			return "已还款";
		}
		return "";
	}

	/**
	 * 取url最后一段作为文件名
	 */
	public static String getFileNameFromUrl(String url) {
		// With no slash, lastIndexOf returns -1 and the whole string is returned; a trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}

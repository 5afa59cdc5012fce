// Stand-in for the LianLian (银通) pay SDK's payer (com.paylib.yintong.utils.MobileSecurePayer),
// which no registry serves. It is billing, so it takes no money and answers unpaid: it posts to
// the caller's Handler, with the caller's what, a JSON string {"ret_code":"1006","ret_msg":..}.
// Only a test's own call to answerNextPaid() makes the next answer paid: ret_code "0000", and
// for paySign also the order's user_id and the agreement number NO_AGREE. answerNextPending()
// makes it a payment still in process: ret_code "2008", result_pay "PROCESSING".
package com.paylib.yintong.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

	/** The agreement number a paid paySign answers with. */
	public static final String NO_AGREE = "2016000000000001";

	private static String nextCode;

	/** Test hook: the next pay call answers paid; later calls answer unpaid again. */
	public static synchronized void answerNextPaid() {
		nextCode = "0000";
	}

	/** Test hook: the next pay call answers pending; later calls answer unpaid again. */
	public static synchronized void answerNextPending() {
		nextCode = "2008";
	}

	private static synchronized String takeCode() {
		String code = nextCode;
		nextCode = null;
		return code;
	}

	public boolean payAuth(String content, Handler handler, int what, Activity activity, boolean isTest) {
		return answer(content, handler, what, false);
	}

	public boolean payRepayment(String content, Handler handler, int what, Activity activity, boolean isTest) {
		return answer(content, handler, what, false);
	}

	public boolean paySign(String content, Handler handler, int what, Activity activity, boolean isTest) {
		return answer(content, handler, what, true);
	}

	private boolean answer(String content, Handler handler, int what, boolean sign) {
		JSONObject ret = new JSONObject();
		try {
			String code = takeCode();
			if ("0000".equals(code)) {
				ret.put("ret_code", "0000");
				ret.put("ret_msg", "交易成功");
				if (sign) {
					ret.put("user_id", BaseHelper.string2JSON(content).optString("user_id"));
					ret.put("no_agree", NO_AGREE);
				}
			} else if ("2008".equals(code)) {
				ret.put("ret_code", "2008");
				ret.put("ret_msg", "支付处理中");
				ret.put("result_pay", "PROCESSING");
			} else {
				ret.put("ret_code", "1006");
				ret.put("ret_msg", "用户中途取消支付");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.obtainMessage(what, ret.toString()).sendToTarget();
		return true;
	}
}

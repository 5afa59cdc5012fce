/*
 * Reports a bank-card validation event to StatService, sending only MD5 hashes of the identifiers.
 * Each ID, phone and card value is joined with its own last five characters before hashing. The
 * transaction id is the current time in milliseconds followed by the user id.
 */
package com.soldalix.jmd.util;

import android.content.Context;

import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.dal.UserDAO;
import com.tencent.stat.StatService;

import java.util.Properties;

public class RecordUtil {
	
	
	public static void recordTransid(Context context,String str_cardnum) {
		UserBean userBean = UserDAO.getInstance().selectUser();
		String str_cid = userBean.getIdCardNo();
		String str_phnum = userBean.getTelephone();
		// 当前时间加用户编号
		String transid = String.valueOf(System.currentTimeMillis())+userBean.getUserId();
		//身份证号加其后5位
		String cid = str_cid +
				str_cid.substring(str_cid.length()-5, str_cid.length());
		
		// Each substring needs at least five characters; a shorter value throws
		// StringIndexOutOfBoundsException. For example, "12345678" becomes "1234567845678".
		String phnum = str_phnum +
				str_phnum.substring(str_phnum.length()-5, str_phnum.length());
		
		String cardnum = str_cardnum +
				str_cardnum.substring(str_cardnum.length()-5, str_cardnum.length());
		
		Properties properties = new Properties();
		properties.setProperty("transid",MD5.getMD5Code(transid));
		properties.setProperty("cid", MD5.getMD5Code(cid));
		properties.setProperty("phnum", MD5.getMD5Code(phnum));
		properties.setProperty("cardnum", MD5.getMD5Code(cardnum));
		StatService.trackCustomKVEvent(context, "bankCardValidation", properties);
	}

}

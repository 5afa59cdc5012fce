/*
 * Wraps the push library's calls for registration, account binding, unregistration and tags, and
 * always passes the application context. The two-argument registerPush registers with "*" and
 * then, on success or failure alike, calls xgPush. xgPush registers again, bound to XG_ACCOUNT_JMD
 * plus the account. All callbacks only log.
 */
package com.soldalix.jmd.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class XGPushUtil {
	
	public static String XG_ACCOUNT_JMD="jmd";

	public static void enableDebug(Context context, boolean debug){
		XGPushConfig.enableDebug(context.getApplicationContext(), debug);
	}
	
	/**
	 * Registers without an account, then explicitly starts the library's XGPushService using the
	 * given context.
	 */
	public static void registerPush(final Context context){
		XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int arg1) {
				
				Log.i("===信鸽注册成功===", ""+data);
			}
			
			@Override
			public void onFail(Object data, int arg1, String arg2) {
				
				Log.i("===信鸽注册失败===", ""+data);
			}
		});
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}
	
	public static void registerPush(final Context context,final String account){
		
		// xgPush runs in both callbacks, so account binding is still tried when this first
		// registration fails.
		XGPushManager.registerPush(context.getApplicationContext(),"*", new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int arg1) {
				
				xgPush(context,account);
				Log.i("===信鸽===", ""+data);
			}
			
			@Override
			public void onFail(Object data, int arg1, String arg2) {
				
				xgPush(context,account);
				Log.i("===信鸽===", ""+data);
			}
		});
	}
	
	public static void xgPush(Context context ,String account){
		// The account is prefixed with XG_ACCOUNT_JMD: an account of "42" becomes "jmd42".
		String s=XG_ACCOUNT_JMD+account;
		XGPushManager.registerPush(context.getApplicationContext(), s,new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				 Log.i("===信鸽===", ""+data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				 Log.i("===信鸽===", ""+data);
			}
        });
	}
	
    public static void unregisterPush(Context context) {
        XGPushManager.unregisterPush(context.getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.i("===信鸽===", "" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.i("===信鸽===", "" + data);
                    }
                });
    }
    
    public static void setTag(Context context, String tagName) {
        XGPushManager.setTag(context.getApplicationContext(), tagName);
    }
    
    public static void deleteTag(Context context, String tagName) {
        XGPushManager.deleteTag(context.getApplicationContext(), tagName);
    }
}

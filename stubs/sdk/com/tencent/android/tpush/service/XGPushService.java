// Stand-in for the Tencent XG push SDK's background service
// (com.tencent.android.tpush.service.XGPushService), which no registry serves. It does nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

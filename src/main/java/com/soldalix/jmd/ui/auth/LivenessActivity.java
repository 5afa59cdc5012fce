package com.soldalix.jmd.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.megvii.livenessdetection.LivenessLicenseManager;

/**
 * 人脸识别 (liveness detection), started for result by AuthCardActivity.
 * It drives Megvii's licensed camera SDK, so it checks the licence first; unlicensed it tells
 * the user and returns RESULT_CANCELED. The licensed path (camera capture and recognition) is not
 * written, so that branch returns RESULT_CANCELED too.
 */
public class LivenessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of zero or below counts as unlicensed and only adds the toast; the result set
		// below is the same.
		if (new LivenessLicenseManager(this).checkCachedLicense() <= 0) {
			Toast.makeText(this, "人脸识别授权失败，缺少授权许可", Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}

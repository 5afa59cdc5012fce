// Stand-in for the Tencent XG push SDK's clicked-notification result (com.tencent.android.tpush),
// which no registry serves. XGPushManager.onActivityStarted builds it.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/** The notification's custom content, a JSON string such as {"loanId":"12"}. */
	public String getCustomContent() {
		return customContent;
	}
}

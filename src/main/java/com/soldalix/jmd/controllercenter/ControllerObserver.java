/*
 * Contract through which Controller hands inbox messages to each feature controller.
 */
package com.soldalix.jmd.controllercenter;

import android.os.Message;

public interface ControllerObserver
{
	public boolean notify(Message msg);
}

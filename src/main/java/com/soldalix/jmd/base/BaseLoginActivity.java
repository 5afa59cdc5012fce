package com.soldalix.jmd.base;

import android.os.Handler;

/**
 * APP中所有界面的基类 统一属性方法的声明
 */
public abstract class BaseLoginActivity extends BaseActivity implements
		Handler.Callback {
}

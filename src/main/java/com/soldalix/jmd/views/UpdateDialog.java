/*
 * A fluent builder collects the update message and two click listeners. create() then inflates
 * view_update, shows the message, attaches the update and close buttons, and wraps the layout in a
 * dialog themed with R.style.Dialog.
 */
package com.soldalix.jmd.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldalix.jmd.R;

/**
 * 版本更新对话框
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public UpdateDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String version;
		private View.OnClickListener closeListener;
		private View.OnClickListener updateListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 标题（布局中没有标题控件，只保存）
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 版本号（布局中没有版本控件，只保存）
		 */
		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}

		public Builder setCloseListener(View.OnClickListener closeListener) {
			this.closeListener = closeListener;
			return this;
		}

		public Builder setUpdateListener(View.OnClickListener updateListener) {
			this.updateListener = updateListener;
			return this;
		}

		/**
		 * 创建对话框
		 */
		public UpdateDialog create() {
			// The theme is passed to the Dialog constructor; create() never shows the dialog, so
			// the caller must call show().
			UpdateDialog dialog = new UpdateDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.view_update, null);
			((TextView) layout.findViewById(R.id.tv_updatemsg)).setText(message);
			// 点击的View就是更新按钮本身
			layout.findViewById(R.id.btn_update).setOnClickListener(updateListener);
			// Neither button dismisses the dialog here, so a listener that should close it must do
			// that itself; a null listener leaves its button with no action.
			layout.findViewById(R.id.btn_negative).setOnClickListener(closeListener);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}

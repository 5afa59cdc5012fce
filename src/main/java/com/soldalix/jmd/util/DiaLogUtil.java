/*
 * Wraps dialog and toast display for one Activity, which it keeps for building each dialog. One
 * ProgressDialog is created in the constructor and reused: showProgressDialog resets its message
 * and shows it, hideProgressDialog hides it, and dismissProgressDialog releases it.
 * showCustomDialog builds a titled two-button prompt. showUpdateDialog builds a non-cancellable
 * update prompt whose buttons either start AppUtil.updateVersion or close the prompt.
 */
package com.soldalix.jmd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.bean.VersionBean;
import com.soldalix.jmd.views.CustomDialog;
import com.soldalix.jmd.views.ProgressDialog;
import com.soldalix.jmd.views.UpdateDialog;

public class DiaLogUtil {

	private ProgressDialog progressDialog;
	/**
	 * Assigned in showUpdateDialog before show(), so the close listener can dismiss it. Each call
	 * replaces it with the new dialog.
	 */
	private UpdateDialog updatedialog = null;
	
	private Activity activity;
	public DiaLogUtil(Activity activity) {
		this.activity=activity;
		progressDialog = new ProgressDialog(activity);
	}

	/*
	 * 显示ProgressDialog对话框
	 */
	public void showProgressDialog(String msg) {
		progressDialog.setMessage(msg);
		// The loading dialog can be cancelled with back or an outside tap, so it may already be
		// gone when hide is called.
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/*
	 * 隐藏ProgressDialog对话框
	 */
	public void hideProgressDialog() {
		// The isShowing check makes hiding harmless when nothing is shown. hide keeps the dialog
		// for the next show; dismissProgressDialog is the call that releases it.
		if (progressDialog.isShowing()) {
			progressDialog.hide();
		}
	}
	
	public void dismissProgressDialog(){
		progressDialog.dismiss();
	}
	
	
	
	/*
	 * 显示CustomDialog对话框
	 * @param title 标题
	 * @param message 提示信息
	 * @param cancel 取消按钮显示内容
	 * @param confirm 确认按钮显示内容
	 */
	public void showCustomDialog(String title,String message,String cancel,String confirm) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
		customBuilder
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
				.setPositiveButton(confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(R.color.black_real);
		dialog.show();
	}

	
	
	/*
	 * 显示提示消息Toast
	 * @param msg 提示信息
	 */
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showUpdateDialog(final VersionBean versionBean) {
        UpdateDialog.Builder updateBuilder = new UpdateDialog.Builder(activity);
        updateBuilder.setTitle(versionBean.getTitle());
        updateBuilder.setMessage(versionBean.getContent());
        updateBuilder.setVersion("V" + versionBean.getVersion());
        updateBuilder.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always dismisses the prompt. A forcible update also finishes the host
                // Activity.
                updatedialog.dismiss();
                if (versionBean.isForcible()) {
                    activity.finish();
                }
            }
        });
        updateBuilder.setUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the install or the download, then disables the pressed button and shows a
                // wait message, so a second tap cannot enqueue another download. The prompt stays
                // open.
                AppUtil.updateVersion(versionBean);
                Button btn_update = (Button) v;
                btn_update.setText("正在更新，请稍后...");
                btn_update.setEnabled(false);
            }
        });
        updatedialog = updateBuilder.create();
        // Back and outside taps do not close this prompt.
        updatedialog.setCanceledOnTouchOutside(false);
        updatedialog.setCancelable(false);
        updatedialog.getWindow().setBackgroundDrawableResource(
                R.drawable.d_transparent);
        updatedialog.show();
    }
	
	
	
	
	
}

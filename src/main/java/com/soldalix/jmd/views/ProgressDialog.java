/*
 * A progress dialog with the Dialog style: it is centred, has a transparent window background and
 * shows its text in tv_msg. setMessage returns the dialog, so calls can be chained.
 */
package com.soldalix.jmd.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.soldalix.jmd.R;

public class ProgressDialog extends Dialog {
	
	private TextView tv_msg;

	public ProgressDialog(Context context) {
		super(context,R.style.Dialog); 
		setContentView(R.layout.view_progress_dialog);
		tv_msg=(TextView)findViewById(R.id.tv_msg);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setBackgroundDrawableResource(R.drawable.d_transparent);
		
	}
	
	public ProgressDialog setMessage(String strMessage){    
      if (tv_msg != null) {    
          tv_msg.setText(strMessage);    
      }    
      return this; 
  }
	
	/**
	 * time is in milliseconds. The Handler binds to the calling thread's Looper, so call this from
	 * a Looper thread such as the main thread. hide() keeps the dialog so it can be shown again.
	 */
	public void delayClose(int time){
		new Handler().postDelayed(new Runnable(){    
		    @Override    
		    public void run() {  
		    	ProgressDialog.this.hide();
		    }
		 }, time);   
	}
}

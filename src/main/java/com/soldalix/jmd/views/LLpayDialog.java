package com.soldalix.jmd.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.ui.loan.BankCardListActivity;
import com.soldalix.jmd.util.StringUtil;

@SuppressLint("WrongViewCast") 
public class LLpayDialog extends Dialog {

  public LLpayDialog(Context context, int theme) {
    super(context, theme);
  }

  public LLpayDialog(Context context) {
    super(context);
  }
  
  /**
   * Helper class for creating a custom dialog
   */
  public static class Builder {
     
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    DialogInterface.OnClickListener positiveButtonClickListener;
	DialogInterface.OnClickListener negativeButtonClickListener;
    private View contentView;
	Context context;
	
	/**
	 * Holds the input field from the most recent create(), so getCode only works after create()
	 * has been called.
	 */
	EditText edt_code;

    public Builder(Context context) {
      this.context = context;
    }
 
    /**
     * Set the Dialog message from String
     * @param message
     * @return
     */
	public Builder setMessage(String message) {
		this.message = message;
		return this;
	}
 
    /**
     * Set the Dialog message from resource
     * @param message
     * @return
     */
	public Builder setMessage(int message) {
		// The cast throws if the resource holds styled text.
		this.message = (String) context.getText(message);
		return this;
	}
 
    /**
     * Set the Dialog title from resource
     * @param title
     * @return
     */
    public Builder setTitle(int title) {
      this.title = (String) context.getText(title);
      return this;
    }
 
    /**
     * Set the Dialog title from String
     * @param title
     * @return
     */
    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public String getCode(){
    	// Concatenating with an empty string turns the Editable into a String, never null.
    	return ""+edt_code.getText();
    }
    
    /**
     * Set a custom content view for the Dialog.
     * If a message is set, the contentView is not
     * added to the Dialog...
     * @param v
     * @return
     */
    public Builder setContentView(View v) {
        this.contentView = v;
        return this;
    }
 
    /**
     * Set the positive button resource and it's listener
     * @param positiveButtonText
     * @param listener
     * @return
     */
    public Builder setPositiveButton(int positiveButtonText,
       DialogInterface.OnClickListener listener) {
      this.positiveButtonText = (String) context
         .getText(positiveButtonText);
      this.positiveButtonClickListener = listener;
      return this;
    }
    
    /**
     * Set the positive button text and it's listener
     * @param positiveButtonText
     * @param listener
     * @return
     */
    public Builder setPositiveButton(String positiveButtonText,
    DialogInterface.OnClickListener listener) {
     this.positiveButtonText = positiveButtonText;
     this.positiveButtonClickListener = listener;
     return this;
   }
 
    /**
     * Set the negative button resource and it's listener
     * @param negativeButtonText
     * @param listener
     * @return
     */
    public Builder setNegativeButton(int negativeButtonText,
       DialogInterface.OnClickListener listener) {
      this.negativeButtonText = (String) context
         .getText(negativeButtonText);
      this.negativeButtonClickListener = listener;
      return this;
    }
    
    /**
     * Set the negative button text and it's listener
     * @param negativeButtonText
     * @param listener
     * @return
     */
    public Builder setNegativeButton(String negativeButtonText,
    	DialogInterface.OnClickListener listener) {
      this.negativeButtonText = negativeButtonText;
      this.negativeButtonClickListener = listener;
      return this;
    }
    
    
    
    /**
     * 创建对话框
     * @return
     */
    public LLpayDialog create() {
      LayoutInflater inflater = (LayoutInflater) context
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // instantiate the dialog with the custom Theme
      final LLpayDialog dialog = new LLpayDialog(context,
         R.style.Dialog);
      View layout = inflater.inflate(R.layout.view_llpay_dialog, null);
      dialog.addContentView(layout, new ViewGroup.LayoutParams(
           ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      edt_code=(EditText)layout.findViewById(R.id.edt_code);
      
      // set the dialog title
      if (!StringUtil.IsStringNull(title)) {
    	TextView tv_dialog_title=(TextView) layout.findViewById(R.id.tv_dialog_title);
       	tv_dialog_title.setText(title);
       } else {
        // if no title is set, hide the title view
        layout.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
       }
      // set the confirm button
      if (!StringUtil.IsStringNull(positiveButtonText)) {
       TextView positiveTv=(TextView) layout.findViewById(R.id.tv_dialog_positive);
       positiveTv.setText(positiveButtonText); 
        if (positiveButtonClickListener != null) {
        ((TextView) layout.findViewById(R.id.tv_dialog_positive))
         .setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
           // The caller's listener runs before the empty-code check, and this button never
           // dismisses the dialog; dismissing is left to the listener.
           positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
           String str_code=""+edt_code.getText();
           // Casting the context ties this dialog to BankCardListActivity; any other host throws
           // ClassCastException when the positive button is tapped.
           BankCardListActivity bankCardListActivity=(BankCardListActivity)context;
           if(StringUtil.IsStringNull(str_code)){
        	   bankCardListActivity.diaLogUtil.showToast("请填写验证码");
           }
          }
         });
        }
       } else {
        // if no confirm button,just set the visibility to GONE
        layout.findViewById(R.id.tv_dialog_positive).setVisibility(View.GONE);
       }
      // set the cancel button
      if (!StringUtil.IsStringNull(negativeButtonText)) {
       ((TextView) layout.findViewById(R.id.tv_dialog_negative))
          .setText(negativeButtonText);
       if (negativeButtonClickListener != null) {
        ((TextView) layout.findViewById(R.id.tv_dialog_negative))
          .setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
            negativeButtonClickListener.onClick(dialog,
              Dialog.BUTTON_NEGATIVE);
        	   dialog.dismiss();
           }
          });
        }
      } else {
        // if no cancel button,just set the visibility to GONE
        layout.findViewById(R.id.tv_dialog_negative).setVisibility(View.GONE);
      }
      // set the content message
      if (!StringUtil.IsStringNull(message)) {
       ((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
      } else if (contentView != null) {
       // if no message set
       // add the contentView to the dialog body, in place of the message
    	((android.widget.LinearLayout) layout.findViewById(R.id.ll_dialog_content)).removeAllViews();
       ((android.widget.LinearLayout) layout.findViewById(R.id.ll_dialog_content))
         .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      dialog.setContentView(layout);
      return dialog;
    }   
  }
}

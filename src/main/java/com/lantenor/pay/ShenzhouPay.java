/*
 * Shows a card-number and password payment screen, fills its texts from the payInfoTable given to
 * startPay, and hands the entered card fields to PayForm.logicSZCharge. startPay must run first,
 * because every view setup and listener reads the table it stores. Confirming with both fields
 * filled either charges at once or, when a secondMsg value is present, first asks in a confirm
 * dialog. The back button reports code 0 with a user-cancel message through PayForm.finishPay.
 */
package com.lantenor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenor.tool.LKUtils;

import java.util.Hashtable;

public class ShenzhouPay extends PayController {

	EditText et_cardnum,et_password;
	private ProgressDialog pDialog;
	Hashtable<String, String> payInfoTable;

	public void startPay( PayForm activity ,String goodsType,  Hashtable<String, String> payInfoTable ) {
		this.payInfoTable = payInfoTable;
		shenzhou(activity , goodsType);
	}

	public void finishPay(byte ret,String string){
		PayForm.finishPay(  ret,  string);
	}
	
	private void shenzhou(final Activity activity , String goodsType) {

		// Views are looked up by name through getResId, so the pay_shenzhou layout must provide
		// every id looked up below.
		activity.setContentView(getResId(activity,"pay_shenzhou", "layout"));
		View payInfo_TVInfo = activity.findViewById(getResId(activity,"pay_Imsg", "id"));
		// With no all_desc text the info view is hidden but keeps its space; its click listener
		// below is still set.
		if ("".equals(getPayInfoValue("all_desc", payInfoTable))) {
			payInfo_TVInfo.setVisibility(View.INVISIBLE);
		}
		TextView payInfo_tvTitle = (TextView) activity
				.findViewById(getResId(activity,"pay_Ttitle", "id"));
		// For goods type 4 the title becomes msg followed by fee, e.g. msg "Gold" and fee "10"
		// give "Gold10"; any other type appends fee to the title text already in the layout.
		if (goodsType.equals("4")){
			payInfo_tvTitle.setText( getPayInfoValue("msg", payInfoTable)+getPayInfoValue("fee", payInfoTable));
		}else{
			payInfo_tvTitle.append(getPayInfoValue("fee", payInfoTable));
		}
		
		et_cardnum = (EditText) activity.findViewById(getResId(activity,"pay_cardnum", "id"));
		// The layout's hint stays unless in1 gives a non-empty one; in2 works the same way for the
		// password field.
		if (!"".equals(getPayInfoValue("in1", payInfoTable))){
			et_cardnum.setHint(getPayInfoValue("in1", payInfoTable));
		}
		
		TextView et_pay_okMsg = (TextView) activity
				.findViewById(getResId(activity,"pay_okMsg", "id"));
		et_pay_okMsg.setText( getPayInfoValue("okMsg", payInfoTable));
		
		TextView et_pay_msg = (TextView) activity
				.findViewById(getResId(activity,"pay_msg", "id"));
		et_pay_msg.setText(getPayInfoValue("msg", payInfoTable));

		// One listener serves both fields: touching either hides the pay_top view for the rest of
		// the screen's life, and returning false lets the EditText still handle the touch and take
		// focus.
		OnTouchListener pay_EditOnTouch = new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				View payInfo_LImageTop = activity.findViewById(getResId(activity,"pay_top", "id"));
				payInfo_LImageTop.setVisibility(View.GONE);
				return false;
			}
		};
		et_cardnum.setOnTouchListener(pay_EditOnTouch);
		
		et_password = (EditText) activity.findViewById(getResId(activity,"pay_password", "id"));
		et_password.setOnTouchListener(pay_EditOnTouch);
		if (!"".equals(getPayInfoValue("in2", payInfoTable))){
			et_password.setHint(getPayInfoValue("in2", payInfoTable));
		}

		payInfo_TVInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showDialog(activity, getPayInfoValue("all_desc", payInfoTable));
			}
		});
		
		Button payInfo_ok = (Button) activity.findViewById(getResId(activity,"pay_Bbtnok", "id"));
		payInfo_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Only empty text blocks the charge; whitespace counts as filled.
				if("".equals(et_cardnum.getText().toString()) ||
						"".equals(et_password.getText().toString())){
					
					Toast toast = Toast.makeText(activity, findString("pay_NO_PWD_EMPTY", activity), Toast.LENGTH_SHORT);
					// The vertical margin 0.4 is a fraction of the screen height and moves the
					// toast up from its default spot.
					toast.setMargin(0, (float)0.4);
					toast.show();
					return;
				}

				// An empty secondMsg skips the confirm dialog.
				if (getPayInfoValue("secondMsg", payInfoTable).equals("")) {
					gotoSZCharge(activity);
				} else {
					secondOK(activity);
				}
			}
		});

		View payInfo_back = activity.findViewById(getResId(activity,"pay_Bbtnback", "id"));
		payInfo_back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finishPay( (byte) 0, LKUtils.findString("pay_USER_CANCEL", activity));
			}
		});
	}

	private void secondOK(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(
			 getPayInfoValue("secondMsg", payInfoTable)
				+ "\n").setPositiveButton(findString("pay_Ensure", activity),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int whichButton) {
						// Cancel has no listener, so it just closes the dialog and nothing is
						// charged.
						gotoSZCharge(activity);
					}
				}).setNegativeButton(findString("pay_Cancel", activity), null).show();
	}

	/**
	 * Puts the text in a white scrolling view so long all_desc text fits in the dialog; the OK
	 * button's listener is empty and only closes it.
	 */
	private void showDialog(final Activity activity, String dialog_display) {
		TextView tv = new TextView(activity);
		tv.setPadding(5, 5, 5, 5);
		ScrollView sv = new ScrollView(activity);
		sv.setBackgroundColor(Color.WHITE);
		sv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		sv.addView(tv);
		sv.setVerticalScrollBarEnabled(true);
		tv.setTextSize(21);
		tv.setText(dialog_display);
		tv.setTextColor(Color.BLACK);
		tv.setLineSpacing(0, (float) 1.5);
		new AlertDialog.Builder(activity).setView(sv).setPositiveButton(
			findString("pay_Ensure", activity),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	
	private void gotoSZCharge(Activity activity) {	
		String title = findString("pay_plzWait", activity);
		String content = findString("pay_conecting", activity);
		// The dialog is dismissed as soon as logicSZCharge returns, so it shows only while that
		// call runs on this thread; touching outside also closes it.
		pDialog = ProgressDialog.show(activity, title, content);
		pDialog.setCanceledOnTouchOutside(true);
			
		PayForm.logicSZCharge(et_cardnum, et_password);
		
		if (null != pDialog){
			pDialog.dismiss();
		}
	}

}

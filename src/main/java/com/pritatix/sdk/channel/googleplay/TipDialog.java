/*
 * Shows a title and message in a DialogFragment, with cancel and confirm buttons that appear only
 * when their listeners are set. Title and message are also kept in the arguments Bundle and reread
 * in onCreateDialog, while listeners live only in fields.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

public class TipDialog extends DialogFragment {

	private String message;
	private String title;

	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener cancleListener;

	/**
	 * Putting title and message into the arguments lets a recreated fragment, built with the empty
	 * constructor, still show them.
	 */
	public TipDialog(String title,String message){
		this.message = message;
		this.title =  title;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		setArguments(args);
	}

	public TipDialog(){
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getArguments() != null){
			title = getArguments().getString("title");
			message = getArguments().getString("message");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(title);

		builder.setMessage(message);
		// Each button is added only if its listener was set before the dialog is created.
		if (cancleListener != null){
			builder.setNegativeButton(ResUtil.getString(getActivity(),"lt_cancel_text"), cancleListener);
		}
		if (confirmListener != null){
			builder.setPositiveButton(ResUtil.getString(getActivity(),"lt_confirm_text"), confirmListener);
		}
		return builder.create();
	}

	public void setOnCancleListener(DialogInterface.OnClickListener listener){
		cancleListener = listener;
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener){
		confirmListener = listener;
	}
}

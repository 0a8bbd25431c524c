package com.pritatix.sdk.view;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * 实名认证弹窗，填写真实姓名和身份证号
 */
public class RealNameAuthorityDialog extends CustomScaleDialog {

	private OnEventListener mEventListener;

	public interface OnEventListener {
		void onCancel();

		void onSubmit(String realName, String idCard);
	}

	public static RealNameAuthorityDialog getInstance() {
		final RealNameAuthorityDialog dialog = new RealNameAuthorityDialog();
		dialog.setLayoutRatio((float) 0.85, -1, (float) 0.5, -1);
		dialog.setContentView(ResId.layout.lt_layout_real_name_authority, true);
		dialog.setCancelable(false);
		dialog.setOnCreateViewListener(new IOnCreateViewListener() {
			@Override
			public void setViewAction(View view, int orientation) {
				dialog.initView(view);
			}
		});
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getResId(getActivity(), "style", ResId.id.lt_common_dialog_style));
		super.onCreate(savedInstanceState);
	}

	public void setEventListener(OnEventListener listener) {
		mEventListener = listener;
	}

	private void initView(View view) {
		final Context context = view.getContext();
		final EditText realNameInput = (EditText) view.findViewById(ResUtil.getId(context, ResId.id.real_name_input_view));
		final EditText idCardInput = (EditText) view.findViewById(ResUtil.getId(context, ResId.id.id_card_number_input_view));
		view.findViewById(ResUtil.getId(context, ResId.id.real_name_authority_cancel_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
				if (mEventListener != null) {
					mEventListener.onCancel();
				}
			}
		});
		view.findViewById(ResUtil.getId(context, ResId.id.real_name_authority_submit_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = realNameInput.getText().toString().trim();
				String idCard = idCardInput.getText().toString().trim();
				if (PreCheck.isAnyBlank(realName)) {
					Toast.makeText(context, "请输入真实姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!PreCheck.isIdCard(idCard)) {
					Toast.makeText(context, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mEventListener != null) {
					mEventListener.onSubmit(realName, idCard);
				}
			}
		});
	}
}

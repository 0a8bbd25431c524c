/*
 * Drives a password-recovery screen in one of two modes, chosen by the "page" argument: an account
 * query form, or a mail-sent confirmation with a resend countdown. The query form checks that the
 * typed name looks like an email address and asks PritatixSdkUserLite.sendEmail to send the
 * recovery mail. The reply is handled on the UI thread, where one result opens a RegisterFragment,
 * one status restarts this fragment in confirmation mode with the back stack cleared, and anything
 * else shows an error toast. Confirmation mode reads the username from the arguments and gates
 * resends with the canResend flag and a countdown of 60.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码/账号
 */
public class ForgetPasswordFragment extends Fragment {
  /**
   * Gate for the resend link. The countdown callback sets it when a countdown ends, and each
   * resend clears it again, so taps during a countdown do nothing. It starts false because the
   * confirmation page starts a countdown straight away.
   */
  private boolean canResend = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(
        ResUtil.getResId(getActivity(), "layout", "fragment_findpwd"), container, false);
    // Confirmation mode is chosen only when arguments exist and "page" is exactly
    // "SuccessRetrieve", which is what stickPage sets; missing arguments or any other value show
    // the query form.
    Bundle bundle = getArguments();
    if (bundle != null) {
      String page = bundle.getString("page");
      if ("SuccessRetrieve".equals(page)) {
        initSuccessRetrievePage(v);
      } else {
        initConfirmAccountPage(v);
      }
    } else {
      initConfirmAccountPage(v);
    }

    return v;
  }


  final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";

  /**
   * 账号查询页面
   */
  private void initConfirmAccountPage(View v) {
    getActivity().setTitle(ResUtil.getString(getActivity(), "lt_find_pwd_text"));

    CheckBox agreeBox = (CheckBox) v.findViewById(
        ResUtil.getResId(getActivity(), "id", "agree_checkbox"));

    final EditText usernameText = (EditText) v.findViewById(
        ResUtil.getResId(getActivity(), "id", "username"));
    Button queryBtn = (Button) v.findViewById(
        ResUtil.getResId(getActivity(), "id", "confirm_account_btn"));

    // Reply handler for the recovery request. It returns early when the fragment is no longer
    // attached, since getActivity() is then unusable, and otherwise posts all view and toast work
    // to the UI thread.
    final Callable<Map> queryAccountCall = new Callable<Map>() {
      public void call(final Map map) {
        if (!isAdded()) {
          return;
        }
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A null reply is treated the same as a network failure.
            if (map == null) {
              showToast(getActivity(),
                  ResUtil.getString(getActivity(),
                      "lt_network_abnormal_msg"), Toast.LENGTH_LONG);
              return;
            }
            Object result = map.get("result");
            // result "0" is checked before status. It sends the typed username to a
            // RegisterFragment in "ConfirmRegister" mode, which is added over this hidden fragment
            // and put on the back stack so that Back returns to the query form.
            if ("0".equals(result)) {
              int placeholder = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
              Fragment fragment = new RegisterFragment();
              Bundle bundle = new Bundle();
              bundle.putString("page", "ConfirmRegister");
              bundle.putString("username", usernameText.getText().toString());
              fragment.setArguments(bundle);
              FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
              fragmentTransaction.hide(ForgetPasswordFragment.this);
              fragmentTransaction.add(placeholder, fragment);
              fragmentTransaction.addToBackStack(null);
              fragmentTransaction.commit();
            } else if ("1".equals(map.get("status"))) {
              Bundle bundle = new Bundle();
              bundle.putString("username", usernameText.getText().toString());
              stickPage("SuccessRetrieve", bundle);
            } else {
              // Any other status is looked up as an error-code string; when no text exists for it,
              // the generic network message is shown instead.
              String showMessage = ResUtil.getErrorcodeString(getActivity(),
                  String.valueOf(map.get("status")));
              if (TextUtils.isEmpty(showMessage)) {
                showMessage = ResUtil
                    .getString(getActivity(), "lt_network_abnormal_msg");
              }
              showToast(getActivity(), showMessage, Toast.LENGTH_LONG);
            }
          }
        });
      }
    };

    queryBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String username = usernameText.getText().toString();
        if (TextUtils.isEmpty(username)) {
          showToast(getActivity(),
              ResUtil.getString(getActivity(),
                  "lt_null_username_msg"), Toast.LENGTH_LONG);
          return;
        }
        Pattern p = Pattern.compile(EMAIL_EXP);
        Matcher m = p.matcher(username);
        if (!m.matches()) {
          showToast(getActivity(),
              ResUtil.getString(getActivity(),
                  "lt_username_no_email_msg"), Toast.LENGTH_LONG);
          return;
        }

        // Only a non-empty, email-shaped username reaches this network call, and its reply arrives
        // in queryAccountCall.
        PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, queryAccountCall);
      }
    });
  }

  /**
   * 发送邮件成功页
   */
  private void initSuccessRetrievePage(View v) {
    getActivity().setTitle(ResUtil.getString(getActivity(), "lt_find_pwd_text"));
    // Relies on the arguments stored by stickPage. onCreateView picks this mode only when a bundle
    // exists, so getArguments() is non-null here.
    final String username = getArguments().getString("username");

    // One layout holds both pages; this mode hides the query part and shows the success part.
    LinearLayout queryPage = (LinearLayout) v.findViewById(
        ResUtil.getResId(getActivity(), "id", "confirm_page"));
    queryPage.setVisibility(View.GONE);

    LinearLayout successLayout = (LinearLayout) v.findViewById(
        ResUtil.getResId(getActivity(), "id", "success_page"));
    successLayout.setVisibility(View.VISIBLE);

    final CountdownWidget countdownWidget = (CountdownWidget) successLayout.findViewById(
        ResUtil.getResId(getActivity(), "id", "countdown_widget"));

    final TextView resendText = (TextView) successLayout.findViewById(
        ResUtil.getResId(getActivity(), "id", "resend_text"));
    // Runs when a countdown finishes: it re-enables the resend link and gives it its active colour
    // and text.
    final Callable countdownCallable = new Callable() {
      @Override
      public void call(Object o) {
        canResend = true;
        resendText.setTextColor(Color.parseColor("#478ce0"));
        resendText.setText(ResUtil.getString(getActivity(), "lt_resend_text"));
        resendText.setClickable(true);
      }
    };

    resendText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (canResend) {
          // The resend passes a null callback, so its reply is not handled here. The link is then
          // disabled and greyed, and a fresh countdown of 60 is started.
          PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, null);
          canResend = false;
          resendText.setTextColor(Color.GRAY);
          resendText
              .setText(ResUtil.getString(getActivity(), "lt_resend_text1"));
          resendText.setClickable(false);
          countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
        }
      }
    });

    // The first countdown starts as soon as the page is built, so resending stays blocked until it
    // ends.
    countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
  }

  /**
   * Shows a new ForgetPasswordFragment in the given mode. popBackStackImmediate with a null name
   * and POP_BACK_STACK_INCLUSIVE synchronously pops every back-stack entry first, so earlier query
   * screens can't be returned to. The new fragment is then added to the placeholder and put on the
   * back stack itself. The caller's bundle is changed by adding "page".
   */
  private void stickPage(String page, Bundle bundle) {
    int placeHolderId = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
    Fragment fragment = new ForgetPasswordFragment();
    bundle.putString("page", page);
    fragment.setArguments(bundle);

    FragmentManager fm = getFragmentManager();
    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.add(placeHolderId, fragment);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Toasts are centred on screen instead of using the default bottom position.
   */
  private void showToast(Context context, CharSequence message, int duration) {
    Toast toast = Toast.makeText(context,
        message,
        duration);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
}

/*
 * Runs a three-step email registration flow inside one fragment class, choosing which step to
 * build from the "page" argument: enter and check an email, enter a password pair and submit, then
 * show a success screen with a resend link that a countdown throttles. Each step is a new
 * RegisterFragment added into the activity's fragment_placeholder container. The username travels
 * between steps in the arguments Bundle. Server replies come back through a callback that moves
 * its work onto the UI thread before touching views.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment {
    final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";
    /**
     * Passwords must be 6 to 32 word characters (letters, digits, underscore) and nothing else;
     * "abc12" fails on length and "abc 123" fails on the space.
     */
    final String PWD_EXP = "^\\w{6,32}$";

    /**
     * Gates the resend link on the success page: the countdown callback sets it and a resend click
     * clears it, so both listeners of this instance share it.
     */
    private boolean canResend = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The same layout backs all three steps; the later steps hide register_page and reveal
        // their own panel.
        View v = inflater.inflate(ResUtil.getResId(getActivity(),
                "layout", "fragment_register"), container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing arguments or an unknown page value both fall back to the email step.
            if ("ConfirmRegister".equals(bundle.getString("page"))) {
                initConfirmRegisterPage(v);
            } else if ("SuccessRegister".equals(bundle.getString("page"))) {
                initSuccessRegisterPage(v);
            } else {
                initConfirmAccountPage(v);
            }
        } else {
            initConfirmAccountPage(v);
        }

        return v;
    }

    /**
     * First step: checks the agreement checkbox, then a non-empty username, then the email
     * pattern, stopping with a toast at the first failure, and only then moves on to the password
     * step.
     */
    private void initConfirmAccountPage(View v) {
        getActivity().setTitle(ResUtil.getString(getActivity(),
                "lt_login_register_text"));

        final CheckBox checkBox = (CheckBox) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "agree_checkbox"));
        final EditText usernameText = (EditText) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "username"));
        int confirmButtonId = ResUtil.getResId(getActivity(),
                "id", "confirm_account_btn");
        TextView provision = v.findViewById(ResUtil.getResId(getActivity(),
                "id", "pritatix_provision"));
        provision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms link opens the bundled protocol.html asset in SdkActivity through
                // openSDKActivity, with BaseObject's class name as the objectName extra.
                String url = ResUtil.getAssetFileUri(getActivity(),
                        "html", "protocol.html", true);
                openSDKActivity(BaseObject.class.getName(), url);
            }
        });

        ((Button) v.findViewById(confirmButtonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_read_and_agree_register_msg"), Toast.LENGTH_LONG);
                    return;
                }

                String username = usernameText.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_null_username_msg"), Toast.LENGTH_LONG);
                    return;
                }

                Pattern pattern = Pattern.compile(EMAIL_EXP);
                Matcher matcher = pattern.matcher(username);
                if (!matcher.matches()) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_username_no_email_msg"), Toast.LENGTH_LONG);
                    return;
                }

                // The new Bundle carries only the username; switchPage adds the page key to it.
                Bundle bundle = new Bundle();
                bundle.putString("username", usernameText.getText().toString());
                switchPage("ConfirmRegister", bundle);
            }
        });
    }

    /**
     * Second step: hides the email panel, shows confirm_page and submits a registration for the
     * username taken from the arguments.
     */
    private void initConfirmRegisterPage(View v) {
        getActivity().setTitle(ResUtil.getString(getActivity(),
                "lt_confirm_register_text"));

        // getArguments() is non-null here because this step is chosen only when a bundle with page
        // "ConfirmRegister" exists.
        final String username = getArguments().getString("username");
        LinearLayout registerPage = (LinearLayout) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "register_page"));
        registerPage.setVisibility(View.GONE);

        LinearLayout confirmPage = (LinearLayout) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "confirm_page"));
        confirmPage.setVisibility(View.VISIBLE);

        final TextView pwdText = (TextView) confirmPage.findViewById(ResUtil.getResId(getActivity(),
                "id", "register_password"));
        final TextView confirmPwdText = (TextView) confirmPage.findViewById(
                ResUtil.getResId(getActivity(), "id", "confirm_password"));
        Button confirm = (Button) confirmPage.findViewById(ResUtil.getResId(getActivity(),
                "id", "register_submit_btn"));
        // Handles the registration result: nothing happens if the fragment is no longer added,
        // when getActivity() may be null, and otherwise all view and toast work is posted to the
        // UI thread.
        final Callable<Map> callable = new Callable<Map>() {

            @Override
            public void call(final Map map) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null map counts as a network failure; a status equal to the string
                            // "1" is success; any other status is looked up as an error-code
                            // string, with the generic network message used when that lookup gives
                            // empty text.
                            if (map == null) {
                                showToast(getActivity(),
                                        ResUtil.getString(getActivity(),
                                                "lt_network_abnormal_msg"),
                                        Toast.LENGTH_LONG);
                            } else if ("1".equals(map.get("status"))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("username", username);
                                // stickPage is used instead of switchPage so the back stack is
                                // cleared first, and Back from the success step does not reopen
                                // the password form.
                                stickPage("SuccessRegister", bundle);
                            } else {
                                String msg = ResUtil.getErrorcodeString(getActivity(),
                                        String.valueOf(map.get("status")));
                                String message = TextUtils.isEmpty(msg)
                                        ? ResUtil.getString(getActivity(),
                                        "lt_network_abnormal_msg") : msg;
                                showToast(getActivity(), message, Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            }
        };

        // Checks run in order: a password is present, it matches PWD_EXP, a confirmation is
        // present, and the two are equal; the first failure shows a toast and returns without
        // sending anything.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = pwdText.getText().toString();
                String confirmPwd = confirmPwdText.getText().toString();

                if (TextUtils.isEmpty(pwd)) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_input_register_password_msg"), Toast.LENGTH_SHORT);
                    return;
                }

                Pattern pattern = Pattern.compile(PWD_EXP);
                Matcher matcher = pattern.matcher(pwd);
                if (!matcher.matches()) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_password_format_error_msg"), Toast.LENGTH_LONG);
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_confirm_password_msg"), Toast.LENGTH_SHORT);
                    return;
                }

                if (!pwd.equals(confirmPwd)) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_password_not_same_msg"), Toast.LENGTH_SHORT);
                    return;
                }

                UserBean userBean = new UserBean();
                userBean.setUsername(username);
                // Only the encrypted password goes into the bean; an empty result means encryption
                // failed, and registration stops there.
                String userpwd = DesUtil.encrypt(pwd, "ENCRYPTION_KEY_PLACEHOLDER");
                if (TextUtils.isEmpty(userpwd)) {
                    showToast(getActivity(), ResUtil.getString(getActivity(),
                            "lt_encrypt_fail_msg"), Toast.LENGTH_SHORT);
                    return;
                }
                userBean.setUserpwd(userpwd);
                userBean.setCookie(CookieUtil.encryptMsg(username + "|" + userBean.getUserpwd(),
                        "ENCRYPTION_KEY_PLACEHOLDER"));
                userBean.setLang(PhoneUtil.getLanguage(getActivity()));

                // The outcome is handled only through callable above.
                PritatixSdkUserLite.emailRegister(userBean, callable);
            }
        });
    }

    /**
     * Third step: shows success_page and a resend link that stays disabled until a countdown of 60
     * finishes.
     */
    private void initSuccessRegisterPage(View v) {
        getActivity().setTitle(ResUtil.getString(getActivity(),
                "lt_success_register_text"));

        final String username = getArguments().getString("username");
        LinearLayout registerPage = (LinearLayout) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "register_page"));
        registerPage.setVisibility(View.GONE);

        LinearLayout successPage = (LinearLayout) v.findViewById(ResUtil.getResId(getActivity(),
                "id", "success_page"));
        successPage.setVisibility(View.VISIBLE);

        final CountdownWidget countdownWidget = (CountdownWidget)
                successPage.findViewById(ResUtil.getResId(getActivity(), "id",
                        "countdown_widget"));
        final TextView resendText = (TextView) successPage.findViewById(
                ResUtil.getResId(getActivity(), "id", "resend_text"));

        // Passed to every startCountdown call; when invoked it sets canResend and restores the
        // link's active blue color and lt_resend_text.
        final Callable countdownCallable = new Callable() {
            @Override
            public void call(Object object) {
                canResend = true;
                //可以点击按钮
                resendText.setTextColor(Color.parseColor("#478ce0"));
                resendText.setText(ResUtil.getString(getActivity(),
                        "lt_resend_text"));
                resendText.setClickable(true);
            }
        };

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canResend blocks clicks while the link is disabled; after the activation email
                // is requested, the link is disabled again and the same countdown and callback
                // restart, so the cycle repeats.
                if (canResend) {
                    // With a null callback, the result of the resend is never shown to the user.
                    PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_ACTIVATE, null);

                    canResend = false;
                    //不可以点击按钮
                    resendText.setTextColor(Color.GRAY);
                    resendText.setText(ResUtil.getString(getActivity(),
                            "lt_resend_text1"));
                    resendText.setClickable(false);

                    countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
                }
            }
        });

        // The first countdown starts as soon as the page is built, so resending is blocked from
        // the moment the success step appears.
        countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
    }

    /**
     * Pushes a new step: the page key is added to the caller's bundle, this fragment is hidden
     * rather than removed, and the new fragment is added on the back stack, so Back pops the new
     * step and shows this one again with its views kept.
     */
    private void switchPage(String page, Bundle bundle) {
        int id = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");

        RegisterFragment fragment = new RegisterFragment();
        bundle.putString("page", page);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.add(id, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Like switchPage, but it first pops every back-stack entry synchronously, so the pushed steps
     * are gone before the new fragment is added and pushed.
     */
    private void stickPage(String page, Bundle bundle) {
        int id = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");

        RegisterFragment fragment = new RegisterFragment();
        bundle.putString("page", page);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(id, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showToast(Context act, CharSequence text, int duration) {
        Toast toast = Toast.makeText(act, text, duration);
        // Centers the toast on screen instead of the default position near the bottom.
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Starts SdkActivity with the url and objectName extras taken from the arguments.
     */
    protected void openSDKActivity(String object, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", object);
        Intent it = new Intent();
        it.setClass(getActivity(), SdkActivity.class);
        it.putExtras(bundle);
        getActivity().startActivity(it);
    }

}

/*
 * Shows the login UI as a CustomScaleDialog that is replaced with a new instance when switching
 * between a home page and a login page. Each page's widgets are wired in an IOnCreateViewListener
 * callback once the dialog has built its view. The login page validates its fields and asks for
 * the phone-state permission; only then does it build a UserBean with the encrypted password and
 * pass it, with the stored handler, to PritatixSdkUserLite.doSdkLogin. A popup under the username
 * field lists saved accounts from PritatixUserManagerLite and fills both fields when one is
 * picked.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注册弹窗
 */
public class LoginDialogLite {

  private Activity mActivity;

  private CustomScaleDialog mDialog;
  /**
   * Not posted to by this class; it is handed unchanged to doSdkLogin.
   */
  private Handler mHandler;
  /**
   * Set to true by each show method and cleared only by dismiss(). Each show method checks it
   * before dismissing the previous dialog.
   */
  private boolean isVisible = false;

  /**
   * Saved-account dropdown. It is built on the first tap of the push button and reset to null each
   * time the login page is wired, so a rebuilt page gets a popup anchored to its own fields.
   */
  private PopupWindow mPopupWindow;

  public LoginDialogLite(Activity activity, Handler handler) {
    this.mActivity = activity;
    this.mHandler = handler;
  }

  /**
   * Returns the message for the first empty field, username before password, or null when both are
   * filled; callers treat null as valid input.
   */
  private String checkLoginInfo(String username, String password) {
    if (StringUtil.isEmpty(username)) {
      return ResUtil.getString(mActivity, "lt_input_username_msg");
    }
    if (StringUtil.isEmpty(password)) {
      return ResUtil.getString(mActivity, "lt_input_password_msg");
    }
    return null;
  }

  public void showLoginTip(String msg) {
    Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }


  /**
   * Dismisses the previous dialog when one was shown, then adds the new one under the tag
   * "homeDialog". commitAllowingStateLoss keeps the call from throwing after the activity has
   * saved its state, at the cost of the change not being restored.
   */
  public void showHomePage() {
    if (isVisible) {
      mDialog.dismissAllowingStateLoss();
    }
    mDialog = new CustomScaleDialog();
    mDialog.setContentView("home", false);
    // The page's views only exist once the dialog creates them, so the wiring happens in this
    // callback, which also supplies the orientation.
    mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
      @Override
      public void setViewAction(View view, int orientation) {
        initHomePageViewAction(view, orientation);
      }
    });
    FragmentManager fm = mActivity.getFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.add(mDialog, "homeDialog");
    fragmentTransaction.commitAllowingStateLoss();
    isVisible = true;
  }

  private void initHomePageViewAction(View view, int orientation) {
    final int registerId = ResUtil.getResId(mActivity, "id", "register");
    final int loginId = ResUtil.getResId(mActivity, "id", "login");
    final int left = ResUtil.getResId(mActivity, "id", "left");
    final int close = ResUtil.getResId(mActivity, "id", "ltclose");
    RelativeLayout registerButton = (RelativeLayout) view.findViewById(registerId);
    RelativeLayout loginButton = (RelativeLayout) view.findViewById(loginId);
    ImageView leftButton = (ImageView) view.findViewById(left),
        closeButton = (ImageView) view.findViewById(close);
    RelativeLayout guestLoginButton = (RelativeLayout) view
        .findViewById(ResUtil.getResId(mActivity, "id", "guest_login"));

    // Register and guest login both hand off to PritatixSDK with a null argument; only guest login
    // also closes this dialog.
    registerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PritatixSDK.getInstance().register(null);
      }
    });

    loginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showLoginPage();
      }
    });

    guestLoginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PritatixSDK.getInstance().fastRegister(null);
        if (mDialog != null) {
          mDialog.dismissAllowingStateLoss();
        }
      }
    });

    // The back arrow reports a cancel. A JSON string with "message" set to "cancel" is stored
    // under BaseConstantUtil.RESULT in the activity intent's extras, and the result code is set to
    // REQUEST_CODE_NO_BACK before the dialog closes.
    leftButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent data = mActivity.getIntent();
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
          json.put("message", "cancel");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        bundle.putString(BaseConstantUtil.RESULT, json.toString());
        data.putExtras(bundle);
        mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
        if (mDialog != null) {
          mDialog.dismissAllowingStateLoss();
        }
      }
    });

    // Reports the same cancel result as the back arrow.
    closeButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent data = mActivity.getIntent();
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
          json.put("message", "cancel");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        bundle.putString(BaseConstantUtil.RESULT, json.toString());
        data.putExtras(bundle);
        mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
        if (mDialog != null) {
          mDialog.dismissAllowingStateLoss();
        }
      }
    });
  }

  /**
   * Same replace-and-commit sequence as showHomePage, but with the login layout and the tag
   * "loginDialog".
   */
  public void showLoginPage() {
    if (isVisible) {
      mDialog.dismissAllowingStateLoss();
    }

    mDialog = new CustomScaleDialog();
    mDialog.setContentView("login", false);
    mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
      @Override
      public void setViewAction(View view, int orientation) {
        initLoginPageViewAction(view, orientation);
      }
    });

    FragmentManager fm = mActivity.getFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.add(mDialog, "loginDialog");
    fragmentTransaction.commitAllowingStateLoss();
    isVisible = true;
  }

  private void initLoginPageViewAction(View view, int orientation) {
    final int usernameId = ResUtil.getResId(mActivity, "id", "username");
    final int passwordId = ResUtil.getResId(mActivity, "id", "password");
    final int loginSubmitId = ResUtil.getResId(mActivity, "id", "login_submit_text");
    final int findPwdId = ResUtil.getResId(mActivity, "id", "find_pwd");
    final int registersId = ResUtil.getResId(mActivity, "id", "registers");
    final int push = ResUtil.getResId(mActivity, "id", "push");

    // Only orientation 1 has back and close icons. For any other value their ids stay 0 and the
    // views stay null, so every later use of them is guarded by the same check.
    int left = 0, close = 0;
    if (orientation == 1) {
      left = ResUtil.getResId(mActivity, "id", "left");
      close = ResUtil.getResId(mActivity, "id", "ltclose");
    }
    final EditText username = (EditText) view.findViewById(usernameId);
    final EditText password = (EditText) view.findViewById(passwordId);
    // Sets the default typeface together with the password transformation, so the field is masked
    // while using the default font.
    password.setTypeface(Typeface.DEFAULT);
    password.setTransformationMethod(new PasswordTransformationMethod());

    TextView loginButton = (TextView) view.findViewById(loginSubmitId);
    TextView forgetButton = (TextView) view.findViewById(findPwdId);
    TextView registerButton = (TextView) view.findViewById(registersId);
    ImageView pushButton = (ImageView) view.findViewById(push);
    ImageView leftButton = null, closeButton = null;
    if (orientation == 1) {
      leftButton = (ImageView) view.findViewById(left);
      closeButton = (ImageView) view.findViewById(close);
    }

    loginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Captured as final at click time, so edits made while the permission prompt is open don't
        // change what is sent.
        final String usernameStr = username.getText().toString();
        final String passwordStr = password.getText().toString();
        String msg = checkLoginInfo(usernameStr, passwordStr);
        if (msg != null) {
          showLoginTip(msg);
          return;
        }
        //先进行权限请求，之后再做登录请求
        PermissionUtil.requestPermission(
            mActivity,
            PermissionUtil.CODE_READ_PHONE_STATE,
            ResUtil.getString(mActivity, "lt_request_permission_msg"),
            new PermissionUtil.PermissionGrant() {
              @Override
              public void onPermissionGranted(int requestCode) {
                // Game and channel come from the SDK properties, and the password is encrypted
                // with DesUtil before sending; the trailing false is passed to doSdkLogin as is.
                UserBean payload = new UserBean();
                payload.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
                payload.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                payload.setUsername(usernameStr);
                payload.setUserpwd(DesUtil.encrypt(passwordStr, "DES_KEY_PLACEHOLDER"));
                PritatixSdkUserLite.doSdkLogin(mActivity, payload, mHandler,false);
              }
            }, 2);
      }
    });

    // Forgot-password and register both delegate to PritatixSDK with a null argument and leave
    // this dialog open.
    forgetButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PritatixSDK.getInstance().findPwd(null);
      }
    });

    registerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PritatixSDK.getInstance().register(null);
      }
    });

    // On the login page, back and close only dismiss the dialog and set no activity result, unlike
    // on the home page.
    if (orientation == 1) {
      leftButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
          }
        }
      });
    }

    if (orientation == 1) {
      closeButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
          }
        }
      });
    }

    mPopupWindow = null;
    // Toggles the dropdown. The first tap builds it through popupWindow; later taps hide or
    // re-show the same instance, offset 10 pixels right of the username field.
    pushButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (mPopupWindow != null) {
          if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow.setFocusable(false);
          } else {
            mPopupWindow.showAsDropDown(username, 10, 0);
          }
        } else {
          popupWindow(username, password);
        }
      }
    });
  }

  /**
   * Clears isVisible before dismissing, so the next show call does not dismiss again.
   */
  public void dismiss() {
    isVisible = false;
    if (mDialog != null) {
      mDialog.dismissAllowingStateLoss();
    }
  }

  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Builds the saved-account dropdown, resolving layouts and ids by name in the host app's package
   * with getIdentifier. The history list is fetched once and shared by the adapter and the click
   * handler, so a clicked position indexes into the same list.
   */
  public void popupWindow(final EditText username, final EditText passworld) {
    // 一个自定义的布局，作为显示的内容
    final List<String> list = PritatixUserManagerLite
        .getInstance().getUserHistoryList(mActivity);

    Resources resources = mActivity.getResources();
    int popupLayoutId = resources.getIdentifier("popupwindow", "layout", mActivity.getPackageName());
    int userListLayoutId = resources.getIdentifier("user_list", "layout", mActivity.getPackageName());
    int userNameId = resources.getIdentifier("user_name", "id", mActivity.getPackageName());
    int listViewId = resources.getIdentifier("listView1", "id", mActivity.getPackageName());

    View contentView = LayoutInflater.from(mActivity).inflate(popupLayoutId, null);
    ListView listView = (ListView) contentView.findViewById(listViewId);
    DeleteableListAdapter dAdapter = new DeleteableListAdapter(mActivity, userListLayoutId, userNameId, list);
    // Deleting an entry in the adapter also removes that account from PritatixUserManagerLite
    // storage.
    dAdapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
      @Override
      public void delete(String username) {
        PritatixUserManagerLite.getInstance().deleteByUsername(mActivity, username);
      }
    });
    dAdapter.setNeedConfirm(true);
    listView.setAdapter(dAdapter);

    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Picking an entry loads the password stored for that name, fills both fields, then closes
        // the popup.
        String name = list.get(position);
        String passstr = PritatixUserManagerLite.getInstance().getPassword(mActivity, name);
        passworld.setText(passstr);
        username.setText(name);
        mPopupWindow.dismiss();
      }
    });

    // Width matches the username field and height is fixed at 300 pixels. The field must already
    // be laid out, because getWidth() returns 0 before layout.
    mPopupWindow = new PopupWindow(contentView,
        username.getWidth(), 300);

    // Focusable, with a non-null background drawable, which is what lets older Android versions
    // dismiss the popup on outside touches; the keyboard resizes the window instead of covering
    // it.
    mPopupWindow.setFocusable(true);
    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    mPopupWindow.showAsDropDown(username, 10, 0);
  }

}

/*
 * Hosts an SDK web page in a WebView, built from intent extras: an optional layout name, a
 * requested orientation, the URL, the class name of the JavaScript bridge object and a JSON user
 * record. onCreate builds the views and parses the user before calling initWebView, because the
 * bridge object is constructed from this activity, the WebView and that user. When the page asks
 * for a file, the chrome client stores a pending callback in uploadMessage or uploadMessageAboveL
 * and openImageChooserActivity requests storage permission and opens an image picker. The denial
 * path or onActivityResult must then answer that callback, with null if nothing was picked, and
 * clear it.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.SoftKeyboardStateWatcher;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class SdkActivity extends Activity {

    /**
     * Request code that links the picker started in openImageChooserActivity to onActivityResult;
     * a result with any other code is treated as a cancel of a pending upload.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private WebView mWebView = null;
    private UserBean mLoginUser = null;
    /**
     * Pending single-Uri callback from the older openFileChooser overloads; it is reset to null
     * once answered, so non-null means a picker or permission request is outstanding.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser; like uploadMessage, it is cleared to null
     * right after being answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private LinearLayout customWebBottomBar;//响应键盘，底部交互条
    private RelativeLayout customWebTitleBar;
    private TextView customWebTitle;
    /**
     * Value of the "screenOrientation" property from PropertiesUtil, used only for the custom
     * title bar: "0" hides it, "2" decides from the current display shape, and any other value
     * shows it. The intent extra with the same key is separate and only sets the requested
     * orientation.
     */
    private String mScreenOrientation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading tip appears at once; onPageFinished dismisses it, and onDestroy dismisses it
        // again in case the page never finished.
        ProgressUtil.showTip(this, ResUtil.getString(this, ResId.string.lt_wait_page_load_msg));
        mScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // Touches outside the window do not close the activity, which matters when its theme shows
        // it as a dialog.
        setFinishOnTouchOutside(false);


        // The extras are read with no null check, so callers must start this activity with an
        // extras Bundle.
        Bundle bundle = getIntent().getExtras();
        String layoutName = bundle.getString("layout");


        //设置屏幕方向
        String screenOrientation = bundle.getString("screenOrientation");
        // An extra of "1" requests sensor portrait and any other non-empty value requests sensor
        // landscape; an empty value keeps the manifest orientation. No orientation is requested at
        // all on API level 26.
        if (!TextUtils.isEmpty(screenOrientation) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if ("1".equals(screenOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // With no layout name the bare WebView is the whole content view, so the title, bottom bar
        // and title text fields stay null; every later use of them checks for null.
        if (TextUtils.isEmpty(layoutName)) {
            mWebView = new WebView(this);
            setContentView(mWebView);
        } else {
            // A named layout must contain a WebView under the ResId.id.webview id; the title bar,
            // bottom bar and buttons are wired only for "lt_custom_webview".
            int resId = ResUtil.getResId(this, "layout", layoutName);
            setContentView(resId);
            mWebView = (WebView) findViewById(ResUtil.getResId(this, "id", ResId.id.webview));
            if ("lt_custom_webview".equals(layoutName)) {
                RelativeLayout mRootLayout = (RelativeLayout) findViewById(ResUtil.getResId(this, "id", ResId.id.custom_webview_rl));
                //实现mRootLayout的软键盘监听
                SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mRootLayout, this);
                //addSoftKeyboardStateListener,onSoftKeyboardOpened和 onSoftKeyboardClosed会走监听函数里的方法
                softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeight) {
                        //显示软键盘时的回调keyboardHeight软键盘高度
                        if (customWebBottomBar != null && customWebBottomBar.getVisibility() == View.VISIBLE) {
                            // The visibility checks make repeated open or close events harmless,
                            // since only a change of state toggles the bar.
                            customWebBottomBar.setVisibility(View.GONE);
                        }
                    }

                    //隐藏软键盘时候的回调
                    @Override
                    public void onSoftKeyboardClosed() {
                        if (customWebBottomBar != null && customWebBottomBar.getVisibility() == View.GONE) {
                            customWebBottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                });


                // Each control below is wired only when its id resolves to a positive value, so a
                // layout that leaves a control out skips it rather than failing.
                int id = ResUtil.getResId(this, "id", ResId.id.custom_web_title_bar);
                if (id > 0) {
                    customWebTitleBar = (RelativeLayout) findViewById(id);
                    if ("0".equals(mScreenOrientation)) {
                        //横屏
                        customWebTitleBar.setVisibility(View.GONE);
                    } else if ("2".equals(mScreenOrientation)) {
                        // 方向跟随传感器
                        WindowManager wm = this.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // For the "2" setting a 1920x1080 display has x greater than y, so the
                        // title bar is hidden as in landscape; a 1080x1920 display shows it.
                        if (size.x > size.y) {
                            customWebTitleBar.setVisibility(View.GONE);
                        } else {
                            customWebTitleBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        customWebTitleBar.setVisibility(View.VISIBLE);
                    }
                }
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_bottom_bar);
                if (id > 0) {
                    // Kept in a field because the keyboard listener registered above shows and
                    // hides it later.
                    customWebBottomBar = (LinearLayout) findViewById(id);
                }
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_title_text);
                if (id > 0) {
                    customWebTitle = (TextView) findViewById(id);
                }
                // The back, forward and refresh buttons act on the WebView's own history and
                // reload, while the close button finishes the activity.
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_back_img);
                if (id > 0) {
                    findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.goBack();
                        }
                    });
                }
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_go_img);
                if (id > 0) {
                    findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.goForward();
                        }
                    });
                }
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_refresh_img);
                if (id > 0) {
                    findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWebView.reload();
                        }
                    });
                }
                id = ResUtil.getResId(this, "id", ResId.id.custom_web_close_img);
                if (id > 0) {
                    findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }

        String url = bundle.getString("url");
        String objectName = bundle.getString("objectName");
        String userInfo = bundle.getString("userInfo");
        // A missing or malformed userInfo leaves mLoginUser null, and the bridge object is still
        // constructed with that null user.
        try {
            Gson gson = new Gson();
            mLoginUser = gson.fromJson(userInfo, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come after the user parse, because getJsObject passes mLoginUser to the bridge
        // constructor.
        initWebView(url, objectName);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(String url, String objectName) {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled because the page calls into the bridge object registered below
        // under the name "jsObject".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);// 禁用内置缩放
        // Text zoom is pinned at 100 percent, and the zoom settings around it turn off pinch and
        // button zoom, so the page keeps its own scale.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(false);
        // File URLs may load, which the bundled error page needs. On API 16 and above, pages
        // loaded from file URLs may not read other files or content from other origins.
        webSettings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // https页面不加载http资源
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // getJsObject returns null if the class named by objectName cannot be built.
        mWebView.addJavascriptInterface(getJsObject(objectName), "jsObject");
        // With caching off, every load fetches the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //删除不必要的JS接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "mWebView WebChromeClient" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }


            // These three overloads have no @Override because older WebView versions find them by
            // signature. Each one stores the single-Uri callback and opens the picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true means this activity now owns filePathCallback and must invoke it
                // once, which the denial path or onActivityResultAboveL does.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Also runs after the error page loads, so the loading tip closes even when the
                // real page fails.
                ProgressUtil.dismiss();
                //title标签的内容
                String title = webView.getTitle();
                if (customWebTitle != null && customWebTitle.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(title)) {
                    customWebTitle.setText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Saves the failing URL in the shared static BaseObject.reloadUrl before the
                // bundled error page replaces the content.
                BaseObject.reloadUrl = failingUrl;
                view.loadUrl("file:///android_asset/html/error.html");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so a page with an invalid certificate
                // is never shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default handling, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Loads objectName by reflection and calls its public (Activity, WebView, UserBean)
     * constructor. Any failure, such as a null name, a missing class, a missing constructor or a
     * throwing constructor, is logged and the method returns null.
     */
    private Object getJsObject(String objectName) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(objectName);
            Constructor<?> con = clazz.getConstructor(Activity.class, WebView.class, UserBean.class);
            obj = con.newInstance(this, mWebView, mLoginUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Public and takes a View, so a layout can name it directly as an onClick handler.
     */
    public void backBtnOnClick(View v) {
        finish();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first steps back through WebView history; only when there is nothing to go
        // back to does default handling run and finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        ProgressUtil.dismiss();
        ProgressUtil.dismissPayTip();
        if (mWebView != null) {
            // The WebView is detached from its parent and stopped, and its JavaScript and history
            // are cleared, before destroy is called.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            // Any Throwable from destroy is swallowed, so super.onDestroy still runs.
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After each configuration change, reapplies the "language" value saved in the "preConfig"
        // preferences; the empty default means no language was stored and nothing changes.
        String lang = (String) SharedPreferencesUtil.get(SdkActivity.this, "preConfig", "language", "");
        if (!TextUtils.isEmpty(lang)) {
            Locale locale = new Locale(lang);
            PhoneUtil.setLanguage(SdkActivity.this, locale);
        }
        if (customWebTitleBar != null) {
            // The title bar is hidden in landscape and shown otherwise, matching the choice made
            // in onCreate once the orientation changes while the activity is running.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                customWebTitleBar.setVisibility(View.GONE);
            } else {
                customWebTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openImageChooserActivity() {
        // When permission is granted, an ACTION_GET_CONTENT chooser limited to images opens. When
        // it is denied, whichever callback is pending gets null and a toast is shown, so the
        // page's file input is not left waiting.
        PermissionUtil.requestPermission(this, PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE, ResUtil.getString(this, "lt_request_permission_msg"),
                new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
                    }
                }, new PermissionUtil.PermissionDenied() {
                    @Override
                    public boolean onPermissionDenied(int requestCode) {
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        } else if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                        Toast.makeText(SdkActivity.this, "由于您拒绝存储权限，无法打开本地相册", Toast.LENGTH_SHORT).show();
                        return true;

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancel path for a different request code or when no callback is pending: any pending
        // callback gets null. For example, a result with code 5 while uploadMessage is set answers
        // it with null.
        if (requestCode != FILE_CHOOSER_RESULT_CODE|| null == uploadMessage && null == uploadMessageAboveL) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            return;
        }

        // Null when the picker was cancelled (resultCode not RESULT_OK) or returned no intent.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

        // The array callback is handled first and reads the intent itself so it can return several
        // picks.
        if (null != uploadMessageAboveL) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (null != uploadMessage) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * 对应FileChooserParams.parseResult(resultCode, intent)
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Repeats the caller's checks, so a direct call with another code or with no pending
        // callback does nothing.
        if (requestCode != FILE_CHOOSER_RESULT_CODE|| uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive in ClipData, one Uri per item. If the intent also carries
                // a data string, that single Uri replaces the list: three clip items plus a data
                // string yield an array of length 1.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Called even when results is null, as on cancel, then cleared so a later chooser can
        // register a new callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to the PritatixSDK singleton.
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

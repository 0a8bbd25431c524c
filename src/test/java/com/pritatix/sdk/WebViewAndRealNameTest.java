package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J30 web view: showWebView opens SdkActivity with the SDK's web layout, the page, the JS bridge and the
 * logged-in player; a page that fails to load shows the error page, whose reload goes back to it; the title and
 * bottom bars' refresh and close work. J23 real-name check: an empty name and an ID number with a wrong check digit
 * are refused; a valid pair is posted to the ID-check server and its answer called back; close calls back cancel.
 * protocol shows the privacy page for the logged-in player; destroy closes the SDK's dialogs.
 */
public class WebViewAndRealNameTest extends GameHarness {

    private static final String PAGE = "https://game.example/notice";

    @Test
    public void webViewRealNameAndProtocol() {
        startGameAndInit();
        String userId = loginAsGuest();

        PritatixSDK.getInstance().showWebView(PAGE);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("lt_custom_webview", page.getStringExtra("layout"));
        assertTrue(page.getStringExtra("userInfo").contains(userId));
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, page).setup().get();
        WebView webView = screen.getWebView();
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // an https page with the JS bridge loads no plain-http subresources
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // a load error shows the error page; its reload (the JS bridge) goes back to the page
        BaseObject bridge = (BaseObject) shadowWebView.getJavascriptInterface("jsObject");
        shadowWebView.getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);
        assertEquals("file:///android_asset/html/error.html", shadowWebView.getLastLoadedUrl());
        bridge.reload();
        waitFor(() -> PAGE.equals(shadowWebView.getLastLoadedUrl()));

        // in portrait the page has its title bar and bottom bar; refresh reloads the page, close ends the screen
        assertTrue(screen.findViewById(ResUtil.getId(screen, "custom_web_title_bar")).isShown());
        assertTrue(screen.findViewById(ResUtil.getId(screen, "custom_web_bottom_bar")).isShown());
        int reloads = shadowWebView.getReloadInvocations();
        screen.findViewById(ResUtil.getId(screen, "custom_web_refresh_img")).performClick();
        assertEquals(reloads + 1, shadowWebView.getReloadInvocations());
        screen.findViewById(ResUtil.getId(screen, "custom_web_close_img")).performClick();
        assertTrue(screen.isFinishing());

        // real-name check: both fields are checked, then posted to the ID-check server, which cannot be reached
        // here (the code's failure answer); close gives the code's cancel answer
        List<String> results = new ArrayList<>();
        Callable<Object> callback = result -> results.add((String) result);
        PritatixSDK.getInstance().realNameAuth(callback);
        waitFor(() -> dialogView("real_name_content") != null);
        click("btn_submit");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView("real_name_content")).setText("Li Lei");
        ((EditText) dialogView("id_card_content")).setText("110105194912310021");
        click("btn_submit");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView("id_card_content")).setText("11010519491231002X");
        click("btn_submit");
        waitFor(() -> results.size() == 1);
        Map<?, ?> answer = new Gson().fromJson(results.get(0), Map.class);
        assertEquals("0", answer.get("status"));
        assertTrue(((String) answer.get("message")).contains("网络请求异常"));

        PritatixSDK.getInstance().realNameAuth(callback);
        waitFor(() -> dialogView("lt_iv_dialog_close") != null && ShadowDialog.getLatestDialog().isShowing());
        click("lt_iv_dialog_close");
        Map<?, ?> cancelled = new Gson().fromJson(results.get(1), Map.class);
        assertEquals("0", cancelled.get("status"));
        assertEquals("取消操作", cancelled.get("message"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the privacy page for the logged-in player; destroy closes it
        Dialog realName = ShadowDialog.getLatestDialog();
        PritatixSDK.getInstance().protocol(game.callback);
        waitFor(() -> ShadowDialog.getLatestDialog() != realName);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof PrivacyProtocolDialog && protocol.isShowing());
        PritatixSDK.destroy();
        assertFalse(protocol.isShowing());
    }
}

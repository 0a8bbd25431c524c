package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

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
 * logged-in player; a page that fails to load shows the error page, whose reload goes back to it.
 * J23 real-name check: an ID number with a wrong check digit is refused; cancel calls back 0, a valid number 1.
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
        WebView webView = Robolectric.buildActivity(SdkActivity.class, page).setup().get().getWebView();
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        // a load error shows the error page; its reload (the JS bridge) goes back to the page
        BaseObject bridge = (BaseObject) shadowWebView.getJavascriptInterface("jsObject");
        shadowWebView.getWebViewClient().onReceivedError(webView, -2, "host lookup", PAGE);
        assertEquals("file:///android_asset/html/error.html", shadowWebView.getLastLoadedUrl());
        bridge.reload();
        waitFor(() -> PAGE.equals(shadowWebView.getLastLoadedUrl()));

        // real-name check: a wrong check digit is refused by the dialog, then cancel; then a valid number
        List<String> results = new ArrayList<>();
        Callable<Object> callback = result -> results.add((String) result);
        PritatixSDK.getInstance().realNameAuth(callback);
        waitFor(() -> dialogView("id_card_number_input_view") != null);
        ((EditText) dialogView("real_name_input_view")).setText("Li Lei");
        ((EditText) dialogView("id_card_number_input_view")).setText("110105194912310021");
        click("real_name_authority_submit_button");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        click("real_name_authority_cancel_button");
        assertEquals("{\"status\":\"0\"}", results.get(0));

        PritatixSDK.getInstance().realNameAuth(callback);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != cancelled);
        ((EditText) dialogView("real_name_input_view")).setText("Li Lei");
        ((EditText) dialogView("id_card_number_input_view")).setText("11010519491231002X");
        click("real_name_authority_submit_button");
        Map<?, ?> submitted = new Gson().fromJson(results.get(1), Map.class);
        assertEquals("1", submitted.get("status"));
        assertEquals("Li Lei", submitted.get("realName"));
        assertEquals("11010519491231002X", submitted.get("idCard"));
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

/*
 * Shows the H5 site in a WebView with JavaScript on, gives the page a PeixuntongJsBridge object
 * under JS_BRIDGE_NAME, and acts as WeChatAuthHelper's host from onCreate until onDestroy. The
 * public result methods turn Java values into JavaScript literals and pass them, through callPage,
 * to a call on the page.
 */
package com.welvetor.peixuntong;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * 启动页：以 WebView 承载 H5 站点，注入 {@link PeixuntongJsBridge}，并作为各 Helper 的宿主，
 * 把微信登录、微信支付、支付宝支付的结果回调给 H5（调用 window 上的同名函数）。
 */
public class MainActivity extends Activity {

    /** H5 站点首页地址 */
    public static final String START_URL = "https://YOUR_H5_HOST/";

    /** H5 中访问 JS 接口所用的名称 */
    public static final String JS_BRIDGE_NAME = "PeixuntongJsBridge";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before the first loadUrl, so the start page can already call it.
        webView.addJavascriptInterface(new PeixuntongJsBridge(), JS_BRIDGE_NAME);
        setContentView(webView);
        // onDestroy calls clearHost before the activity goes away, so the host is set only while
        // this activity is alive.
        WeChatAuthHelper.init(this);
        webView.loadUrl(START_URL);
    }

    @Override
    protected void onDestroy() {
        WeChatAuthHelper.clearHost();
        super.onDestroy();
    }

    /** 微信授权结果：成功时 code 非空、error 为 null；失败时 code 为 null。 */
    public void onWechatAuthResult(String code, String error) {
        callPage("onWechatAuthResult", literal(code), literal(error));
    }

    /** 微信支付结果：success 为 false 时 error 为原因。 */
    public void onWechatPayResult(boolean success, String error) {
        callPage("onWechatPayResult", String.valueOf(success), literal(error));
    }

    /** 支付宝支付结果：success 为 false 时 error 为原因。 */
    public void onAlipayPayResult(boolean success, String error) {
        callPage("onAlipayPayResult", String.valueOf(success), literal(error));
    }

    private void callPage(String function, String first, String second) {
        // Builds, for example, window.onWechatPayResult(true, null). The result callback is null,
        // so whatever the page function returns is dropped. WebView expects this call on the main
        // thread.
        webView.evaluateJavascript("window." + function + "(" + first + ", " + second + ")", null);
    }

    private static String literal(String value) {
        // A Java null becomes the bare literal null. Any other string is quoted and escaped by
        // JSONObject.quote, so c0de becomes "c0de", and quotes inside the text cannot end the
        // argument early.
        return value == null ? "null" : JSONObject.quote(value);
    }
}

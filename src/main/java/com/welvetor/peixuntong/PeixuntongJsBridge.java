package com.welvetor.peixuntong;

import android.webkit.JavascriptInterface;

/**
 * 供内嵌 WebView 调用的 JS 接口（需与前端约定方法名一致）。
 * <p>startWechatLogin / startWechatPay / startAlipayPay 返回 String 约定：OK | ERR:原因。</p>
 * <p>startWechatPay 的参数为 JSON 串，字段：appid、partnerid、prepayid、package、noncestr、timestamp、sign。</p>
 * 授权码经 {@code MainActivity#onWechatAuthResult} 回调；支付结果经 {@code MainActivity#onWechatPayResult} 回调。
 */
public class PeixuntongJsBridge {

    /**
     * The WebView calls these methods on a background thread, so every result that reaches the
     * activity goes through runOnUiThread in the helpers.
     */
    @JavascriptInterface
    public boolean isWechatInstalled() {
        return WeChatAuthHelper.isWechatInstalled();
    }

    @JavascriptInterface
    public String startWechatLogin() {
        return WeChatAuthHelper.startLogin();
    }

    @JavascriptInterface
    public String startWechatPay(String payJson) {
        return WeChatPayHelper.startPay(payJson);
    }

    @JavascriptInterface
    public boolean isAlipayInstalled() {
        // The host may be null here, and isAlipayInstalled then reports false.
        return AlipayPayHelper.isAlipayInstalled(WeChatAuthHelper.getHostActivity());
    }

    /**
     * 调起支付宝移动支付。
     * @param orderInfo 服务端返回的 SDK 订单字符串（传给 PayTask）
     */
    @JavascriptInterface
    public String startAlipayPay(String orderInfo) {
        return AlipayPayHelper.startPay(orderInfo);
    }
}

/*
 * Drives PeixuntongJsBridge the way the H5 page would, using the very instance MainActivity
 * registered. WeChatApp and AlipayApp install the apps and answer requests. Each test first checks
 * the bridge's immediate return string, OK or ERR: with a reason. It then checks the JavaScript
 * the result reaches the page as, read from the shadow's last evaluated script. No app is
 * installed when a test begins, so the refusal checks run before install().
 */
package com.welvetor.peixuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welvetor.peixuntong.stubs.AlipayApp;
import com.welvetor.peixuntong.stubs.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** H5 经 JSBridge 发起微信登录、微信支付与支付宝支付，结果经 MainActivity 回到页面。 */
@RunWith(RobolectricTestRunner.class)
public class PeixuntongJsBridgeTest {

    /**
     * Holds every field of a WeChat pay order except package and appId. The pay test expects the
     * bridge to fill those itself, with Sign=WXPay and WeChatAuthHelper.APP_ID.
     */
    private static final String PAY_JSON =
            "{\"partnerid\":\"p1\",\"prepayid\":\"wx01\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

    private ShadowWebView page;
    private PeixuntongJsBridge bridge;

    @Before
    public void openPage() {
        // setupActivity runs onCreate, so the bridge is already attached to the WebView when it is
        // fetched here.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = shadowOf(webView);
        bridge = (PeixuntongJsBridge) page.getJavascriptInterface("PeixuntongJsBridge");
    }

    @Test
    public void wechatInstalledOnlyWhenWechatIs() throws Exception {
        assertFalse(bridge.isWechatInstalled());
        WeChatApp.install();
        assertTrue(bridge.isWechatInstalled());
    }

    @Test
    public void wechatLoginSendsAuthRequestAndCodeOrCancelReachesPage() throws Exception {
        WeChatApp.install();
        // OK only means the request was handed to WeChat; the code comes later, through answer().
        assertEquals("OK", bridge.startWechatLogin());
        // Rebuilds the auth request from the extras of the intent sent to WeChat, to see the scope
        // and state that were asked for.
        SendAuth.Req req = new SendAuth.Req(WeChatApp.takeRequest());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("peixuntong_login", req.state);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = req.state;
        // answer() starts the wxapi activity before it returns, so the page call can be read right
        // away.
        WeChatApp.answer(resp);
        assertEquals("window.onWechatAuthResult(\"c0de\", null)", page.getLastEvaluatedJavascript());

        // The same response, reused as a cancel: a null code and ERR_USER_CANCEL must give a null
        // code and a fixed cancel message.
        resp.code = null;
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatApp.answer(resp);
        assertEquals("window.onWechatAuthResult(null, \"用户取消微信授权\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void wechatPaySendsJsonFieldsAndResultReachesPage() throws Exception {
        WeChatApp.install();
        assertEquals("OK", bridge.startWechatPay(PAY_JSON));
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.takeRequest());
        assertEquals(WeChatAuthHelper.APP_ID, req.appId);
        assertEquals("p1", req.partnerId);
        assertEquals("wx01", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("s1", req.sign);

        PayResp resp = new PayResp();
        resp.prepayId = req.prepayId;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WeChatApp.answer(resp);
        assertEquals("window.onWechatPayResult(true, null)", page.getLastEvaluatedJavascript());

        // The failure text carries the errCode in parentheses; ERR_COMM is -1.
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        WeChatApp.answer(resp);
        assertEquals("window.onWechatPayResult(false, \"微信支付失败(-1)\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void wechatCallsRefusedWithoutWechatOrWithBadPayJson() throws Exception {
        assertEquals("ERR:未安装微信", bridge.startWechatLogin());
        assertEquals("ERR:未安装微信", bridge.startWechatPay(PAY_JSON));
        WeChatApp.install();
        // Unparseable JSON only has to give some ERR: text; its exact wording is not fixed.
        assertTrue(bridge.startWechatPay("{not json").startsWith("ERR:"));
        // Emptying partnerid ("p1" becomes "") leaves valid JSON but an incomplete order, and the
        // bridge refuses it.
        assertEquals("ERR:支付参数不完整", bridge.startWechatPay(PAY_JSON.replace("\"p1\"", "\"\"")));
    }

    @Test
    public void alipayInstalledOnlyWhenAlipayIs() {
        assertFalse(bridge.isAlipayInstalled());
        AlipayApp.install();
        assertTrue(bridge.isAlipayInstalled());
    }

    @Test
    public void alipayPayResultReachesPage() throws InterruptedException {
        AlipayApp.install();
        // Spaces around the order do not make the bridge refuse it, unlike the all-blank order in
        // the refusal test.
        assertEquals("OK", bridge.startAlipayPay(" app_id=2021000000000000&biz_content=%7B%7D "));
        // The Alipay result does not arrive while startAlipayPay runs. Each round runs the main
        // looper's pending work and sleeps 20 ms, until the page gets an onAlipayPayResult call or
        // 30 seconds pass.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!String.valueOf(page.getLastEvaluatedJavascript()).startsWith("window.onAlipayPayResult")
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // With no Alipay service to bind, the SDK answers unpaid, and the page sees a failure with
        // this message.
        assertEquals("window.onAlipayPayResult(false, \"系统繁忙，请稍后再试\")", page.getLastEvaluatedJavascript());

        // deliverPaySuccess skips the SDK, and its result is on the page as soon as it returns.
        AlipayPayHelper.deliverPaySuccess();
        assertEquals("window.onAlipayPayResult(true, null)", page.getLastEvaluatedJavascript());
    }

    @Test
    public void alipayPayRefusedForEmptyOrderOrWithoutAlipay() {
        // Alipay is not installed here either, yet the empty-order message wins, so the blank
        // check comes before the install check.
        assertEquals("ERR:支付参数为空", bridge.startAlipayPay("  "));
        assertEquals("ERR:请先安装支付宝客户端", bridge.startAlipayPay("app_id=2021000000000000"));
    }
}

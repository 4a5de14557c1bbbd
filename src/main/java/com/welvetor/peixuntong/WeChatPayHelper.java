/*
 * Turns a JSON payment description from the web page into a WeChat PayReq and sends it, returning
 * OK or an ERR: text. The payment result comes later through the two deliver methods, which post
 * onWechatPayResult to the host activity's UI thread. It relies on WeChatAuthHelper.init having
 * created the shared API; without it every call returns the not-initialized error.
 */
package com.welvetor.peixuntong;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * 在宿主进程内衔接 H5 与微信支付：
 * <ol>
 *   <li>H5 经 JSBridge 调用 {@code startWechatPay(jsonString)}；</li>
 *   <li>本类解析为微信 SDK 的 {@link PayReq} 并 {@code sendReq}；</li>
 *   <li>结果由 {@link com.welvetor.peixuntong.wxapi.WXPayEntryActivity} 经 {@link #deliverPaySuccess()} 或
 *       {@link #deliverPayError(String)} 回调 MainActivity#onWechatPayResult。</li>
 * </ol>
 */
public final class WeChatPayHelper {

    private WeChatPayHelper() {
    }

    /**
     * @param payJson 支付参数 JSON（appid、partnerid、prepayid、package、noncestr、timestamp、sign）
     * @return OK / ERR:原因（真实支付结果以回调为准）
     */
    public static String startPay(final String payJson) {
        IWXAPI api = WeChatAuthHelper.getWxApi();
        if (api == null) {
            return "ERR:微信 SDK 未初始化";
        }
        if (!api.isWXAppInstalled()) {
            return "ERR:未安装微信";
        }
        try {
            // Malformed JSON throws here. getString throws when partnerid, prepayid, noncestr,
            // timestamp or sign is absent. The catch turns each of these into ERR: plus the
            // exception message.
            JSONObject json = new JSONObject(payJson);
            PayReq req = new PayReq();
            // appid and package are optional and fall back to the shared app id and Sign=WXPay.
            req.appId = json.optString("appid", WeChatAuthHelper.APP_ID);
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            // Keys that are present but empty pass getString, so this check rejects an empty
            // partnerid, prepayid or sign. Empty noncestr and timestamp are not checked.
            if (req.partnerId.isEmpty() || req.prepayId.isEmpty() || req.sign.isEmpty()) {
                return "ERR:支付参数不完整";
            }
            return api.sendReq(req) ? "OK" : "ERR:无法唤起微信支付";
        } catch (Exception e) {
            // For example, a missing sign key yields ERR: followed by the JSON library's message
            // naming that key.
            String msg = e.getMessage() != null ? e.getMessage() : "支付参数解析失败";
            return "ERR:" + msg;
        }
    }

    public static void deliverPaySuccess() {
        MainActivity activity = WeChatAuthHelper.getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.onWechatPayResult(true, null));
        }
    }

    public static void deliverPayError(String message) {
        MainActivity activity = WeChatAuthHelper.getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> activity.onWechatPayResult(false, message));
        }
    }
}

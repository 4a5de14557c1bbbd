/*
 * Keeps one shared WeChat API and the current host activity in static fields, starts WeChat login,
 * and posts the login result to the host on its UI thread. init must run first: it records the
 * host and creates and registers the API. The pay helpers and the bridge also read the host
 * through getHostActivity, so after clearHost their later callbacks are skipped.
 */
package com.welvetor.peixuntong;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 统一管理微信 OpenSDK 与当前宿主 Activity：
 * <ul>
 *   <li>JSBridge 发起登录：{@link #startLogin()}</li>
 *   <li>授权码从 {@link com.welvetor.peixuntong.wxapi.WXEntryActivity} 经 {@link #deliverAuthCode(String)} 或
 *       {@link #deliverAuthError(String)} 回到宿主 {@link MainActivity}</li>
 * </ul>
 */
public final class WeChatAuthHelper {

    /** 微信开放平台移动应用 AppId */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static IWXAPI wxApi;
    private static MainActivity hostActivity;

    private WeChatAuthHelper() {
    }

    public static void init(MainActivity activity) {
        hostActivity = activity;
        // The API is created only on the first init, using the application context. Later calls
        // only replace the host.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, true);
            wxApi.registerApp(APP_ID);
        }
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static MainActivity getHostActivity() {
        return hostActivity;
    }

    public static void clearHost() {
        hostActivity = null;
    }

    public static boolean isWechatInstalled() {
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    /**
     * OK only means the request was handed to WeChat. The auth code arrives later through
     * deliverAuthCode or deliverAuthError.
     */
    public static String startLogin() {
        if (wxApi == null) {
            return "ERR:微信 SDK 未初始化";
        }
        if (!wxApi.isWXAppInstalled()) {
            return "ERR:未安装微信";
        }
        SendAuth.Req req = new SendAuth.Req();
        // 请求获取用户信息的授权 scope
        req.scope = "snsapi_userinfo";
        req.state = "peixuntong_login";
        return wxApi.sendReq(req) ? "OK" : "ERR:无法唤起微信，请检查开放平台移动应用配置";
    }

    public static void deliverAuthCode(String code) {
        MainActivity activity = hostActivity;
        // A null or empty code is dropped with no callback, so the host gets neither a code nor an
        // error.
        if (activity == null || code == null || code.isEmpty()) {
            return;
        }
        activity.runOnUiThread(() -> activity.onWechatAuthResult(code, null));
    }

    public static void deliverAuthError(String message) {
        MainActivity activity = hostActivity;
        if (activity == null) {
            return;
        }
        // A null message is replaced with a generic text, so the host always receives a non-null
        // error here.
        activity.runOnUiThread(() -> activity.onWechatAuthResult(null, message != null ? message : "微信授权失败"));
    }
}

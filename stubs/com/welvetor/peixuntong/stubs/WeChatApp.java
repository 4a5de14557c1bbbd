/*
 * Stand-in for the WeChat app (package com.tencent.mm), a sign-in and billing service that can't be had here.
 * It installs the package as the real OpenSDK expects to find it, hands out the request that the SDK sent to it,
 * and answers as WeChat does: the response goes through the SDK's MMessageActV2 into this app's wxapi activity,
 * which is then started with the intent sent. It decides no outcome itself: the caller gives the response.
 */
package com.welvetor.peixuntong.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Installs WeChat with the signature that the SDK checks and the build info that pay reads. */
    public static void install() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".PayEntryActivity");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The extras of the last request that the app sent to WeChat, or null when none was sent. */
    public static Bundle takeRequest() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null && PACKAGE.equals(intent.getComponent().getPackageName()) ? intent.getExtras() : null;
    }

    /** Sends the response into the app's wxapi activity, as WeChat does, and starts that activity. */
    public static void answer(BaseResp resp) throws ClassNotFoundException {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = args.targetPkgName
                + (resp instanceof PayResp ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app(), args);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(sent.getComponent().getClassName()).asSubclass(Activity.class), sent)
                .setup();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}

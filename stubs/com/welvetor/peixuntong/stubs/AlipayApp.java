/*
 * Stand-in for the Alipay app (package com.eg.android.AlipayGphone), a billing service that can't be had here.
 * It installs the package, so that the real Alipay SDK finds it, and moves Robolectric's clock past the SDK's
 * 3-second window after boot, in which PayTask refuses every order as a repeated request. It never pays: the
 * SDK, finding no Alipay service to bind, answers unpaid by itself.
 */
package com.welvetor.peixuntong.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

public final class AlipayApp {

    public static final String PACKAGE = "com.eg.android.AlipayGphone";

    private AlipayApp() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }
}

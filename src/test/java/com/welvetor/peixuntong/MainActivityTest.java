/*
 * Starts MainActivity the way the launcher would, then checks the WebView it builds and the page
 * it loads. It also checks that the activity is WeChatAuthHelper's host from setup until destroy.
 */
package com.welvetor.peixuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** 启动：这个测试也是 README 里启动应用的命令。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensH5PageWithBridgeAndHostsHelpers() {
        // Resolving the intent through the package manager also proves that the manifest makes
        // MainActivity the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welvetor.peixuntong");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs onCreate through onResume, so the URL is already loaded and the helper is
        // registered before any assert.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        // MainActivity never sets a title, so this value comes from the manifest label.
        assertEquals("培训通", activity.getTitle().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // onCreate makes the WebView itself the content view, so it is the only child of
        // android.R.id.content.
        WebView webView = (WebView) content.getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        assertEquals(MainActivity.START_URL, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(page.getJavascriptInterface("PeixuntongJsBridge") instanceof PeixuntongJsBridge);
        assertNotNull(webView.getWebViewClient());
        assertSame(activity, WeChatAuthHelper.getHostActivity());

        // destroy() runs onDestroy, and the assert after it checks that onDestroy called
        // clearHost.
        controller.destroy();
        assertNull(WeChatAuthHelper.getHostActivity());
    }
}

/*
 * Drives WebViewEmbed inside a Robolectric runner activity, where the web view hangs inside the ad
 * container of the runner's layout. Calls whose effect on the view is checked are followed by
 * idle(), which runs what was queued on the main looper. Calls that must wait for the UI thread go
 * through fromGameThread, so this thread can keep draining the looper meanwhile. WebViewEmbed
 * holds its view, created flag and tempvar1 in static fields, so setup resets the flag, and some
 * checks read tempvar1 directly.
 */
package uk.selteza.gramscales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewEmbedTest {

    private static final String URL = "https://example.com/a";

    private RunnerActivity activity;
    private WebViewEmbed webViewEmbed;
    private ViewGroup ad;

    @Before
    public void startRunner() {
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        webViewEmbed = new WebViewEmbed();
        // The container that create fills and destroy empties.
        ad = activity.findViewById(R.id.ad);
        // a new process: no web view from an earlier run
        WebViewEmbed.isWebViewCreated = 0;
    }

    private static void idle() {
        // Runs every task now due on the main looper on this thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls as the runner's game thread does, while this (the UI) thread runs what it posts. */
    private static <T> T fromGameThread(Callable<T> call) throws Exception {
        // The call runs on its own thread. If it waits for the UI thread, it needs this loop,
        // since in this setup the main looper only runs when this thread idles it.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long deadline = System.currentTimeMillis() + 10000;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            idle();
        }
        // After ten seconds of idling, it waits at most one more second and then throws
        // TimeoutException. An exception from the call comes out as ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    private WebView create() {
        // With these arguments the test expects full display width, height 300, a left margin of
        // 10 and a top margin of 20.
        webViewEmbed.WebView_Create(URL, 0, 300, 10, 20);
        idle();
        // Read after idle, so that what create queued has run.
        return WebViewEmbed.mWebView;
    }

    private ShadowWebView page() {
        return shadowOf(WebViewEmbed.mWebView);
    }

    private WebViewClient client() {
        return page().getWebViewClient();
    }

    @Test
    public void initAsksForFineLocationOnlyWithGeoOn() {
        assertEquals(1.0, webViewEmbed.WebView_Init(0, 0), 0);
        // A second argument of 0 asks for no permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With 1, a request for fine location alone is recorded.
        assertEquals(1.0, webViewEmbed.WebView_Init(0, 1), 0);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void createAddsTheWrappedWebViewAndASecondCreateShowsItAgain() {
        webViewEmbed.WebView_Init(0, 0);
        WebView webView = create();

        assertEquals(1, ad.getChildCount());
        LinearLayout wrapper = (LinearLayout) ad.getChildAt(0);
        // The web view sits inside a LinearLayout wrapper, which is the container's only child.
        assertSame(webView, wrapper.getChildAt(0));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), params.width);
        assertEquals(300, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(1.0, webViewEmbed.WebView_IsCreated(), 0);

        webViewEmbed.WebView_Hide(1);
        idle();
        // A second create while one exists returns 998. Once idled, it makes the hidden view
        // visible again without adding another wrapper.
        assertEquals(998.0, webViewEmbed.WebView_Create(URL, 0, 300, 10, 20), 0);
        idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void navigationFollowsTheCallsAndThePageCallbacks() throws Exception {
        webViewEmbed.WebView_Init(0, 0);
        // Before any create the URL is the empty string.
        assertEquals("", fromGameThread(webViewEmbed::WebView_GetURL));
        WebView webView = create();

        webViewEmbed.WebView_Goto("https://example.com/b");
        idle();
        assertEquals("https://example.com/b", fromGameThread(webViewEmbed::WebView_GetURL));

        webViewEmbed.WebView_SetHome("https://example.com/home");
        assertEquals("https://example.com/home", webViewEmbed.WebView_GetHome());
        // Navigate takes a word: home loads the stored home URL and returns 1, and back goes back
        // only when the view reports it can.
        assertEquals(1.0, fromGameThread(() -> webViewEmbed.WebView_Navigate("home")), 0);
        assertEquals("https://example.com/home", webView.getUrl());

        fromGameThread(() -> webViewEmbed.WebView_Navigate("back"));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(true);
        fromGameThread(() -> webViewEmbed.WebView_Navigate("back"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webViewEmbed.WebView_Reload();
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The page callbacks drive the loaded flag and the title: a loading placeholder while
        // loading, the page title once finished.
        client().onPageStarted(webView, URL, null);
        assertEquals(0.0, webViewEmbed.WebView_IsLoaded(), 0);
        assertEquals("GMSWebview Loading...", webViewEmbed.WebView_GetTitle());
        client().onPageFinished(webView, URL);
        assertEquals(1.0, webViewEmbed.WebView_IsLoaded(), 0);
        assertEquals(webView.getTitle(), webViewEmbed.WebView_GetTitle());
    }

    @Test
    public void setHtmlLoadsAllOfItAsHtmlAndLeavesAPendingGotoAlone() {
        webViewEmbed.WebView_Init(0, 0);
        create();
        // The percent and hash signs are ones loadData misreads unless the data is base64, so the
        // decoded bytes must equal the string exactly.
        String html = "<p style=\"color:#f00\">100%</p>";
        webViewEmbed.WebView_Goto("https://example.com/b");
        webViewEmbed.WebView_SetHTML(html);
        idle();
        // Both queued calls run: the Goto URL stays the last loaded URL, while the HTML arrives
        // through loadData.
        assertEquals("https://example.com/b", page().getLastLoadedUrl());
        ShadowWebView.LoadData loaded = page().getLastLoadData();
        assertEquals("text/html", loaded.mimeType);
        assertEquals("base64", loaded.encoding);
        assertEquals(html, new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void moveAndResizeKeepEachOthersValues() {
        webViewEmbed.WebView_Init(0, 0);
        WebView webView = create();

        webViewEmbed.WebView_Move(30, 40);
        webViewEmbed.WebView_Resize(200, 100);
        idle();
        // Move and Resize, both queued before one idle, each keep the other's values, and GetX and
        // GetY report the margins.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(30.0, webViewEmbed.WebView_GetX(), 0);
        assertEquals(40.0, webViewEmbed.WebView_GetY(), 0);
    }

    @Test
    public void hideAndShowAreSeenByTheVisibilityCheck() {
        webViewEmbed.WebView_Init(0, 0);
        WebView webView = create();

        webViewEmbed.WebView_Hide(1);
        // IsVisible is queued after Hide and writes its answer to tempvar1 once idled: 0 for
        // hidden, 1 for shown.
        webViewEmbed.WebView_IsVisible();
        idle();
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(0.0, WebViewEmbed.tempvar1, 0);

        webViewEmbed.WebView_Hide(0);
        idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        webViewEmbed.WebView_IsVisible();
        idle();
        assertEquals(1.0, WebViewEmbed.tempvar1, 0);
    }

    @Test
    public void zoomIsClamped() {
        webViewEmbed.WebView_Init(0, 0);
        create();
        webViewEmbed.WebView_Zoom(250);
        // The clamp lands in tempvar1 before any idle: 250 becomes 100 and 0 becomes 0.01.
        assertEquals(100.0, WebViewEmbed.tempvar1, 0);
        idle();
        webViewEmbed.WebView_Zoom(0);
        assertEquals(0.01, WebViewEmbed.tempvar1, 0);
        idle();
        webViewEmbed.WebView_Zoom(2);
        webViewEmbed.WebView_Create(URL, 0, 300, 10, 20); // leaves 998 in tempvar1
        idle();

        webViewEmbed.WebView_ZoomIn();
        webViewEmbed.WebView_ZoomOut();
        // The remaining zoom calls are only run through to show they do not fail, and
        // SetInitialScale returns 1.
        assertEquals(1.0, webViewEmbed.WebView_SetInitialScale(150), 0);
        idle();
    }

    @Test
    public void settingsMadeBeforeCreateReachTheWebView() {
        webViewEmbed.WebView_Init(0, 0);
        // Settings made before create are kept and applied to the view that create makes.
        webViewEmbed.WebView_SetJavaScript(0);
        webViewEmbed.WebView_SetDomStorage(1);
        webViewEmbed.WebView_SetCache(1);
        webViewEmbed.WebView_SetScrollBars(0);
        webViewEmbed.WebView_SetCookies(1);
        webViewEmbed.WebView_SetTransparent(1);
        WebView webView = create();

        WebSettings settings = webView.getSettings();
        assertFalse(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // A cache setting of 1 gives LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertFalse(webView.isHorizontalScrollBarEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(Color.TRANSPARENT, shadowOf(webView).getBackgroundColor());
        // Transparent means a transparent background drawn in a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.getLayerType());

        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0);
        // With scrolling on, a move event is not consumed. After SetScrolling(0) the same listener
        // consumes it, with no idle in between.
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, move));
        webViewEmbed.WebView_SetScrolling(0);
        assertTrue(shadowOf(webView).getOnTouchListener().onTouch(webView, move));
    }

    @Test
    public void linksGoToTheAppsThatHandleThem() {
        webViewEmbed.WebView_Init(1, 0);
        WebView webView = create();

        assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A mailto link becomes a send intent whose selector carries the sendto action and the
        // address.
        assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
        assertEquals(Uri.parse("mailto:a@example.com"), mail.getSelector().getData());

        assertTrue(client().shouldOverrideUrlLoading(webView, "geo:51.5,-0.1"));
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // A geo link becomes a view intent aimed at the maps package named here.
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:0123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0123"), dial.getData());

        // Before the first page finishes, a web link is left to the view. Once onPageFinished has
        // run, the same link goes to a view intent instead.
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client().onPageFinished(webView, URL);
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.org/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/"), browser.getData());
    }

    @Test
    public void withoutGoogleMapsAGeoLinkGoesToAnyMapsAppAndALinkWithNoAppIsDropped() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        OtherApps.install(activity, "com.example.maps", filter);
        // Unresolvable starts now fail, and only com.example.maps handles geo. So the geo link
        // ends as a view intent with no package set, while mailto and tel, with no app to take
        // them, still return true but start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);

        webViewEmbed.WebView_Init(0, 0);
        WebView webView = create();
        client().shouldOverrideUrlLoading(webView, "geo:51.5,-0.1");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNull(view.getPackage());
        assertEquals(Uri.parse("geo:51.5,-0.1"), view.getData());

        assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:0123"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withGeoOnThePageIsGrantedGeolocation() {
        webViewEmbed.WebView_Init(0, 1);
        WebView webView = create();
        String[] granted = new String[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
        // The chrome client grants the asking origin and asks not to retain the answer.
        assertEquals("https://example.com true false", granted[0]);
    }

    @Test
    public void destroyRemovesWhatCreateAdded() {
        webViewEmbed.WebView_Init(0, 0);
        WebView webView = create();

        webViewEmbed.WebView_Destroy();
        idle();
        // Destroy removes the wrapper, destroys the view and clears the created flag, and the
        // title then gives the no-view error string.
        assertEquals(0, ad.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0.0, webViewEmbed.WebView_IsCreated(), 0);
        assertEquals("GMSWebview: Error No Webview Found", webViewEmbed.WebView_GetTitle());

        // A create after destroy builds and adds a view again.
        create();
        assertEquals(1, ad.getChildCount());
    }
}

/*
 * Bridges a host that calls plain methods returning doubles or strings to one Android WebView
 * shown over the activity, with all of its state held in static fields. WebView_Init must run
 * first, because it captures the activity, the root and container views and the handler that every
 * UI-side method is posted through. The setters only store flags, and WebView_Create reads them
 * when it builds the view, except scrollbars and cookies, which are also applied at once when a
 * page is loaded. Action methods post a Runnable that calls a UI-side twin, such as WebView_Goto
 * calling WebViewGoto, and return at once. A few of them then spin until that twin writes tempvar1
 * or tempvar2, which is how results come back across threads.
 */
package uk.selteza.gramscales;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;

//***
//Embedded Webview Gms WebViewEmbed
//***
public class WebViewEmbed
{
    // Application's activity
    public static Activity activity;

    // WebView Properties
    public static WebView mWebView;

    /**
     * Content view of the activity; WebView_Create makes it focusable in touch mode.
     */
    public static View rootView;

    public static WebViewClient mWebViewClient;

    /**
     * URL of the last load started through Create, Goto or home navigation;
     * shouldOverrideUrlLoading compares against it so this page itself is never sent to an
     * external app.
     */
    public static String WebView_URL;
    /**
     * Target of the "home" action in WebViewNavigate; stays "" after Init until WebView_SetHome
     * stores a value.
     */
    public static String WebView_Home;
    /**
     * Width and height in pixels, truncated from the caller's doubles; a width of 0 is replaced by
     * the display width when the view is created.
     */
    public static int WebView_Width;
    public static int WebView_Height;
    /**
     * Left and top margins inside the wrapper; an X of exactly 999 at creation means no margins
     * are used.
     */
    public static int WebView_X;
    public static int WebView_Y;
    /**
     * Shows a loading text while a page loads and the page's own title once onPageFinished runs.
     */
    public static String WebView_Title;
    /**
     * Read only when the view is built, so it must be set before WebView_Create.
     */
    public static boolean SetTransparent;

    /**
     * Only the value 1 sends links to external apps; Init truncates the double, so 1.9 also counts
     * as 1.
     */
    public static int openlinksexternally;

    /**
     * These flags are copied into the WebView's settings when it is created; later changes only
     * take effect on the next creation, apart from scrollbars and cookies.
     */
    public static boolean enableGeoLocation;
    public static boolean enablescrolling;
    public static boolean enablescrollbars;
    public static boolean enablecookies;
    public static boolean enableDomStorage;
    public static boolean enableJavaScript;
    public static boolean enablecache;

    /**
     * Passed to setInitialScale when the view is built; WebView_SetInitialScale only stores it.
     */
    public static int initialscale;

    // GLSurfaceView
    public static DemoGLSurfaceView glView;

    // Handler for view handling
    public static Handler viewHandler;

    public static LinearLayout.LayoutParams webviewparams;
    /**
     * Parent LinearLayout of the WebView, kept so WebViewDestroy can remove it from vg.
     */
    public static LinearLayout webViewWrapper;
    /**
     * Container found by R.id.ad in which the wrapper is placed.
     */
    public static ViewGroup vg;

    // Function Inputs / Outputs
    public static double tempvar1;
    // volatile: WebView_Navigate and WebView_GetURL wait on the game thread until the UI thread
    // writes it; a plain field may be read once and the wait never end.
    public static volatile String tempvar2;

    /**
     * These flags hold 0 or 1; isWebViewLoaded drops to 0 whenever a load starts and becomes 1 in
     * onPageFinished.
     */
    public static int isWebViewVisible;
    public static int isWebViewCreated;
    public static int isWebViewLoaded;

    /**
     * Must precede every other call: it fills the activity, view and handler fields and resets
     * settings to their defaults. Location permission is requested only when enablegeo is non-zero
     * and fine location isn't granted yet. Always returns 1.
     */
    public double WebView_Init(double openexternally, double enablegeo)
    {
        // Tap threshold for the touch listener, compared with raw differences between getX and
        // getY values.
        MOVE_THRESHOLD_DP = 20;

        openlinksexternally = (int) openexternally;

        activity = RunnerActivity.CurrentActivity;
        initialscale = 0;

        rootView = activity.findViewById(android.R.id.content);

        // GLSurfaceView
        glView = activity.findViewById(R.id.demogl);

        // Every UI-side method in this class is reached through Runnables posted to this handler.
        viewHandler = RunnerActivity.ViewHandler;

        vg = RunnerActivity.CurrentActivity.findViewById(R.id.ad);

        // Stays null until the Runnable posted by WebView_Create builds the view.
        mWebView = null;

        tempvar2 = "";
        tempvar1 = 0;

        WebView_Title = "";
        WebView_Home = "";

        // isWebViewCreated is not reset here, so an existing view still counts as created after a
        // second Init.
        isWebViewLoaded = 0;

        // Defaults: scrolling, scrollbars and JavaScript on; cookies, DOM storage and cache off.
        enablescrolling = true;
        enablescrollbars = true;
        enablecookies = false;
        enableDomStorage = false;
        enableJavaScript = true;
        enablecache = false;

        SetTransparent = false;

        if (enablegeo != 0) //if Geo Location is enabled ask permission
        {
            enableGeoLocation = true;
            Log.i("GMSWebview", "Checking For Permission");

            //Check if permission not already allowed
            if (ContextCompat.checkSelfPermission(RunnerActivity.CurrentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // The request is asynchronous; Init returns without waiting for the user's answer,
                // and request code 0 is passed.
                ActivityCompat.requestPermissions(RunnerActivity.CurrentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
        else
        {
            enableGeoLocation = false;
        }

        return 1;
    }

    /**
     * Clears tempvar1, posts WebViewDestroy and counts through a short loop before returning
     * tempvar1. The result is 1 only if the UI thread has already run WebViewDestroy, which sets
     * it; otherwise it is 0.
     */
    public double WebView_Destroy()
    {
        tempvar1 = 0;

        Runnable r = new Runnable() {
            public void run() {
                WebViewDestroy();
            }
        };
        viewHandler.post(r);
        int i = 2;
        for (i = 2; i <= 1000; i++)
        {
            // This Must Have For the GMS to process Wait Web View to destory
        }

        return tempvar1;
    }


    /**
     * Returns 1 as soon as the work is posted; an empty URL or a missing view is silently ignored
     * on the UI side.
     */
    public double WebView_Goto(final String url)
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewGoto(url);
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Read directly from the static field, without a hop to the UI thread.
     */
    public String WebView_GetTitle()
    {
        return WebView_Title;
    }

    /**
     * Returns the stored position, not a measured one.
     */
    public double WebView_GetX()
    {
        return WebView_X;
    }

    public double WebView_GetY()
    {
        return WebView_Y;
    }

    public double WebView_IsCreated()
    {
        if (isWebViewCreated > 0)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Stores the new margins; WebViewMove then rebuilds the layout params from both the stored
     * size and the stored position.
     */
    public double WebView_Move(double x, double y)
    {
        WebView_X = (int) x;
        WebView_Y = (int) y;

        Runnable r = new Runnable() {
            public void run() {
                WebViewMove();
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Same path as WebView_Move: both stored size and position are applied together.
     */
    public double WebView_Resize(double width, double height)
    {
        WebView_Width = (int) width;
        WebView_Height = (int) height;

        Runnable r = new Runnable() {
            public void run() {
                WebViewResize();
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Puts the action in tempvar2 and spins until WebViewNavigate replaces it with "2". For
     * "back", the UI side calls goBack if history allows it, writes "2", and the loop ends and
     * returns 1.
     */
    public double WebView_Navigate(String action)
    {
        tempvar2 = action;

        Runnable r = new Runnable() {
            public void run() {
                WebViewNavigate();
            }
        };
        viewHandler.post(r);

        // Exits only once the UI thread has written a different value into the volatile field.
        while (tempvar2.equals(action) == true)
        {
            //Wait For Java GMS to complete
        }

        return 1;
    }

    public double WebView_Reload()
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewReload();
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Clamps the factor to the range .01 to 100, so 250 becomes 100 and 0 becomes .01, before
     * posting it.
     */
    public double WebView_Zoom(double factor)
    {
        tempvar1 = factor;
        if (tempvar1 < .01)
        {
            tempvar1 = .01;
        }
        else if (tempvar1 > 100)
        {
            tempvar1 = 100;
        }
        // Copied into a final local so the Runnable uses this call's factor even if tempvar1
        // changes before it runs.
        final double zoom = tempvar1;

        Runnable r = new Runnable() {
            public void run() {
                WebViewZoom(zoom);
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Posts zoomIn; the WebView's boolean result is not passed back.
     */
    public double WebView_ZoomIn()
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewZoomIn();
            }
        };
        viewHandler.post(r);

        return 1;
    }

    public double WebView_ZoomOut()
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewZoomOut();
            }
        };
        viewHandler.post(r);

        return 1;
    }

    /**
     * Puts a marker string in tempvar2 and spins until WebViewGetURL overwrites it. The current
     * URL comes back, or "" when there is no view or no page yet.
     */
    public String WebView_GetURL()
    {
        tempvar2 = "imking";
        Runnable r = new Runnable() {
            public void run() {
                WebViewGetURL();
            }
        };
        viewHandler.post(r);

        while (tempvar2.equals("imking") == true)
        {
            //Wait For Java GMS to complete
        }

        return tempvar2;
    }

    /**
     * Posts the change: 0 shows the view, 1 hides it and any other value changes nothing. The loop
     * adds a short pause before returning 1.
     */
    public double WebView_Hide(final double hide)
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewHide(hide);
            }
        };
        viewHandler.post(r);

        int i = 2;
        for (i = 2; i <= 1000; i++)
        {
            // This Must Have For the GMS to process Wait Web View to be hidden
        }

        return 1;
    }

    /**
     * Uses 2.0 as a "no answer yet" marker in tempvar1, then checks it up to 1000 times. It
     * returns 1 or 0 if WebViewGetVisible answered in time, and otherwise still returns 2.
     */
    public double WebView_IsVisible()
    {
        tempvar1 = 2.0;
        Runnable r = new Runnable() {
            public void run() {
                WebViewGetVisible();
            }
        };
        viewHandler.post(r);

        int i = 1;
        for (i = 1; i <= 1000; i++) //Wink Function For GMS Java Code Waiting For Java WebView Code
        {
            if (tempvar1 != 2.0)
            {
                // Setting i to 1000 makes the next i++ reach 1001, so the loop stops.
                i = 1000;
            }
        }

        return tempvar1;
    }

    public double WebView_IsLoaded()
    {
        return isWebViewLoaded;
    }

    /**
     * Posts the HTML, then adds a short pause before returning 1; an empty string is ignored on
     * the UI side.
     */
    public double WebView_SetHTML(final String html)
    {
        Runnable r = new Runnable() {
            public void run() {
                WebViewSetHTML(html);
            }
        };
        viewHandler.post(r);

        int i = 2;
        for (i = 2; i <= 1000; i++)
        {
            // This Must Be Added For the GMS to be able To Process WebView_SetHTML()
        }

        return 1;
    }

    /**
     * Only stored here; WebView_Create applies it when it builds a view.
     */
    public double WebView_SetInitialScale(double scale)
    {
        initialscale = (int) scale;

        return 1;
    }

    /**
     * Asks the live view for its measured size, so it needs WebView_Create's Runnable to have run
     * already.
     */
    public double WebView_GetWidth()
    {
        return mWebView.getWidth();
    }

    public double WebView_GetHeight()
    {
        return mWebView.getHeight();
    }

    /**
     * Any value above 0 enables scrollbars. The view is updated at once only while a page is
     * loaded; otherwise only the flag changes, for WebView_Create to read.
     */
    public double WebView_SetScrollBars(double enable)
    {
        if (enable > 0)
        {
            enablescrollbars = true;
        }
        else
        {
            enablescrollbars = false;
        }

        if (isWebViewLoaded == 1)
        {
            mWebView.setVerticalScrollBarEnabled(enablescrollbars);
            mWebView.setHorizontalScrollBarEnabled(enablescrollbars);
        }

        return 1;
    }

    /**
     * CookieManager settings are shared by the whole app, so the change also reaches other
     * WebViews. It is applied at once only while a page is loaded.
     */
    public double WebView_SetCookies(double enable)
    {
        if (enable > 0)
        {
            enablecookies = true;
        }
        else
        {
            enablecookies = false;
        }

        if (isWebViewLoaded == 1)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(enablecookies);
            cookieManager.setAcceptThirdPartyCookies(mWebView, enablecookies);
        }

        return 1;
    }

    /**
     * Read only at creation; values of 0 or below, negatives included, disable it.
     */
    public double WebView_SetDomStorage(double enable)
    {
        if (enable > 0)
        {
            enableDomStorage = true;
        }
        else
        {
            enableDomStorage = false;
        }

        return 1;
    }

    public double WebView_SetJavaScript(double enable)
    {
        if (enable > 0)
        {
            enableJavaScript = true;
        }
        else
        {
            enableJavaScript = false;
        }

        return 1;
    }

    public double WebView_SetTransparent(double enable)
    {
        if (enable > 0)
        {
            SetTransparent = true;
        }
        else
        {
            SetTransparent = false;
        }

        return 1;
    }

    public double WebView_SetScrolling(double enable)
    {
        if (enable > 0)
        {
            enablescrolling = true;
        } else
        {
            enablescrolling = false;
        }

        return 1;
    }

    /**
     * Chooses between LOAD_DEFAULT and LOAD_NO_CACHE when the view is built.
     */
    public double WebView_SetCache(double enable)
    {
        if (enable > 0)
        {
            enablecache = true;
        } else
        {
            enablecache = false;
        }

        return 1;
    }

    public double WebView_SetHome(String home)
    {
        WebView_Home = home;
        return 1;
    }

    public String WebView_GetHome()
    {
        return WebView_Home;
    }

    /**
     * Touch positions recorded by the WebView's touch listener.
     */
    public float mDownPosX;
    public float mDownPosY;
    public float mUpPosX;
    public float mUpPosY;

    public float MOVE_THRESHOLD_DP;

    public String testMe()
    {
        return "Access to test method succeeded";
    }

    /**
     * Removes the wrapper, and with it the WebView, from the hierarchy before destroy() is called,
     * as WebView requires. It then resets the flags and sets tempvar1 to 1, which WebView_Destroy
     * reports.
     */
    public void WebViewDestroy()
    {
        vg.removeView(webViewWrapper);
        webViewWrapper = null;

        mWebView.clearFocus();
        mWebView.setVisibility(WebView.GONE);

        mWebView.destroy();

        isWebViewCreated = 0;
        isWebViewVisible = 0;
        isWebViewLoaded = 0;
        WebView_Title = "GMSWebview: Error No Webview Found";
        tempvar1 = 1;
    }

    /**
     * Lowercases both strings with the default locale, so "PHP?REF=" is found in "a.php?ref=1"; a
     * null argument throws.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)
    {
        str = str.toLowerCase();
        searchStr = searchStr.toLowerCase();
        return str.contains(searchStr);
    }

    /**
     * Non-short-circuit & is used, but both operands are plain comparisons. Afterwards tempvar1 is
     * left at 2, the same value WebView_IsVisible uses as its waiting marker.
     */
    public void WebViewHide(double hide)
    {
        if (

                (isWebViewCreated > 0) &
                        (hide == 0)
                )
        {
            mWebView.setVisibility(WebView.VISIBLE);
            isWebViewVisible = 1;
            // Asks for a new layout pass now that the view takes part in layout again.
            mWebView.requestLayout();
        }
        else if ((isWebViewCreated > 0) & (hide == 1))
        {
            // Gives up focus so a hidden view keeps no input focus.
            mWebView.clearFocus();
            mWebView.setVisibility(WebView.INVISIBLE);
            isWebViewVisible = 0;
        }

        tempvar1 = 2;
    }

    /**
     * Writes 1 only when a view exists and is VISIBLE; an INVISIBLE or GONE view, or no view at
     * all, gives 0.
     */
    public void WebViewGetVisible()
    {
        if (isWebViewCreated <= 0)
        {
            tempvar1 = 0;
        }
        else
        {
            if (mWebView.getVisibility() == View.VISIBLE)
            {
                tempvar1 = 1;
            }
            else
            {
                tempvar1 = 0;
            }
        }
    }

    /**
     * Clears isWebViewLoaded before loading, so WebView_IsLoaded reports 0 until onPageFinished
     * sets it again.
     */
    public void WebViewGoto(String url)
    {
        if (

                (isWebViewCreated > 0) &
                        (!"".equals(url))
                )
        {
            isWebViewLoaded = 0;
            WebView_URL = url;
            mWebView.loadUrl(WebView_URL);
        }
    }

    public void WebViewSetHTML(String html)
    {
        if (

                (isWebViewCreated > 0) &
                        (!"".equals(html))
                )
        {
            // Clears the flag so WebView_IsLoaded waits for onPageFinished of this content.
            isWebViewLoaded = 0;
            // Base64, as loadData reads plain data as a URL, where # and % cut or garble it.
            mWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
        }
    }

    /**
     * Builds fresh LinearLayout params from all four stored values; margins act as position
     * because the parent is the LinearLayout wrapper.
     */
    public void WebViewMove()
    {
        if (isWebViewCreated > 0)
        {
            LinearLayout.LayoutParams webviewparams = new LinearLayout.LayoutParams(WebView_Width, WebView_Height);

            webviewparams.leftMargin = WebView_X;
            webviewparams.topMargin = WebView_Y;
            mWebView.setLayoutParams(webviewparams);

            mWebView.requestLayout();
        }
    }

    /**
     * Same steps as WebViewMove, so either call applies the latest size and position.
     */
    public void WebViewResize()
    {
        if (isWebViewCreated > 0)
        {
            LinearLayout.LayoutParams webviewparams = new LinearLayout.LayoutParams(WebView_Width, WebView_Height);

            webviewparams.leftMargin = WebView_X;
            webviewparams.topMargin = WebView_Y;
            mWebView.setLayoutParams(webviewparams);

            mWebView.requestLayout();
        }

    }

    public void WebViewReload()
    {
        if (isWebViewCreated > 0)
        {
            mWebView.reload();
        }

    }

    /**
     * Unlike most UI-side methods, no isWebViewCreated check is made before using mWebView.
     */
    public void WebViewZoomIn()
    {
        mWebView.zoomIn();

    }

    public void WebViewZoomOut()
    {
        mWebView.zoomOut();
    }

    /**
     * Receives a factor that WebView_Zoom has already clamped.
     */
    public void WebViewZoom(double in)
    {
        // The float nearest .01 lies just below zoomBy's lower bound of .01, which throws, so
        // the clamped floor is rounded up to the next float.
        float f = Math.max((float) in, Math.nextUp(.01f));
        mWebView.zoomBy(f);
    }

    /**
     * Applies the stored scale to the live view.
     */
    public void WebViewSetInitialScale()
    {
        mWebView.setInitialScale(initialscale);
    }

    /**
     * Handles "back", "forward" and "home"; any other action leaves the view as it is. "back" and
     * "forward" act only when history allows.
     */
    public void WebViewNavigate()
    {
        if (

                (isWebViewCreated > 0) &
                        (tempvar2 != "")
                )
        {
            if (tempvar2.equals("back") == true)
            {
                if (mWebView.canGoBack() == true)
                {
                    mWebView.goBack();
                }
            }
            else if (tempvar2.equals("forward") == true)
            {
                if (mWebView.canGoForward() == true)
                {
                    mWebView.goForward();
                }
            }
            else if (tempvar2.equals("home") == true)
            {
                isWebViewLoaded = 0;
                WebView_URL = WebView_Home;
                mWebView.loadUrl(WebView_URL);
            }

        }

        // Written on every path, including no view or an unknown action, so the loop in
        // WebView_Navigate always ends once this runs.
        tempvar2 = "2";
    }

    public void WebViewGetURL()
    {
        if (isWebViewCreated > 0)
        {
            // getUrl is null until a page has loaded; "" stands for that, as for no view.
            String url = mWebView.getUrl();
            tempvar2 = url == null ? "" : url;
        }
        else
        {
            tempvar2 = "";
        }
    }

    /**
     * Stores the requested URL, size and position. If a view already exists, it is only made
     * visible and 998 is returned; the new values are not applied. Otherwise the build is posted,
     * and the return value is tempvar1 as it stands then, because the Runnable writes 2 or 3 only
     * later.
     */
    public double WebView_Create(String url, double width, double height, double x, double y)
    {
        // Save Our Create Properties
        WebView_URL = url;

        WebView_Width = (int) width;
        WebView_Height = (int) height;
        WebView_X = (int) x;
        WebView_Y = (int) y;

        WebView_Title = "Loading Please Wait..";
        isWebViewLoaded = 0;

        if (isWebViewCreated > 0) // Check if already created
        {
            Runnable r = new Runnable() {
                public void run() {
                    mWebView.setVisibility(WebView.VISIBLE);
                }
            };
            viewHandler.post(r);

            tempvar1 = 998.0;
        }
        else
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    // A width of 0 means full display width; a height of 0 is kept as it is.
                    if (WebView_Width == 0)
                    {
                        WebView_Width = activity.getWindowManager().getDefaultDisplay().getWidth();
                    }

                    // Also kept in the static field so WebViewDestroy can remove this wrapper
                    // later.
                    LinearLayout wrapper = webViewWrapper = new LinearLayout(activity);
                    wrapper.setOrientation(LinearLayout.VERTICAL);

                    // The wrapper fills its container, and the WebView inside it gets the stored
                    // size and margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(WebView_Width, WebView_Height);

                    if (WebView_X == 999) // X of 999 places the view without margins
                    {
                        // tempvar1 records the branch taken: 2 for the 999 case, 3 for margin
                        // placement.
                        tempvar1 = 2.0;
                        lparams.bottomMargin = 0;
                        lparams.leftMargin = 0;
                    }
                    else //Align Using Gamemaker XY Co-Ords
                    {
                        tempvar1 = 3;
                        lparams.leftMargin = WebView_X;
                        lparams.topMargin = WebView_Y;
                    }

                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);

                    mWebView = new WebView(activity);

                    // Cookie settings are app-wide and are applied before the first load.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(enablecookies);
                    cookieManager.setAcceptThirdPartyCookies(mWebView, enablecookies);

                    mWebView.getSettings().setJavaScriptEnabled(enableJavaScript);
                    // The chrome client is added only when location is on; the geolocation setting
                    // is written either way.
                    if (enableGeoLocation)
                    {
                        mWebView.setWebChromeClient(new GeoWebChromeClient());
                    }
                    mWebView.getSettings().setGeolocationEnabled(enableGeoLocation);
                    // Letting JavaScript open windows follows the same flag as JavaScript itself.
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(enableJavaScript);
                    mWebView.getSettings().setDomStorageEnabled(enableDomStorage);
                    mWebView.getSettings().setSupportZoom(true);

                    if (enablecache) {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }


                    mWebView.setVerticalScrollBarEnabled(enablescrollbars);
                    mWebView.setHorizontalScrollBarEnabled(enablescrollbars);

                    mWebView.setInitialScale(initialscale);
                    mWebView.getSettings().setUseWideViewPort(true);

                    // A transparent background is paired with a software layer.
                    if (SetTransparent)
                    {
                        mWebView.setBackgroundColor(Color.TRANSPARENT);
                        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

                    }

                    // Records where a touch goes down and comes up, and can block scrolling.
                    // Returning false passes the event on to the WebView.
                    mWebView.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            switch (event.getAction())
                            {
                                // Put the touch down coordinates into the var.
                                case MotionEvent.ACTION_DOWN:
                                    mDownPosX = event.getX();
                                    mDownPosY = event.getY();

                                    // Don't return true here because the event
                                    // should pass up so that the WebView handles
                                    // its own scrolling.
                                    break;

                                case MotionEvent.ACTION_UP:
                                    mUpPosX = event.getX();
                                    mUpPosY = event.getY();

                                    // Need to use Math.abs in-case the user goes in the
                                    // negative direction.
                                    if ((Math.abs(mUpPosX - mDownPosX) < MOVE_THRESHOLD_DP) && (Math.abs(mUpPosY - mDownPosY) < MOVE_THRESHOLD_DP))
                                    {
                                        int loaded = isWebViewLoaded;
                                    }
                                    break;
                            }

                            // If we'd like to disable scrolling.
                            if (enablescrolling == false)
                            {
                                // With scrolling off, ACTION_MOVE events are consumed and never
                                // reach the WebView, so it can't scroll; taps and other actions
                                // still pass through.
                                return (event.getAction() == MotionEvent.ACTION_MOVE);
                            }

                            return false;
                        }
                    });

                    mWebView.loadUrl(WebView_URL);
                    // Each navigation is sent down the branches below in order: mail, maps, phone,
                    // external browser, and otherwise loading inside the WebView.
                    mWebView.setWebViewClient(new WebViewClient()
                    {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wvw, String url)
                        {

                            WebView_Title = "GMSWebview Please Wait...";

                            //handles mailto: email links by opening the mail app
                            if (url.startsWith("mailto:"))
                            {
                                // Sends the mailto link through ACTION_SEND, with an ACTION_SENDTO
                                // selector so only apps that handle that URI scheme are offered.
                                mWebView.stopLoading();

                                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                                selectorIntent.setData(Uri.parse(url));

                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setData(Uri.parse(url));
                                emailIntent.setSelector(selectorIntent);

                                try
                                {
                                    activity.startActivity(emailIntent);

                                    Log.i("yoyo", "****** sending email using mail app");
                                }
                                catch(ActivityNotFoundException e)
                                {
                                    Log.i("yoyo", "****** no mail app for " + url);
                                }
                                // true: the link is handled here, so the WebView doesn't load it too.
                                return true;
                            }

                            //handles geo: links by opening a maps app
                            else if (url.startsWith("geo:") || (url.startsWith("maps:")))
                            {
                                // Tries a fixed maps package first. If starting it throws, the
                                // package is cleared and the intent is retried with any app that
                                // can view the URI.
                                mWebView.stopLoading();

                                Intent myintent = new Intent(Intent.ACTION_VIEW);
                                myintent.setData(Uri.parse(url));

                                try
                                {
                                    myintent.setPackage("com.google.android.apps.maps");
                                    activity.startActivity(myintent);

                                    Log.i("yoyo", "****** Opened geo URL in Google maps app");
                                }
                                catch(Exception e)
                                {
                                    myintent.setPackage(null);
                                    try
                                    {
                                        activity.startActivity(myintent);

                                        Log.i("yoyo", "****** Opened geo URL in default maps app, due to error: " + e.getMessage());
                                    }
                                    catch(ActivityNotFoundException e2)
                                    {
                                        Log.i("yoyo", "****** no maps app for " + url);
                                    }
                                }

                                return true;
                            }

                            // handles call links
                            else if (url.startsWith("call:") || (url.startsWith("tel:")))
                            {
                                // ACTION_DIAL opens the dialer with the number filled in, without
                                // placing the call.
                                mWebView.stopLoading();

                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                try
                                {
                                    activity.startActivity(intent);

                                    Log.i("yoyo", "****** calling number using default call app");
                                }
                                catch(ActivityNotFoundException e)
                                {
                                    Log.i("yoyo", "****** no call app for " + url);
                                }
                                return true;
                            }

                            //if no match force open the hyperlink into external browser
                            else if ((url.equals(WebView_URL) == false) & (isWebViewLoaded == 1) & (openlinksexternally == 1) & (url.contains("android_asset") == false) & !(((containsIgnoreCase(url, "php?ref=") == true) | (containsIgnoreCase(url, "php?app=") == true)) & (containsIgnoreCase(url, "php/mob") == true)) & ((containsIgnoreCase(url, "mobioffers.php") == false)))
                            {
                                // Reached only when the URL differs from WebView_URL, a page is
                                // loaded and openlinksexternally is 1. The URL also must not
                                // contain "android_asset" or "mobioffers.php", nor contain
                                // "php/mob" together with "php?ref=" or "php?app=". Such a link
                                // opens in an external viewer.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(i);

                                return true;
                            }

                            // false lets the WebView load the URL itself.
                            return false;
                        }

                        // Stores the page title and marks the load as finished, for
                        // WebView_GetTitle and WebView_IsLoaded.
                        @Override
                        public void onPageFinished(WebView view, String url)
                        {
                            WebView_Title = view.getTitle();
                            isWebViewLoaded = 1;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon)
                        {
                            isWebViewLoaded = 0;
                            WebView_Title = "GMSWebview Loading...";
                        }

                    });

                    // The flags are set in the same UI Runnable before the views are attached, so
                    // later posted Runnables find the view already created.
                    isWebViewCreated = 1;
                    isWebViewVisible = 1;

                    // The wrapper goes into vg first, then the WebView goes into the wrapper with
                    // its sized params.
                    vg.addView(wrapper, params);
                    wrapper.addView(mWebView, lparams);
                }
            };
            viewHandler.post(r);
        }

        // Reports 998 for an existing view; otherwise the value tempvar1 held when this method
        // returned.
        return tempvar1;
    }
}

package uk.selteza.gramscales;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Grants the page's geolocation prompt to its origin, without remembering the answer.
 */
public class GeoWebChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}

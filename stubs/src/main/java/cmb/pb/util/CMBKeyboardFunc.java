// Stand-in for the bank's secure web keyboard, which can't be had here: it takes the keyboard URL and shows nothing.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    /** The keyboard URL is consumed, so the WebView does not load it. */
    public boolean HandleUrlCall(WebView webView, String url) {
        return true;
    }
}

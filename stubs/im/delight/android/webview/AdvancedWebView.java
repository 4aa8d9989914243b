// Stand-in for the AdvancedWebView library, which no reachable registry serves: a plain WebView
// with the constructor that inflating the layout calls.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    /**
     * This stub has only the two-argument constructor, while the library class also offers
     * one-argument and style-taking constructors.
     */
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Opens a URL in a web view that fills the screen below the given title.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.UI.ContentView;

/**
 * A web page shown in the SDK's window.
 */
public class FloatingWebView extends ContentView {
    public FloatingWebView(Context context, String title, String url) {
        super(context);
        setTitle(title);
        WebView webView = new WebView(context);
        // With a client set, links open inside this view and not in a separate browser.
        webView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 makes the page fill the rest of the screen.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        webView.loadUrl(url);
        addStaticView(webView);
    }
}

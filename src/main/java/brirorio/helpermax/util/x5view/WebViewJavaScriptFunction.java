package brirorio.helpermax.util.x5view;

/**
 * Object handed to {@link X5WebView#addJavascriptInterface(Object, String)}; the page's script
 * calls its @JavascriptInterface methods.
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}

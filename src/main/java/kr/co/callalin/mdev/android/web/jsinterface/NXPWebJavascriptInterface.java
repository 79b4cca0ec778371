package kr.co.callalin.mdev.android.web.jsinterface;

/**
 * An object the web screen registers on its WebView; page scripts reach it under getName().
 */
public interface NXPWebJavascriptInterface {
    String getName();
}

package kr.co.callalin.mdev.android.web;

/**
 * Told by the web screen when the page goes to a URL of the scheme it was added for.
 */
public interface NXPWebSchemeActionListener {
    void onSchemeAction(String url);
}

package kr.co.callalin.mdev.android.web;

/**
 * One scheme of an NXPWebInfo and the listener the web screen tells about URLs of that scheme.
 */
public class NXPSchemeAction {
    private final String scheme;
    private final NXPWebSchemeActionListener listener;

    public NXPSchemeAction(String scheme, NXPWebSchemeActionListener listener) {
        this.scheme = scheme;
        this.listener = listener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "scheme:" + scheme;
    }
}

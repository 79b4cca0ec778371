package kr.co.callalin.mdev.android.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Options for opening a web page. Every field except titleBar starts null or false until set.
 */
public class NXPWebInfo {
    /**
     * Leaves url null, so setUrl must be called before the page is opened.
     */
    @Deprecated
    public NXPWebInfo() {
        // do nothing.
    }

    public NXPWebInfo(String url) {
        this.url = url;
    }

    private String url;
    private boolean titleBar = true;
    private String title;
    private String postData;
    private boolean eventWeb;
    private boolean inSignSSO;
    private Map<String, String> headers;
    private String completionUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @Description : set the default VISIBLE, if you want the title view to be GONE set to false.
     */
    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * @Description : return the state title is Visible or Gone.
     */
    public boolean hasTitleBar() {
        return titleBar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The argument is ignored. Full-screen mode can't be set through this object.
     */
    @Deprecated
    public void setFullScreen(boolean fullScreen) {
        // do nothing.
    }

    /**
     * @Description : Define post data and use post method when open web page.
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * @Description : event web or not.
     */
    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    public boolean isEventWeb() {
        return eventWeb;
    }

    /**
     * @Description : headers to use webpage open and data delivery.
     */
    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map itself, not a copy. Later setHeader calls write into that same
        // map, so a read-only map here makes setHeader throw.
        this.headers = headers;
    }

    public void setHeader(String key, String value) {
        // Created on first use as a LinkedHashMap so headers keep the order they were added in.
        // Setting an existing key replaces its value.
        if (this.headers == null) {
            this.headers = new LinkedHashMap<>();
        }
        this.headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    /**
     * @Description : delivery parameter when open web page.
     */
    public void setCompletionUrl(String completionUrl) {
        this.completionUrl = completionUrl;
    }

    public String getCompletionUrl() {
        return completionUrl;
    }

    public void setInSignSSO(boolean inSignSSO) {
        this.inSignSSO = inSignSSO;
    }

    public boolean getInSignSSO() {
        return inSignSSO;
    }

    /*
     * webview에서 schemeAction을 처리할 리스너들
     */
    private transient List<NXPSchemeAction> schemeActions;

    /**
     * @Description : add webpage Scheme Action Listener.
     */
    public void addSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
        // Created on first add. Adding a scheme twice keeps both entries, in the order they were
        // added.
        if (this.schemeActions == null) {
            this.schemeActions = new ArrayList<>();
        }
        this.schemeActions.add(new NXPSchemeAction(scheme, schemeActionListener));
    }

    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    @Override
    public String toString() {
        // completionUrl and inSignSSO are left out of this string.
        return "url:" + url
                + " titleBar:" + titleBar
                + " title:" + title
                + " eventWeb:" + eventWeb
                + " postData:" + postData
                + " headers:" + headers
                + " schemeActions:" + schemeActions;
    }
}

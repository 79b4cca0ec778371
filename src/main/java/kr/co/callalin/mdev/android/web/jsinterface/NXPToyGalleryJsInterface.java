package kr.co.callalin.mdev.android.web.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.callalin.platform.ui.web.legacy.NUIFileChooser;

import java.lang.ref.WeakReference;

@Deprecated
public class NXPToyGalleryJsInterface implements NXPWebJavascriptInterface {
    private static final String NAME = "toyGalleryJS";

    private WeakReference<Activity> weakActivity;
    private String requestPermissionTitle;
    private NXPToyGalleryJsListener listener;

    /**
     * @see NUIFileChooser
     */
    public NXPToyGalleryJsInterface(Activity activity, String requestPermissionTitle, NXPToyGalleryJsListener listener) {
        // The activity is held weakly, so this bridge does not keep it from being garbage
        // collected; each call reads it again.
        this.weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @JavascriptInterface
    public void callGallery() {
        // The no-argument form passes a null tag, so the listener receives null as its tag.
        callGallery(null);
    }

    @JavascriptInterface
    public void callGallery(final String tag) {
        Activity activity = weakActivity.get();
        // When the activity is gone or finishing, no chooser opens and the listener is never
        // called.
        if (activity == null || activity.isFinishing()) {
            // do nothing.
            return;
        }

        NUIFileChooser.INSTANCE.show(activity, requestPermissionTitle, "image/*", result -> {
            // With a null listener the chooser still opens, but its result is dropped.
            if (listener != null) {
                listener.onResult(result, tag);
            }
        });
    }

    public interface NXPToyGalleryJsListener {
        void onResult(String results, String tag);
    }
}

package com.callalin.fcom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's part for the widget tests and examples/Widgets.java: places widgets through
 * Robolectric's AppWidgetManager shadow, waits for the providers' threads and main-looper posts,
 * and tells what a widget shows.
 */
public final class WidgetHost {
    /** Threads that were there before any widget work; the providers' own are plain "Thread-N". */
    private static final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

    private WidgetHost() {
    }

    /**
     * Robolectric's shadow applies full updates only; a home screen merges a partial update (the
     * providers' downloaded images) into the views it shows.
     */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            View shown = getViewFor(appWidgetId);
            if (shown != null) {
                views.reapply(RuntimeEnvironment.getApplication(), shown);
            }
        }
    }

    public static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Places a widget (its first update runs), then lays it out at this size (dp), as a home screen does. */
    public static int place(Class<? extends AppWidgetProvider> provider, int initialLayout, int widthDp, int heightDp) {
        int id = home().createWidget(provider, initialLayout);
        resize(id, widthDp, heightDp);
        return id;
    }

    public static void resize(int id, int widthDp, int heightDp) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        home().getAppWidgetProviderFor(id).onReceive(app, changed);
    }

    /** Runs the main looper until the providers' worker threads have ended and nothing is left to run. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!workersAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!workersAlive()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the widgets' threads did not end");
            }
            Thread.sleep(20);
        }
    }

    private static boolean workersAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && !before.contains(t) && t.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    public static View view(int id) {
        return home().getViewFor(id);
    }

    /** The layout the widget shows now (the shadow keeps it with the view). */
    public static int layout(int id) {
        java.util.Map<Integer, Object> widgets = ReflectionHelpers.getField(home(), "widgetInfos");
        return ReflectionHelpers.getField(widgets.get(id), "layoutId");
    }

    /** True when the view and all its parents up to the widget's root are visible. */
    public static boolean shows(View root, int viewId) {
        View v = root.findViewById(viewId);
        if (v == null) {
            throw new AssertionError("no view " + viewId);
        }
        for (; v != null; v = v == root ? null : (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    public static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /** What an image view shows: a drawable resource's name, or a bitmap's size and colour. */
    public static String image(View root, int viewId) {
        ImageView image = root.findViewById(viewId);
        int resource = ReflectionHelpers.getField(image, "mResource");
        if (resource != 0) {
            return image.getResources().getResourceEntryName(resource);
        }
        Drawable d = image.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            return "bitmap " + b.getWidth() + "x" + b.getHeight()
                    + String.format(" #%06X", b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
        }
        return d == null ? "none" : d.getClass().getSimpleName();
    }

    /** The widget's views that have ids, as shown: texts, images, hidden parts (not opened). */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, root, "  ", out);
        return out.toString();
    }

    private static void describe(View root, View v, String indent, StringBuilder out) {
        String line = null;
        if (v.getId() != View.NO_ID) {
            line = indent + v.getResources().getResourceEntryName(v.getId());
            if (v.getVisibility() != View.VISIBLE) {
                out.append(line).append(": hidden\n");
                return;
            }
            if (v instanceof TextView) {
                line += ": \"" + ((TextView) v).getText() + "\"";
            } else if (v instanceof ImageView) {
                line += ": " + image(root, v.getId());
            }
            out.append(line).append('\n');
        } else if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(root, group.getChildAt(i), line == null ? indent : indent + "  ", out);
            }
        }
    }
}

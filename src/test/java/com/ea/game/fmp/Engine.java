package com.ea.game.fmp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ea.blast.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The native engine's part in the tests: starts the game host from its launcher intent, calls
 * Java from a game thread of its own while the main looper runs, reaches members by name as JNI
 * does, and hears the native stand-in's "[native] ..." lines. close() gives System.out back.
 * Each test may start its own host: the one-activity-per-process guard is reset first.
 */
public class Engine implements AutoCloseable {
    private final PrintStream console = System.out;
    private final StringBuffer out = new StringBuffer();
    private int mark;
    public final ActivityController<FMPActivity> controller;
    public final FMPActivity activity;
    /** What was printed while the host started */
    public final String started;

    public Engine() throws Exception {
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString(StandardCharsets.UTF_8);
                reset();
                out.append(text);
                console.print(text);
            }
        }, true, "UTF-8"));
        Field exists = MainActivity.class.getDeclaredField("activityExists");
        exists.setAccessible(true);
        exists.set(null, false);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(FMPActivity.class, launch).setup();
        activity = controller.get();
        idle();
        started = out.toString();
        forget();
    }

    @Override
    public void close() {
        System.setOut(console);
    }

    /** @return What was printed since the last forget() */
    public String heard() {
        return out.substring(mark);
    }

    /** @return The native stand-in's calls heard since the last forget(), without "[native] " */
    public List<String> natives() {
        List<String> calls = new ArrayList<String>();
        for (String line : heard().split("\n")) {
            if (line.startsWith("[native] ")) {
                calls.add(line.substring(9));
            }
        }
        return calls;
    }

    public void forget() {
        mark = out.length();
    }

    /** Runs the main looper until text is heard (since the last forget()), or fails. */
    public void await(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (out.indexOf(text, mark) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not heard: " + text + "\n" + heard());
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Runs the call on a game thread while the main looper runs, as a JNI call from the engine. */
    public static <T> T call(Callable<T> call) throws Exception {
        Object[] result = new Object[2];
        Thread game = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        }, "game");
        game.start();
        while (game.isAlive()) {
            idle();
            game.join(5);
        }
        idle();
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] != null) {
            throw (Error) result[1];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Calls a method by name and argument count, whatever its access (a Class: a static one). */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Creates an object through its no-argument constructor, whatever its access. */
    public static Object create(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Android's part after a permission request: the user answers every permission asked for
     * last with grant, and the answer goes to the activity as Android hands it over.
     * @return The permissions asked for
     */
    public String[] answerPermissions(int grant) throws Exception {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant);
        Intent data = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, request.requestCode, data);
        idle();
        return request.requestedPermissions;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

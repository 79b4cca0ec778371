package com.ea.blast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * The engine's GL surface. Its renderer runs on the GL thread and drives the native render and
 * game loop; that thread is the "game thread" the keyboard and browser modules refer to.
 */
public class MainView extends GLSurfaceView
{
    public MainView(Context context)
    {
        super(context);
        // The client version must be set before the renderer.
        setEGLContextClientVersion(2);
        setRenderer(new MainRenderer());
    }

    /** Called by MainActivity.onDestroy, after NativeOsExit. */
    public void onDestroy()
    {
        NativeOnDestroy();
    }

    /**
     * Writes the current frame to a PNG file. The view is drawn into a bitmap of its own size on
     * the calling (UI) thread, so the file is complete when this returns. A view that has not been
     * laid out yet (size 0) makes createBitmap throw.
     */
    public void Capture(File pngFile) throws IOException
    {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));

        File dir = pngFile.getParentFile();
        if (dir != null)
            dir.mkdirs();
        FileOutputStream out = new FileOutputStream(pngFile);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
            bitmap.recycle();
        }
    }

    /** Runs on the GL thread and hands each step of the surface's life to the engine. */
    private class MainRenderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            NativeOnSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            NativeOnSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            NativeOnDrawFrame();
        }
    }

    // "native" methods, those are provided by native code
    private native void NativeOnSurfaceCreated();
    private native void NativeOnSurfaceChanged(int width, int height);
    private native void NativeOnDrawFrame();
    private native void NativeOnDestroy();
}

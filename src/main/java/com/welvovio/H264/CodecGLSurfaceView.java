/*
 * Configures a GLSurfaceView for an OpenGL ES 2.0 context, places its surface above the window,
 * and picks an EGL config without a depth buffer. It keeps the view's SurfaceHolder in a
 * package-visible field.
 */
package com.welvovio.H264;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

public class CodecGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {
    private final String TAG = "[CodecGLSurfaceView]";
    SurfaceHolder surfaceHolder = null;
    int tag = 0;

    public CodecGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG,"==================>CodecGLSurfaceView create()");
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        setEGLConfigChooser(false);

        surfaceHolder = getHolder();
    }
}

package com.tornelix.fragment;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The edit screen's GL surface: an OpenGL ES 2 context, drawn only when a render is requested.
 */
public class FragmentGLSurfaceView extends GLSurfaceView {

    public FragmentGLSurfaceView(Context context) {
        this(context, null);
    }

    public FragmentGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}

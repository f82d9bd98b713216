package com.tornelix.fragment;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.tornelix.common.renderer.PhotoRenderer;
import com.tornelix.fragment.modules.AppModule;
import com.tornelix.fragment.renderer.FragmentRenderer;
import com.tornelix.fragment.renderer.model.FragmentState;

/**
 * The app with a renderer that keeps the last state it was given and lets a test finish an
 * export with a bitmap, as the renderer does after drawing a frame.
 */
public class TestApp extends FragmentApp {

    public static class Renderer extends FragmentRenderer {
        public FragmentState state;
        public PhotoRenderer.OnImageExportListener exportListener;

        Renderer(TestApp app) {
            super(app);
        }

        @Override public void setState(FragmentState state) {
            super.setState(state);
            this.state = state;
        }

        @Override public void export(GLSurfaceView view, PhotoRenderer.OnImageExportListener listener) {
            super.export(view, listener);
            exportListener = listener;
        }

        public void finishExport(Bitmap bitmap) {
            exportListener.onImageExported(bitmap);
        }
    }

    public Renderer renderer;
    private FragmentComponent component;

    @Override public FragmentComponent component() {
        if (component == null) {
            component = DaggerFragmentComponent.builder().appModule(new AppModule(this) {
                @Override public FragmentRenderer provideFragmentRenderer() {
                    return renderer = new Renderer(TestApp.this);
                }
            }).build();
        }
        return component;
    }
}

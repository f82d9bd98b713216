package com.tornelix.fragment;

import com.tornelix.fragment.modules.AppModule;
import com.tornelix.fragment.renderer.FragmentRenderer;
import com.tornelix.fragment.renderer.model.FragmentState;

/**
 * The app with a renderer that keeps the last state it was given, so tests can see what the
 * edit screen hands over.
 */
public class TestApp extends FragmentApp {

    public static class Renderer extends FragmentRenderer {
        public FragmentState state;

        Renderer(TestApp app) {
            super(app);
        }

        @Override public void setState(FragmentState state) {
            super.setState(state);
            this.state = state;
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

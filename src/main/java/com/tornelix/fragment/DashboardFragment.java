/*
 * Shows a dashboard of four buttons and forwards each tap to the hosting activity through the
 * Callbacks interface. onAttach requires the activity to implement Callbacks and stores it, and
 * onDetach swaps in a no-op set so a tap after detach does nothing. onCreateView inflates the
 * layout, looks up the buttons and then wires their listeners, which read mCallbacks at click time
 * rather than capturing it.
 */
package com.tornelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DashboardFragment extends TrackedFragment {

    /**
     * Implemented by the hosting activity; each method matches one dashboard button.
     */
    public interface Callbacks {
        void onPhotoClicked();
        void onCameraClicked();
        void onInspirationClicked();
        void onInfoClicked();
    }

    /**
     * Starts as the no-op set so clicks are harmless before onAttach; replaced by the activity
     * while attached.
     */
    private Callbacks mCallbacks = sDefaultCallbacks;

    public DashboardFragment() {
    }

    /**
     * Static no-op set used whenever no activity is attached.
     */
    private static Callbacks sDefaultCallbacks = new Callbacks() {
        @Override
        public void onPhotoClicked() {
        }

        @Override
        public void onCameraClicked() {
        }

        @Override
        public void onInspirationClicked() {
        }

        @Override
        public void onInfoClicked() {
        }
    };

    View mPhotoButton;
    View mCameraButton;
    View mInspirationButton;
    View mInfoButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dashboard, container, false);
        mInfoButton = v.findViewById(R.id.info);
        mPhotoButton = v.findViewById(R.id.photo);
        mCameraButton = v.findViewById(R.id.camera);
        mInspirationButton = v.findViewById(R.id.inspiration);

        // Must run after the lookups above, since it dereferences each button field.
        setupOnClickListeners();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than at the first click.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity " + activity +" must implement callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDefaultCallbacks;
    }

    private void setupOnClickListeners() {
        mInfoButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onInfoClicked();
            }
        });

        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onPhotoClicked();
            }
        });

        mCameraButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onCameraClicked();
            }
        });

        mInspirationButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onInspirationClicked();
            }
        });


    }

}

/*
 * Stand-in for Flipboard's bottomsheet library's BottomSheetLayout, which is not served here: a
 * layout around the screen's content that shows one sheet view along its bottom edge over a dim
 * shade; a tap on the shade or dismissSheet() takes the sheet away.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View shade;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows sheetView at the bottom, replacing a sheet already showing. */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        shade = new View(getContext());
        shade.setBackgroundColor(0x99000000);
        shade.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(shade, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheetView.setTranslationY(getHeight());
        sheetView.animate().translationY(0).start();
    }

    public void dismissSheet() {
        if (sheetView == null) return;
        removeView(shade);
        removeView(sheetView);
        shade = null;
        sheetView = null;
    }
}

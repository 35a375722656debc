/*
 * Shows a full-width popup over a dimming overlay. The constructor adds a hidden overlay View to
 * the parent and sets the given view as content. start() fades the overlay in over 300 ms and
 * shows the popup at the bottom, and showpp() centers it with the overlay opaque at once. close(),
 * run on every dismissal, fades the overlay out and then hides it.
 */
package com.obvetor.cof.popuwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obvetor.cof.R;

@SuppressLint("NewApi")
public class CommentPopupWindow extends PopupWindow {

    private View layout;
    private ViewGroup parent;

    public CommentPopupWindow(final Context context, View parent, View view) {
        super();

        // The cast throws ClassCastException unless parent is a ViewGroup, which the overlay is
        // added to below.
        this.parent = (ViewGroup) parent;

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.popupwindow_animation);

        // A background drawable is set so touches outside and the back key can dismiss the popup
        // on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layout = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.GONE);
        layout.setBackgroundColor(Color.parseColor("#96000000"));
        layout.setLayoutParams(layoutParams);
        // The overlay stays in parent for the window's lifetime; showing and closing only change
        // its visibility and alpha.
        this.parent.addView(layout);

        setContentView(view);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                close();
            }
        });

    }

    public void start() {
		layout.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, "alpha", 0, 1);
        alpha.setDuration(300).start();
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Shows centered with the overlay made visible and opaque but without the fade-in.
     */
    public void showpp(){
    	layout.setVisibility(View.VISIBLE);
    	layout.setAlpha(1);
    	showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void close() {
        dismiss();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, "alpha", 1, 0);
        alpha.setDuration(300);
        alpha.start();
        alpha.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.GONE);
            }
        });
    }

}

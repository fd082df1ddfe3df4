package com.torvonor.library.football;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

/**
 * "Please wait" box shown while a request or a purchase is running: a spinning football and a
 * line of text, no buttons. Building it shows nothing, so it may be made with any context and
 * used only for isShowing checks.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customdialog_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a reused dialog spins again.
        View football = findViewById(R.id.football);
        if (football != null) {
            football.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ball_rotation));
        }
    }

    @Override
    protected void onStop() {
        View football = findViewById(R.id.football);
        if (football != null) {
            football.clearAnimation();
        }
        super.onStop();
    }
}

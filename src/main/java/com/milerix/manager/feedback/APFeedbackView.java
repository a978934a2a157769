package com.milerix.manager.feedback;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of the feedback screens, shown as a window over the app.
 */
public class APFeedbackView extends Activity {

    /**
     * Lays the window out as a panel over the dimmed app: full width, as high as its content.
     */
    protected void setWindow() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.6f);
    }
}

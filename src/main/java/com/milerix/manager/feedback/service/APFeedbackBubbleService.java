package com.milerix.manager.feedback.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackManager;
import com.milerix.manager.feedback.home.APPopUpWindowActivity;

import java.util.Calendar;

/**
 *  Service qui crée une icône flottante en haut à droite. Un clic ouvre ou ferme la fenêtre de feedback,
 *  la glisser sur la zone de suppression arrête le service.
 */

public class APFeedbackBubbleService extends Service {

    private WindowManager windowManager;
    /**
     * Static so that other classes can reach the running service through getInstance(), for
     * example to call destroy().
     */
    private static APFeedbackBubbleService instance;


    // Remove zone shown while dragging
    private RelativeLayout removeView;
    private ImageView removeImg;

    private int x_delete_overlayBubble_left;
    private int x_delete_overlayBubble_right;
    private int y_delete_overlayBubble_under;

    private ImageView imgViewBubble;
    private RelativeLayout bubbleView;
    private ImageView bubbleImg;

    // Screen size
    Point szWindow = new Point();
    private boolean isMove = false;
    private boolean bubbleHasBeenRemove = false;

    private int x_init_cord, y_init_cord;
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public void onCreate() {
        super.onCreate();
        //Keep a static reference to the running service
        instance = this;

        //To get the windowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Add our view of removeView under the bubble
        removeView = (RelativeLayout) inflater.inflate(R.layout.remove, null);
        // Overlay window that takes no focus, so key input stays with the app underneath.
        // FLAG_LAYOUT_NO_LIMITS lets it be placed past the screen edges.
        WindowManager.LayoutParams removeLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // Find the anchor position of the left corner on the screen to add our Layout
        removeLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // Hidden until the first drag, when setRemoveViewVisible() positions and shows it.
        removeView.setVisibility(View.GONE);
        removeImg = (ImageView) removeView.findViewById(R.id.remove_img);
        windowManager.addView(removeView, removeLayoutParams);

        //Add the bubble button and set the Layout.
        imgViewBubble = new ImageView(this);
        imgViewBubble.setImageResource(R.drawable.floating_btn_floating);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With RIGHT gravity, x is measured from the right edge, so the bubble starts against the
        // right edge, 100 px from the top.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = 0;
        params.y = 100;

        // The screen size is read once here. The remove zone bounds and its position are computed
        // from it.
        windowManager.getDefaultDisplay().getSize(szWindow);
        windowManager.addView(imgViewBubble, params);

        //Inflate the bubble view
        bubbleView = (RelativeLayout) inflater.inflate(R.layout.buble, null);
        bubbleImg = (ImageView) bubbleView.findViewById(R.id.bubble_img);

        //Bounds of the drop zone that removes the bubble, from the remove zone's measured size (it
        // is not laid out yet)
        removeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        x_delete_overlayBubble_left = (szWindow.x - removeView.getMeasuredWidth()) / 2 + 50;
        x_delete_overlayBubble_right = (szWindow.x - removeView.getMeasuredWidth()) / 2 - 50;
        // With a 1920 px tall screen, a 200 px zone and a 75 px status bar this gives 1645. Any
        // raw y at or below that line qualifies.
        y_delete_overlayBubble_under = szWindow.y - (removeView.getMeasuredHeight() + getStatusBarHeight());

        // it is the event when we click on the bubble, drag it and releasing it.
        imgViewBubble.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //get ACTION_DOWN to determine if it is a click or a drag and drop
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //we get ACTION_MOVE event and we traveling to overlay view where we want as per our desire
                        if (!bubbleHasBeenRemove && event.getRawY() >= y_delete_overlayBubble_under && event.getRawX() <= x_delete_overlayBubble_left && event.getRawX() >= x_delete_overlayBubble_right) {
                            //Dropped on the remove zone: remove it and the bubble, close the popup and stop the service.
                            windowManager.removeView(removeView);
                            windowManager.removeView(imgViewBubble);
                            if (APPopUpWindowActivity.myPopUp != null) {
                                APPopUpWindowActivity.myPopUp.finish();
                            }
                            stopSelf();
                            bubbleHasBeenRemove = true;
                        }

                        if (!bubbleHasBeenRemove) {

                            isMove = true;
                            // Offsetting by half the bubble size keeps the finger at the bubble's
                            // centre.
                            x_init_cord = v.getWidth() / 2;
                            y_init_cord = v.getHeight() / 2;

                            int x = (int) event.getRawX() - x_init_cord;
                            int y = (int) event.getRawY() - y_init_cord;

                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, x, y, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                            // LEFT gravity here, unlike the RIGHT gravity used at creation, so x
                            // and y are measured from the top-left and match the raw touch
                            // coordinates.
                            lp.gravity = Gravity.TOP | Gravity.LEFT;
                            windowManager.updateViewLayout(imgViewBubble, lp);
                            //Set it visible when dragging
                            setRemoveViewVisible();
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        // Measured from ACTION_DOWN whatever the movement was, so a release within
                        // 200 ms counts as a click even after a short drag.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                        //A short press is a click
                        if (clickDuration < MAX_CLICK_DURATION) {
                            feedbackHeadClick();
                            return true;
                        } else {
                            // A longer press or a finished drag hides the remove zone again.
                            removeView.setVisibility(View.GONE);
                        }
                        break;
                }
                isMove = false;
                return false;
            }
        });
    }

    // Closes the popup if it is shown, otherwise takes a screenshot and opens it
    private void feedbackHeadClick() {

        if (APPopUpWindowActivity.active) {
            APPopUpWindowActivity.myPopUp.finish();
        } else {
            APFeedbackManager.takeScreenshot();
            // NEW_TASK is required to start an activity from a Service context. CLEAR_TOP clears
            // any activities above an existing popup instance in that task.
            Intent intentPopUp = new Intent(this, APPopUpWindowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentPopUp);
        }
    }

    private int getStatusBarHeight() {
        // Converts 25 dp to pixels and rounds up: a density of 2.625 gives 65.625, so 66 px. This
        // is a fixed estimate, not read from the system.
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    public static APFeedbackBubbleService getInstance() {
        return instance;
    }

    // Shows the remove zone at the bottom center of the screen
    private void setRemoveViewVisible() {
        // Reuses the params passed to addView so the type and flags stay the same. Only x and y
        // change.
        WindowManager.LayoutParams removeLayoutParams = (WindowManager.LayoutParams) removeView.getLayoutParams();
        int x = (szWindow.x - removeView.getMeasuredWidth()) / 2;
        int y = szWindow.y - (removeView.getMeasuredHeight() + getStatusBarHeight());
        removeLayoutParams.x = x;
        removeLayoutParams.y = y;
        removeView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(removeView, removeLayoutParams);
    }

    public void destroy() {

        //To destroy the view of the bubble.
        if (imgViewBubble.getWindowToken() != null) {
            windowManager.removeView(imgViewBubble);
        }
        // and hide the remove zone
        if (removeView.getVisibility() == View.VISIBLE) {
            removeView.setVisibility(View.GONE);
        }
        if (removeView.getWindowToken() != null) {
            windowManager.removeView(removeView);
        }
        instance = null;
        stopSelf();
        Log.i("DEV2", "destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

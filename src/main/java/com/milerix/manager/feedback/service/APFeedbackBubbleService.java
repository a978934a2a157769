package com.milerix.manager.feedback.service;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackManager;
import com.milerix.manager.feedback.home.APPopUpWindowActivity;

/**
 *  Service qui crée une icône flottante en haut à droite. Un clic ouvre ou ferme la fenêtre de feedback,
 *  la glisser sur la zone de suppression arrête le service.
 */

public class APFeedbackBubbleService extends Service {

    private android.view.WindowManager windowManager;
    /**
     * Static so that other classes can reach the running service through getInstance(), for
     * example to call destroy().
     */
    private static APFeedbackBubbleService instance;


    // Remove zone shown while dragging
    private android.widget.RelativeLayout removeView;
    private android.widget.ImageView removeImg;

    private int x_delete_overlayBubble_left;
    private int x_delete_overlayBubble_right;
    private int y_delete_overlayBubble_under;

    private android.widget.ImageView imgViewBubble;
    private android.widget.RelativeLayout bubbleView;
    private android.widget.ImageView bubbleImg;

    // Screen size
    android.graphics.Point szWindow = new android.graphics.Point();
    private boolean isMove = false;
    private boolean bubbleHasBeenRemove = false;

    private int x_init_cord, y_init_cord;
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;

    @android.annotation.SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public void onCreate() {
        super.onCreate();
        //Keep a static reference to the running service
        instance = this;

        //To get the windowManager
        windowManager = (android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        android.view.LayoutInflater inflater = (android.view.LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        //Add our view of removeView under the bubble
        removeView = (android.widget.RelativeLayout) inflater.inflate(R.layout.remove, null);
        // Overlay window that takes no focus, so key input stays with the app underneath.
        // FLAG_LAYOUT_NO_LIMITS lets it be placed past the screen edges.
        android.view.WindowManager.LayoutParams LayoutParams = new android.view.WindowManager.LayoutParams(
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.TYPE_PHONE,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                android.graphics.PixelFormat.TRANSLUCENT);

        // Find the anchor position of the left corner on the screen to add our Layout
        LayoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        // Hidden until the first drag, when setRemoveViewVisible() positions and shows it.
        removeView.setVisibility(android.view.View.GONE);
        removeImg = (android.widget.ImageView) removeView.findViewById(R.id.remove_img);
        windowManager.addView(removeView, LayoutParams);

        //Add the bubble button and set the Layout.
        imgViewBubble = new android.widget.ImageView(this);
        imgViewBubble.setImageResource(R.drawable.floating_btn_floating);
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.TYPE_PHONE,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                android.graphics.PixelFormat.TRANSLUCENT);

        // With RIGHT gravity, x is measured from the right edge, so the bubble starts against the
        // right edge, 100 px from the top.
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
        params.x = 0;
        params.y = 100;

        // The screen size is read once here. The remove zone bounds and its position are computed
        // from it.
        windowManager.getDefaultDisplay().getSize(szWindow);
        windowManager.addView(imgViewBubble, params);

        //Inflate the bubble view
        bubbleView = (android.widget.RelativeLayout) inflater.inflate(R.layout.buble, null);
        bubbleImg = (android.widget.ImageView) bubbleView.findViewById(R.id.bubble_img);

        //Bounds of the drop zone that removes the bubble, from the remove zone's measured size (it
        // is not laid out yet)
        removeView.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
        x_delete_overlayBubble_left = (int) ((szWindow.x - removeView.getMeasuredWidth()) / 2) + 50;
        x_delete_overlayBubble_right = (int) ((szWindow.x - removeView.getMeasuredWidth()) / 2) - 50;
        // With a 1920 px tall screen, a 200 px zone and a 75 px status bar this gives 1645. Any
        // raw y at or below that line qualifies.
        y_delete_overlayBubble_under = szWindow.y - (removeView.getMeasuredHeight() + getStatusBarHeight());

        // it is the event when we click on the bubble, drag it and releasing it.
        imgViewBubble.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        //get ACTION_DOWN to determine if it is a click or a drag and drop
                        startClickTime = java.util.Calendar.getInstance().getTimeInMillis();
                        break;
                    case android.view.MotionEvent.ACTION_MOVE:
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
                            x_init_cord = (int) v.getWidth() / 2;
                            y_init_cord = (int) v.getHeight() / 2;

                            int x = (int) event.getRawX() - x_init_cord;
                            int y = (int) event.getRawY() - y_init_cord;

                            android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT, x, y, android.view.WindowManager.LayoutParams.TYPE_PHONE, android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, android.graphics.PixelFormat.TRANSLUCENT);
                            // LEFT gravity here, unlike the RIGHT gravity used at creation, so x
                            // and y are measured from the top-left and match the raw touch
                            // coordinates.
                            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                            windowManager.updateViewLayout(imgViewBubble, lp);
                            //Set it visible when dragging
                            setRemoveViewVisible();
                        }

                        return true;
                    case android.view.MotionEvent.ACTION_UP:
                        // Measured from ACTION_DOWN whatever the movement was, so a release within
                        // 200 ms counts as a click even after a short drag.
                        long clickDuration = java.util.Calendar.getInstance().getTimeInMillis() - startClickTime;

                        //A short press is a click
                        if (clickDuration < MAX_CLICK_DURATION) {
                            feedbackHeadClick();
                            return true;
                        } else {
                            // A longer press or a finished drag hides the remove zone again.
                            removeView.setVisibility(android.view.View.GONE);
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
            android.content.Intent intentPopUp = new android.content.Intent(this, APPopUpWindowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        android.view.WindowManager.LayoutParams removeLayoutParams = (android.view.WindowManager.LayoutParams) removeView.getLayoutParams();
        int x = (szWindow.x - removeView.getMeasuredWidth()) / 2;
        int y = szWindow.y - (removeView.getMeasuredHeight() + getStatusBarHeight());
        removeLayoutParams.x = x;
        removeLayoutParams.y = y;
        removeView.setVisibility(android.view.View.VISIBLE);
        windowManager.updateViewLayout(removeView, removeLayoutParams);
    }

    public void destroy() {

        //To destroy the view of the bubble.
        if (imgViewBubble.getWindowToken() != null) {
            windowManager.removeView(imgViewBubble);
        }
        // and hide the remove zone
        if (removeView.getVisibility() == android.view.View.VISIBLE) {
            removeView.setVisibility(android.view.View.GONE);
        }
        if (removeView.getWindowToken() != null) {
            windowManager.removeView(removeView);
        }
        instance = null;
        stopSelf();
        Log.i("DEV2", "destroy");
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}

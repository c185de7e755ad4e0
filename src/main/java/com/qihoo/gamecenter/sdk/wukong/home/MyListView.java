/*
 * Sums finger travel on each axis since the last down event. Once horizontal travel exceeds
 * vertical, the list declines to intercept, so the touched child keeps the drag. Otherwise
 * ListView's own interception decides.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that does not intercept mostly horizontal drags, leaving them to its children.
 */
public class MyListView extends ListView {

    private float lastX, lastY;
    private float horizontalDistance = 0;
    private float verticalDistance = 0;

    public MyListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // Resetting here stops travel from an earlier gesture carrying over.
            verticalDistance = horizontalDistance = 0;

            lastX = ev.getX();
            lastY = ev.getY();

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            float currentX = ev.getX();
            float currentY = ev.getY();

            // Absolute steps add up, so moves of (+5,-2) then (-4,+1) give horizontal 9 and
            // vertical 3.
            horizontalDistance += Math.abs(currentX - lastX);
            verticalDistance += Math.abs(currentY - lastY);

            lastX = currentX;
            lastY = currentY;

            // Equal totals fall through to ListView.
            if (horizontalDistance > verticalDistance) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

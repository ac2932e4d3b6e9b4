/*
 * Declares a touch gesture detector that takes motion events, reports whether it is scaling or
 * dragging, and sends results to one listener.
 */
package com.lanvivel.library3rd.photoview.gestures;

import android.view.MotionEvent;

/*
 *  GestureDetector 接口
 *
 *  1. 给手势设置一个 OnGestureListener
 *  2. 监听手势动作并且反馈是否改变
 *  3. 检查手势是不是在滚动
 *
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}

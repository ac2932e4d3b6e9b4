/*
 * Receives gesture results: drag offsets, a fling's start point and velocity, and a scale factor
 * with its focal point.
 */
package com.lanvivel.library3rd.photoview.gestures;

/*
 *  OnGestureListener 接口定义（放大、缩小、滚动）
 *
 *  1. 开始滚动后（Fliiing）
 *  2. 拖拉后（Dragging）
 *  3. 放大、缩小时
 *
 */

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}

/*
 * Drags the float ball by following raw screen coordinates. DOWN records the start point and the
 * finger's offset from the window origin. MOVE starts dragging once travel on either axis exceeds
 * touchSlop, and after that the moved flag keeps it dragging. UP after a drag calls snapToEdge and
 * consumes the event. All other paths return false, so a plain tap still reaches the click
 * listener.
 */
package com.mimeno.api.promotesdk;

import android.view.MotionEvent;
import android.view.View;

final class FloatBallTouchListener implements View.OnTouchListener {
  final FloatBall floatBall;
  private float startRawX;
  private float startRawY;
  private float offsetX;
  private float offsetY;
  /**
   * 是否移动过
   */
  private boolean moved;

  FloatBallTouchListener(FloatBall floatBall) {
    this.floatBall = floatBall;
    moved = false;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP: {
          float rawX = event.getRawX();
          float rawY = event.getRawY();
          if (Math.abs(rawX - startRawX) > floatBall.touchSlop
              || Math.abs(rawY - startRawY) > floatBall.touchSlop
              || moved) {
            floatBall.snapToEdge();
            // Returning true consumes the UP event, so a drag does not also trigger a click.
            return true;
          }
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          float rawX = event.getRawX();
          float rawY = event.getRawY();
          if (Math.abs(rawX - startRawX) > floatBall.touchSlop
              || Math.abs(rawY - startRawY) > floatBall.touchSlop
              || moved) {
            moved = true;
            if (floatBall.layoutParams != null && floatBall.windowManager != null) {
              // Subtracting the DOWN offset keeps the same point of the ball under the finger. For
              // example, with the window at x 0 and a touch at 40, the offset is 40, and moving
              // the finger to 300 puts the window at x 260.
              floatBall.layoutParams.x = (int) (rawX - offsetX);
              floatBall.layoutParams.y = (int) (rawY - offsetY);
              floatBall.windowManager.updateViewLayout(floatBall.floatView, floatBall.layoutParams);
            }
          }
          break;
        }
        case MotionEvent.ACTION_DOWN: {
          moved = false;
          startRawX = event.getRawX();
          startRawY = event.getRawY();
          // If layoutParams is null here, the exception is caught below and the event returns
          // false.
          offsetX = startRawX - floatBall.layoutParams.x;
          offsetY = startRawY - floatBall.layoutParams.y;
          break;
        }
      }
    } catch (Exception ex) {
      return false;
    }
    return false;
  }
}

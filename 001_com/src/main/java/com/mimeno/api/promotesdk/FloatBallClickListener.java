/*
 * Handles a tap on the float ball: it opens the center through DYPromoteOpenApi when the SDK
 * reports loaded for the view's context, and otherwise shows a short toast using the context
 * passed in at construction.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

final class FloatBallClickListener implements View.OnClickListener {
  final FloatBall floatBall;
  private final Context context;

  FloatBallClickListener(FloatBall floatBall, Context context) {
    this.floatBall = floatBall;
    this.context = context;
  }

  @Override
  public final void onClick(View v) {
    if (DYPromoteOpenApi.get().checkSDKLoaded(v.getContext())) {
      DYPromoteOpenApi.get().startMimenoCenterByFloatBall(v.getContext());
    } else {
      Toast.makeText(context, "初始化未完成", Toast.LENGTH_SHORT).show();
    }
  }
}

package com.mimeno.api.promotesdk;

public enum FloatBallPos {
  LEFT, RIGHT
}

package com.mimeno.api.promotesdk;

import android.graphics.drawable.Drawable;

import java.io.File;

public final class ImageUtils {

  public static Drawable loadDrawable(File file) {
    return Drawable.createFromPath(file.getAbsolutePath());
  }
}

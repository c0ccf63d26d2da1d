/*
 * Shows a draggable image window on top of an activity through its WindowManager, and keeps the
 * ball's position and its global on/off switch in shared preferences through the nested
 * FloatConfig. showFloatBall builds the layout params, picks a position from saved, new or
 * user-set coordinates, loads the image from a file in the app's files dir (copying it from assets
 * the first time), then adds the view and its listeners. The touch listener reads and rewrites
 * windowManager, floatView and layoutParams directly. removeFloatBall clears all three so that a
 * later show can attach a fresh view.
 */
package com.mimeno.api.promotesdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public final class FloatBall {
  WindowManager windowManager;
  ImageView floatView;
  WindowManager.LayoutParams layoutParams;
  /**
   * Starts at 10 raw pixels; showFloatBall replaces it with 10dp converted to pixels, and the
   * touch listener compares finger travel against it.
   */
  int touchSlop = 10;
  /**
   * Changed only by disableDefault and enableDefault, and read through isDefaultDisabled; no
   * method of this class acts on it.
   */
  private boolean defaultDisabled = false;

  private FloatBall() {
  }

  /**
   * Holder class: the single FloatBall is created when this class is first initialized, which
   * happens on first access to instance.
   */
  static final class InstanceHolder {
    static FloatBall instance = new FloatBall();
  }

  final void disableDefault() {
    defaultDisabled = true;
  }

  /**
   * Returns early when the stored switch is off, when the activity is finishing, or when a view is
   * already shown, so repeated calls never add a second ball.
   */
  final void showFloatBall(Activity context) {
    FloatConfig config = new FloatConfig(context);
    if (!config.isShowGlobal()) {
      return;
    }
    if (context.isFinishing()) {
      return;
    }
    if (floatView != null) {
      return;
    }
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    layoutParams.format = PixelFormat.RGBA_8888;
    // FLAG_NOT_FOCUSABLE keeps key input going to the activity below the ball.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    // Rebuilt on the application context; it opens the same preferences file, so it reads the same
    // values.
    config = new FloatConfig(context.getApplicationContext());
    Point point = config.loadPosition();
    layoutParams.x = point.x;
    layoutParams.y = point.y;
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, context.getResources().getDisplayMetrics());
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int screenWidth = metrics.widthPixels;
    // 取屏幕宽高中较小者为基准
    screenWidth = metrics.heightPixels < screenWidth ? metrics.heightPixels : screenWidth;
    // Side is 120/720 of the smaller screen dimension. For example, 1080x1920 gives 1080*120/720 =
    // 180 px square, which replaces the WRAP_CONTENT set above.
    final int floatBallSize = (int) (screenWidth * 120.0 / 720.0);
    layoutParams.width = floatBallSize;
    layoutParams.height = floatBallSize;
    try {
      File floatBall = new File(context.getFilesDir(), ".floatball");
      File newFloatBall = new File(context.getFilesDir(), ".floatball.new");
      // A pending ".floatball.new" image replaces the current one. A stored "new" position, if
      // both coordinates are present, becomes the saved position.
      if (newFloatBall.exists()) {
        if (floatBall.exists()) {
          floatBall.delete();
        }
        newFloatBall.renameTo(floatBall);
        Point newPosition = config.loadNewPosition();
        if (null != newPosition) {
          layoutParams.x = newPosition.x;
          layoutParams.y = newPosition.y;
          Logger.logWarn("newPosition:" + layoutParams.x + "," + layoutParams.y);
          config.savePosition(newPosition);
        }
      }
      // First use with no image: copy the bundled asset, and give up without showing if that
      // fails. A stored user position, if present, then overrides and is saved.
      if (!floatBall.exists()) {
        boolean ok = FileUtils.copyAssetToFile(context, "mimeno_floatball.png", floatBall.getAbsolutePath());
        if (!ok) {
          return;
        }
        Point userPosition = config.loadUserPosition();
        if (null != userPosition) {
          layoutParams.x = userPosition.x;
          layoutParams.y = userPosition.y;
          Logger.logWarn("defPos:" + layoutParams.x + "," + layoutParams.y);
          config.savePosition(userPosition);
        }
      }
      // Any exception before floatView is assigned leaves it null, so the block below adds
      // nothing.
      Drawable drawable = ImageUtils.loadDrawable(floatBall);
      floatView = new ImageView(context);
      floatView.setImageDrawable(drawable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (null != floatView) {
      windowManager.addView(floatView, layoutParams);
      floatView.setOnTouchListener(new FloatBallTouchListener(this));
      floatView.setOnClickListener(new FloatBallClickListener(this, context));
    }
  }

  /**
   * Persists the switch as off before removing the view, so later showFloatBall calls also return
   * early.
   */
  final void disableFloatBall(Context context) {
    new FloatConfig(context).setShowGlobal(false);
    removeFloatBall();
  }

  final void enableDefault() {
    defaultDisabled = false;
  }

  /**
   * Persists the switch as on first, because showFloatBall reads it back from preferences.
   */
  final void enableFloatBall(Activity context) {
    new FloatConfig(context).setShowGlobal(true);
    showFloatBall(context);
  }

  final boolean isDefaultDisabled() {
    return defaultDisabled;
  }

  /**
   * Acts only when both the manager and the view are set. Nulling the fields lets showFloatBall's
   * floatView guard pass next time.
   */
  final void removeFloatBall() {
    if (windowManager != null && floatView != null) {
      windowManager.removeView(floatView);
      windowManager = null;
      floatView = null;
      layoutParams = null;
    }
  }

  /**
   * Moves the ball horizontally to x = 0 or x = screen width, depending on which half its x lies
   * in, and leaves y unchanged. For example, with width 1080, x 600 becomes 1080 and x 300 becomes
   * 0. The result is saved as the stored position.
   */
  final void snapToEdge() {
    if (windowManager == null || floatView == null || layoutParams == null) {
      return;
    }
    int x = layoutParams.x;
    int y = layoutParams.y;
    Context context = floatView.getContext();
    int width = context.getResources().getDisplayMetrics().widthPixels;
    int newX = x < width / 2 ? 0 : width;
    FloatConfig config = new FloatConfig(context);
    Point point = config.loadPosition();
    layoutParams.x = newX;
    point.x = newX;
    layoutParams.y = y;
    point.y = y;
    config.savePosition(point);
    windowManager.updateViewLayout(floatView, layoutParams);
  }

  /**
   * Wraps the ".dyFloatConfig" preferences file, opened in multi-process mode, and holds the
   * fallback position used when no x/y has been saved.
   */
  static final class FloatConfig extends ContextWrapper {
    private String keyX = "floatX";
    private String keyY = "floatY";
    private String keyShowGlobal = "show_global";
    private String keyNewX = "floatNewX";
    private String keyNewY = "floatNewY";
    private String keyUserSetX = "float_user_set_x";
    private String keyUserSetY = "float_user_set_y";
    private int defaultX = 0;
    private int defaultY = 0;

    private SharedPreferences prefs;

    public FloatConfig(Context base) {
      super(base);
      // The default position is the stored "new" position if there is one. Otherwise it is the
      // left edge at 5/6 of the screen height, e.g. 1920 gives y 1600.
      prefs = base.getSharedPreferences(".dyFloatConfig", MODE_MULTI_PROCESS);
      Point newPosition = loadNewPosition();
      if (null != newPosition) {
        defaultX = newPosition.x;
        defaultY = newPosition.y;
      } else {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        defaultX = 0;
        defaultY = metrics.heightPixels * 5 / 6; // 屏幕高度的六分之五
      }
    }

    public final Point loadPosition() {
      Point point = new Point();
      point.x = prefs.getInt(keyX, defaultX);
      point.y = prefs.getInt(keyY, defaultY);
      return point;
    }

    public final void savePosition(Point point) {
      prefs.edit().
          putInt(keyX, point.x)
          .putInt(keyY, point.y)
          .commit();
    }

    public final void setShowGlobal(boolean showGlobal) {
      prefs.edit().
          putBoolean(keyShowGlobal, showGlobal)
          .commit();
    }

    /**
     * -1 marks an unset coordinate; null is returned unless both coordinates are set.
     */
    public final Point loadUserPosition() {
      Point point = new Point();
      point.x = prefs.getInt(keyUserSetX, -1);
      point.y = prefs.getInt(keyUserSetY, -1);
      if (point.x == -1 || point.y == -1) {
        return null;
      }
      return point;
    }

    public final void saveUserPosition(Point point) {
      prefs.edit().putInt(keyUserSetX, point.x)
          .putInt(keyUserSetY, point.y)
          .commit();
    }

    /**
     * Same -1 sentinel as the user position: null unless both new coordinates are stored.
     */
    public final Point loadNewPosition() {
      Point point = new Point();
      int x = prefs.getInt(keyNewX, -1);
      int y = prefs.getInt(keyNewY, -1);
      if (x == -1 || y == -1) {
        return null;
      }
      point.x = x;
      point.y = y;
      return point;
    }

    public final boolean isShowGlobal() {
      // Defaults to true, so the ball shows until something explicitly stores false.
      return prefs.getBoolean(keyShowGlobal, true);
    }

  }
}

package com.bradevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.mimeno.api.promotesdk.ApklSdkLoader;
import com.mimeno.api.promotesdk.ImageUtils;

import java.io.File;

/**
 * Shows the loading image, hands the game center APK to the plug-in runtime, then finishes.
 */
public class ApklProxyLauncher extends Activity
{
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Intent localIntent = getIntent();
    String loadingImage = localIntent.getStringExtra("show-loading-image");
    if ((localIntent.getBooleanExtra("show-loading", false)) && (loadingImage != null))
    {
      ImageView localImageView = new ImageView(this);
      localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      localImageView.setImageDrawable(ImageUtils.loadDrawable(new File(loadingImage)));
      setContentView(localImageView);
    }
    ApklSdkLoader localApklSdkLoader = ApklSdkLoader.InstanceHolder.instance;
    localApklSdkLoader.attachApplication(getApplication());
    localApklSdkLoader.launch(this, localIntent.getStringExtra("apkpath"), localIntent.getStringExtra("packagename"),
        localIntent.getIntExtra("launchType", 0));
    new Handler().postDelayed(new LauncherFinishTask(this), 1000L);
  }
}

package com.mimeno.api.promotesdk;

import android.content.Context;

import com.mimeno.api.promotesdk.loader.SdkLoader;

final class SdkLoadTask implements Runnable
{
  final DYPromoteOpenApi api;

  private final Context context;
  private final String sdkName;

  SdkLoadTask(DYPromoteOpenApi api, Context context, String sdkName)
  {
    this.api = api;
    this.context = context;
    this.sdkName = sdkName;
  }

  @Override
  public final void run()
  {
    SdkLoader.load(context, sdkName);
  }
}

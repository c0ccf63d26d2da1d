/*
 * Runnable that calls SdkLoader.openGameDetail with the context and game id captured at
 * construction, so the call happens on whatever thread or executor runs it.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;

import com.mimeno.api.promotesdk.loader.SdkLoader;

final class SdkLoadTask implements Runnable
{
  final DYPromoteOpenApi api;

  private final Context context;
  private final String gameId;

  SdkLoadTask(DYPromoteOpenApi api, Context context, String gameId)
  {
    this.api = api;
    this.context = context;
    this.gameId = gameId;
  }

  @Override
  public final void run()
  {
    SdkLoader.openGameDetail(context, gameId);
  }
}

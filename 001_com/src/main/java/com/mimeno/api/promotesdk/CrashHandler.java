package com.mimeno.api.promotesdk;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
  final ApplicationAttacher attacher;
  private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

  CrashHandler(ApplicationAttacher attacher) {
    this.attacher = attacher;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Logger.logErrorWithCause("uncaught exception in " + thread.getName(), ex);
    if (previous != null) {
      previous.uncaughtException(thread, ex);
    }
  }
}

package com.yanzhenjie.nohttp.download;

/**
 * Stand-in for NoHttp's download queue, which no registry serves: the type alone, as
 * WelcomeActivity only declares a field of it.
 */
public class DownloadQueue {
}

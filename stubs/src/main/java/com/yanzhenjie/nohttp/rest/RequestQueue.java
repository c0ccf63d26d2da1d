package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp's request queue, which no registry serves: the type alone, as
 * WelcomeActivity only declares a field of it.
 */
public class RequestQueue {
}

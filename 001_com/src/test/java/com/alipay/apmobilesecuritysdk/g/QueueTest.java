package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class QueueTest {

  private static void awaitIdle(b queue) throws InterruptedException {
    for (int i = 0; i < 100 && queue.worker != null; i++) {
      Thread.sleep(20);
    }
    assertNull(queue.worker);
  }

  @Test
  public void runsTasksInOrderOnOneWorkerAndStartsAnotherWhenNeeded() throws Exception {
    final List<String> ran = new CopyOnWriteArrayList<>();
    final CountDownLatch queued = new CountDownLatch(1);
    b queue = b.a();
    queue.a(() -> {
      try {
        queued.await();
      } catch (InterruptedException ignore) {
      }
    });
    for (final String name : new String[]{"1", "2", "3"}) {
      queue.a(() -> ran.add(name + "@" + Thread.currentThread().getId()));
    }
    queue.a(() -> {
      throw new IllegalStateException("a failing task");
    });
    queued.countDown();
    awaitIdle(queue);
    String worker = ran.get(0).split("@")[1];
    assertEquals(List.of("1@" + worker, "2@" + worker, "3@" + worker), ran);

    queue.a(() -> ran.add("4@" + Thread.currentThread().getId()));
    awaitIdle(queue);
    assertEquals(4, ran.size());
  }
}

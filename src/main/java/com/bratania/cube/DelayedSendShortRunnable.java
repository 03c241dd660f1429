/*
 * When run, queues the same code-1 message as the five-second variant, but after 1000 ms, so the
 * handler cannot tell the two apart.
 */
package com.bratania.cube;

class DelayedSendShortRunnable implements Runnable {
   final AppMainActivityBase activity;

   DelayedSendShortRunnable(AppMainActivityBase activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.handler.sendEmptyMessageDelayed(1, 1000L);
   }
}

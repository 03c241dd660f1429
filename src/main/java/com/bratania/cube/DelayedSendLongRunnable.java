/*
 * When run, queues an empty message with code 1 on the activity's handler, to be delivered after
 * 5000 ms.
 */
package com.bratania.cube;

class DelayedSendLongRunnable implements Runnable {
   final AppMainActivityBase activity;

   DelayedSendLongRunnable(AppMainActivityBase activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.handler.sendEmptyMessageDelayed(1, 5000L);
   }
}

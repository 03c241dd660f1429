/*
 * Sends a teltanex trigger packet over the CAN connection. In CUBESP teltanex mode, when a stake
 * result exists, it also posts a measurement to the main thread no more than about once every 200
 * ms.
 */
package com.bratania.survey.cubesp;

import android.os.Handler;
import android.os.Looper;

import app.survey.buttons.MeasureButtonListener;

import beltabex.CommConnection;
import beltabex.Connection;

import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.StakeCalculator2;

import app.gnss.cube.IndexedDouble;

/**
 * Polls the connection and triggers teltanex measurements on the main thread.
 */
public class TeltanexPoller {

   private final static Handler handler = new Handler(Looper.getMainLooper());

   /**
    * Time of the last post or of the last handled measurement; -1 means none yet. It is volatile
    * because the polling thread and the main-thread Runnable both write it.
    */
   private static volatile long lastPostTime = -1L;

   public static void pollTeltanex(MeasureButtonListener listener) {
      CommConnection manager = CommConnection.getInstance();
      // release is called only when the wait acquired the connection, so each acquire is paired
      // with one release.
      if (manager.waitForConnection(2000).acquired) {
         CommConnection current = CommConnection.getInstance();
         if (current.isConnected()) {
            Connection connection = current.getConnection();
            if (connection != null) {
               try {
                  IndexedDouble id = new IndexedDouble();
                  id.index = 64;
                  id.value = 1.0d;
                  connection.enqueueLast(true, current.buildIndexedPacket(id));
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         }

         if (WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
            if (StakeCalculator2.getInstance().getResult() != null) {
               // On the first call elapsed is set to 201, which passes. A call 150 ms after the
               // last post or run is skipped; one 250 ms after is posted.
               long elapsed = (lastPostTime != -1L) ? (System.currentTimeMillis() - lastPostTime) : 201L;
               if (elapsed > 200L) {
                  lastPostTime = System.currentTimeMillis();

                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        listener.handleMeasure(false);
                        // Resetting here measures the gap from when the measurement ran, not only
                        // from when it was posted.
                        lastPostTime = System.currentTimeMillis();
                     }
                  });
               }
            }
         }

         manager.release();
      }
   }

}

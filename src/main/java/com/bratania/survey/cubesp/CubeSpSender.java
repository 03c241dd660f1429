/*
 * Builds CAN packets from GNSS solution data and teltanex stake data, and queues them on the
 * connection of the shared CommConnection. Every sender first checks that the manager reports
 * connected and has a non-null connection, and returns false (or nothing) if not, so callers need
 * not check the link themselves. sendTeltanexTarget reads the latest stake result, checks that it
 * is fresh and hands solution values to sendTeltanex, which queues a lateral packet and then a Z
 * packet. sendReading builds a position packet from the same kind of solution.
 */
package com.bratania.survey.cubesp;

import beltabex.CanPacket;
import beltabex.CommConnection;
import beltabex.Connection;

import com.bratania.project.ProjectManager;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexState;

import app.gnss.cube.DumpMode;
import app.gnss.cube.FixType;
import app.gnss.cube.LateralOffset;
import app.gnss.cube.PositionInfo;
import app.gnss.cube.RoadDataHolder;
import app.gnss.cube.TeltanexSignFixer;
import app.gnss.cube.ZOffset;

import app.gnss2.SatelliteInfoSummary;

import app.survey2.ServiceSettings;

import gnss.solution.HitResult;
import gnss.solution.SolutionManager;

import survey.network.MatrixHolder;

import unnamed.AntennaCodes;

public class CubeSpSender {

   /**
    * Queues an already built packet at the tail. True only means it was enqueued; any exception
    * from enqueueLast is printed and turned into false.
    */
   public static boolean sendMessage(boolean immediate, CanPacket packet) {
      CommConnection manager = CommConnection.getInstance();
      if (!manager.isConnected()) {
         return false;
      }

      Connection connection = manager.getConnection();
      if (connection == null) {
         return false;
      }

      try {
         connection.enqueueLast(immediate, packet);
         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * Wraps the dump mode in a MatrixHolder and queues the matrix packet built from it; a failure
    * while building or queuing gives false.
    */
   public static boolean sendCommand(boolean immediate, DumpMode type) {
      CommConnection manager = CommConnection.getInstance();
      if (!manager.isConnected()) {
         return false;
      }

      Connection connection = manager.getConnection();
      if (connection == null) {
         return false;
      }

      try {
         MatrixHolder matrix = new MatrixHolder(7, null);
         matrix.data = type;
         connection.enqueueLast(immediate, manager.buildMatrixPacket(matrix));
         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * Queues a lateral packet and then a Z packet. Both use the same roadData, so the sign fixer
    * sees one road mode for the pair. Exceptions from enqueueLast are not caught here;
    * sendTeltanexTarget catches them.
    */
   private static boolean sendTeltanex(int antennaCode, boolean immediate, float heightInMeters, float horizErr, float vertErr, float heading, FixType fixType, int sats, TeltanexState state) {
      CommConnection manager = CommConnection.getInstance();
      if (!manager.isConnected()) {
         return false;
      }

      Connection connection = manager.getConnection();
      if (connection == null) {
         return false;
      }

      RoadDataHolder.RoadMode mode;
      // Antenna types 0 and 3, and any other unlisted type, fall to rdNone.
      switch (AntennaCodes.getAntennaType(antennaCode)) {
         case 0:
         default:
            mode = RoadDataHolder.RoadMode.rdNone;
            break;

         case 1:
            mode = RoadDataHolder.RoadMode.rdAB;
            break;

         case 2:
            mode = RoadDataHolder.RoadMode.rdBA;
            break;

         case 4:
            mode = RoadDataHolder.RoadMode.rtRalveLixMovDir;
            break;
      }

      RoadDataHolder roadData = new RoadDataHolder();
      roadData.mode = mode;

      CustomizationManager.getInstance().getCode();

      LateralOffset lato = new LateralOffset();
      // The teltanex offsets are negated before the sign fixer adjusts them for the road mode.
      lato.lateral = - state.offsetX;
      lato.longitudinal = - state.offsetY;
      lato.heading = heading;

      TeltanexSignFixer helper = ServiceSettings.getInstance().getHelper();

      helper.applyLateralSign(roadData, lato);
      connection.enqueueLast(immediate, manager.buildLateralPacket(lato));

      ZOffset zo = new ZOffset();
      zo.z = 0.0d;
      zo.fixType = fixType;
      zo.count = sats;
      // quality, hdop and vdop receive heightInMeters, horizErr and vertErr, which
      // sendTeltanexTarget fills with the solution's differential age, sigma and vdop.
      zo.quality = heightInMeters;
      zo.hdop = horizErr;
      zo.vdop = vertErr;

      helper.applyZSign(roadData, zo);
      connection.enqueueLast(immediate, manager.buildZPacket(zo));

      return true;
   }

   /**
    * Sends only when the teltanex result is less than 2000 ms old. A missing or stale result
    * returns false. hit must be a SolutionManager; any other HitResult throws ClassCastException,
    * which is caught and gives false.
    */
   public static boolean sendTeltanexTarget(boolean immediate, HitResult hit) {
      boolean result = false;

      try {
         TeltanexState state = StakeCalculator2.getInstance().getResult();
         // Freshness example: a result stamped 1500 ms ago passes; one stamped 2000 ms ago or more
         // returns false without sending. A timestamp in the future gives a negative age and also
         // passes.
         if ((state != null) && ((System.currentTimeMillis() - state.timestamp) < 2000L)) {
            int antennaCode = ProjectManager.getInstance().getTeltanexConfig(false).getStakeDir();

            CustomizationManager.getInstance().getCode();

            SolutionManager manager = (SolutionManager) hit;

            SatelliteInfoSummary info = manager.getExternalSource();

            // A NaN heading is sent as 0, so the lateral packet never carries NaN.
            double value = manager.getHeading();
            if (Double.isNaN(value)) {
               value = 0.0d;
            }

            result = sendTeltanex(antennaCode, immediate, manager.getDifferentialAge(), manager.getSigma(), manager.getVdop(), (float) value, FixTypeMapper.toFixType(manager), info == null ? 0 : info.getSatInLock(), state);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return result;
   }

   /**
    * Uses enqueueFirst where the other senders use enqueueLast. Nothing is reported back: a lost
    * link and any exception, including a ClassCastException when hit is not a SolutionManager, end
    * the call with at most a printed stack trace.
    */
   public static void sendReading(boolean immediate, HitResult hit, int extra) {
      CommConnection manager = CommConnection.getInstance();
      if (!manager.isConnected()) {
         return;
      }

      Connection connection = manager.getConnection();
      if (connection == null) {
         return;
      }

      try {
         SolutionManager solution = (SolutionManager) hit;

         SatelliteInfoSummary info = solution.getExternalSource();

         PositionInfo pi = new PositionInfo();

         pi.fixType = FixTypeMapper.toFixType(solution);
         pi.satellitesInUse = info == null ? 0 : info.getSatInLock();
         pi.latitude = solution.getDifferentialAge();
         pi.longitude = solution.getSigma();
         pi.altitude = solution.getVdop();
         // age takes the caller's extra value, and the timestamp comes from the connection
         // manager, not from the solution.
         pi.age = extra;

         pi.timestamp = manager.getCurrentTimestamp();

         connection.enqueueFirst(immediate, manager.buildPositionPacket(pi));
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}

/*
 * Translates a GNSS solution's fix status into the FixType carried in CAN packets.
 */
package com.bratania.survey.cubesp;

import app.gnss.cube.FixType;

import gnss.solution.HitResult;
import gnss.solution.SolutionManager;

public class FixTypeMapper {

   /**
    * An invalid solution, or an ordinal of 0 or above 5, gives NoFix; ordinals 1 and 5 both give
    * Single. A HitResult that is not a SolutionManager throws ClassCastException.
    */
   public static FixType toFixType(HitResult result) {
      FixType type = FixType.NoFix;

      SolutionManager manager = (SolutionManager) result;
      if (manager.isSolutionValid()) {
         // mapped by the ordinal of the solution state
         switch (manager.getFixStatus().ordinal()) {
            case 1:
               type = FixType.Single;
               break;

            case 2:
               type = FixType.DGNSS;
               break;

            case 3:
               type = FixType.Fixed;
               break;

            case 4:
               type = FixType.Float;
               break;

            case 5:
               type = FixType.Single;
               break;

            default:
               break;
         }
      }

      return type;
   }
}

/*
 * Lists the protocol commands, each paired with the integer code sent on the wire and matched in
 * replies. fromCode maps a received code back to its constant.
 */
package device.protocol;

import app.files.CodedEnum;

/** *
 * Lista de comandos suportados
 ****/
public enum Command implements CodedEnum
{
  /**
   * Sentinel returned by fromCode for any code not listed here.
   */
  Unknown(-1),

  EDM_SetLaserPointer(1004),
  EDM_SetEglIntensity(1059),
  EDM_SetLaserPlummet(50009),

  TMC_DoMeasure(2008),
  TMC_SetEdmMode(2020),                  //  TMC_SET_EDM_MODE = 2020,
  TMC_GetEdmMode(2021),                  //  TMC_GET_EDM_MODE = 2021,
  TMC_GetFace(2026),                     //  TMC_GET_FACE = 2026,
  TMC_GetAngle(2107),                    //  TMC_GET_ANGLE = 2107,
  TMC_GetSimpleMea(2108),                //  TMC_GET_SIMPLE_MEA = 2108,
  TMC_SetOrientation(2113),              //  TMC_SET_ORIENTATION = 2113,

  CSV_GetInstrumentName(5004),
  CSV_GetIntTemp(5011),
  MOT_Stop(6002),                        //MOT_STOP = 6002
  MOT_SetVelocity(6004),                 //MOT_SET_VELOCITY = 6004,
  MOT_ReadLockStatus(6021),         //MOT_READ_LOCKSTATUS = 6021,

  AUS_LockIn(9013),                      //AUS_LOCK_IN = 9013,
  AUT_MakePositioning(9027),             //AUT_MAKE_POSITIONING = 9027,
  AUT_ChangeFace(9028),                  // AUT_CHG_FACE = 9028
  AUT_Search(9029),                      //AUT_SEARCH = 9029,
  AUT_FineAdjust(9037),                 // AUT_FINE_ADJUST = 9037,

  BAP_MeasDistanceAngle(17017),

  AUS_SetUserAtrState(18005),
  AUS_GetUserAtrState(18006),
  AUS_SetUserLockState(18007),
  AUS_GetUserLockState(18008),

  NAD_SetPointName(50001),
  NAD_GetAngleAndPtName(50002),

  CSV_CheckPower(5039),

  NAD_SetTargetMode(50011),
  NAD_GetTargetMode(50012),

  NAD_MeasDistanceAngle(50013),
  NAD_SetAverageCounts(50015),
  NAD_GetAverageCounts(50016),

  XXX_PrismSearchLeftRight(50020),
  XXX_PrismSearchUpDown(50021),
  XXX_BeginContinuousTrackingMeas(50022),
  XXX_StopContinuousTrackingMeas(50023),
  XXX_GetLightStatus(50024),
  XXX_JoystickAction(50041),

// comandos virtuais
   SPC_ManualMeasure(0x10000),
   SPC_WaitForTrackingDistance(0x10001),

  ;

  private final int code;
  Command(int code) { this.code = code; }

  /**
   * Scans the constants linearly; the first match wins, and Unknown is returned when nothing
   * matches.
   */
  public static Command fromCode(int code)
  {
    for(Command val : VALUES)
      if(val.code==code)
        return val;

    return Unknown;
  }



  @Override
  public int getCode() { return code; }


  /**
   * Cached once, because values() builds a new array on every call, and fromCode runs for each
   * reply.
   */
  private static final Command[] VALUES = values();
}

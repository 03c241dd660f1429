/*
 * Maps the three datum transform kinds to fixed integer codes for storage.
 */
package app.geodesy;

import app.files.CodedEnum;

public enum TransformType implements CodedEnum {

  BursaWolf(0),

  BursaWolfStrict(1),

  Helmert(2), ;

  final int code;

  TransformType(int code) {
    this.code = code;
  }

  @Override
  public int getCode() { return code; }

  /**
   * Any code other than 1 or 2 falls back to BursaWolf; for example, fromCode(7) returns
   * BursaWolf.
   */
  public static TransformType fromCode(int code) {
    switch (code) {
      case 1: return BursaWolfStrict;
      case 2: return Helmert;
      default: return BursaWolf;
    }
  }

}

/*
 * Static table of the selectable coordinate system conversions, each entry pairing an integer code
 * with a display name and a lookup key string. The array is not ordered by code, and codes repeat:
 * the three Czech entries all carry 5 and differ only in name and key, so the key or the array
 * position is what tells them apart.
 */
package geodesy2;

public class CoordinateSystemRegistry {
   public static final CoordinateSystemRegistry.SystemInfo[] systems = new CoordinateSystemRegistry.SystemInfo[]{new CoordinateSystemRegistry.SystemInfo(2, "Hungarian EOV-VITEL2009", "SYSTEM.CSC.HUNGARY-EOVVITEL2009"), new CoordinateSystemRegistry.SystemInfo(4, "Hungarian EOV-VITEL2014", "SYSTEM.CSC.HUNGARY-EOVVITEL2014"), new CoordinateSystemRegistry.SystemInfo(3, "HTRS07/TM07 to GGRS87/TM87", "SYSTEM.CSC.GREECE-GGRS1987"), new CoordinateSystemRegistry.SystemInfo(5, "Czech Republic S-JTSK05 to S-JTSK (v1005)", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1005"), new CoordinateSystemRegistry.SystemInfo(5, "Czech Republic S-JTSK05 to S-JTSK (v1202)", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1202"), new CoordinateSystemRegistry.SystemInfo(5, "Czech Republic S-JTSK05 to S-JTSK (v1710)", "SYSTEM.CSC.CZECHREP-SJTSK05-SJTSK-V1710"), new CoordinateSystemRegistry.SystemInfo(6, "Slovakia S-JTSK(03) to S-JTSK", "SYSTEM.CSC.SLOVAKIA-SJTSK03-SJTSK"), new CoordinateSystemRegistry.SystemInfo(7, "Great Britain ETRS89 to OSGB36 (National Grid)", "SYSTEM.CSC.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID")};

   /**
    * Plain mutable holder; its fields are public and non-final, so any holder of the shared array
    * can change an entry in place.
    */
   public static final class SystemInfo {
      public int code;
      public String name;
      public String lookupKey;

      public SystemInfo(int code, String name, String lookupKey) {
         this.code = code;
         this.name = name;
         this.lookupKey = lookupKey;
      }
   }
}

/*
 * Builds and formats the application version: current() splits a dotted version string into a
 * Version, and format() renders a Version back to text with an optional prefix and "v". The last
 * dotted part packs year, month and day into one integer. Version carries Gson annotations so it
 * serializes under its own JSON keys, such as "minor_a" for minor and "minor_minor" for patch.
 */
package version;

import com.google.gson.annotations.Expose;

import com.google.gson.annotations.SerializedName;

import strings.StringUtils;

import java.util.Locale;

import app.activity.ParseStringList;

public final class VersionInfo {

   // public final methods

   public static Version current() {
      Version         version = new Version();
      ParseStringList pparser = new ParseStringList( "5.2.0.20211201", '.' );

      version.major = pparser.getInt( 0, 0 );
      version.minor = pparser.getInt( 1, 0 );

      int v = 0;

      // Exactly three parts mean there is no patch number, so the third part holds the packed
      // date; otherwise patch is read from the third part and the date from the fourth.
      if( pparser.size() == 3 ) {
         version.patch = 0;
         v             = pparser.getInt( 2, 0 );
      }
      else {
         version.patch = pparser.getInt( 2, 0 );
         v             = pparser.getInt( 3, 0 );
      }

      // last part is encoded as yyyymmdd
      version.year  = v / 10000;
      // For a packed value of 12345678, year is 1234, the remainder 5678 gives month 56 and day
      // 78.
      v             = v % 10000;
      version.month = v / 100;
      version.day   = v % 100;

      pparser.reset();

      return version;
   }

   public static String format( final Version version, boolean withPrefix, boolean withV ) {
      String prefix = "";

      if( withPrefix )
         prefix = "Example Survey ";

      if( withV )
         prefix = StringUtils.concat( prefix, "v" );

      // A zero patch is left out of the text, so major 5, minor 2, patch 0, year 1234, month 5 and
      // day 6 give "5.2.1234.05.06", with the prefix placed before it.
      if( version.patch == 0 )
         return prefix + String.format(
               Locale.ENGLISH, "%d.%d.%04d.%02d.%02d",
               version.major,
               version.minor,
               version.year,
               version.month,
               version.day
         );
      else
         return prefix + String.format(
               Locale.ENGLISH, "%d.%d.%d.%04d.%02d.%02d",
               version.major,
               version.minor,
               version.patch,
               version.year,
               version.month,
               version.day
         );
   }

   // entity object

   public static class Version {
      @Expose
      @SerializedName("major")
      public int major;

      @Expose
      @SerializedName("minor_a")
      public int minor;

      @Expose
      @SerializedName("minor_minor")
      public int patch;

      @Expose
      @SerializedName("year")
      public int year;

      @Expose
      @SerializedName("month")
      public int month;

      @Expose
      @SerializedName("day")
      public int day;

      // constructors

      public Version() {
         super();

         major = 4;
         minor = 3;
         patch = 0;
         year  = 2019;
         month = 11;
         day   = 4;
      }
   }
}
// EOF

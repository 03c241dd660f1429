/*
 * Holds the customization code that selects survey behaviour, along with three flags derived from
 * it. load resolves the code from license info and an optional forced setting, and applyMode then
 * turns it into pointsMode, fixMode and rowMode. The getters and code comparisons read that state
 * under the instance lock. The single instance is created lazily and loads once from the
 * application context; later changes need an explicit load call.
 */
package com.bratania.survey.cubesp;

import android.content.Context;
import android.util.Log;

import app.activity.AppHelper;
import app.activity.License;

import app.survey2.ServiceSettings;

import java.util.Map;

public final class CustomizationManager {

   private static CustomizationManager instance = null;

   private final CustomizationManager.SettingsState settings;

   /**
    * Lazy singleton; synchronized so two threads cannot both build and load an instance.
    */
   public static synchronized CustomizationManager getInstance() {
      if (instance == null) {
         Context context = AppHelper.getAppContext();
         instance = new CustomizationManager(context);
      }
      return instance;
   }

   private CustomizationManager(Context context) {
      this.settings = new CustomizationManager.SettingsState();
      this.load(context);
   }

   /**
    * An unknown code, including an empty one, is rewritten to NONE with only fixMode set. Example:
    * STD-DREDGE gives pointsMode true, fixMode false and rowMode false, while STD-BYROWS and
    * STD-BYPTS give identical flags.
    */
   protected synchronized void applyMode() {
      boolean pointMode = false;
      boolean fixMode = false;
      boolean rowMode = false;

      switch (this.settings.code) {
         case "STD-BYROWS":
            pointMode = true;
            fixMode = true;
            rowMode = false;
            break;
         case "STD-BYPTS":
            pointMode = true;
            fixMode = true;
            rowMode = false;
            break;
         case "STD-DREDGE":
            pointMode = true;
            fixMode = false;
            rowMode = false;
            break;
         case "STD-BYPTS-NOAB":
            pointMode = true;
            fixMode = false;
            rowMode = false;
            break;
         case "STD-POSINCAZMCHK":
            pointMode = false;
            fixMode = true;
            rowMode = false;
            break;
         case "STD-ROOFTROLLEY":
            pointMode = true;
            fixMode = false;
            rowMode = true;
            break;
         default:
            this.settings.code = "NONE";
            pointMode = false;
            fixMode = true;
            rowMode = false;
      }

      this.settings.pointsMode = pointMode;
      this.settings.fixMode = fixMode;
      this.settings.rowMode = rowMode;
   }

   public synchronized boolean isPointsMode() {
      return this.settings.pointsMode;
   }

   /**
    * Resets to the defaults, then resolves a code only on a licensed install. When unlicensed, the
    * code stays empty and applyMode is not run, so it is not turned into NONE. A suspended license
    * forces STD-ROOFTROLLEY; otherwise spc1 is used, falling back to spc2 and then spc3 when a
    * value is null, empty or NONE in any letter case.
    */
   public synchronized void load(Context context) {
      synchronized (this.settings) {
         this.settings.code = "";
         this.settings.pointsMode = false;
         this.settings.fixMode = true;
         this.settings.rowMode = false;
      }

      if (License.isLicensed()) {
         Map<String, String> info = License.loadInfo(context);

         this.settings.code = "";
         if (info != null) {
            if (License.isSuspended()) {
               this.settings.code = "STD-ROOFTROLLEY";
            } else {
               this.settings.code = info.get("spc1");
               if (this.settings.code == null || this.settings.code.isEmpty() || this.settings.code.equalsIgnoreCase("NONE")) {
                  this.settings.code = info.get("spc2");
                  if (this.settings.code == null || this.settings.code.isEmpty() || this.settings.code.equalsIgnoreCase("NONE")) {
                     this.settings.code = info.get("spc3");
                  }
               }
            }
         }

         // spc3 may be absent; the empty string keeps matchesCode and the string switch in
         // isCompatibleCode from failing on null.
         if (this.settings.code == null) {
            this.settings.code = "";
         }

         ServiceSettings serviceSettings = ServiceSettings.createTemporary();
         String forcedCode = serviceSettings.getString("forcedcustcode", "");
         // A non-empty forcedcustcode setting overrides the license-derived code, including the
         // one forced by a suspended license.
         if (!forcedCode.isEmpty() && !forcedCode.equals(this.settings.code)) {
            this.settings.code = forcedCode;
         }

         if (this.settings.code == null) {
            this.settings.code = "";
         }

         this.applyMode();
      }
   }

   public synchronized boolean isFixMode() {
      return this.settings.fixMode;
   }

   public synchronized boolean isRowMode() {
      return this.settings.rowMode;
   }

   public synchronized boolean matchesCode(String code) {
      return this.settings.code.equals(code);
   }

   /**
    * Maps an internal code to the label shown to users; an unknown code is logged and returns (?).
    * A null code throws NullPointerException from the string switch.
    */
   public static String toDisplayCode(String code) {
      String strCode;
      switch (code) {
         case "NONE":
            strCode = "INVALID";
            break;
         case "STD-POSINCAZMCHK":
            strCode = "BRATANIA-POS/INCL/AZM-CHK";
            break;
         case "STD-BYROWS":
            strCode = "BRATANIA-BYROWS";
            break;
         case "STD-BYPTS":
            strCode = "BRATANIA-BYPTS";
            break;
         case "STD-BYPTS-NOAB":
            strCode = "BRATANIA-BYPTS-NOAB";
            break;
         case "STD-ROOFTROLLEY":
            strCode = "BRATANIA-ROOFTROLLEY";
            break;
         default:
            Log.d("com.bratania.survey.cubesp.b", "Unhandled customization code: " + code);

            strCode = "(?)";
      }

      return strCode;
   }

   public synchronized String getCode() {
      return this.settings.code;
   }

   public synchronized String getDisplayCode() {
      return toDisplayCode(this.settings.code);
   }

   /**
    * Identical codes are always compatible. Otherwise, when the current code is one of the five
    * STD codes, any of those five is accepted, so STD-BYROWS accepts STD-ROOFTROLLEY. A current
    * code of NONE or empty accepts only itself.
    */
   public synchronized boolean isCompatibleCode(String code) {
      if (code.equals(this.getCode())) {
         return true;
      } else {
         switch (this.getCode()) {
            case "STD-BYPTS":
            case "STD-BYPTS-NOAB":
            case "STD-BYROWS":
            case "STD-POSINCAZMCHK":
            case "STD-ROOFTROLLEY":
               return code.equals("STD-BYROWS") || code.equals("STD-BYPTS") || code.equals("STD-BYPTS-NOAB") || code.equalsIgnoreCase("STD-POSINCAZMCHK") || code.equals("STD-ROOFTROLLEY");
            default:
               return false;
         }
      }
   }

   /**
    * These defaults equal the reset in load, so an unlicensed instance reports only fixMode.
    */
   public static final class SettingsState {
      public String code;
      public boolean pointsMode;
      public boolean fixMode;
      public boolean rowMode;

      public SettingsState() {
         this.code = "";
         this.pointsMode = false;
         this.fixMode = true;
         this.rowMode = false;
      }
   }
}

/*
 * Holds fixed groups of integer attribute identifiers as shared static arrays. Four of them get a
 * second name that points to the very same array object. Nothing is computed here; the class only
 * stores constants.
 */
package com.bratania.cube;

public final class AttrIds {
   public static final int[] attrGroupA = new int[]{2130968844, 2130969357};
   public static final int[] attrGroupB = new int[]{2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719};
   public static final int[] attrGroupC = new int[]{2130968729, 2130969040, 2130969347, 2130969687};
   public static final int[] attrGroupD = new int[]{2130968905, 2130968920, 2130968924, 2130969041, 2130969335, 2130969345, 2130969346, 2130969396, 2130969403, 2130969686};
   public static final int[] attrGroupE = new int[]{2130968708, 2130968728, 2130968922};
   public static final int[] attrGroupF = new int[]{2130969056, 2130969334};
   public static final int[] attrGroupG = new int[]{2130968846, 2130968847};
   public static final int[] attrGroupH = new int[]{2130969474, 2130969479};
   public static final int[] attrGroupI = new int[]{2130968913, 2130969270, 2130969416};

   // The attribute groups under the names of the views that read them (same arrays).
   public static final int[] pagesButtonsVerticalLayout = attrGroupD;
   public static final int[] pagesButtonsHorizLayout = attrGroupC;
   public static final int[] scrollButtonsLayout = attrGroupE;
   public static final int[] searchableSpinner = attrGroupF;
}

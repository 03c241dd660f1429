/*
 * Builds and shows modal alert dialogs with a fixed icon and a prompt title, and wires each button
 * to an optional Runnable that runs after the dialog is dismissed. Most entry points resolve
 * string resources and pass them to createDialog, choosing either OK/Cancel or Yes/No labels. The
 * many alias methods only forward to these. showYesNoCancel and showTitledDialog build their
 * dialogs themselves, using the shared Positive, Negative and Neutral listener classes. Every
 * dialog is non-cancelable, so it closes only through a button.
 */
package com.bratania.cube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bratania.cube.v5.R;

public final class DialogHelper {
   /**
    * OK/Cancel prompt from a message resource; the negative action is null, so Cancel only closes
    * the dialog.
    */
   public static AlertDialog showConfirm(final Activity activity, final int message, final Runnable positive) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), activity.getResources().getString(message), R.string.button_ok, R.string.button_cancel, positive, (Runnable)null);
   }

   /**
    * Same as showConfirm, but negative runs when Cancel is pressed.
    */
   public static AlertDialog showConfirmWithCancel(final Activity activity, final int message, final Runnable positive, final Runnable negative) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), activity.getResources().getString(message), R.string.button_ok, R.string.button_cancel, positive, negative);
   }

   /**
    * Takes the message as ready text rather than a resource id, so strings built at runtime can be
    * shown.
    */
   public static AlertDialog showConfirmText(final Activity activity, final String message, final Runnable positive) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), message, R.string.button_ok, R.string.button_cancel, positive, (Runnable)null);
   }

   /**
    * Yes/No labels with no action for No, so No only dismisses.
    */
   public static AlertDialog showYesNo(final Activity activity, final int message, final Runnable yes) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), activity.getResources().getString(message), R.string.button_yes, R.string.button_no, yes, (Runnable)null);
   }

   public static AlertDialog showYesNoWithCancel(final Activity activity, final int message, final Runnable yes, final Runnable no) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), activity.getResources().getString(message), R.string.button_yes, R.string.button_no, yes, no);
   }

   public static AlertDialog showYesNoText(final Activity activity, final String message, final Runnable yes) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), message, R.string.button_yes, R.string.button_no, yes, (Runnable)null);
   }

   public static AlertDialog showYesNoTextWithCancel(final Activity activity, final String message, final Runnable yes, final Runnable no) {
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), message, R.string.button_yes, R.string.button_no, yes, no);
   }


   /**
    * Returns null and shows nothing when both actions are null, so callers must handle a null
    * result. For example, showConfirm(activity, id, null) shows no prompt. With at least one
    * action, both buttons are built, and a null action on one button just leaves the dismiss.
    */
   public static AlertDialog createDialog(final Activity activity, final String promote, final String message, final int positiveStringId, final int negativeStringId, final Runnable positiveAction, final Runnable negativeAction) {
      if (positiveAction == null && negativeAction == null) {
         return null;
      } else {
         // setCancelable(false) keeps the back key and outside touches from closing the dialog, so
         // each way out goes through one of the two listeners.
         AlertDialog dialog = (new AlertDialog.Builder(activity)).setIcon(R.drawable.menu_icon_3_pressed).setTitle(promote).setMessage(message).setCancelable(false).setPositiveButton(positiveStringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Any exception from dismiss is swallowed so the action below still runs.
               try {
                  dialog.dismiss();
               } catch (Exception ignored) {
               }

               // The action runs after dismissal, so it can open a further dialog without this one
               // still on screen.
               if (positiveAction != null) {
                  positiveAction.run();
               }

            }
         }).setNegativeButton(negativeStringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               try {
                  dialog.dismiss();
               } catch (Exception ignored) {
               }

               if (negativeAction != null) {
                  negativeAction.run();
               }

            }
         }).create();
         // The dialog is shown here, so callers receive one that is already visible.
         if (dialog != null) {
            dialog.show();
         }

         return dialog;
      }
   }

   /**
    * Three buttons: Yes, No and a neutral Cancel, each with its own Runnable. Unlike createDialog,
    * it always builds and shows a dialog, even when all three actions are null; a null action just
    * dismisses.
    */
   public static AlertDialog showYesNoCancel(final Activity activity, final int message, final Runnable yes, final Runnable no, final Runnable cancel) {
      // The message resource becomes the dialog body; the title is always the fixed prompt string.
      String promote = activity.getResources().getString(message);
      AlertDialog alertDialog = (new AlertDialog.Builder(activity)).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(promote).setCancelable(false).setPositiveButton(R.string.button_yes, new PositiveClickListener(yes)).setNegativeButton(R.string.button_no, new NegativeClickListener(no)).setNeutralButton(R.string.button_cancel, new NeutralClickListener(cancel)).create();
      if (alertDialog != null) {
         alertDialog.show();
      }

      return alertDialog;
   }

   // The same prompts under the names some callers use.
   public static AlertDialog confirm(final Activity activity, final int message, final Runnable positive) {
      return showConfirm(activity, message, positive);
   }

   public static AlertDialog confirm(final Activity activity, final String message, final Runnable positive) {
      return showConfirmText(activity, message, positive);
   }

   public static AlertDialog confirm(final Activity activity, final int message, final Runnable positive, final Runnable negative) {
      return showConfirmWithCancel(activity, message, positive, negative);
   }

   public static AlertDialog confirm(final Activity activity, final String message, final Runnable positive, final Runnable negative) {
      // OK/Cancel with a String message and both actions, built straight through createDialog.
      return createDialog(activity, activity.getResources().getString(R.string.dialog_prompt), message, R.string.button_ok, R.string.button_cancel, positive, negative);
   }

   public static AlertDialog confirmText(final Activity activity, final String message, final Runnable positive) {
      return showConfirmText(activity, message, positive);
   }

   public static AlertDialog askConfirmation(final Activity activity, final int message, final Runnable positive, final Runnable negative) {
      return showConfirmWithCancel(activity, message, positive, negative);
   }

   public static AlertDialog askConfirmationText(final Activity activity, final String message, final Runnable positive, final Runnable negative) {
      // Overload resolution picks confirm(Activity, String, Runnable, Runnable) because message is
      // a String, so this ends in the same createDialog call.
      return confirm(activity, message, positive, negative);
   }

   public static AlertDialog showConfirmation(final Activity activity, final int message, final Runnable positive, final Runnable negative) {
      return showConfirmWithCancel(activity, message, positive, negative);
   }

   public static AlertDialog showConfirmDialog(final Activity activity, final String message, final Runnable positive, final Runnable negative) {
      return confirm(activity, message, positive, negative);
   }

   public static AlertDialog showConfirmDialog(final Activity activity, final String message, final Runnable positive) {
      // This overload and the four-argument one differ only in arity; this one leaves Cancel
      // without an action.
      return showConfirmText(activity, message, positive);
   }

   public static AlertDialog showActionDialog(final Activity activity, final String message, final Runnable positive) {
      return showConfirmText(activity, message, positive);
   }

   public static AlertDialog askYesNo(final Activity activity, final int message, final Runnable yes, final Runnable no) {
      return showYesNoWithCancel(activity, message, yes, no);
   }

   /**
    * A dialog titled title that shows the filled-in content view; OK dismisses it and runs
    * positive (which reads the view's fields), Cancel only dismisses.
    */
   public static AlertDialog showTitledDialog(final Activity activity, final int title, final View content, final Runnable positive) {
      // There is no null check on positive: a null positive still gives a shown dialog whose OK
      // just dismisses, unlike createDialog's null return.
      AlertDialog alertDialog = (new AlertDialog.Builder(activity)).setIcon(R.drawable.menu_icon_3_pressed).setTitle(title).setView(content).setCancelable(false).setPositiveButton(R.string.button_ok, new PositiveClickListener(positive)).setNegativeButton(R.string.button_cancel, new NegativeClickListener(null)).create();
      alertDialog.show();
      return alertDialog;
   }
}

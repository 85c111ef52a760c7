/*
 * Stateless dismiss callback, reached only through its single static instance, that calls dismiss
 * on the dialog that was just dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
   public static final DialogDismissListener3 instance;
   
   public final void onDismiss(DialogInterface dialog){
      dialog.dismiss();
   }
   
   private DialogDismissListener3(){
   }
   
   static {
      instance = new DialogDismissListener3();
   }
}

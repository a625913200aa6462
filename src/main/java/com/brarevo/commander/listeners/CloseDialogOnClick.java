/*
 * Cancels the dialog passed to the constructor whenever any view using this listener is clicked.
 */
package com.brarevo.commander.listeners;

import android.app.Dialog;
import android.view.View;

public class CloseDialogOnClick implements View.OnClickListener {

  private Dialog dialog;
  
  public CloseDialogOnClick(Dialog dialog){
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
      dialog.cancel();
  }
  
}

/*
 * Click listener that closes the options dialog it was given when it was built.
 */
package com.sollerex.dragon;

import android.view.View;

class OptionsDialogDismissListener implements View.OnClickListener {

	final MyMightyDragon.OptionsDialog dialog;
	
	OptionsDialogDismissListener(MyMightyDragon.OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		dialog.dismiss();
		
	}
	
}

/*
 * Click listener that saves the options dialog's vibration checkbox to the vibration_enabled
 * column of the first dragon row, as the string "1" or "0".
 */
package com.sollerex.dragon;

import android.database.Cursor;
import android.view.View;

class OptionsDialogVibrationListener implements View.OnClickListener {

	final MyMightyDragon.OptionsDialog dialog;

	OptionsDialogVibrationListener(MyMightyDragon.OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		DragonDBAdapter dragondb = new DragonDBAdapter(dialog.cont);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// With an empty table nothing is written, but the cursor and database are still closed.
		if (c.moveToFirst()) {
			if (dialog.vibration_checkbox.isChecked()) {
				dragondb.updateDragon(dragondb.getRowId(c),
						"vibration_enabled", "1");
			} else {
				dragondb.updateDragon(dragondb.getRowId(c),
						"vibration_enabled", "0");
			}
		}

		c.close();
		dragondb.close();
	}

}

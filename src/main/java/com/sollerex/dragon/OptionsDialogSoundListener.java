/*
 * Click listener that copies the options dialog's sound checkbox into three places: the
 * sound_enabled column of the first dragon row, the music player, and the static
 * OptionsDialog.sound_enabled flag.
 */
package com.sollerex.dragon;

import android.database.Cursor;
import android.view.View;

class OptionsDialogSoundListener implements View.OnClickListener {

	final MyMightyDragon.OptionsDialog dialog;

	OptionsDialogSoundListener(MyMightyDragon.OptionsDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		DragonDBAdapter dragondb = new DragonDBAdapter(dialog.cont);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// With no dragon rows nothing changes: the music and the static flag stay as they were,
		// but the cursor and database are still closed.
		if (c.moveToFirst())
		{
			if (dialog.sound_checkbox.isChecked())
			{
				// The setting is stored as the string "1" or "0".
				dragondb.updateDragon(dragondb.getRowId(c), "sound_enabled", "1");
				MusicPlayer.start(dialog.cont, 1);
				MyMightyDragon.OptionsDialog.sound_enabled=true;
			}
			else
			{
				dragondb.updateDragon(dragondb.getRowId(c), "sound_enabled", "0");
				MusicPlayer.pause();
				MyMightyDragon.OptionsDialog.sound_enabled=false;
			}
		}

		c.close();
		dragondb.close();
	
	}

}

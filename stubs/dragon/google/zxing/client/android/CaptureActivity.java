/*
 * Stand-in for the camera barcode scanner, whose camera code and scanning library are not part of
 * this project. It answers "dragon.google.zxing.client.android.SCAN": the player types the code the
 * camera would have read, and the scan stores one unidentified item that FoodBank then identifies.
 */
package dragon.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollerex.dragon.DBAdapter;
import com.sollerex.dragon.DragonDBAdapter;
import com.sollerex.dragon.MyMightyDragon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaptureActivity extends Activity {

	private EditText code_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView prompt = new TextView(this);
		prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
		code_text = new EditText(this);
		code_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button scan_button = new Button(this);
		scan_button.setText("Scan");
		scan_button.setOnClickListener(onScan);
		layout.addView(prompt);
		layout.addView(code_text);
		layout.addView(scan_button);
		setContentView(layout);
		int conversation = getIntent().getIntExtra("CONVERSATION", 0);
		if (conversation > 0) {
			MyMightyDragon.startConversation("conversation_hunt_" + conversation, this, null);
		}
	}

	/**
	 * Stores the typed code as an unidentified item and returns its type in the "tab" extra. The
	 * type is the digit sum mod 3 (0 food, 1 equipment, 2 treasure) and element k is digit k mod 7.
	 * An empty code scans nothing.
	 */
	private OnClickListener onScan = new OnClickListener() {
		public void onClick(View v) {
			String code = code_text.getText().toString().trim();
			if (code.length() == 0) {
				return;
			}
			int sum = 0;
			for (int i = 0; i < code.length(); i++) {
				sum += code.charAt(i) - '0';
			}
			int item_type = sum % 3;
			String[] element = new String[3];
			for (int k = 0; k < 3; k++) {
				element[k] = String.valueOf((code.charAt(k % code.length()) - '0') % 7);
			}
			String icon = item_type == 0 ? "food_icon_0" : item_type == 1 ? "melee_weapon_icon_0" : "treasure_icon_1";
			String time_acquired = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

			DBAdapter fooddb = new DBAdapter(CaptureActivity.this);
			fooddb.open();
			fooddb.insertFood("Unidentified Item", element[0], element[1], element[2], "3", time_acquired, "false", code,
					String.valueOf(item_type), icon, "-1", "-1", "0", "0", "0", "0");
			fooddb.close();

			DragonDBAdapter dragondb = new DragonDBAdapter(CaptureActivity.this);
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			if (c.moveToFirst()) {
				dragondb.updateDragon(dragondb.getRowId(c), DragonDBAdapter.KEY_HAS_SUCCESSFULLY_SCANNED_BARCODE, "true");
			}
			c.close();
			dragondb.close();

			setResult(RESULT_OK, new Intent().putExtra("tab", item_type));
			finish();
		}
	};
}

/*
 * Stores game items, whether food, equipment or treasure, in a single SQLite table where every
 * column is text. open() must run before any query, insert or update, because it creates the
 * helper and the writable database handle. close() releases both. Queries return Cursors whose
 * column order follows the projection in getAllFood and getFood. The positional getters read fixed
 * column indexes from such a cursor, so they only work with cursors from those two queries. The
 * static color helper blends element colors into a single item background color.
 */
package com.sollerex.dragon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter{

	public static final int ITEM_TYPE_FOOD = 0;
	public static final int ITEM_TYPE_EQUIPMENT = 1;
	public static final int ITEM_TYPE_TREASURE = 2;

	public static final int EQUIPMENT_SUBTYPE_WEAPON = 0;
	public static final int EQUIPMENT_SUBTYPE_ARMOR = 1;
	public static final int EQUIPMENT_SUBTYPE_ACCESSORY = 2;

	public static final int WEAPON_TYPE_MELEE = 0;
	public static final int WEAPON_TYPE_RANGED = 1;
	public static final int WEAPON_TYPE_AREA = 2;

	/**
	 * Each weapon, armor and accessory name table holds ten entries.
	 */
	public static final String[] MELEE_WEAPON_NAME = 
		{"Dagger", "Sword", "Axe", "Hammer", "Trident",
		"Mace", "Saber", "Club", "Knife", "Scimitars"};
	public static final String[] RANGED_WEAPON_NAME = 
		{"Bow", "Pitchfork", "Javelin", "Ball & Chain", "Grappling Hook",
		"Double Bow", "Throwing Axes", "Throwing Knives", "Kunai", "Shuriken"};
	public static final String[] AREA_WEAPON_NAME = 
		{"Staff", "Scythe", "Enchanted Blade", "Wand", "Powerstone",
		"Crystal", "Spellsword", "Enchantment", "Dragonblade", "Spellbook"};
	public static final String[] ARMOR_NAME =
		{"Armor", "Helm", "Helm", "Shield", "Gauntlets",
			"Cloak", "Boots", "Hat", "Hat", "Crown"};
	public static final String[] ACCESSORY_NAME =
		{"Ankh", "Cards", "Scale", "Tome", "Lantern",
			"Mirror", "Necklace", "Pendant", "Ring", "Ring"};
	
	public static final int FRESHNESS_ROTTEN = 0;
	public static final int FRESHNESS_EDIBLE = 1;
	public static final int FRESHNESS_FRESH = 2;
	public static final int FRESHNESS_VERY_FRESH = 3;
	/**
	 * Indexed by the FRESHNESS_ constants 0 to 3.
	 */
	public static final String[] FRESHNESS_STRING = 
		{"Rotten", "Edible", "Fresh", "Very Fresh"};

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "foodname";
	public static final String KEY_ELEMENT1 = "element1";
	public static final String KEY_ELEMENT2 = "element2";
	public static final String KEY_ELEMENT3 = "element3";
	public static final String KEY_FRESHNESS = "freshness";
	public static final String KEY_TIME_ACQUIRED = "time_acquired";
	public static final String KEY_IDENTIFIED = "identified";
	public static final String KEY_RAW_ID = "raw_id";
	public static final String KEY_ITEM_TYPE = "item_type";
	public static final String KEY_ITEM_ICON = "item_icon";
	public static final String KEY_ITEM_SUBTYPE = "item_subtype";
	public static final String KEY_WEAPONTYPE = "weapon_type";
	public static final String KEY_STRENGTH_BONUS = "strength_bonus";
	public static final String KEY_AGILITY_BONUS = "agility_bonus";
	public static final String KEY_INTELLIGENCE_BONUS = "intelligence_bonus";
	public static final String KEY_DAMTYPE_BONUS_PERCENTAGE = "damtype_bonus_percentage";

	private static final String TAG = "DBAdapter";

	public static final String DATABASE_NAME = "food";
	public static final String DATABASE_TABLE = "foodtable";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every column is declared "not null", so insertFood needs a non-null value for each argument.
	 * "if not exists" makes running this statement again harmless.
	 */
	private static final String DATABASE_CREATE =
		"create table if not exists " + DATABASE_TABLE + "(" +
		KEY_ROWID + " integer primary key autoincrement, " +
		KEY_NAME + " text not null, " +
		KEY_ELEMENT1 + " text not null, " +
		KEY_ELEMENT2 + " text not null, " +
		KEY_ELEMENT3 + " text not null, " +
		KEY_FRESHNESS + " text not null, " +
		KEY_TIME_ACQUIRED + " text not null, " +
		KEY_IDENTIFIED + " text not null, " +
		KEY_RAW_ID + " text not null, " +
		KEY_ITEM_TYPE + " text not null, " +
		KEY_ITEM_ICON + " text not null, " +
		KEY_ITEM_SUBTYPE + " text not null, " +
		KEY_WEAPONTYPE + " text not null, " +
		KEY_STRENGTH_BONUS + " text not null, " +
		KEY_AGILITY_BONUS + " text not null, " +
		KEY_INTELLIGENCE_BONUS + " text not null, " +
		KEY_DAMTYPE_BONUS_PERCENTAGE + " text not null);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx){
		this.context = ctx;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			// The upgrade path drops the table and creates it again, so every stored item is lost.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}    

	//---opens the database---
	public DBAdapter open() throws SQLException{
		// getWritableDatabase runs DatabaseHelper.onCreate when the database doesn't exist yet.
		DBHelper = new DatabaseHelper(context);
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close(){
		db.close();
		DBHelper.close();
	}

	//---insert a food into the database---
	public long insertFood(String name, String element1, String element2, String element3, String freshness, String time_acquired, String identified, String raw_id, String item_type, String item_icon, String item_subtype, String weapon_type, String strength_bonus, String agility_bonus, String intelligence_bonus, String damtype_bonus_percentage){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_ELEMENT1, element1);
		initialValues.put(KEY_ELEMENT2, element2);
		initialValues.put(KEY_ELEMENT3, element3);
		initialValues.put(KEY_FRESHNESS, freshness);
		initialValues.put(KEY_TIME_ACQUIRED, time_acquired);
		initialValues.put(KEY_IDENTIFIED, identified);
		initialValues.put(KEY_RAW_ID, raw_id);
		initialValues.put(KEY_ITEM_TYPE, item_type);
		initialValues.put(KEY_ITEM_ICON, item_icon);
		initialValues.put(KEY_ITEM_SUBTYPE, item_subtype);
		initialValues.put(KEY_WEAPONTYPE, weapon_type);
		initialValues.put(KEY_STRENGTH_BONUS, strength_bonus);
		initialValues.put(KEY_AGILITY_BONUS, agility_bonus);
		initialValues.put(KEY_INTELLIGENCE_BONUS, intelligence_bonus);
		initialValues.put(KEY_DAMTYPE_BONUS_PERCENTAGE, damtype_bonus_percentage);
		// Returns the new row id, or -1 if SQLite rejects the row, for example because a value is
		// null.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}   

	//---deletes a particular food---
	public boolean deleteFood(long rowId){
		// Returns true only if at least one row matched and was deleted.
		return db.delete(DATABASE_TABLE, KEY_ROWID + 
				"=" + rowId, null) > 0;
	}

	//---retrieves all the foods---
	public Cursor getAllFood(){
		return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, 
				KEY_NAME, KEY_ELEMENT1, KEY_ELEMENT2, KEY_ELEMENT3, 
				KEY_FRESHNESS, KEY_TIME_ACQUIRED, KEY_IDENTIFIED, 
				KEY_RAW_ID, KEY_ITEM_TYPE, KEY_ITEM_ICON, KEY_ITEM_SUBTYPE,
				KEY_WEAPONTYPE, KEY_STRENGTH_BONUS, KEY_AGILITY_BONUS, 
				KEY_INTELLIGENCE_BONUS, KEY_DAMTYPE_BONUS_PERCENTAGE}, 
				null, 
				null, 
				null, 
				null, 
				null);
	}

	//---retrieves a particular food---
	public Cursor getFood(long rowID) throws SQLException{
		// A distinct query on the primary key, so the cursor holds one row or none. When the id is
		// absent, moveToFirst fails and the getters below have no row to read.
		Cursor mCursor =
			db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, 
					KEY_NAME, KEY_ELEMENT1, KEY_ELEMENT2, KEY_ELEMENT3,
					KEY_FRESHNESS, KEY_TIME_ACQUIRED, KEY_IDENTIFIED, 
					KEY_RAW_ID, KEY_ITEM_TYPE, KEY_ITEM_ICON, KEY_ITEM_SUBTYPE,
					KEY_WEAPONTYPE, KEY_STRENGTH_BONUS, KEY_AGILITY_BONUS, 
					KEY_INTELLIGENCE_BONUS, KEY_DAMTYPE_BONUS_PERCENTAGE}, 
					KEY_ROWID + "=" + rowID, 
					null,
					null, 
					null, 
					null, 
					null);
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public String getName(Cursor c){
		// Each getter reads a column by position. Index 0 is the row id, 1 the name, 2 to 4 the
		// elements, 5 freshness, and so on up to 16 for the damage-type bonus.
		return c.getString(1);
	}        

	public int getFreshness(Cursor c){
		return c.getInt(5);
	}

	public long getRowId(Cursor c){
		return c.getLong(0);
	}

	/**
	 * A number representing the element of the item.
	 * @param c The cursor with the item's data
	 * @param elementNumber The element number, 0-2
	 * @return An integer representing the element, to be used with the Element class
	 */
	public int getElement(Cursor c, int elementNumber){
		// elementNumber 0, 1 and 2 map to columns 2, 3 and 4.
		return c.getInt(2 + elementNumber);
	}

	public String getTimeAcquired(Cursor c){
		return c.getString(6);
	}

	public String isIdentified(Cursor c){
		return c.getString(7);
	}

	public String getRawId(Cursor c){
		return c.getString(8);
	}

	/**
	 * Either a food, equipment, or treasure
	 * @param c The cursor with the item's data
	 * @return An integer, 0-2
	 */
	public int getItemType(Cursor c){
		return c.getInt(9);
	}

	public String getItemIcon(Cursor c){
		return c.getString(10);
	}

	/**
	 * Either weapon, armor, or accessory
	 * @param c The cursor with the item's data
	 * @return An integer, 0-2
	 */
	public int getItemSubtype(Cursor c){
		return c.getInt(11);
	}

	/**
	 * Either melee, ranged, or area
	 * @param c The cursor with the item's data
	 * @return An integer, 0-2
	 */
	public int getWeaponType(Cursor c){
		return c.getInt(12);
	}

	public String getPuzzleData(Cursor c){
		// Reads column 12, the same column as getWeaponType, but as a string.
		return c.getString(12);
	}

	public int getStrengthBonus(Cursor c){
		return c.getInt(13);
	}

	public int getAgilityBonus(Cursor c){
		return c.getInt(14);
	}

	public int getIntelligenceBonus(Cursor c){
		return c.getInt(15);
	}

	public int getDamtypeBonus(Cursor c){
		return c.getInt(16);
	}

	public void clearAll(){
		// Deletes every row while keeping the table.
		db.delete(DATABASE_TABLE, null, null);
	}

	//---updates a food---
	public boolean updateSingleFood(long rowID, String attribute, String value) {
		// attribute must be one of the KEY_ column names, and the value is stored as text. Returns
		// true only if a row changed.
		ContentValues args = new ContentValues();
		args.put(attribute, value);
		return db.update(DATABASE_TABLE, args, 
				KEY_ROWID + "=" + rowID, null) > 0;
	}

	/**
	 * Retrieves an array of size 3 corresponding to the RGB color of a set of elements
	 * @param element An array of elements
	 * @return An array of size 3 corresponding to the RGB color of the elements
	 */
	public static int[] calculateItemBackgroundColor(int[] element){		

		int numberOfActualElements = 0;
		int[] color = null;

		// element 6 stands for no element
		for(int i = 0; i < element.length; i++){
			// Counts the entries that aren't 6, which the comment above marks as no element.
			if(element[i] != 6){
				numberOfActualElements++;
			}
		}

		// Starts from the no-element color. Each real element then shifts every channel by its
		// difference from that base divided by the element count. Entries equal to 6 add zero,
		// because their difference is zero. For example, with a base channel of 100 and elements
		// whose channels are 160 and 40, the count is 2 and the result is 100 + 30 - 30 = 100.
		// Integer division truncates each term separately.
		color = new int[]{Element.COLORS[6][0],
						  Element.COLORS[6][1],
						  Element.COLORS[6][2]};
		
		// An empty array, or one holding only 6s, returns the base color unchanged and avoids
		// dividing by zero.
		if(numberOfActualElements > 0){

			for(int i = 0; i < element.length; i++){
				for(int j = 0; j < color.length; j++){
					color[j] += (Element.COLORS[element[i]][j] - Element.COLORS[6][j]) / numberOfActualElements;
				}
			}
		}
		
		return color;
	}
}

package com.sollerex.dragon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Wraps the single table dragontable, in which every column is stored as text. The getters convert
 * values by cursor position, and those positions match the projection of getAllDragons.
 */
public class DragonDBAdapter {
	
	public static final String KEY_NAME = "dragon_name";
	public static final String KEY_OWNER = "owner";
	public static final String KEY_MAX_HEALTH = "max_health";
	public static final String KEY_CURRENT_HEALTH = "current_health";
	public static final String KEY_POSITION_X = "position_x";
	public static final String KEY_POSITION_Y = "position_y";
	public static final String KEY_DARK_AFFINITY = "dark_affinity";
	public static final String KEY_FIRE_AFFINITY = "fire_affinity";
	public static final String KEY_AIR_AFFINITY = "air_affinity";
	public static final String KEY_LIGHT_AFFINITY = "light_affinity";
	public static final String KEY_ICE_AFFINITY = "ice_affinity";
	public static final String KEY_EARTH_AFFINITY = "earth_affinity";
	public static final String KEY_DARK_EXPERIENCE = "dark_experience";
	public static final String KEY_FIRE_EXPERIENCE = "fire_experience";
	public static final String KEY_AIR_EXPERIENCE = "air_experience";
	public static final String KEY_LIGHT_EXPERIENCE = "light_experience";
	public static final String KEY_ICE_EXPERIENCE = "ice_experience";
	public static final String KEY_EARTH_EXPERIENCE = "earth_experience";
	public static final String KEY_STRENGTH = "strength";
	public static final String KEY_AGILITY = "agility";
	public static final String KEY_INTELLIGENCE = "intelligence";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_ABILITIES = "abilities";
	public static final String KEY_ACTIVE_ABILITIES = "active_abilities";
	public static final String KEY_PASSIVE_ABILITIES = "passive_abilities";
	public static final String KEY_ADVENTURE_PROGRESS = "adventure_progress";
	public static final String KEY_EQUIPPED_ITEMS = "equipped_items";
	public static final String KEY_HIGHSCORE_STRENGTH = "highscore_strength";
	public static final String KEY_HIGHSCORE_AGILITY = "highscore_agility";
	public static final String KEY_HIGHSCORE_INTELLIGENCE = "highscore_intelligence";
	public static final String KEY_HIGHSCORE_PRODUCE = "highscore_produce";
	public static final String KEY_FOODLIST_DATE = "foodlist_date";
	public static final String KEY_FOODLIST = "foodlist";
	public static final String KEY_QUICKBATTLE_NUMBER = "quickbattle_number";
	public static final String KEY_MAIN_CONVERSATION_NUMBER = "main_conversation_number";
	public static final String KEY_STASH_CONVERSATION_NUMBER = "stash_conversation_number";
	public static final String KEY_TRAINING_CONVERSATION_NUMBER = "training_conversation_number";
	public static final String KEY_BATTLE_CONVERSATION_NUMBER = "battle_conversation_number";
	public static final String KEY_LEARN_CONVERSATION_NUMBER = "learn_conversation_number";
	public static final String KEY_EQUIP_CONVERSATION_NUMBER = "equip_conversation_number";
	public static final String KEY_STATUS_CONVERSATION_NUMBER = "status_conversation_number";
	public static final String KEY_MULTIPLAYER_CONVERSATION_NUMBER = "multiplayer_conversation_number";
	public static final String KEY_HUNT_CONVERSATION_NUMBER = "hunt_conversation_number";
	public static final String KEY_SOUND_ENABLED = "sound_enabled";
	public static final String KEY_VIBRATION_ENABLED = "vibration_enabled";
	public static final String KEY_LAST_ANNOUNCEMENT = "last_announcement";
	public static final String KEY_UNIQUE_ID = "unique_id";
	public static final String KEY_LAST_PERSONAL_MESSAGE = "last_personal_message";
	public static final String KEY_HAS_UNREAD_PERSONAL_MESSAGE = "has_unread_personal_message";
	public static final String KEY_UNSENT_MESSAGE = "unsent_message";
	public static final String KEY_ERROR_LOG = "error_log";
	public static final String KEY_HAS_SUCCESSFULLY_SCANNED_BARCODE = "has_successfully_scanned_barcode";
	public static final String KEY_DRAGON_GENDER = "dragon_gender";
	public static final String KEY_DRAGON_HEAD_IMAGE = "dragon_head_image";
	public static final String KEY_TILT_CALIBRATION = "tilt_calibration";
	public static final String KEY_CHALLENGE_NUMBER = "challenge_number";
	public static final String KEY_PUZZLE_EXPLAINED = "puzzle_explained";
	public static final String KEY_PSYCHIC_UNLOCKED = "psychic_unlocked";
	public static final String KEY_APPEARANCE_SETTING = "appearance_setting";
	public static final String KEY_APPEARANCE_ITEMS_AVAILABILITY = "appearance_items_availability";
	public static final String KEY_APPEARANCE_SLOT_ITEMS = "appearance_slot_items";
	public static final String KEY_WATER_UNLOCKED = "water_unlocked";
	/**
	 * "_id" is the row id name that Android's CursorAdapter expects.
	 */
	public static final String KEY_ROWID = "_id";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
			"create table if not exists dragontable(_id integer primary key autoincrement, "
					+ "dragon_name text not null, " // 01 dragon_name
					+ "owner text not null, " // 02 owner
					+ "max_health text not null, " // 03 max_health
					+ "current_health text not null, " // 04 current_health
					+ "position_x text not null, " // 05 position_x
					+ "position_y text not null, " // 06 position_y
					+ "dark_affinity text not null, " // 07 dark_affinity
					+ "fire_affinity text not null, " // 08 fire_affinity
					+ "air_affinity text not null, " // 09 air_affinity
					+ "light_affinity text not null, " // 10 light_affinity
					+ "ice_affinity text not null, " // 11 ice_affinity
					+ "earth_affinity text not null, " // 12 earth_affinity
					+ "dark_experience text not null, " // 13 dark_experience
					+ "fire_experience text not null, " // 14 fire_experience
					+ "air_experience text not null, " // 15 air_experience
					+ "light_experience text not null, " // 16 light_experience
					+ "ice_experience text not null, " // 17 ice_experience
					+ "earth_experience text not null, " // 18 earth_experience
					+ "strength text not null, " // 19 strength
					+ "agility text not null, " // 20 agility
					+ "intelligence text not null, " // 21 intelligence
					+ "birthday text not null, " // 22 birthday
					+ "abilities text not null, " // 23 abilities [one digit per ability]
					+ "active_abilities text not null, " // 24 active_abilities [comma-separated ints]
					+ "passive_abilities text not null, " // 25 passive_abilities [comma-separated ints]
					+ "adventure_progress text not null, " // 26 adventure_progress
					+ "equipped_items text not null, " // 27 equipped_items [comma-separated ints]
					+ "highscore_strength text not null, " // 28 highscore_strength
					+ "highscore_agility text not null, " // 29 highscore_agility
					+ "highscore_intelligence text not null, " // 30 highscore_intelligence
					+ "foodlist_date text not null, " // 31 foodlist_date
					+ "foodlist text not null, " // 32 foodlist
					+ "quickbattle_number text not null, " // 33 quickbattle_number
					+ "main_conversation_number text not null, " // 34 main_conversation_number
					+ "stash_conversation_number text not null, " // 35 stash_conversation_number
					+ "training_conversation_number text not null, " // 36 training_conversation_number
					+ "battle_conversation_number text not null, " // 37 battle_conversation_number
					+ "learn_conversation_number text not null, " // 38 learn_conversation_number
					+ "equip_conversation_number text not null, " // 39 equip_conversation_number
					+ "status_conversation_number text not null, " // 40 status_conversation_number
					+ "hunt_conversation_number text not null, " // 41 hunt_conversation_number
					+ "sound_enabled text not null, " // 42 sound_enabled [boolean, but saved as text]
					+ "vibration_enabled text not null, " // 43 vibration_enabled [boolean, but saved as text]
					+ "last_announcement text not null, " // 44 last_announcement
					+ "unique_id text not null, " // 45 unique_id
					+ "last_personal_message text not null, " // 46 last_personal_message
					+ "has_unread_personal_message text not null, " // 47 has_unread_personal_message
					+ "unsent_message text not null, " // 48 unsent_message
					+ "error_log text not null, " // 49 error_log
					+ "multiplayer_conversation_number text not null, " // 50 multiplayer_conversation_number
					+ "has_successfully_scanned_barcode text not null, " // 51 has_successfully_scanned_barcode
					+ "dragon_gender text not null, " // 52 dragon_gender
					+ "dragon_head_image text not null, " // 53 dragon_head_image
					+ "tilt_calibration text not null, " // 54 tilt_calibration [semicolon-terminated floats]
					+ "challenge_number text not null, " // 55 challenge_number
					+ "puzzle_explained text not null, " // 56 puzzle_explained
					+ "psychic_unlocked text not null, " // 57 psychic_unlocked
					+ "highscore_produce text not null, " // 58 highscore_produce
					+ "appearance_setting text not null, " // 59 appearance_setting
					+ "appearance_items_availability text not null, " // 60 appearance_items_availability
					+ "appearance_slot_items text not null, " // 61 appearance_slot_items
					+ "water_unlocked text not null);"; // 62 water_unlocked

	public static final String DATABASE_NAME = "dragon";
	public static final String DATABASE_TABLE = "dragontable";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Each
	 * increase needs a matching case at the end of the switch there.
	 */
	public static final int DATABASE_VERSION = 18;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This runs only when no database exists and creates the full current schema, so
			// onUpgrade is not called for that install.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Each of these three blocks runs for every listed older version that lacks its columns. It
			// writes its defaults at once, while the switch below collects them and writes them at
			// the end.
			if(oldVersion==2){
				// Added columns are plain TEXT, not "text not null" as in DATABASE_CREATE. SQLite
				// refuses ADD COLUMN with NOT NULL unless a non-null default is given, so the rows
				// hold null until the update fills them.
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN status_conversation_number TEXT;");
				ContentValues args = new ContentValues();
				args.put("status_conversation_number", "1");
				db.update("dragontable", args, null, null);
			}
			if(oldVersion>=2 && oldVersion<=3){
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN hunt_conversation_number TEXT;");
				ContentValues args = new ContentValues();
				args.put("hunt_conversation_number", "1");
				db.update("dragontable", args, null, null);
			}
			if(oldVersion>=2 && oldVersion<=4){
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN sound_enabled TEXT;");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN vibration_enabled TEXT;");
				ContentValues args = new ContentValues();
				args.put("sound_enabled", "1");
				args.put("vibration_enabled", "1");
				db.update("dragontable", args, null, null);
			}
			// From version 5 on, each step falls through to the next one
			ContentValues args = new ContentValues();
			// The cases must stay in ascending order with no break, so an upgrade from version n
			// runs every step from n up to the current version. Versions 2 to 4 enter at case 5,
			// after the blocks above.
			switch(oldVersion){
			case 2:
			case 3:
			case 4:
			case 5:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN last_announcement TEXT;");
				args.put("last_announcement", "0");
			case 6:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN unique_id TEXT;");
				args.put("unique_id", UUID.randomUUID().toString());
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN last_personal_message TEXT;");
				args.put("last_personal_message", "none");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN has_unread_personal_message TEXT;");
				args.put("has_unread_personal_message", "false");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN unsent_message TEXT;");
				args.put("unsent_message", "none");
			case 7:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN error_log TEXT;");
				args.put("error_log", "none");
			case 8:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN multiplayer_conversation_number TEXT;");
				args.put("multiplayer_conversation_number", "1");
			case 9:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN has_successfully_scanned_barcode TEXT;");
				args.put("has_successfully_scanned_barcode", "false");
			case 10:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN dragon_gender TEXT;");
				args.put("dragon_gender", "0");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN dragon_head_image TEXT;");
				args.put("dragon_head_image", "1");
			case 11:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN tilt_calibration TEXT;");
				args.put("tilt_calibration", "0;-1;0;");
			case 12:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN challenge_number TEXT;");
				args.put("challenge_number", "1");
			case 13:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN puzzle_explained TEXT;");
				args.put("puzzle_explained", "0");
			case 14:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN psychic_unlocked TEXT;");
				args.put("psychic_unlocked", "0");
			case 15:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN highscore_produce TEXT;");
				args.put("highscore_produce", "0");
			case 16:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN appearance_setting TEXT;");
				args.put("appearance_setting", "0");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN appearance_items_availability TEXT;");
				args.put("appearance_items_availability", "0");
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN appearance_slot_items TEXT;");
				args.put("appearance_slot_items", "0");
			case 17:
				db.execSQL("ALTER TABLE dragontable"
						+ " ADD COLUMN water_unlocked TEXT;");
				args.put("water_unlocked", "0");
				// This single update writes the defaults collected in args by every case that was
				// passed through, so all columns added in one upgrade are filled for every row in
				// one statement. UUID.randomUUID() in case 6 runs once per upgrade, so every
				// existing row receives the same unique_id. A new version adds its case after this
				// one and moves this update and the break down to it.
				db.update("dragontable", args, null, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created.
	 * 
	 * @param ctx the context within which to work
	 */
	public DragonDBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Open the Dragon database. If it cannot be opened, try to create a new
	 * instance of the database.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 * initialization call)
	 * @throws SQLException if the database could be neither opened or created.
	 */
	public DragonDBAdapter open() throws SQLException
	{
		// The first call creates the database, or runs onUpgrade when the stored version is below
		// DATABASE_VERSION. It must come before every other method, since they all use db.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the Dragon database.
	 */
	public void close()
	{
		// db is only set by open, so calling close before open throws NullPointerException.
		db.close();
		DBHelper.close();
	}

	/**
	 * Insert a new, generic Dragon.
	 *
	 * @param name The name of the dragon
	 * @param owner Owner of the dragon
	 * @param gender The gender of the dragon
	 * @param element The starting element of the dragon
	 * @return rowId or -1 if failed
	 */
	public long insertDragon(String name, String owner, String gender, int element)
	{
		// Get the current date (for birthday)
		Time t = new Time();
		// The birthday comes from the device clock in the default time zone.
		t.setToNow();

		// Calculate elemental affinity
		double x_coord = Element.getX(element)*0.4;
		// Positions are 0.4 times the element's coordinates. Both the affinity and the stored
		// position use these scaled values.
		double y_coord = Element.getY(element)*0.4;
		// The first six affinities are written by index below into dark, fire, air, light, ice and
		// earth, in that order. A shorter array throws ArrayIndexOutOfBoundsException.
		double[] affinity = Dragon.calculateElementalAffinity(x_coord, y_coord);

		// Calculate elemental experience
		int[] experience = new int[affinity.length];
		// Every element with positive affinity starts with 100 experience. The rest keep 0 from
		// array initialisation.
		for(int i = 0; i < affinity.length; i++){
			if(affinity[i] > 0)
				experience[i] = 100;
		}
		
		// Calculate starting abilities
		int[] abilities = new int[115];
		// basic
		abilities[84] = 1;
		// 84, 85 and 73 are set for every element. 84 and 85 are also the two filled slots of the
		// starting active_abilities.
		abilities[85] = 1;
		abilities[73] = 1;
		switch(element){
		case 0:
			abilities[0] = 1;
			abilities[10] = 1;
			break;
		case 1:
			abilities[17] = 1;
			abilities[21] = 1;
			break;
		case 2:
			abilities[28] = 1;
			abilities[35] = 1;
			break;
		case 3:
			abilities[42] = 1;
			abilities[49] = 1;
			break;
		case 4:
			abilities[56] = 1;
			abilities[66] = 1;
			break;
		case 5:
			abilities[70] = 1;
			abilities[80] = 1;
			break;
		// An element outside 0-5 gets only ability 17 besides the three basic ones.
		default:
			abilities[17] = 1;
			break;
		}
		
		// This produces exactly 115 characters, each '0' or '1', which getAbilities parses back by
		// index.
		String abilityString = "";
		for(int i = 0; i < abilities.length; i++){
			abilityString += String.valueOf(abilities[i]);
		}

		// Create a dragon object and its values
		ContentValues initialValues = new ContentValues();
		// Every column is "text not null" with no default, so every key has to be put here with a
		// non-null value; otherwise the insert fails and -1 is returned. Numbers are stored as
		// strings and converted by the getters.
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_OWNER, owner);
		initialValues.put(KEY_MAX_HEALTH, "1000");
		initialValues.put(KEY_CURRENT_HEALTH, "1000");
		initialValues.put(KEY_POSITION_X, String.valueOf(x_coord));
		initialValues.put(KEY_POSITION_Y, String.valueOf(y_coord));
		initialValues.put(KEY_DARK_AFFINITY, String.valueOf(affinity[0]));
		initialValues.put(KEY_FIRE_AFFINITY, String.valueOf(affinity[1]));
		initialValues.put(KEY_AIR_AFFINITY, String.valueOf(affinity[2]));
		initialValues.put(KEY_LIGHT_AFFINITY, String.valueOf(affinity[3]));
		initialValues.put(KEY_ICE_AFFINITY, String.valueOf(affinity[4]));
		initialValues.put(KEY_EARTH_AFFINITY, String.valueOf(affinity[5]));
		initialValues.put(KEY_DARK_EXPERIENCE, String.valueOf(experience[0])); 
		initialValues.put(KEY_FIRE_EXPERIENCE, String.valueOf(experience[1])); 
		initialValues.put(KEY_AIR_EXPERIENCE, String.valueOf(experience[2])); 
		initialValues.put(KEY_LIGHT_EXPERIENCE, String.valueOf(experience[3])); 
		initialValues.put(KEY_ICE_EXPERIENCE, String.valueOf(experience[4])); 
		initialValues.put(KEY_EARTH_EXPERIENCE, String.valueOf(experience[5])); 
		initialValues.put(KEY_STRENGTH, "10");
		initialValues.put(KEY_AGILITY, "10");
		initialValues.put(KEY_INTELLIGENCE, "10");
		initialValues.put(KEY_BIRTHDAY, t.format("%m/%d/%Y")); // Format MM/DD/YYYY
		initialValues.put(KEY_ABILITIES, abilityString);
		// Active abilities get four comma-terminated slots, passive abilities two and equipped
		// items three. This is the format the list getters parse.
		initialValues.put(KEY_ACTIVE_ABILITIES, "84,85,-1,-1,");
		initialValues.put(KEY_PASSIVE_ABILITIES, "-1,-1,");
		initialValues.put(KEY_ADVENTURE_PROGRESS, "0");
		initialValues.put(KEY_EQUIPPED_ITEMS, "-1,-1,-1,");
		initialValues.put(KEY_HIGHSCORE_STRENGTH, "0");
		initialValues.put(KEY_HIGHSCORE_AGILITY, "0");
		initialValues.put(KEY_HIGHSCORE_INTELLIGENCE, "0");
		initialValues.put(KEY_FOODLIST_DATE, "0"); 
		initialValues.put(KEY_FOODLIST, "0"); 
		initialValues.put(KEY_QUICKBATTLE_NUMBER, "0"); 
		initialValues.put(KEY_MAIN_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_STASH_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_TRAINING_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_BATTLE_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_LEARN_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_EQUIP_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_STATUS_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_HUNT_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_SOUND_ENABLED, "0");
		initialValues.put(KEY_VIBRATION_ENABLED, "1");
		initialValues.put(KEY_LAST_ANNOUNCEMENT, "0");
		// Each inserted dragon gets its own random UUID.
		initialValues.put(KEY_UNIQUE_ID, UUID.randomUUID().toString());
		initialValues.put(KEY_LAST_PERSONAL_MESSAGE, "none");
		initialValues.put(KEY_HAS_UNREAD_PERSONAL_MESSAGE, "false");
		initialValues.put(KEY_UNSENT_MESSAGE, "none");
		initialValues.put(KEY_ERROR_LOG, "none");
		initialValues.put(KEY_MULTIPLAYER_CONVERSATION_NUMBER, "1");
		initialValues.put(KEY_HAS_SUCCESSFULLY_SCANNED_BARCODE, "false");
		initialValues.put(KEY_DRAGON_GENDER, gender);
		initialValues.put(KEY_DRAGON_HEAD_IMAGE, "1");
		initialValues.put(KEY_TILT_CALIBRATION, "0;-1;0;");
		initialValues.put(KEY_CHALLENGE_NUMBER, "1");
		initialValues.put(KEY_PUZZLE_EXPLAINED, "0");
		initialValues.put(KEY_PSYCHIC_UNLOCKED, "0");
		initialValues.put(KEY_HIGHSCORE_PRODUCE, "0");
		initialValues.put(KEY_APPEARANCE_SETTING, "0");
		initialValues.put(KEY_APPEARANCE_ITEMS_AVAILABILITY, "0");
		initialValues.put(KEY_APPEARANCE_SLOT_ITEMS, "0");
		initialValues.put(KEY_WATER_UNLOCKED, "0");

		// Returns the new row id, or -1 if SQLite rejected the row, for example for a null name,
		// owner or gender.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the dragon with the given rowId
	 * 
	 * @param rowId id of dragon to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteDragon(long rowId)
	{
		// Returns true only when a row with that id existed. Deleting an id that does not exist
		// returns false without error.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all dragons in the database
	 * 
	 * @return Cursor over all dragons (in no particular order)
	 */
	public Cursor getAllDragons()
	{
		// Every cursor getter in this class reads by fixed position, so the order of this
		// projection is the contract. Position n here is column n in the numbering of
		// DATABASE_CREATE and the columnID accepted by updateDragon(long, int, String). A new
		// column has to be added at the end here and in getDragon's projection, DATABASE_CREATE,
		// insertDragon and onUpgrade together.
		return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, 
				KEY_NAME,
				KEY_OWNER,
				KEY_MAX_HEALTH,
				KEY_CURRENT_HEALTH,
				KEY_POSITION_X, 
				KEY_POSITION_Y, 
				KEY_DARK_AFFINITY, 
				KEY_FIRE_AFFINITY, 
				KEY_AIR_AFFINITY, 
				KEY_LIGHT_AFFINITY, 
				KEY_ICE_AFFINITY, 
				KEY_EARTH_AFFINITY, 
				KEY_DARK_EXPERIENCE,
				KEY_FIRE_EXPERIENCE,
				KEY_AIR_EXPERIENCE,
				KEY_LIGHT_EXPERIENCE,
				KEY_ICE_EXPERIENCE,
				KEY_EARTH_EXPERIENCE,
				KEY_STRENGTH,
				KEY_AGILITY,
				KEY_INTELLIGENCE,
				KEY_BIRTHDAY, 
				KEY_ABILITIES,
				KEY_ACTIVE_ABILITIES,
				KEY_PASSIVE_ABILITIES,
				KEY_ADVENTURE_PROGRESS,
				KEY_EQUIPPED_ITEMS,
				KEY_HIGHSCORE_STRENGTH,
				KEY_HIGHSCORE_AGILITY,
				KEY_HIGHSCORE_INTELLIGENCE,
				KEY_FOODLIST_DATE,
				KEY_FOODLIST,
				KEY_QUICKBATTLE_NUMBER,
				KEY_MAIN_CONVERSATION_NUMBER,
				KEY_STASH_CONVERSATION_NUMBER,
				KEY_TRAINING_CONVERSATION_NUMBER,
				KEY_BATTLE_CONVERSATION_NUMBER,
				KEY_LEARN_CONVERSATION_NUMBER,
				KEY_EQUIP_CONVERSATION_NUMBER,
				KEY_STATUS_CONVERSATION_NUMBER,
				KEY_HUNT_CONVERSATION_NUMBER,
				KEY_SOUND_ENABLED,
				KEY_VIBRATION_ENABLED,
				KEY_LAST_ANNOUNCEMENT,
				KEY_UNIQUE_ID,
				KEY_LAST_PERSONAL_MESSAGE,
				KEY_HAS_UNREAD_PERSONAL_MESSAGE,
				KEY_UNSENT_MESSAGE,
				KEY_ERROR_LOG,
				KEY_MULTIPLAYER_CONVERSATION_NUMBER,
				KEY_HAS_SUCCESSFULLY_SCANNED_BARCODE,
				KEY_DRAGON_GENDER,
				KEY_DRAGON_HEAD_IMAGE,
				KEY_TILT_CALIBRATION,
				KEY_CHALLENGE_NUMBER,
				KEY_PUZZLE_EXPLAINED,
				KEY_PSYCHIC_UNLOCKED,
				KEY_HIGHSCORE_PRODUCE,
				KEY_APPEARANCE_SETTING,
				KEY_APPEARANCE_ITEMS_AVAILABILITY,
				KEY_APPEARANCE_SLOT_ITEMS,
				KEY_WATER_UNLOCKED}, 
				null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned on the dragon with the given row ID
	 * 
	 * @param rowID row ID of the dragon
	 * @return Cursor over the matching dragon
	 */
	public Cursor getDragon(long rowID) throws SQLException
	{
		// Passing true makes the query DISTINCT. The where clause matches the primary key, so at
		// most one row comes back.
		Cursor mCursor =

				db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, 
						KEY_NAME,
						KEY_OWNER,
						KEY_MAX_HEALTH,
						KEY_CURRENT_HEALTH,
						KEY_POSITION_X, 
						KEY_POSITION_Y, 
						KEY_DARK_AFFINITY, 
						KEY_FIRE_AFFINITY, 
						KEY_AIR_AFFINITY, 
						KEY_LIGHT_AFFINITY, 
						KEY_ICE_AFFINITY, 
						KEY_EARTH_AFFINITY, 
						KEY_DARK_EXPERIENCE,
						KEY_FIRE_EXPERIENCE,
						KEY_AIR_EXPERIENCE,
						KEY_LIGHT_EXPERIENCE,
						KEY_ICE_EXPERIENCE,
						KEY_EARTH_EXPERIENCE,
						KEY_STRENGTH,
						KEY_AGILITY,
						KEY_INTELLIGENCE,
						KEY_BIRTHDAY, 
						KEY_ABILITIES,
						KEY_ACTIVE_ABILITIES,
						KEY_PASSIVE_ABILITIES,
						KEY_ADVENTURE_PROGRESS,
						KEY_EQUIPPED_ITEMS,
						KEY_HIGHSCORE_STRENGTH,
						KEY_HIGHSCORE_AGILITY,
						KEY_HIGHSCORE_INTELLIGENCE,
						KEY_FOODLIST_DATE,
						KEY_FOODLIST,
						KEY_QUICKBATTLE_NUMBER,
						KEY_MAIN_CONVERSATION_NUMBER,
						KEY_STASH_CONVERSATION_NUMBER,
						KEY_TRAINING_CONVERSATION_NUMBER,
						KEY_BATTLE_CONVERSATION_NUMBER,
						KEY_LEARN_CONVERSATION_NUMBER,
						KEY_EQUIP_CONVERSATION_NUMBER,
						KEY_STATUS_CONVERSATION_NUMBER,
						KEY_HUNT_CONVERSATION_NUMBER,
						KEY_SOUND_ENABLED,
						KEY_VIBRATION_ENABLED,
						KEY_LAST_ANNOUNCEMENT,
						KEY_UNIQUE_ID,
						KEY_LAST_PERSONAL_MESSAGE,
						KEY_HAS_UNREAD_PERSONAL_MESSAGE,
						KEY_UNSENT_MESSAGE,
						KEY_ERROR_LOG,
						KEY_MULTIPLAYER_CONVERSATION_NUMBER,
						KEY_HAS_SUCCESSFULLY_SCANNED_BARCODE,
						KEY_DRAGON_GENDER,
						KEY_DRAGON_HEAD_IMAGE,
						KEY_TILT_CALIBRATION,
						KEY_CHALLENGE_NUMBER,
						KEY_PUZZLE_EXPLAINED,
						KEY_PSYCHIC_UNLOCKED,
						KEY_HIGHSCORE_PRODUCE,
						KEY_APPEARANCE_SETTING,
						KEY_APPEARANCE_ITEMS_AVAILABILITY,
						KEY_APPEARANCE_SLOT_ITEMS,
						KEY_WATER_UNLOCKED}, 
						KEY_ROWID + "=" + rowID, null, 
						null, null, null, null);
		// With no matching row the cursor is empty and moveToFirst returns false, which is not
		// checked here. Any getter then throws CursorIndexOutOfBoundsException, so callers have to
		// check getCount() themselves.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Get the row ID of the cursor
	 * 
	 * @param c the cursor
	 * @return long ROWID of the current cursor entry
	 */
	public long getRowId(Cursor c)
	{
		// Position 0 is _id in both projections.
		return c.getLong(0);
	}

	/**
	 * Get the name of the current cursor entry
	 * 
	 * @param c cursor over the dragon database
	 * @return String dragon's name
	 */
	public String getName(Cursor c)
	{
		return c.getString(1);
	}

	/**
	 * Get the owner of the current cursor entry
	 * 
	 * @param c cursor over the dragon database
	 * @return String dragon's owner
	 */
	public String getOwner(Cursor c)
	{
		return c.getString(2);
	}

	/**
	 * Get the maximum health of the current cursor entry
	 * 
	 * @param c cursor over the dragon database
	 * @return int dragon's max_health
	 */
	public int getMaxHealth(Cursor c)
	{
		return c.getInt(3);
	}


	/**
	 * Get the x coordinate of the current cursor entry
	 * This is used to calculate elemental affinity
	 * 
	 * @param c cursor over the dragon database
	 * @return double the x coordinate
	 */
	public double getXCoordinate(Cursor c)
	{
		return c.getDouble(5);
	}

	/**
	 * Get the y coordinate of the current cursor entry
	 * 
	 * @param c cursor over the dragon database
	 * @return double the y coordinate
	 */
	public double getYCoordinate(Cursor c)
	{
		return c.getDouble(6);
	}

	/**
	 * Get a single elemental affinity
	 * 
	 * @param e the element to get the affinity for [0-5]
	 *     **see Element class**
	 * @return double affinity from dragon in selected element
	 */
	public double getElementalAffinity(Cursor c, int e)
	{
		// e is added to the position of dark_affinity, so 0-5 select columns 7-12 in the order
		// dark, fire, air, light, ice, earth. e = 6 would read dark_experience.
		return c.getDouble(7+e);
	}

	/**
	 * Get an array of all elemental affinities
	 * 
	 * @param c cursor over the dragon database
	 * @return double[] the dragon's affinity
	 */
	public double[] getAllElementalAffinity(Cursor c)
	{
		// Only indices 0-5 are filled, from columns 7-12 in the order dark, fire, air, light, ice,
		// earth. Index 6 is never written and stays 0.0.
		double[] affinity = new double[7];
		for(int e = 0; e <= 5; e++){
			affinity[e] = c.getDouble(7+e);
		}
		return affinity;
	}

	/**
	 * Get a single elemental experience
	 * 
	 * @param element the element to get the experience for
	 *     **see Element class**
	 * @return int experience dragon has in the chosen element
	 */
	public int getElementalExperience(Cursor c, int element)
	{
		// 0-5 select columns 13-18 in the same element order as the affinities.
		return c.getInt(13+element);
	}
	
	/**
	 * Get the dragon's strength
	 * 
	 * @param c cursor over the dragon database
	 * @return int dragon's strength
	 */
	public int getStrength(Cursor c)
	{
		return c.getInt(19);
	}
	
	/**
	 * Get the dragon's agility
	 * 
	 * @param c cursor over the dragon database
	 * @return int dragon's agility
	 */
	public int getAgility(Cursor c)
	{
		return c.getInt(20);
	}
	
	/**
	 * Get the dragon's intelligence
	 * 
	 * @param c cursor over the dragon database
	 * @return int dragon's intelligence
	 */
	public int getIntelligence(Cursor c)
	{
		return c.getInt(21);
	}
	
	/**
	 * Get the dragon's birthday
	 * 
	 * @param c cursor over the dragon database
	 * @return String birthday (format: MM/DD/YYYY)
	 */
	public String getBirthday(Cursor c)
	{
		return c.getString(22);
	}
	
	/**
	 * Get the dragon's abilities
	 * 
	 * @param c cursor over the dragon database
	 * @return int[] list of abilities marked by index
	 */
	public int[] getAbilities(Cursor c)
	{
		int[] abilities = new int[115];
		
		// The string holds one character per ability index, as built by insertDragon. A shorter
		// string leaves the remaining entries 0. A string longer than 115 characters throws
		// ArrayIndexOutOfBoundsException. Character.getNumericValue gives 0-9 for a digit, 10 to
		// 35 for a latin letter and -1 for anything else.
		for(int i = 0; i < c.getString(23).length(); i++){
			abilities[i] = Character.getNumericValue(c.getString(23).charAt(i));
		}
		
		return abilities;
	}
	
	/**
	 * Get the dragon's active abilities
	 * 
	 * @param c cursor over the dragon database
	 * @return int[] list of abilities marked by index
	 */
	public int[] getActiveAbilities(Cursor c)
	{
		// Look for commas, parse numbers between them
		int next_comma_location = -1;
		int previous_comma_location = -1;
		ArrayList<Integer> activeList = new ArrayList<Integer>();
		
		// Each entry must be followed by a comma, and text after the last comma is ignored.
		// Worked: "84,85,-1,-1," gives {84, 85, -1, -1}, while "" or "5" gives an empty array. An
		// empty entry, as in ",,", makes Integer.valueOf throw NumberFormatException, which
		// propagates to the caller.
		while(c.getString(24).indexOf(",", previous_comma_location + 1) != -1){
			next_comma_location = c.getString(24).indexOf(",", previous_comma_location + 1);
			activeList.add(Integer.valueOf(c.getString(24)
					.substring(previous_comma_location + 1, next_comma_location)));
			previous_comma_location = next_comma_location;
		}
		
		int[] activeAbilities = new int[activeList.size()];
		for(int i = 0; i < activeList.size(); i++){
			activeAbilities[i] = activeList.get(i);
		}
		
		return activeAbilities;
	}

	/**
	 * Get the dragon's passive abilities
	 * 
	 * @param c cursor over the dragon database
	 * @return int[] list of abilities marked by index
	 */
	public int[] getPassiveAbilities(Cursor c)
	{
		// Look for commas, parse numbers between them
		int next_comma_location = -1;
		int previous_comma_location = -1;
		ArrayList<Integer> passiveList = new ArrayList<Integer>();
		// Same format and edge cases as getActiveAbilities. The default "-1,-1," gives {-1, -1}.
		while(c.getString(25).indexOf(",", previous_comma_location + 1) != -1){
			next_comma_location = c.getString(25).indexOf(",", previous_comma_location + 1);
			passiveList.add(Integer.valueOf(c.getString(25)
					.substring(previous_comma_location + 1, next_comma_location)));
			previous_comma_location = next_comma_location;
		}
		
		int[] passiveAbilities = new int[passiveList.size()];
		for(int i = 0; i < passiveList.size(); i++){
			passiveAbilities[i] = passiveList.get(i);
		}
		
		return passiveAbilities;
	}

	/**
	 * Get the dragon's story progress
	 * 
	 * @param c cursor over the dragon database
	 * @return int progress
	 */
	public int getAdventureProgress(Cursor c)
	{
		return c.getInt(26);
	}

	/**
	 * Get the dragon's equipped items
	 * 
	 * @param c cursor over the dragon database
	 * @return int[] list of equipped item numbers
	 */
	public int[] getEquippedItems(Cursor c)
	{
		// Look for commas, parse numbers between them
		int next_comma_location = -1;
		int previous_comma_location = -1;
		ArrayList<Integer> itemList = new ArrayList<Integer>();

		// Same format and edge cases as getActiveAbilities. The default "-1,-1,-1," gives {-1, -1,
		// -1}.
		while(c.getString(27).indexOf(",", previous_comma_location + 1) != -1){
			next_comma_location = c.getString(27).indexOf(",", previous_comma_location + 1);
			itemList.add(Integer.valueOf(c.getString(27)
					.substring(previous_comma_location + 1, next_comma_location)));
			previous_comma_location = next_comma_location;
		}

		int[] items = new int[itemList.size()];
		for(int i = 0; i < itemList.size(); i++){
			items[i] = itemList.get(i);
		}

		return items;
	}

	/**
	 * Get the dragon's strength highscore
	 * 
	 * @param c the cursor to read from
	 * @return the highscore of the strength
	 */
	public int getHighscoreStrength(Cursor c)
	{
		return c.getInt(28);
	}
	
	/**
	 * Get the dragon's agility highscore
	 * 
	 * @param c the cursor to read from
	 * @return the highscore of the agility
	 */
	public double getHighscoreAgility(Cursor c)
	{
		// This highscore is read as a double, unlike the others.
		return c.getDouble(29);
	}
	
	/**
	 * Get the dragon's intelligence highscore
	 * 
	 * @param c the cursor to read from
	 * @return the highscore of the intelligence
	 */
	public int getHighscoreIntelligence(Cursor c)
	{
		return c.getInt(30);
	}

	/**
	 * Get the dragon's hunting food list date
	 * 
	 * @param c the Cursor to read from
	 * @return the date stored for this food list
	 */
	public String getFoodListDate(Cursor c) {
		return c.getString(31);
	}
	
	/**
	 * Get the dragon's hunting food list as an arraylist with each item as entry
	 * 
	 * @param c the Cursor to read from
	 * @return the dragon's current food list
	 */
	public ArrayList<String> getFoodListStringArray(Cursor c) {
		// Look for commas, collect the entries between them
		int next_comma_location = -1;
		int previous_comma_location = -1;
		ArrayList<String> foodList = new ArrayList<String>();
		// Entries end with a comma, as written by addToFoodList. Text after the last comma yields
		// no entry, so the "0" stored by insertDragon reads as an empty list. Nothing is parsed
		// here, so an empty entry comes back as "".
		while(c.getString(32).indexOf(",", previous_comma_location + 1) != -1){
			next_comma_location = c.getString(32).indexOf(",", previous_comma_location + 1);
			foodList.add(c.getString(32)
					.substring(previous_comma_location + 1, next_comma_location));
			previous_comma_location = next_comma_location;
		}
		return foodList;
	}
	
	/**
	 * Get the dragon's hunting food list
	 * 
	 * @param c the Cursor to read from
	 * @return the dragon's current food list
	 */
	public String getFoodListString(Cursor c) {
		return c.getString(32);
	}
	
	/**
	 * Add one more food to the dragon's food list
	 * 
	 * @param food information about the food
	 * @param c the cursor to work with
	 */
	public void addToFoodList(String food, Cursor c) {
		// This builds on the value already held by the cursor, and the cursor does not see the
		// update below. A second call with the same cursor starts again from the old string and
		// replaces the first addition, so re-query between calls. A comma inside food splits it
		// into two entries when read back.
		String comma_list = getFoodListString(c);
		comma_list += food + ",";
		
		updateDragon(getRowId(c), KEY_FOODLIST, comma_list);
	}
	
	/**
	 * Clear the dragon's hunting food list
	 * 
	 * @param c the Cursor to read from
	 */
	public void clearFoodList(Cursor c) {		
		updateDragon(getRowId(c), KEY_FOODLIST, "");
	}
	
	/**
	 * Get the dragon's quickbattle enemy number
	 * 
	 * @param c cursor over the dragon database
	 * @return the enemy number to use for QuickBattle
	 */
	public int getQuickbattleNumber(Cursor c)
	{
		return c.getInt(33);
	}
	
	/**
	 * Get the dragon's main conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for main conversation
	 */
	public int getMainConversationNumber(Cursor c) {
		return c.getInt(34);
	}
	
	/**
	 * Get the dragon's stash conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the stash conversation
	 */
	public int getStashConversationNumber(Cursor c) {
		return c.getInt(35);
	}
	
	/**
	 * Get the dragon's training conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the training conversation
	 */
	public int getTrainingConversationNumber(Cursor c) {
		return c.getInt(36);
	}
	
	/**
	 * Get the dragon's battle conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the battle conversation
	 */
	public int getBattleConversationNumber(Cursor c) {
		return c.getInt(37);
	}

	/**
	 * Get the dragon's learn conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the learn conversation
	 */
	public int getLearnConversationNumber(Cursor c) {
		return c.getInt(38);
	}
	
	/**
	 * Get the dragon's equip conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the equip conversation
	 */
	public int getEquipConversationNumber(Cursor c) {
		return c.getInt(39);
	}
	
	/**
	 * Get the dragon's statuses conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the statuses conversation
	 */
	public int getStatusConversationNumber(Cursor c) {
		return c.getInt(40);
	}
	
	/**
	 * Get the dragon's hunting conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the hunting conversation
	 */
	public int getHuntConversationNumber(Cursor c) {
		return c.getInt(41);
	}
	
	/**
	 * Get whether sound is enabled
	 * 
	 * @param c cursor over the dragon database
	 * @return int indicating if sound is enabled (1 = true)
	 */
	public int getSoundEnabled(Cursor c) {
		// The text is converted by SQLite's numeric cast, so "1" reads as 1 and non-numeric text
		// reads as 0.
		return c.getInt(42);
	}
	
	/**
	 * Get whether vibration is enabled
	 * 
	 * @param c cursor over the dragon database
	 * @return int indicating if vibration is enabled (1 = true)
	 */
	public int getVibrationEnabled(Cursor c) {
		return c.getInt(43);
	}
	
	/**
	 * Get the last announcement.
	 * 
	 * @param c cursor over the dragon database
	 * @return String containing the last announcement
	 */
	public String getLastAnnouncement(Cursor c) {
		return c.getString(44);
	}
	
	/**
	 * Get the unique ID of the dragon.
	 * 
	 * @param c cursor over the dragon database
	 * @return String containing the unique ID.
	 */
	public String getUniqueID(Cursor c) {
		return c.getString(45);
	}
	
	/**
	 * Get the last personal message. 
	 * 
	 * @param c cursor over the dragon database
	 * @return String containing the last personal message.
	 */
	public String getLastPersonalMessage(Cursor c) {
		return c.getString(46);
	}
	
	/**
	 * Get whether an unread personal message is waiting. 
	 * 
	 * @param c cursor over the dragon database
	 * @return Boolean saying whether an unread personal message is waiting.
	 */
	public boolean hasUnreadPersonalMessage(Cursor c) {
		// Boolean.valueOf returns true only for "true", in any letter case. These columns
		// therefore have to keep the words "true" and "false", and a stored "1" would read as
		// false. The 0/1 flags such as sound_enabled are read with getInt instead.
		return Boolean.valueOf(c.getString(47));
	}
	
	/**
	 * Get the message that has not been sent yet. 
	 * 
	 * @param c cursor over the dragon database
	 * @return String containing the waiting message ("none" by default)
	 */
	public String getUnsentMessage(Cursor c) {
		return c.getString(48);
	}
	
	/**
	 * Get the error log.
	 * 
	 * @param c cursor over the dragon database
	 * @return String containing the error log.
	 */
	public String getErrorLog(Cursor c) {
		return c.getString(49);
	}
	
	/**
	 * Get the dragon's multiplayer conversation index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for the multiplayer conversation
	 */
	public int getMultiplayerConversationNumber(Cursor c) {
		return c.getInt(50);
	}
	
	/**
	 * Get whether a barcode has been scanned successfully.
	 * 
	 * @param c cursor over the dragon database
	 * @return boolean saying whether the barcode was scanned.
	 */
	public boolean hasSuccessfullyScannedBarcode(Cursor c) {
		return Boolean.valueOf(c.getString(51));
	}
	
	/**
	 * Get the gender of the dragon.
	 * 
	 * @param c cursor over the dragon database
	 * @return The gender of the dragon.
	 */
	public int getDragonGender(Cursor c) {
		return c.getInt(52);
	}
	
	/**
	 * Get the head image associated with the dragon.
	 * 
	 * @param c cursor over the dragon database
	 * @return The number of the head image.
	 */
	public int getDragonHeadImage(Cursor c) {
		return c.getInt(53);
	}
	
	
	/**
	 * Get the tilt calibration floats associated with the dragon.
	 * 
	 * @param c cursor over the dragon database
	 * @return a 6-element float array read from the semicolon-terminated
	 * values; entries that are missing or unreadable default to 0,
	 * except [1], which defaults to -1
	 */
	
	public float[] getTiltCalibration(Cursor c) {
		float[] calibration = new float[6];
		String s = c.getString(54); // Retrieved string
		int comma = 0; // index of current separator search in the string
		int current_comma = 0; // start index of the current value
		
		try{
			// Each value must be followed by ';'. If no ';' follows, indexOf gives -1, substring
			// throws, and the default in the catch is used. Worked: "0;-1;0;1.5;2;3;" gives {0,
			// -1, 0, 1.5, 2, 3}. A null column value throws NullPointerException, which is not
			// caught.
			calibration[0] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";")));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			calibration[0] = 0.0f;
		}
		if(comma >= 0) current_comma = comma + 1;
		
		try{
			calibration[1] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";", current_comma)));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			// Only this entry defaults to -1. That matches the "0;-1;0;" default written by
			// insertDragon and onUpgrade.
			calibration[1] = -1.0f;
		}
		if(comma >= 0) current_comma = comma + 1;
		
		try{
			calibration[2] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";", current_comma)));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			calibration[2] = 0.0f;
		}
		if(comma >= 0) current_comma = comma + 1;
		
		try{
			calibration[3] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";", current_comma)));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			calibration[3] = 0.0f;
		}
		if(comma >= 0) current_comma = comma + 1;
		
		try{
			calibration[4] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";", current_comma)));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			calibration[4] = 0.0f;
		}
		if(comma >= 0) current_comma = comma + 1;
		
		try{
			calibration[5] = Float.valueOf(s.substring(current_comma, comma = s.indexOf(";", current_comma)));
		}
		catch(NumberFormatException | IndexOutOfBoundsException e){
			calibration[5] = 0.0f;
		}
		
		return calibration;
	}
	
	/**
	 * Get the dragon's challenge index number
	 * 
	 * @param c cursor over the dragon database
	 * @return the index number to use for challenge conversation
	 */
	public int getChallengeNumber(Cursor c) {
		return c.getInt(55);
	}
	
	/**
	 * Get whether the puzzle explanation has been seen
	 * 
	 * @param c cursor over the dragon database
	 * @return int 0/1 whether the explanation has been seen
	 */
	public int getPuzzleExplained(Cursor c) {
		return c.getInt(56);
	}
	
	/**
	 * Get whether the psychic has been unlocked
	 * 
	 * @param c cursor over the dragon database
	 * @return int 0/1 whether the psychic has been unlocked
	 */
	public int getPsychicUnlocked(Cursor c) {
		return c.getInt(57);
	}
	
	/**
	 * Get the dragon's produce highscore
	 * 
	 * @param c the cursor to read from
	 * @return the highscore of produce collected
	 */
	public int getHighscoreProduce(Cursor c)
	{
		return c.getInt(58);
	}

	/**
	 * Get the dragon's appearance setting.
	 * 
	 * @param c cursor over the dragon database
	 * @return the current setting index to use for appearance
	 */
	public int getAppearanceSetting(Cursor c) {
		return c.getInt(59);
	}
	
	/**
	 * Get the dragon's appearance items availability.
	 * 
	 * @param c cursor over the dragon database
	 * @return string with items that may be selected
	 */
	public String getAppearanceItemsAvailability(Cursor c) {
		return c.getString(60);
	}
	
	/**
	 * Get the dragon's appearance slot items.
	 * 
	 * @param c cursor over the dragon database
	 * @return string with slot items that may be selected
	 */
	public String getAppearanceSlotItems(Cursor c) {
		return c.getString(61);
	}
	
	/**
	 * Get whether water has been unlocked
	 * 
	 * @param c cursor over the dragon database
	 * @return int 0/1 whether the water element has been unlocked
	 */
	public int getWaterUnlocked(Cursor c) {
		return c.getInt(62);
	}
	
	// /////// UPDATE FUNCTIONS ///////

	/**
	 * Clear all dragons from the database
	 */
	public void clearAll() {
		// This removes every row but keeps the table. Because _id is AUTOINCREMENT, new row ids
		// continue above the deleted ones.
		db.delete(DATABASE_TABLE, null, null);
	}
	
	/**
	 * Update a single field of the dragon.
	 * 
	 * @param rowID dragon's rowID
	 * @param attribute column name to update
	 * @param value to be updated
	 * @return true if updated
	 */
	public boolean updateDragon(long rowID, String attribute, String value) {
		ContentValues args = new ContentValues();
		args.put(attribute, value);

		// rowID is a long, so the where clause always compares _id with a number. The value is
		// stored as text like every other column. The result is false when no row has that id.
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowID, null) > 0;
	}
	
	/**
	 * Update the dragon field, this time by column number (1-33).
	 * Other numbers update nothing.
	 * 
	 * @param rowID dragon's rowID
	 * @param columnID column number of the field
	 * @param value to be updated
	 * @return true if updated
	 */
	public boolean updateDragon(long rowID, int columnID, String value) {
		ContentValues args = new ContentValues();
		boolean success = false;
		String choice = null;

		// columnID follows the projection positions of getAllDragons, so 1 is dragon_name and 33
		// is quickbattle_number. A columnID of 0 (the row id) or one above 33 leaves choice null.
		switch(columnID){
			case 1:
				choice = KEY_NAME;
				break;
			case 2:
				choice = KEY_OWNER;
				break;
			case 3:
				choice = KEY_MAX_HEALTH;
				break;
			case 4:
				choice = KEY_CURRENT_HEALTH;
				break;
			case 5:
				choice = KEY_POSITION_X;
				break;
			case 6:
				choice = KEY_POSITION_Y;
				break;
			case 7:
				choice = KEY_DARK_AFFINITY;
				break;
			case 8:
				choice = KEY_FIRE_AFFINITY;
				break;
			case 9:
				choice = KEY_AIR_AFFINITY;
				break;
			case 10:
				choice = KEY_LIGHT_AFFINITY;
				break;
			case 11:
				choice = KEY_ICE_AFFINITY;
				break;
			case 12:
				choice = KEY_EARTH_AFFINITY;
				break;
			case 13: 
				choice = KEY_DARK_EXPERIENCE;
				break;
			case 14: 
				choice = KEY_FIRE_EXPERIENCE;
				break;
			case 15: 
				choice = KEY_AIR_EXPERIENCE;
				break;
			case 16: 
				choice = KEY_LIGHT_EXPERIENCE;
				break;
			case 17: 
				choice = KEY_ICE_EXPERIENCE;
				break;
			case 18: 
				choice = KEY_EARTH_EXPERIENCE;
				break;
			case 19:
				choice = KEY_STRENGTH;
				break;
			case 20:
				choice = KEY_AGILITY;
				break;
			case 21:
				choice = KEY_INTELLIGENCE;
				break;
			case 22:
				choice = KEY_BIRTHDAY;
				break;
			case 23:
				choice = KEY_ABILITIES;
				break;
			case 24:
				choice = KEY_ACTIVE_ABILITIES;
				break;
			case 25:
				choice = KEY_PASSIVE_ABILITIES;
				break;
			case 26:
				choice = KEY_ADVENTURE_PROGRESS;
				break;
			case 27:
				choice = KEY_EQUIPPED_ITEMS;
				break;
			case 28:
				choice = KEY_HIGHSCORE_STRENGTH;
				break;
			case 29:
				choice = KEY_HIGHSCORE_AGILITY;
				break;
			case 30:
				choice = KEY_HIGHSCORE_INTELLIGENCE;
				break;
			case 31:
				choice = KEY_FOODLIST_DATE;
				break;
			case 32:
				choice = KEY_FOODLIST;
				break;
			case 33:
				choice = KEY_QUICKBATTLE_NUMBER;
				break;
		}

		// With no mapped column the database is not touched and false is returned.
		if(choice != null){
			args.put(choice, value);
			success = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowID, null) > 0;
		}
		
		return success;
	}
}

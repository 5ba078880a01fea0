/*
 * Defines ten element kinds as integer codes that index COLORS and, for the six base kinds, the
 * stem lists. It also turns codes into display names, opposite kinds, hexagon positions and
 * drawable ids. Codes 0 to 5 sit around a hexagon, so each kind's opposite from getOpposite is its
 * point reflection through the origin in getX and getY.
 */
package com.sollerex.dragon;

public class Element {
	public static final int DARK = 0;
	public static final int FIRE = 1;
	public static final int WIND = 2;
	public static final int LIGHT = 3;
	public static final int ICE = 4;
	public static final int EARTH = 5;
	public static final int NONE = 6;
	public static final int PSYCHIC = 7;
	public static final int ALLSIX = 8;
	public static final int WATER = 9;
	public static final int TOTAL_ELEMENTS = 10;
	
	/**
	 * Short stems per base kind; a stem can appear in more than one list, such as "bla" in the
	 * fire and dark lists.
	 */
	private static String[] fire_words = {"fir","hot","red","bur","hea","bla","fla","spi","inf","scor","sear","war","char","emb","spar","igni","boi","fry","siz","kin","com","ora","inc"};
	private static String[] ice_words = {"cold","chil","blu","fro","free","ice","coo","wat","slo","flu","was","drin","crys","glac","hail","liq","frig","flo","sea","mer","rai","oce","sno"};
	private static String[] dark_words = {"dark","bla","gray","gri","dow","nigh","dee","gloo","und","sha","fall","clo","pit","dis","dol","mal","cth","end","sin","hel","not","fin","cat"};
	private static String[] light_words = {"bri","light","white","ener","pur","high","clea","hol","goo","rad","sun","shi","lum","cle","daz","glit","gol","sou","hom","sta","god","up","dia"};
	private static String[] wind_words = {"air","blo","perf","wind","brea","gree","gus","tra","fas","spe","ox","fly","temp","gale","gas","draf","soa","ft","wha","bir","smo","wea","qui"};
	private static String[] earth_words = {"ear","soil","dir","plan","brow","gro","tree","nat","ani","li","vit","veg","ter","dus","lan","moun","roc","wor","sal","iro","bio","lab","wood","dig"};
	/**
	 * Ordered so that all_words[k] holds the stems of code k for k from 0 to 5; reordering breaks
	 * getWords.
	 */
	private static String[][] all_words = {dark_words,fire_words,wind_words,light_words,ice_words,earth_words};
	
	/**
	 * RGB triples on a 0 to 255 scale, one row per code in code order, so COLORS[FIRE] is
	 * {200,0,0}.
	 */
	public static final int[][] COLORS = {
		{70,0,90},
		{200,0,0},
		{30,255,90},
		{255,230,0},
		{0,110,255},
		{100,70,40},
		{160,200,160},
		{0,255,255},
		{160,200,160}, //same as neutral
		{50,160,255}
	};
	
	/**
	 * Adding 3 modulo 6 pairs kinds across the hexagon: DARK 0 gives LIGHT 3, EARTH 5 gives 8 % 6
	 * = 2 (WIND); codes outside 0 to 5 give NONE.
	 */
	public static int getOpposite(int element) {
		return element < DARK || element > EARTH ? NONE : (element + 3) % 6; 
	}
	/**
	 * Codes 6 and above have no stem list and get null.
	 */
	public static String[] getWords(int element) {
		return (element < all_words.length ? all_words[element] : null);
	}
	public static String[][] getAllWords() {
		return all_words;
	}
	
	public static final String getName(int element) {
		String name = null;
		
		switch(element) {
		case DARK:
			name = "Dark";
			break;
		case FIRE:
			name = "Fire";
			break;
		case WIND:
			name = "Wind";
			break;
		case LIGHT:
			name = "Light";
			break;
		case ICE:
			name = "Ice";
			break;
		case EARTH:
			name = "Earth";
			break;
		case NONE:
			name = "Neutral";
			break;
		case ALLSIX:
			name = "All";
			break;
		case WATER:
			name = "Water";
			break;
		case PSYCHIC:
			name = "Psychic";
			break;
		default:
			name = "Neutral";
		}
		
		return name;
	}
	
	/**
	 * Each branch tests both arguments, so argument order does not matter, and NONE on either side
	 * yields the other's single name. Branches test DARK, FIRE, WIND, LIGHT, then ICE, so ICE with
	 * FIRE lands in the FIRE branch and gives "Antipodean".
	 */
	public static final String getName(int first, int second) {
		String name = null;
		if(first == NONE) {
			return getName(second);
		}
		else if(second == NONE) {
			return getName(first);
		}
		else if(first == DARK || second == DARK) {
			switch(first == DARK ? second : first) {
			case FIRE:
				name = "Wicked";
				break;
			case WIND:
				name = "Howling";
				break;
			case LIGHT:
				name = "Cosmic";
				break;
			case ICE:
				name = "Winter";
				break;
			case EARTH:
			// EARTH and any unmatched partner, including a second DARK, share this name.
			default:
				name = "Gloom";
			}
		}
		else if(first == FIRE || second == FIRE) {
			switch(first == FIRE ? second : first) {
			case WIND:
				name = "Desert";
				break;
			case LIGHT:
				name = "Searing";
				break;
			case ICE:
				name = "Antipodean";
				break;
			case EARTH:
			default:
				name = "Volcanic";
			}
		}
		else if(first == WIND || second == WIND) {
			switch(first == WIND ? second : first) {
			case LIGHT:
				name = "Astral";
				break;
			case ICE:
				name = "Storm";
				break;
			case EARTH:
			default:
				name = "Nature";
			}
		}
		else if(first == LIGHT || second == LIGHT) {
			switch(first == LIGHT ? second : first) {
			case ICE:
				name = "Crystalline";
				break;
			case EARTH:
			default:
				name = "Vital";
			}
		}
		else if(first == ICE || second == ICE) {
			// Reached only when neither code is NONE, DARK, FIRE, WIND or LIGHT and one is ICE,
			// e.g. ICE with EARTH.
			name = "Glacial";
		}
		else {
			// Covers pairs with no code from NONE or 0 to 4, such as EARTH with EARTH.
			name = "Mystery";
		}
		
		return name;
	}
	/**
	 * The first NONE found drops that slot and defers to the pair name; only three non-NONE codes
	 * give "Prismatic".
	 */
	public static final String getName(int first, int second, int third) {
		String name = null;
		
		if(first == NONE) {
			name = getName(second,third);
		}
		else if(second == NONE) {
			name = getName(first,third);
		}
		else if(third == NONE) {
			name = getName(first,second);
		}
		else {
			name = "Prismatic";
		}
		
		return name;
	}
	
	/**
	 * 86.6 is 100 times cos 30 degrees, so with getY the base kinds lie on a circle of radius 100,
	 * FIRE at (-86.6, -50) and ICE at (86.6, 50); other codes sit at the origin.
	 */
	public static double getX(int element) {
		switch(element) {
		case FIRE: return -86.6;
		case WIND: return -86.6;
		case ICE: return 86.6;
		case EARTH: return 86.6;
		default: 
			return 0;
		}

	}
	public static double getY(int element) {
		switch(element) {
		case DARK: return -100;
		case FIRE: return -50;
		case WIND: return 50;
		case LIGHT: return 100;
		case ICE: return 50;
		case EARTH: return -50;
		case NONE: return 0;
		default: return 0;
		}
	}
	
	/**
	 * Unrecognized codes get the gray drawable, the same as NONE.
	 */
	public static final int getElementImageId(int element) {
		int id = -1;
		switch(element) {
		case DARK:
			id = R.drawable.darkelement;
			break;
		case FIRE:
			id = R.drawable.redelement;
			break;
		case WIND:
			id = R.drawable.greenelement;
			break;
		case LIGHT:
			id = R.drawable.yellowelement;
			break;
		case ICE:
			id= R.drawable.blueelement;
			break;
		case EARTH:
			id = R.drawable.brownelement;
			break;
		case NONE:
			id = R.drawable.grayelement;
			break;
		case PSYCHIC:
			id = R.drawable.psychicelement;
			break;
		case ALLSIX:
			id= R.drawable.element_wheel;
			break;
		case WATER:
			id= R.drawable.waterelement;
			break;
		default:
			id = R.drawable.grayelement;
		}
		return id;
	}
}

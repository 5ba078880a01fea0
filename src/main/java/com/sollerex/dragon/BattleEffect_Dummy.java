package com.sollerex.dragon;

/**
 * This is a blank BattleEffect that can be used as a placeholder for an effect identifier.
 * It does not move or act on its own.
 */

public class BattleEffect_Dummy extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{new int[0]});
	/**
	 * The type argument is not used. Only the identifier is kept.
	 */
	public BattleEffect_Dummy(float x, float y, float width, int identifier, int type) {
		super(x, y, width, NECESSARY_TEXTURES);
		this.identifier = identifier;
	}

	@Override
	public void move() {

	}
}

package com.sollerex.dragon;

/** A short animation at a fixed point or following a creature; when following a creature, every creature targeting it chooses a new target. */

public class BattleEffect_Minor_Winkout extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{78}});
	/** Fixed is whether this effect does <b>not</b> move to a dynamic creature's coordinates. */
	private boolean fixed = false;

	public BattleEffect_Minor_Winkout(BattleCreature originCreature) {
		super(originCreature.getXCoord(), originCreature.getYCoord(), originCreature.getWidth(), NECESSARY_TEXTURES);
		creator = originCreature;
		lifetime = 31;
		animation_frame = 0;
		animation_rows = 4; animation_columns = 4;
	}
	
	public BattleEffect_Minor_Winkout(float x, float y, float width) {
		super(x, y, width, NECESSARY_TEXTURES);
		lifetime = 31;
		animation_frame = 0;
		animation_rows = 4; animation_columns = 4;
		fixed = true;
	}
	
	@Override
	public void move() {
		super.move();
		// The fixed constructor never assigns creator, so this guard keeps creator from being used
		// there.
		if (!fixed) {
			// frames_existed equals 1 on only one call, so retargeting happens once.
			if (frames_existed == 1) {
				// At the start of the animation, every creature targeting the creator chooses a new target.
				for (BattleCreature target : creator.getTargetedByList()) target.chooseTarget();
			}
			x_coord = creator.getXCoord();
			y_coord = creator.getYCoord();
		}
		animation_frame += frames_existed % 2;
	}
}

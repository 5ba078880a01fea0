package com.sollerex.dragon;

/** A puff of steam that drifts away from its creature at the given angle while growing and fading in and out. */
public class BattleEffect_Minor_Steam extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{79}});
	private final float[] baseColors;
	private final float movementAngle;

	public BattleEffect_Minor_Steam(BattleCreature creature, float angleFromCreature) {
		super(creature.getXCoord(), creature.getYCoord(), creature.getWidth(), NECESSARY_TEXTURES);
		creator = creature;
		animation_frame = 0;
		animation_rows = 8; animation_columns = 4;
		animation_total_frames = 32;
		animation_looping = true;
		lifetime = 64;
		rotation_degrees = (float) creator.getRotation();
		colors = new float[] {1,1,1,1};
		baseColors = new float[] {1,1,1,1};
		// The position is recomputed from frames_existed, so after 64 frames the puff sits 0.016 *
		// 64 ≈ 1.02 units from the creature.
		speed = 0.016f;
		movementAngle = angleFromCreature;
	}
	
	@Override
	protected void animate() {
		// Animates the steam effect.
		animation_frame += frames_existed % 2;
		animation_frame %= animation_total_frames;
		// The puff is anchored to the creature's current position, so it follows the creature
		// while drifting outward.
		x_coord = (float) (creator.getXCoord() + speed * Math.cos(Math.toRadians(movementAngle)) * frames_existed);
		y_coord = (float) (creator.getYCoord() + speed * Math.sin(Math.toRadians(movementAngle)) * frames_existed);
		// Growth compounds per call, about 3.5 times the size after 64 calls.
		scale_factor_x *= 1.02f;
		scale_factor_y = scale_factor_x;
		// Fades the steam in over the first quarter of its lifetime and out over the last quarter.
		if (frames_existed % 4 == 0) {
			// With lifetime 64 the quarter is 16. Colors step every 4 frames through 0, 0.25, 0.5
			// and 0.75, and stay unchanged until the fade-out begins.
			if (frames_existed < lifetime / 4d) {
				colors[0] = (float) (baseColors[0] * (frames_existed / (lifetime / 4d)));
				colors[1] = (float) (baseColors[1] * (frames_existed / (lifetime / 4d)));
				colors[2] = (float) (baseColors[2] * (frames_existed / (lifetime / 4d)));
				colors[3] = (float) (baseColors[3] * (frames_existed / (lifetime / 4d)));
			}
			else if (frames_existed >= lifetime * 3 / 4) {
				// lifetime * 3 / 4 uses integer division, giving 48 for 64. At frame 56, the
				// factor is 1 - (56-48)/16 = 0.5.
				colors[0] = (float) (baseColors[0] * (1 - ((frames_existed - (lifetime * 3 / 4)) / (lifetime / 4d))));
				colors[1] = (float) (baseColors[1] * (1 - ((frames_existed - (lifetime * 3 / 4)) / (lifetime / 4d))));
				colors[2] = (float) (baseColors[2] * (1 - ((frames_existed - (lifetime * 3 / 4)) / (lifetime / 4d))));
				colors[3] = (float) (baseColors[3] * (1 - ((frames_existed - (lifetime * 3 / 4)) / (lifetime / 4d))));
			}
		}
	}
}

/*
 * The radiance is four times the creator's width and plays a looping 16-frame sprite sheet turned
 * with the creator. It fades in over the first 30 frames and out over the last 30. Each tick,
 * every getFrequency() frames, heals the creator and damages overlapping enemies.
 */
package com.sollerex.dragon;

/**
 * This BattleEffect follows its creator, periodically healing it and damaging
 * enemies near it.
 */

public class BattleEffect_DivineRadiance extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{63}});

	public BattleEffect_DivineRadiance(BattleCreature creator, BattleAbility source) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth()*4, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;

		lifetime = source_ability.getDuration();
		animation_frame = 0;
		animation_rows = 4;
		animation_columns = 4;
		animation_total_frames = 16;
		animation_looping = true;
		colors = new float[]{0, 0, 0, 0,};
		rotation_degrees = (float) creator.getRotation();
	}

	@Override
	protected void animate() {
		// frames_existed%2 adds 1 only on odd frames, so the sheet plays at half speed; the modulo
		// wraps it back to frame 0.
		animation_frame += frames_existed%2;
		animation_frame %= animation_total_frames;

		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		rotation_degrees = (float) creator.getRotation();

		// For lifetime 100, frame 15 gives 0.5, frames 31–70 keep 1.0 from frame 30, and frame 85
		// gives 0.5. If lifetime is under 60, the first branch wins for frames up to 30.
		if (frames_existed <= 30) {
			for (i = 0; i < 4; i++) {
				colors[i] = frames_existed/30.0f;
			}
		} else if (frames_existed > (lifetime-30)) {
			for (i = 0; i < 4; i++) {
				colors[i] = (lifetime-frames_existed)/30.0f;
			}
		}
	}

	@Override
	protected void doEffect() {
		if (creator.isDying()) {
			finished = true;
			return;
		}
		if (frames_existed%source_ability.getFrequency() == 0) {
			// The heal is twice the ability damage and happens on every tick, even when no enemy
			// is in reach.
			creator.heal(source_ability.getDamage()*2);
			for (BattleCreature b : BattleRenderer.battleCreaturesList) {
				if (!b.isOnScreen()) {
					continue;
				}
				if (b.getTeam() == creator.getTeam()) {
					continue;
				}
				// No dodge roll is made here, so every on-screen enemy whose circle overlaps the
				// radiance is hit.
				if (BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(), y_coord) < ((b.getWidth()/2)+(width/2))) {
					onHit(b);
					b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
				}
			}
		}
	}

	@Override
	public String createUpdateCommandString() {
		return 9 + ";" + identifier + ";";
	}

	@Override
	public int interpretUpdateCommandString(String commands, int startIndex, int endIndex) {
		sIndex[0] = startIndex;
		sIndex[1] = endIndex;
		return sIndex[1];
	}
}

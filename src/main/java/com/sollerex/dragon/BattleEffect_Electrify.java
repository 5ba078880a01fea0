/*
 * Keeps a looping 16-frame animated ring, 1.25 times the creator's width, centred on the creator
 * and turning 1° per frame. Every getFrequency() frames it damages each on-screen enemy whose
 * circle overlaps the ring and that fails its dodge roll, and adds a shock visual on that enemy.
 * It ends early once the creator is dying.
 */
package com.sollerex.dragon;

/**
 * This is a BattleEffect that surrounds its creator and shocks nearby enemies
 */

public class BattleEffect_Electrify extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{48}, BattleEffect_Minor_Shock.NECESSARY_TEXTURES);

	public BattleEffect_Electrify(BattleCreature creator, BattleAbility source) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth()*1.25f, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		animation_frame = 0;
		animation_rows = 4;
		animation_columns = 4;
		animation_total_frames = 16;
		animation_looping = true;
		lifetime = source_ability.getDuration();
	}

	@Override
	protected void animate() {
		// The animation advances only on odd frames, so it plays at half speed and wraps at 16.
		animation_frame += frames_existed%2;
		animation_frame %= animation_total_frames;
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		rotation_degrees += 1.0f;
	}

	@Override
	protected void doEffect() {
		// Returning here stops a final damage tick against enemies once the creator is dying.
		if (creator.isDying()) {
			finished = true;
			return;
		}
		if (frames_existed%source_ability.getFrequency() == 0) {
			for (BattleCreature b : BattleRenderer.battleCreaturesList) {
				if (!b.isOnScreen()) {
					continue;
				}
				if (b.getTeam() == creator.getTeam()) {
					continue;
				}
				// The overlap test sums both half-widths; with the creator's width 8 (ring 10) and
				// a target of width 6, centres closer than 8 count as a hit.
				if (BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(),
						y_coord) < (b.getWidth() / 2) + (width / 2)) {
					if (!b.checkDodge(source_ability.getAccuracy())) {
						onHit(b);
						b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Shock(b, 1));
					}
				}
			}
		}
	}

	@Override
	public String createUpdateCommandString() {
		// Only type code 9 and the identifier are sent; the animation frame and rotation are not
		// sent.
		return 9 + ";" + identifier + ";";
	}

	@Override
	public int interpretUpdateCommandString(String commands, int startIndex, int endIndex) {
		sIndex[0] = startIndex;
		sIndex[1] = endIndex;
		return sIndex[1];
	}
}

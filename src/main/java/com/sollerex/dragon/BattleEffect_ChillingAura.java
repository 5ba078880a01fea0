/*
 * Keeps a pulsing ring centred on its creator. Each frame, animate moves the ring to the creator
 * and grows it by 1%, and it fades in and out on a 60-frame cycle. Every getFrequency() frames,
 * doEffect damages enemy-team creatures near the centre. Both methods use the same width field, so
 * the hit radius grows along with the drawn ring through each cycle.
 */
package com.sollerex.dragon;

/**
 * A BattleEffect that represents a pulsing chilling aura around its creator, damaging nearby enemies
 */

public class BattleEffect_ChillingAura extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{57});

	public BattleEffect_ChillingAura(BattleCreature creator, BattleAbility source) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;

		lifetime = source_ability.getDuration();
		colors = new float[] {0,0,0,0};
	}
	@Override
	protected void animate() {
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();

		width *= 1.01f;
		scale_factor_x = width/2;
		scale_factor_y = scale_factor_x;

		// The width snaps back to the creator's width here, after scale_factor_x was already set
		// from the grown width, so this frame's scale still uses the grown value.
		if (frames_existed%60 == 0) {
			width = creator.getWidth();
		}

		// Fade in over the first half of each 60 frame cycle, fade out over the second half
		if (frames_existed%60 < 30) {
			for (i = 0; i < 4; i++) {
				// All four channels, alpha included, get the same value: frame 15 of a cycle gives
				// 0.5 and frame 29 gives about 0.97.
				colors[i] = (float) ((frames_existed%60)/30.0);
			}
		} else if (frames_existed%60 > 30) {
			for (i = 0; i < 4; i++) {
				colors[i] = (float)((60 - (frames_existed%60))/30.0);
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
			for (BattleCreature b : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam())) {
				if (!b.isOnScreen()) {
					continue;
				}

				// The 0.8 factor makes an enemy overlap the ring by a fifth of the summed
				// half-widths: with both widths 10, the centre distance must be under 8.
				if (BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(), y_coord)
						< 0.8*(((b.getWidth()/2)+(width/2)))) {
					if (!b.checkDodge(source_ability.getAccuracy())) {
						onHit(b);
						b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					}
				}
			}
		}
	}
	@Override
	public String createUpdateCommandString() {
		// The update string carries only type code 9 and the identifier; position and fade state
		// are not sent.
		return 9 + ";" + identifier + ";";
	}

	@Override
	public int interpretUpdateCommandString(String commands, int startIndex, int endIndex) {
		// Reads nothing from commands; it only records the span and returns endIndex as the next
		// read position.
		sIndex[0] = startIndex;
		sIndex[1] = endIndex;
		return sIndex[1];
	}
}

/*
 * Runs while the creator's compelling state is set and stays centred on the creator. Every 10
 * frames it emits a gravity-line visual. Every getFrequency() frames it damages enemies in a 33°
 * cone ahead and drains the ability's charge by its cost. When the charge reaches zero it sets
 * compelling to -1, which makes the next doEffect finish the effect; draw renders nothing.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * This BattleEffect is active while its creator is compelling, damaging enemies in a cone in front of it
 */

public class BattleEffect_Compel extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{BattleEffect_Minor_GravityLine.NECESSARY_TEXTURES});

	private float range;

	public BattleEffect_Compel(BattleCreature creator, BattleAbility source) {
		this.creator = creator;
		source_ability = source;

		// The reach is 3.5 times the creator's width; the gravity lines are drawn at 80% of it.
		range = (float) (creator.getWidth()*3.5);
	}

	@Override
	protected void animate() {
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();

		if (frames_existed%10 == 0) {
			new BattleEffect_Minor_GravityLine(creator, 0.06f, 33, range*0.8f).addToMinorList();
		}
	}
	@Override
	protected void doEffect() {
		// These checks set finished but do not return, so a damage and charge tick that falls on
		// this frame still runs.
		if (creator.isCompelling() == -1) {
			finished = true;
		}
		if (creator.isDying()) {
			finished = true;
		}
		if (frames_existed%source_ability.getFrequency() == 0) {
			for (BattleCreature b : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam())) {
				if (!b.isOnScreen()) {
					continue;
				}

				// The cone apex sits a fifth of the creator's width ahead along rotation + 90°,
				// opens 33 along the same heading and extends range far; the target's half-width
				// is passed with its centre.
				if (BattleRenderer.pointIntersectsCone(b.getXCoord(),
						b.getYCoord(), b.getWidth()/2, (float) (creator.getXCoord()+Math.cos(Math.toRadians(creator.getRotation()+90))*(creator.getWidth()/5.0)),
						(float) (creator.getYCoord()+Math.sin(Math.toRadians(creator.getRotation()+90))*(creator.getWidth()/5.0)),
						creator.getRotation()+90, 33, range)) {
					if (!b.checkDodge(source_ability.getAccuracy())) {
						onHit(b);
						b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					}
				}
			}

			// Charge drops once per tick whether or not anything was hit: charge 10 with cost 3
			// goes 7, 4, 1, -2, ending compelling on the fourth tick.
			source_ability.setCurrentCharge(source_ability.getCurrentCharge() - source_ability.getChargeCost());
			if (source_ability.getCurrentCharge() <= 0) {
				creator.setCompelling(-1);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {}
}

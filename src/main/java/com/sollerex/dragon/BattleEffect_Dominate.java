/*
 * Acts in a single step. The constructor starts a guardian-winds visual six times the creator's
 * width. The first doEffect picks the nearest on-screen enemy, calls onHit on it and sets
 * finished. No damage is applied in this class, and draw renders nothing.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Dominate extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{BattleEffect_Minor_GuardianWinds.NECESSARY_TEXTURES});

	double distance;
	int index;
	double nearest;

	public BattleEffect_Dominate(BattleCreature creator, BattleAbility source) {
		source_ability = source;
		this.creator = creator;

		new BattleEffect_Minor_GuardianWinds(this.creator, creator.getWidth()*6, new float[]{0, 1, 1, 1}).addToMinorList();
	}

	@Override
	protected void doEffect() {
		// Hit the nearest on-screen enemy within range, then finish
		nearest = creator.getWidth()*3;
		index = -1;
		// A strictly-less comparison keeps the first of two enemies at equal distance.
		for (int i = 0; i < BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).size(); i++) {
			if (!BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).isOnScreen()) {
				continue;
			}
			distance = BattleRenderer.calculateDistance(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getXCoord(),
					creator.getXCoord(), BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getYCoord(),
					creator.getYCoord());

			if (distance < nearest) {
				nearest = distance;
				index = i;
			}
		}
		// With no enemy in range, onHit is skipped but the effect still finishes.
		if (index != -1) {
			onHit(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(index));
		}
		finished = true;
	}
	@Override
	public void draw(GL10 gl) {}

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

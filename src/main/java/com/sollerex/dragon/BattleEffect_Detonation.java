/*
 * Creates one explosion near its creator and deals all of its damage in the constructor. After
 * that, animate only steps the 8×4 sprite sheet over the 24-frame lifetime. At a quarter of the
 * lifetime (frame 6), doEffect chains a new detonation with number - 1, built at the creator's
 * current position, so number n gives n + 1 explosions in total.
 */
package com.sollerex.dragon;

public class BattleEffect_Detonation extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{BattleEffect_Minor_Explosion.NECESSARY_TEXTURES});

	private int number;

	public BattleEffect_Detonation(BattleCreature creator, BattleAbility source, int number) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		lifetime = 24;
		this.number = number;
		// nextDouble()*5 - 2 gives an offset in [-2, 3) on each axis.
		x_coord += randomgenerator.nextDouble()*5+-2;
		y_coord += randomgenerator.nextDouble()*5+-2;

		rotation_degrees = randomgenerator.nextInt(360);

		// Hits every on-screen enemy whose circle overlaps this explosion's circle (the sum of
		// both half-widths) and that fails its dodge roll.
		for (BattleCreature b : BattleRenderer.battleCreaturesList) {
			if (!b.isOnScreen()) {
				continue;
			}
			if (b.getTeam() == creator.getTeam()) {
				continue;
			}
			if (BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(),
					y_coord) < (b.getWidth() / 2) + (width / 2)) {
				if (!b.checkDodge(source_ability.getAccuracy())) {
					onHit(b);
					b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
				}
			}
		}
	}

	@Override
	protected void animate() {
		animation_frame++;
	}

	@Override
	protected void doEffect() {
		if (frames_existed == lifetime/4 && number > 0) {
			BattleRenderer.battleEffectsList.add(new BattleEffect_Detonation(creator, source_ability, number - 1));
		}
	}
}

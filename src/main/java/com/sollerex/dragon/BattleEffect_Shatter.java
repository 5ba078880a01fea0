/*
 * Plays a one-shot shatter animation at a point and damages nearby enemies once, at construction.
 */
package com.sollerex.dragon;

public class BattleEffect_Shatter extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[][]{{50}});
	
	public BattleEffect_Shatter(BattleCreature creator, BattleAbility source_ability, float x_coord, float y_coord) {
		super(x_coord, y_coord, 3, NECESSARY_TEXTURES);
		this.creator = creator;
		this.source_ability = source_ability;
		// 63 frames at the half-rate animation shows the 32-frame sheet about once.
		this.lifetime = (8*8)-1;
		this.animation_frame = 0;
		this.animation_rows = 8;
		this.animation_columns = 4;
		this.animation_total_frames = 32;
		// Hits resolve immediately in the constructor, so doEffect has nothing left to do.
		this.initialEffect();
	}
	
	@Override
	protected void initialEffect() {
		for(BattleCreature creature : BattleRenderer.battleCreaturesList) {
			// Reach is half the creature's width plus a quarter of the effect's width.
			if(creature.isOnScreen() && creature.getTeam() != this.creator.getTeam() && BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord) < creature.getWidth()/2+this.width/4) {
				if(!creature.checkDodge(source_ability.getAccuracy())) {
					this.onHit(creature);
					creature.damage(this.creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
				}
			}
		}
	}
	
	@Override
	protected void animate() {
		this.animation_frame += this.frames_existed % 2;
	}

	@Override
	protected void doEffect() {
		
	}
	
}

/*
 * Meteor effect that stays in the main effect list until its halfway frame, strikes nearby enemies
 * once, then moves itself to the background list and shrinks every frame after that. animate() and
 * doEffect() both test frames_existed == lifetime / 2, so the hit and the list switch happen in
 * the same frame.
 */
package com.sollerex.dragon;

/**
 * Meteor that lands halfway through its lifetime, damaging enemies near the impact point,
 * and then shrinks away in the background.
 */
public class BattleEffect_MeteorCall extends BattleEffect {
	
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[]{ 60 }, BattleEffect_Minor_Impact.NECESSARY_TEXTURES );
	
	/**
	 * Set when the effect changes lists, so the next move() call only clears the flag and does not
	 * advance the effect.
	 */
	private boolean skipNextMove = false;
	
	public BattleEffect_MeteorCall( BattleCreature creator , BattleAbility source , float x , float y ) {
		super( x , y , 3.0f , NECESSARY_TEXTURES );
		this.creator = creator;
		source_ability = source;
		animation_frame = 0;
		animation_rows = 8.0f;
		animation_columns = 4.0f;
		animation_total_frames = 32;
		lifetime = 63;
	}
	
	@Override
	public void move() {
		if ( ! skipNextMove ){
			super.move();
		} else {
			skipNextMove = false;
		}
	}
	
	@Override
	protected void animate() {
		// Adds 1 on odd frames and 0 on even ones, so the 32-frame sheet advances at half the
		// frame rate.
		animation_frame += frames_existed % 2;
		if ( frames_existed == lifetime / 2 ) {
			BattleRenderer.battleEffectsBackgroundList.add(this);
			BattleRenderer.battleEffectsList.remove(this);
			skipNextMove = true;
		} else if ( frames_existed > lifetime / 2 ){
			// Each frame after impact the size drops to 97.5% of the previous frame's size.
			scale_factor_x *= 0.975;
			scale_factor_y = scale_factor_x;
		}
	}
	
	@Override
	protected void doEffect() {
		if ( frames_existed == lifetime / 2 ){
			for ( BattleCreature creature :  BattleRenderer.battleCreaturesList ) {
				if ( creature.isOnScreen() && creature.getTeam() != creator.getTeam() ) {
					// A creature is hit when the centres are closer than its radius plus a quarter
					// of this effect's width; with width 3.0 and a creature of width 1.0 the limit
					// is 0.5 + 0.75 = 1.25.
					if ( BattleRenderer.calculateDistance( creature.getXCoord() , x_coord , creature.getYCoord() , y_coord ) < ( creature.getWidth() / 2.0f + width / 4.0f )) {
						// Each enemy in range makes its own dodge roll against the ability's
						// accuracy.
						if ( ! creature.checkDodge( source_ability.getAccuracy() )) {
							onHit( creature );
							creature.damage( creator , source_ability.getDamage(), source_ability.getElement(), source_ability.getType() );
							BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Impact( creature.getXCoord() , creature.getYCoord() , creature.getWidth() ));
						}
					}
				}
			}
		}
	}
}

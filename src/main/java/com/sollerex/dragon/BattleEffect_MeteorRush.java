/*
 * Drives the creator forward as a rush attack while drawing a smasher behind it. Each frame
 * doEffect() sets the speed from a ramp, moves the creator along the heading fixed at
 * construction, places the smasher half a width behind the creator and tests enemies for contact.
 * The creator's rotation is locked from construction until onFinished() unlocks it, so its facing
 * matches the heading used for movement.
 */
package com.sollerex.dragon;

/**
 * This is a ranged 'melee' attack that creates a smasher around the creature's position. The smasher
 * starts 2/3 the width behind the creature and has a combined size of 4/3 the width of the creature.
 * This effect also increases the creature's speed and locks its rotation while active.
 */
public class BattleEffect_MeteorRush extends BattleEffect {
	
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[]{ 52 }, BattleEffect_Minor_Impact.NECESSARY_TEXTURES );
	
	/**
	 * base_speed is the creator's speed when the rush starts; speed_boost is the extra speed at
	 * the top of the ramp.
	 */
	private float change_x,change_y,base_speed,speed_boost;
	
	public BattleEffect_MeteorRush( BattleCreature creator , BattleAbility source ) {
		super( (float) ( creator.getXCoord() - Math.cos( Math.toRadians( creator.getRotation() + 90.0 )) * creator.getWidth() * 2.0 / 3.0 ) ,
			   (float) ( creator.getYCoord() - Math.sin( Math.toRadians( creator.getRotation() + 90.0 )) * creator.getWidth() * 2.0 / 3.0 ) ,
			   creator.getWidth() * 4.0f / 3.0f , NECESSARY_TEXTURES );
		this.creator = creator;
		source_ability = source;
		// Stretches the smasher to twice its length along y.
		scale_factor_y *= 2.0f;
		lifetime = source_ability.getDuration();
		animation_frame = 0;
		animation_rows = 4.0f;
		animation_columns = 4.0f;
		animation_total_frames = 16;
		animation_looping = true;
		
		creator.setRotationLock( true );
		rotation_degrees = (float) creator.getRotation();
		
		base_speed = (float) creator.getSpeed();
		speed_boost = 0.15f;
	}
	
	@Override
	protected void animate() {
		animation_frame += frames_existed % 2;
		animation_frame %= animation_total_frames;
	}
	
	@Override
	protected void doEffect() {
		// Speed ramps up linearly over the first 10 frames and down over the last 5, e.g. frame 5
		// gives base + 0.075 and frame lifetime - 1 gives base + 0.03.
		if ( frames_existed < 10.0f ) {
			speed = base_speed + ( frames_existed / 10.0f ) * speed_boost;
		} else if ( frames_existed > lifetime - 5 ) {
			speed = base_speed + (( lifetime - frames_existed ) / 5.0f ) * speed_boost;
		} else { speed = base_speed + speed_boost; }
		
		change_x = (float) ( Math.cos( Math.toRadians( rotation_degrees + 90.0f )) * speed );
		change_y = (float) ( Math.sin( Math.toRadians( rotation_degrees + 90.0f )) * speed );
		
		creator.changeCoordsByAmount( change_x , change_y );
		// After the creator moves, the smasher sits half a width behind it, closer than the 2/3
		// used at construction.
		x_coord = (float) (creator.getXCoord() - Math.cos( Math.toRadians( creator.getRotation() + 90.0 )) * creator.getWidth() / 2.0 );
		y_coord = (float) (creator.getYCoord() - Math.sin( Math.toRadians( creator.getRotation() + 90.0 )) * creator.getWidth() / 2.0 );
		
		for ( BattleCreature creature : BattleRenderer.battleCreaturesList ) {
			if ( creature.getTeam() != creator.getTeam() && creature.isOnScreen() ) {
				if ( ! hitlist.contains( creature )) {
					// Contact happens when the centre distance is at most 90% of the two radii
					// combined; two creatures of width 1.0 touch at 0.9.
					if ( BattleRenderer.calculateDistance( creature.getXCoord() , creator.getXCoord() , creature.getYCoord() , creator.getYCoord() ) <= ( creature.getWidth() / 2.0f + creator.getWidth() / 2.0f) * 0.9 ) {
						if ( ! creature.checkDodge( source_ability.getAccuracy() )) {
							creature.damage( creator , source_ability.getDamage(), source_ability.getElement(), source_ability.getType() );
							super.onHit( creature );
							BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Impact( creature.getXCoord() , creature.getYCoord() , width ));
							hitlist.add( creature );
							// Vibrates for 21 ms, but only when the player lands the hit and
							// vibration is enabled.
							if ( creator.equals( BattleRenderer.player ) && BattleRenderer.vibration_enabled ) { BattleRenderer.VIBRATOR.vibrate(21L); }
						} else {
							// Dodging creatures are added to the hitlist as well, so each enemy
							// gets only one chance to be hit per rush.
							hitlist.add( creature );
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onFinished () {
		super.onFinished();
		// Releases the rotation lock taken in the constructor; without this the creator could not
		// turn again.
		creator.setRotationLock( false );
	}
}

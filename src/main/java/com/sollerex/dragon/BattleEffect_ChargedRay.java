/*
 * Fires a ray from the front of its creator. The ray tracks the creator's position and rotation,
 * loops its middle animation frames, then plays the ending frames. Every frequency frames, enemies
 * inside its rectangle who fail a dodge check take damage and spawn explosions. The ray's width
 * and explosion size scale with the duration relative to 180.
 */
package com.sollerex.dragon;

public class BattleEffect_ChargedRay extends BattleEffect{

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{123},      BattleEffect_Minor_Explosion.NECESSARY_TEXTURES
	);
	
	/**
	 * Kept as an int, so range / 2 is integer division and gives 2.
	 */
	private int range = 5;

	public BattleEffect_ChargedRay(BattleCreature creator, BattleAbility ability, int duration) {
		// Starts 2/5 of the creator's width plus 2 ahead of its centre, along the facing.
		super((float) (creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0 / 5.0) + 2))), (float) (creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0 / 5.0) + 2))), creator.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		this.source_ability = ability;
		this.lifetime = duration;
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		animation_total_frames = 32;
		scale_factor_y = range / 2;
		// With width 4 and duration 90, the width is 2 * 0.5 = 1.
		scale_factor_x = (creator.getWidth() / 2) * ((float)lifetime / 180f);
		rotation_degrees = (float) creator.getRotation();
	}

	@Override
	protected void animate() {
		// Re-anchored every frame to the creator's front, so the ray turns with it.
		x_coord = (float) (creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0 / 5.0) + (range / 2))));
		y_coord = (float) (creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0 / 5.0) + (range / 2))));
		rotation_degrees = (float) creator.getRotation();
		animation_frame += (frames_existed % 2);
		// Loop the middle frames while the ray is active, then play the ending frames
		if(frames_existed > 7 && frames_existed < lifetime - 8){
			if(animation_frame > 19){
				animation_frame = 8;
			}
		}else if(frames_existed == lifetime - 8){
			animation_frame = animation_total_frames - 8;
		}
	}

	@Override
	protected void doEffect() {
		// The ray ends as soon as its creator is dying.
		if(creator.isDying()){
			finished = true;
		}else if(frames_existed % source_ability.getFrequency() == 0){
			for(BattleCreature c : BattleRenderer.battleCreaturesList){
				if(c.isOnScreen() && c.getTeam() != creator.getTeam() && 
						BattleRenderer.pointIntersectsRect(c.getXCoord(), c.getYCoord(), c.getWidth() / 2, 
								x_coord, y_coord, scale_factor_x / 2, scale_factor_y, rotation_degrees)){
					if(!c.checkDodge(source_ability.getAccuracy())){
						// The explosion is offset up to a quarter width either way around the
						// target and drawn in colour {1, 0, 1, 1}.
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(c.getXCoord() + ((c.getWidth() / 4) - (randomgenerator.nextFloat() * c.getWidth() / 2)),  c.getYCoord() + ((c.getWidth() / 4) - (randomgenerator.nextFloat() * c.getWidth() / 2)), creator.getWidth() * ((float)lifetime / 180f), new float[]{1, 0, 1, 1}));
						c.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(c);
					}
				}
			}
		}
	}

}

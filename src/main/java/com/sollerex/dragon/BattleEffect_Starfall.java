/*
 * A star impact that lands near a fixed point, plays a 32-frame animation at half speed and
 * repeatedly damages enemies near it. When frames_existed reaches lifetime/4, a star spawns the
 * next one at the same starting point with repetitions reduced by one, so a first star with
 * repetitions n leads to n + 1 stars, each with its own random jitter.
 */
package com.sollerex.dragon;

public class BattleEffect_Starfall extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][] {{119}});
	
	private int repetitions;
	private float starting_x_coord;
	private float starting_y_coord;
	
	public BattleEffect_Starfall(BattleCreature creator, BattleAbility source, float rotation, float x, float y,  int repetitions){
		
		super(x, y, 2.5f, NECESSARY_TEXTURES);
			
		starting_x_coord = x;
		starting_y_coord = y;
		
		// Jitters the landing point by up to half a unit either way on each axis.
		x_coord = starting_x_coord + (randomgenerator.nextFloat()-0.5f);
		y_coord = starting_y_coord + (randomgenerator.nextFloat()-0.5f);
		
		source_ability = source;
		this.creator = creator;
		this.repetitions = repetitions;
		
		animation_frame = 0;
		animation_rows = 8f;
		animation_columns = 4f;
		animation_total_frames = 32;
		
		lifetime = 63;
		type = 44;
		
		rotation_degrees = rotation;

		
	}

	@Override
	protected void animate() {
		
		
			// frames_existed%2 is 1 only on odd frames, so the animation moves one frame every two
			// game frames.
			animation_frame += frames_existed%2;
			animation_frame %= 32;

		
	}

	@Override
	protected void doEffect() {
		
		
		if((frames_existed == lifetime/4) && (repetitions > 0))
			BattleRenderer.battleEffectsList.add(new BattleEffect_Starfall(creator, source_ability, rotation_degrees, starting_x_coord, starting_y_coord, repetitions-1));
		
			// The damage circle is centred width/4 behind the star's facing with radius width/4
			// plus the creature's half width; with no hitlist or dodge check, a creature inside is
			// damaged on every getFrequency-th frame.
			if(frames_existed%source_ability.getFrequency() == 0)//only damages a small area offset towards the base
				for(BattleCreature creature: BattleRenderer.battleCreaturesList)
					if(creature.isOnScreen() && (creature.getTeam() != creator.getTeam()))
						
					if(BattleRenderer.calculateDistance(creature.getXCoord(), (float) (x_coord - Math.cos(Math.toRadians(rotation_degrees+90f))*(width/4f)), creature.getYCoord(), (float) (y_coord - Math.sin(Math.toRadians(rotation_degrees+90f))*(width/4f))) <= (width/4f + creature.getWidth()/2f)){
						
						creature.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(creature);
						
					}
		
	}

}

/*
 * Sends a vine head outward from its creator along rotation_degrees; the head draws nothing itself
 * but leaves a vine segment every 14 frames and damages each enemy it touches at most once. Its
 * position is an offset (x_mod, y_mod) added to the creator's current position, so the whole vine
 * moves with the creator. When the effect ends, every segment it laid is faded.
 */
package com.sollerex.dragon;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_SnakeVines extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{}, BattleEffect_Minor_VineSegment.NECESSARY_TEXTURES);
	
	private float x_mod;
	private float y_mod;
	private ArrayList<BattleEffect_Minor_VineSegment> componentList;

	public BattleEffect_SnakeVines(BattleCreature creator, BattleAbility source, float rotation){
		
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth()/2f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		source_ability = source;
		rotation_degrees = rotation;
		
		componentList = new ArrayList<BattleEffect_Minor_VineSegment>();
		
		speed = creator.getWidth()/30f;
		
		lifetime = source_ability.getDuration();
		
		scale_factor_y *= 2f;
		
		textureNumber = -1;
		
	}

	protected void animate() {
		
		// The offset grows by width/30 of the creator per frame; the +90 makes rotation 0 point
		// along +y.
		x_mod += Math.cos(Math.toRadians(rotation_degrees + 90f)) * speed;
		y_mod += Math.sin(Math.toRadians(rotation_degrees + 90f)) * speed;
		
		x_coord = creator.getXCoord() + x_mod;
		y_coord = creator.getYCoord() + y_mod;
		
		if(frames_existed%14 == 7){
			
			BattleEffect_Minor_VineSegment segment = new BattleEffect_Minor_VineSegment(creator, x_mod, y_mod, width, rotation_degrees);
			BattleRenderer.battleEffectsMinorList.add(segment);
			
			componentList.add(segment);
			
		}
		
	}

	protected void doEffect() {
		
		// Every 14 frames the heading turns +20 or -10 degrees with equal chance, so on average it
		// drifts 5 degrees per turn toward larger angles.
		if(frames_existed%14 == 0){
			
			if(randomgenerator.nextInt(2) == 0)
					rotation_degrees += 20;
			else
				rotation_degrees -= 10;
				
		}
		
		for(BattleCreature creature: BattleRenderer.battleCreaturesList)
			if(creature.isOnScreen() && (creature.getTeam() != creator.getTeam()) && !hitlist.contains(creature))
				if(BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord) < (creature.getWidth()/2f + width/2f)){
					
					if(!creature.checkDodge(source_ability.getAccuracy())){
						
						onHit(creature);
						creature.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						// A creature goes on hitlist whether it is hit or dodges, so each enemy
						// gets one chance per vine.
						hitlist.add(creature);

					}
					else
						hitlist.add(creature);
						
				}
		
	}

	
	public void onFinished(){
		
		super.onFinished();
		
		for(BattleEffect_Minor_VineSegment segment: componentList)
			segment.fade();
		
	}
	
	
	public void draw(GL10 gl){
		
	}
	
}

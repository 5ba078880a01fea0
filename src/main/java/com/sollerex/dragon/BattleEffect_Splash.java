/*
 * A projectile flung from just ahead of its creator that flies straight for up to 60 frames and
 * stops at the first enemy it strikes. It starts 2/5 of the creator's width out along the
 * creator's facing and moves 0.05 plus the creator's speed each frame. Targets come from
 * BattleRenderer.teamCreaturesList for the creator's other team, and finishing, by hit or timeout,
 * spawns a white splash three times its width.
 */
package com.sollerex.dragon;

import java.util.concurrent.CopyOnWriteArrayList;

public class BattleEffect_Splash extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{166, 83}});
	
	private BattleCreature closest_target;
	private float closest_distance;
	private CopyOnWriteArrayList<BattleCreature> creatureList;
	
	public BattleEffect_Splash(BattleCreature creator, BattleAbility source, float rotation){
		
		super((float)(creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation()+90f))*creator.getWidth()*2/5.0)),
				(float)(creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation()+90f))*creator.getWidth()*2/5.0)),
				creator.getWidth()/3f, NECESSARY_TEXTURES);
		
		source_ability = source;
		
		this.creator = creator;
		rotation_degrees = rotation;
		
		lifetime = 60;
		
		projectile = true;
		type = 100;
		
		speed = (float)(0.05f + creator.getSpeed());
		
	}

	@Override
	protected void animate() {
		
		x_coord += Math.cos(Math.toRadians(rotation_degrees+90f))*speed;
		y_coord += Math.sin(Math.toRadians(rotation_degrees+90f))*speed;
		
	}

	@Override
	protected void doEffect() {
		
		closest_distance = 5f;
		closest_target = null;
		
		 creatureList = BattleRenderer.teamCreaturesList.get(creator.getOtherTeam());
		for(int i=0; i < creatureList.size(); i++) {	if(creatureList.get(i).isOnScreen() && !hitlist.contains(creatureList.get(i))){
			
			distance = BattleRenderer.calculateDistance(creatureList.get(i).getXCoord(), x_coord, creatureList.get(i).getYCoord(), y_coord);
			if(distance < closest_distance){
				
				closest_distance = (float)distance;
				closest_target = creatureList.get(i);
					
				
			}
			
			// Hit radius is 0.75 of the average of the target's half width and the splash's full
			// width; for a target of width 1 and a splash of width 0.4 that is (0.5 + 0.4) / 2 ×
			// 0.75 = 0.3375.
			if(distance < ((creatureList.get(i).getWidth()/2f + width)/2f)*0.75){

				
				if(!creatureList.get(i).checkDodge(source_ability.getAccuracy())){
					
					creatureList.get(i).damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());	
					onHit(creatureList.get(i));
					finished = true;
					
					break;
					
				}
				else
					hitlist.add(creatureList.get(i));
					
			}
		}
			
			
	}}

	@Override
	public void onFinished(){
		
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Splash(x_coord, y_coord, width * 3f, new float[]{1f, 1f, 1f, 1f}));
		
	}
	
	@Override
	public String createInsertCommandString(){
		
		return super.createInsertCommandString() + 1 + ";";
		
	}
}

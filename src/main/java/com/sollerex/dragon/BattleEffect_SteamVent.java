/*
 * A burst of steam centred where its creator stood when the vent was created. On the first frame
 * it releases eight steam puffs around the creator, and on the frame where frames_existed equals
 * lifetime/2 it damages, once, each on-screen enemy within reach that fails its dodge. It draws
 * nothing itself and sends an empty update string.
 */
package com.sollerex.dragon;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_SteamVent extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(BattleEffect_Minor_Steam.NECESSARY_TEXTURES, BattleStatus.NECESSARY_TEXTURES[5]);
	
	private CopyOnWriteArrayList<BattleCreature> creatureList;

	public BattleEffect_SteamVent(BattleCreature creator, BattleAbility source) {

		super(creator.getXCoord(), creator.getYCoord(), 1.5f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		source_ability = source;
		
		lifetime = source_ability.getDuration();
		type = 103;
		
	}

	protected void animate() {
		
		if(frames_existed == 1)
			for(i=0; i<8; i++) {
				
				// Angles 0, 45, up to 315 cover a full circle.
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Steam(creator, i * 45));
				
			}
		
	}

	protected void doEffect() {
		
		if(frames_existed == lifetime/2){
			
			creatureList = BattleRenderer.teamCreaturesList.get(creator.getOtherTeam());
			
			for(int i=0; i < creatureList.size(); i++) {
			
				if(creatureList.get(i).isOnScreen())
					if(BattleRenderer.calculateDistance(creatureList.get(i).getXCoord(), x_coord, creatureList.get(i).getYCoord(), y_coord) < (creatureList.get(i).getWidth()/2f + width/2f))
						if(!creatureList.get(i).checkDodge(source_ability.getAccuracy())){
							
							onHit(creatureList.get(i));
							creatureList.get(i).damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
							
						}
			}
			
		}
		
	}
	
	public void draw(GL10 gl){
		

		
	}

	public String createUpdateCommandString(){
		
		return "";
		
	}
}

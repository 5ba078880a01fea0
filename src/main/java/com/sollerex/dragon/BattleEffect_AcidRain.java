package com.sollerex.dragon;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stationary area effect that lasts for the ability's duration; raindrops and damage run on
 * separate timers.
 */
public class BattleEffect_AcidRain extends BattleEffect {
	
	private CopyOnWriteArrayList <BattleCreature> creatureList;
	
	public final static int NECESSARY_TEXTURES [];
	
	
	static {
		// Raindrop textures plus the first texture group of BattleStatus.
		NECESSARY_TEXTURES = asOneArray(BattleEffect_Minor_AcidRaindrop.NECESSARY_TEXTURES, BattleStatus.NECESSARY_TEXTURES[0]);
	}
	
	public BattleEffect_AcidRain(BattleCreature creator, BattleAbility source_ability, float x, float y){
		super(x, y, 3, NECESSARY_TEXTURES);	
		this.creator = creator;
		this.source_ability = source_ability;
		lifetime = this.source_ability.getDuration();
		this.type = 101;
	}
	protected void animate(){
		//Add one new droplet every five frames
		if (frames_existed%5 == 0){
			// Randomly choose a place within the rain's area
			float arr[] = {(float) (x_coord-width/2.0+width*randomgenerator.nextFloat()),(float) (y_coord-width/2.0+width*randomgenerator.nextFloat())};
			// Drops fall anywhere in the width-by-width square, though hits are tested against a
			// circle.
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_AcidRaindrop(arr[0], arr[1], 0.3f, new float[] {0,1,0,1}));
		}
	}
	protected void doEffect(){
		// The rain hits once every getFrequency() frames
		if (frames_existed%source_ability.getFrequency() == 0){
			// Check for collisions with every creature on the team that this
			// Activity doesn't belong to
			creatureList = BattleRenderer.teamCreaturesList.get(creator.getOtherTeam());
			for (int i = 0; i < creatureList.size(); i++) {
				// If this creature is close enough to the center of the effect
				if (creatureList.get(i).isOnScreen() && (BattleRenderer.calculateDistance(creatureList.get(i).getXCoord(), x_coord,
						creatureList.get(i).getYCoord(), y_coord) < ((creatureList.get(i).getWidth() / 2f) + (width / 2f)))) {
					// Hit it unless dodge succeeds
					if (!creatureList.get(i).checkDodge(source_ability.getAccuracy())) {
						onHit(creatureList.get(i));
						creatureList.get(i).damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					}
				}
			}
		}
	}
	// The raindrops take care of the drawing
	public void draw(GL10 gl) {
		
	}
	
	/**
	 * Nothing here moves the rain after creation, so it sends no position update.
	 */
	public String createUpdateCommandString(){
		return "";
	}
}

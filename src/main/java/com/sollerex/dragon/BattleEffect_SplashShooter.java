/*
 * Fires a fan of splash projectiles from its creator, adding a new BattleEffect_Splash every 5
 * frames over a lifetime of five frames per requested shot, and draws nothing itself.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_SplashShooter extends BattleEffect{
	
	int numberOfShots;
	
	public BattleEffect_SplashShooter(BattleCreature creator, BattleAbility source, int number){
		
		super(creator.getXCoord(), creator.getYCoord(), 0.0f, new int[1]);
		
		source_ability = source;
		
		this.creator = creator;
		numberOfShots = number;
		
		lifetime = numberOfShots * 5;
		
		doNotTransmitInMultiplayer = true;
		
	}

	@Override
	public void animate() {//does not animate
		
	}

	/**
	 * nextInt(21) gives 0 to 20, so each shot heads along the creator's current rotation plus -10
	 * to +10 degrees.
	 */
	@Override
	public void doEffect() {
//add a splash every 5 frames, spread randomly around the creator's rotation
		if(frames_existed%5 == 0)
			BattleRenderer.battleEffectsList.add(new BattleEffect_Splash(creator, source_ability, (float)(creator.getRotation() - 10 + randomgenerator.nextInt(21))));
		
	}
	
	public void draw(GL10 gl){
		
	}

}

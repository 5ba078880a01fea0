/*
 * Surrounds its creator with a square field, 1.5 times the creator's width, that follows the
 * creator's position and rotation every frame and turns back enemy projectiles entering it.
 * doEffect scans the shared BattleRenderer.battleEffectsList, and each overlapping enemy
 * projectile either breaks the shield or is reversed, handed to the shield's creator and marked
 * with three sparks. The shield ends at once when its creator is dying, and otherwise lasts the
 * source ability's duration.
 */
package com.sollerex.dragon;

public class BattleEffect_ShieldOfLight extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[] {2}, BattleEffect_Minor_Spark.NECESSARY_TEXTURES);
	
	public BattleEffect_ShieldOfLight(BattleCreature creator, BattleAbility source){
		
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() * 1.5f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		source_ability = source;
		
		lifetime = source_ability.getDuration();
		type = 46;
		
		animation_frame = 0;
		animation_rows = 4;
		animation_columns = 4;
		// Sixteen frames on a 4 by 4 sheet; animate advances one per call and wraps back to 0
		// after frame 15.
		animation_total_frames = 16;
		
	}
	
	protected void animate(){
		
		animation_frame++;
		animation_frame %= animation_total_frames;
		
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		rotation_degrees = (float)creator.getRotation();

	}

	@Override
	protected void doEffect() {
		
		if(!creator.isDying()){
			
			BattleEffect_Minor_Spark sparks_on_deflection;
			
			for(BattleEffect effect: BattleRenderer.battleEffectsList){
				
				// Axis-aligned overlap of two squares, the projectile's half width against the
				// shield's half width on both axes, so the projectile's height is taken as equal
				// to its width.
				if( (effect.getCreator().getTeam() != creator.getTeam()) &&
				effect.isProjectile() &&
				(effect.getXCoord() + (effect.getWidth()/2f) > x_coord - (width/2f)) &&
				 (effect.getXCoord() - (effect.getWidth()/2f) < x_coord + (width/2f)) &&
				 (effect.getYCoord() - (effect.getWidth()/2f) < y_coord + (width/2f)) &&
				 (effect.getYCoord()+ (effect.getWidth()/2f) > y_coord - (width/2f))){

					// nextInt(3) gives 0 to 2, so a projectile whose creator has getGaiasPower 1
					// breaks the shield one time in three, and 3 or more always breaks it; break
					// stops the scan at that projectile.
					if(randomgenerator.nextInt(3) < effect.getCreator().getGaiasPower()){
						
						finished = true;
						break;
					}
					else{
						
						// Turns the projectile back by 180 degrees plus a random -30 to 29, and
						// setCreator makes it count as the shield owner's, so the team test above
						// skips it from then on.
						effect.setRotation(effect.getRotation() - 180f + (randomgenerator.nextInt(60)-30));
						effect.setAngleOfMovement(effect.getAngleOfMovement() - 180f+(randomgenerator.nextInt(60)-30));
						effect.setCreator(creator);
						
						sparks_on_deflection = new BattleEffect_Minor_Spark(0.15f, rotation_degrees, 1);
						BattleRenderer.battleEffectsMinorList.add(sparks_on_deflection);
						// Each spark flies roughly sideways, 90 degrees plus -45 to 44 off the new
						// heading, at 51 to 100 percent of the projectile's speed.
						sparks_on_deflection.addSpark(effect.getXCoord(), effect.getYCoord(), effect.getRotation() + 90f + (randomgenerator.nextInt(90)-45), effect.getSpeed() - (effect.getSpeed()*(randomgenerator.nextInt(50)/100f)));
						sparks_on_deflection.addSpark(effect.getXCoord(), effect.getYCoord(), effect.getRotation() + 90f + (randomgenerator.nextInt(90)-45), effect.getSpeed() - (effect.getSpeed()*(randomgenerator.nextInt(50)/100f)));
						sparks_on_deflection.addSpark(effect.getXCoord(), effect.getYCoord(), effect.getRotation() + 90f + (randomgenerator.nextInt(90)-45), effect.getSpeed() - (effect.getSpeed()*(randomgenerator.nextInt(50)/100f)));						
					}
				}
			}
			
		}
		else
			finished = true;
		
	}
	
	public String createUpdateCommandString(){
		
		return "9;" + identifier + ";";
		
	}
	
	public int interpretUpdateCommandString(String update, int index0, int index1){
		
		sIndex[0] = index0;
		sIndex[1] = index1;
		
		return sIndex[1];
		
	}

}

/*
 * A spinning shield around its creator that sets the creator's starfish shield flag and resets its
 * shield damage counter, then bursts into projectiles on its last frame. Every 30 frames it reads
 * the creator's counted damage to choose how many shield arms to draw and fire. On frame lifetime
 * - 1 it launches a forward and a backward projectile for each arm, and onFinished clears the
 * flag.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_StarfishShield extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{181, 180}});
	
	private float rotationSpeed;
	
	private int numberOfShields = 1;
	private int accumulatedDamage = 0;

	public BattleEffect_StarfishShield(BattleCreature creature, BattleAbility source){
		
		super(creature.getXCoord(), creature.getYCoord(), creature.getWidth() * 3f/2f, NECESSARY_TEXTURES);
		
		creator = creature;
		source_ability = source;
		
		lifetime = source_ability.getDuration();

		creator.resetStarfishShieldDamage();
		creator.setStarfishShield(true);
		
	}

	protected void animate() {
		
		rotationSpeed = 3f 
				+ 7f*(frames_existed/lifetime);
		rotation_degrees += rotationSpeed;
		
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		
	}

	protected void doEffect() {
		
		if(frames_existed%30 == 0){
			
			accumulatedDamage = creator.getStarfishShieldDamage();

			// Below 50 the previous count is kept, so numberOfShields never drops; 50 to 99 gives
			// 2 arms and 100 or more gives 3.
			if(accumulatedDamage >= 100)
				numberOfShields = 3;
			else if(accumulatedDamage >= 50)
				numberOfShields = 2;
			
		}
		
		if(frames_existed == lifetime-1){
			
			for(int i=0; i < numberOfShields; i++){
				
				// Arm i fires one projectile at rotation - 45 + 60i carrying the ability's damage
				// plus the accumulated damage, and one on the opposite side at rotation + 135 +
				// 60i carrying only the accumulated damage, both starting width/2 from the centre.
				// With accumulated damage 60 and ability damage 20 there are 2 arms: two
				// projectiles of 80 and two of 60.
				BattleRenderer.battleEffectsList.add(new BattleEffect_StarfishShield_Projectile(creator, source_ability, (float)(x_coord + (width/2f) * Math.cos(Math.toRadians(rotation_degrees - 45 + (60*i)))), (float)(y_coord + (width/2f) * Math.sin(Math.toRadians(rotation_degrees - 45 + (60*i)))), width/3f, rotation_degrees - 45 + (60*i), (int)source_ability.getDamage() + accumulatedDamage));
				BattleRenderer.battleEffectsList.add(new BattleEffect_StarfishShield_Projectile(creator, source_ability, (float)(x_coord + (width/2f) * Math.cos(Math.toRadians(rotation_degrees + 135 + (60*i)))), (float)(y_coord + (width/2f) * Math.sin(Math.toRadians(rotation_degrees + 135 + (60*i)))), width/3f, rotation_degrees + 135 + (60*i), accumulatedDamage));

				
			}
			
		}
		
	}
	
	public void draw(GL10 gl){
		
		player_x_coord = BattleRenderer.player.getXCoord();
		player_y_coord = BattleRenderer.player.getYCoord();

		
		// Skips all drawing unless the shield is within 5 units of the player.
		if((BattleRenderer.calculateDistance(player_x_coord, x_coord, player_y_coord, y_coord)< 5) ){//only show effects if sufficiently close to the player
		
			gl.glLoadIdentity();
			
			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
			//translate
			gl.glTranslatef(0f,BattleRenderer.PLAYER_Y_OFFSET ,0f);
			//rotate the view against the player's rotation
			gl.glRotatef((float) (360f - BattleRenderer.player.getRotation()), 0, 0, 1f);
			
			x_distance = (float) Math.abs(player_x_coord - x_coord);
			y_distance = (float) Math.abs(player_y_coord - y_coord);
	        
	    	//x-translates
			player_x_sign = Math.signum(player_x_coord);
			// Once the distance on an axis is at least MAP_SIZE - 5 the determiner becomes 1 and
			// the offset is replaced by the wrap-around value, drawing the shield across the map
			// edge; with MAP_SIZE 100, player x 48 and shield x -49, distance 97 gives determiner
			// 1 and translate 2 + 1 = 3.
			cross_wrap_x_translate = (player_x_sign * (BattleRenderer.MAP_SIZE/2f -  Math.abs(player_x_coord)) + (player_x_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(x_coord))));
			cross_wrap_x_determiner = (int)(x_distance/(BattleRenderer.MAP_SIZE - 5));

			final_x_translate = (x_coord - player_x_coord) + (cross_wrap_x_determiner) * (player_x_coord - x_coord + cross_wrap_x_translate);
			
			//y translates
			player_y_sign = Math.signum(player_y_coord);
			cross_wrap_y_translate = (player_y_sign * (BattleRenderer.MAP_SIZE/2f -  Math.abs(player_y_coord)) + (player_y_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(y_coord))));
			cross_wrap_y_determiner = (int)(y_distance/(BattleRenderer.MAP_SIZE - 5));
			final_y_translate = (y_coord - player_y_coord) + (cross_wrap_y_determiner) * (player_y_coord - y_coord + cross_wrap_y_translate);

			//rotate and draw
			gl.glTranslatef((float) final_x_translate, (float)final_y_translate, -4f);
	        gl.glRotatef(rotation_degrees, 0, 0, 1f);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
	        gl.glScalef(scale_factor_x, scale_factor_y, 1f);
			quad.draw(gl);
			
			// Each extra arm is the same quad turned another 60 degrees, matching the 60 degree
			// steps between projectile pairs.
			if(numberOfShields > 1){
				gl.glRotatef(60, 0, 0, 1f);
				quad.draw(gl);

			}
			if(numberOfShields > 2){
				gl.glRotatef(60, 0, 0, 1f);
				quad.draw(gl);

			}
			
		}
		
	}

	/**
	 * Clears the flag set in the constructor.
	 */
	public void onFinished(){
		
		creator.setStarfishShield(false);
		
	}

	public String createInsertCommandString(){
		
		return super.createInsertCommandString() + 0 + ";";
		
	}
	
	public String createUpdateCommandString(){
		
		return "";
		
	}

}

package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animated ball that shocks one touching enemy every 30 frames.
 */
public class BattleCreature_NPC_LightningBall extends BattleCreature_NPC {

	private int animationFrame = 0;
	private int animationTotalFrames = 16;
	/**
	 * Per-instance offset of 0..29, so balls spawned together do not all strike on the same frame.
	 */
	private int damageOffset = randomgenerator.nextInt(30);
	
	public BattleCreature_NPC_LightningBall(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, double[] affinities, int[] stats, int[] elemental_resistance, int[] status_resistance, int[] passive_abilities, int[] passive_ability_levels, int whichTexture, int[] attack_style, int cunning) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats, elemental_resistance, status_resistance, passive_abilities, passive_ability_levels, whichTexture, attack_style, cunning);
	}

	@Override
	public void move(){
		super.move();
		
		animationFrame++;
		// 16 frames, matching the 4 by 4 grid passed to quad.draw in draw().
		animationFrame %= animationTotalFrames;
		
		// Off-screen balls never strike, and neither do balls outside their pulse frame.
		if((BattleRenderer.framecounter+damageOffset)%30 != 0 || !onScreen){
			return;
		}
		// Shock the first touching on-screen creature of the other team
		for(BattleCreature creature: BattleRenderer.teamCreaturesList.get(getOtherTeam())){
			if(!creature.isOnScreen()){
				continue;
			}
			// A hit needs centres closer than 90% of the summed radii, so widths 1 and 2 must be
			// under 1.35 apart.
			if(BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord) < (width/2.0f+creature.getWidth()/2.0f)*0.9){
				if(creature instanceof BattleCreature_Player){
					// Integer division: a stats[0] of 25 deals 2.
					creature.damage(this, stats[0]/10, 2, 1);
				}else{
					creature.damage(this, stats[0]/10, 2, 1);
				}
				creature.setFlashingDuration(30);
				// Only the first touching creature is struck per pulse.
				break;
			}
		}
	}
	
	/*
	 * What we use if we want the sprite to be unlit or have some distinct, predetermined color
	 */
	protected void setColors(){
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
	}
	
	/**
	 * Draws the body at the current animation frame. Returns false without drawing when off screen
	 * or invisible.
	 */
	public boolean draw(GL10 gl){
		if((!onScreen) || invisible){
			return false;
		}
		
    	player_x_coord = BattleRenderer.player.getXCoord();
    	player_y_coord = BattleRenderer.player.getYCoord();
    	x_distance = Math.abs(player_x_coord - x_coord);
    	y_distance = Math.abs(player_y_coord - y_coord);
		
		preDraw(gl);
		
			gl.glLoadIdentity();
			// Set Color 
			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
			
			// Perform Translation for viewing first
	    	gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
	    	// rotate to face player    	
	    	gl.glRotatef((float)(360 - BattleRenderer.player.getRotation()), 0, 0, 1);
	    	
	    	// Perform Translation based on player position
	    	// but also account for situations where the max amount we can 
	    	// translate is not enough - and in cases where we are crossing
	    	// over the world wrap
	    	
	    	// We also have to make certain that we translate 
	    	// by different amounts for x and y so we can get
	    	// a reasonably spherical map
	    	
	    	player_x_sign = Math.signum(player_x_coord);
	    	cross_wrap_x_translate = player_x_sign*(BattleRenderer.MAP_SIZE/2.0f - Math.abs(player_x_coord)) + player_x_sign * (BattleRenderer.MAP_SIZE/2.0f - Math.abs(x_coord)); 
	    	// The determiner is 1 only when the gap is at least MAP_SIZE-5, across the wrap, and
	    	// the translate then becomes the distance around the seam. With MAP_SIZE 100, player x
	    	// 48 and ball x -47, the gap is 95, so the ball is drawn 2+3 = 5 ahead.
	    	cross_wrap_x_determiner = (int)(x_distance/(BattleRenderer.MAP_SIZE-5f));
	    	final_x_translate = (float)(x_coord-player_x_coord + cross_wrap_x_determiner*(player_x_coord-x_coord + cross_wrap_x_translate));
	    	
	    	player_y_sign = Math.signum(player_y_coord);
	    	cross_wrap_y_translate = player_y_sign*(BattleRenderer.MAP_SIZE/2.0f - Math.abs(player_y_coord)) + player_y_sign * (BattleRenderer.MAP_SIZE/2.0f - Math.abs(y_coord)); 
	    	cross_wrap_y_determiner = (int)(y_distance/(BattleRenderer.MAP_SIZE-5f));
	    	final_y_translate = (float)(y_coord-player_y_coord + cross_wrap_y_determiner*(player_y_coord-y_coord + cross_wrap_y_translate));
	    	
	    	gl.glTranslatef(final_x_translate, final_y_translate, -4f);    	
			
			gl.glRotatef(rotation_degrees, 0, 0, 1);
			gl.glRotatef(rotation_degrees_x, 1, 0, 0); //Rotate Up and Down
			
		    gl.glScalef(scale_factor, scale_factor, 1);
		    preDraw2(gl);
		    
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
		    
		    quad.draw(gl, animationFrame, 4f, 4f);
		    
		    drawWings(gl);
			
		    drawHealthBar(gl);
		    
		return true;
	}
	
}

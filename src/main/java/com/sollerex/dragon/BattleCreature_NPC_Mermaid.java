/*
 * A mermaid NPC with its own draw path, in which the body bobs in depth and pitches up and down
 * while a tail swings below it. The flap counter cycles over 600 steps at a rate set by current
 * speed. Each move recomputes body pitch, tail pitch and depth offset from the counter as
 * phase-shifted sine and cosine waves. The constructor seeds the same values from a random phase.
 * The tail yaws against recent turns and eases back to centre.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_NPC_Mermaid extends BattleCreature_NPC{
	
	public static final float NORMAL_SIZE = 0.6f;
	private float tailRotation = 0;
	private float tailRotation_x = 0;
	private float zTranslate = 0;
	/**
	 * Recomputed from speed on every flap step, so this starting value is overwritten on the first
	 * move.
	 */
	private int flapRate = 10;
	
	public BattleCreature_NPC_Mermaid(int team, float width,
			float starting_x, float starting_y, float starting_rotation,
			float maxHealth, float max_speed, double[] affinities, int[] stats,
			int[] elemental_resistance, int[] status_resistance,
			int[] passive_abilities, int[] passive_ability_levels,
			int whichTexture, int[] attack_style, int cunning, Dragon.Wing wing,
			Dragon.Body body, int wingsets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats,
				elemental_resistance, status_resistance, passive_abilities,
				passive_ability_levels, whichTexture, attack_style, cunning, wing, body, wingsets);
		
		quad = new Quad(0.5f, 1.0f);
		scale_factor = width;
		
		flapPeriod = 600;
		flapCounter = randomgenerator.nextInt(flapPeriod);
		// Body pitch is 20*sin(counter/period*360 degrees). For example, counter 150 of 600 gives
		// 20 degrees.
		rotation_degrees_x = (float)(20*Math.sin(Math.toRadians(((float)flapCounter/flapPeriod)*360.0)));
		// Tail pitch uses the counter shifted by three quarters of the period, so at counter 150
		// the shifted phase is 0 and the tail is level while the body is at full pitch.
		tailRotation_x = (float)((20.0)*Math.sin(Math.toRadians(((float)(flapCounter+((flapPeriod*3)/4.0))%flapPeriod)/flapPeriod*360.0)));
		// The depth offset is a cosine of the counter shifted by half a period.
		zTranslate = (float)((0.25)*Math.cos(Math.toRadians(((float)(flapCounter+((flapPeriod*2)/4.0))%flapPeriod)/flapPeriod*360.0)));
	}

	@Override
	public void move() {
		super.move();
		
		submoveFlapWings();
		
		// Each turn pushes the tail the other way, and the tail is clamped to ±30 degrees. Inside
		// that range it eases 1 degree per tick back to 0. For example, a turn of 5 gives -5, and
		// then -4 on the next tick without turning.
		tailRotation -= lastTurnAmount;
		if(tailRotation < -30){
			tailRotation = -30;
		}else if(tailRotation > 30){
			tailRotation = 30;
		}else if(tailRotation > 0){
			tailRotation = Math.max(0, tailRotation - 1);
		}else if(tailRotation < 0){
			tailRotation = Math.min(0, tailRotation + 1);
		}
		
		// Cleared after use so the same turn is not applied to the tail again on the next tick.
		lastTurnAmount = 0;
	
		rotation_degrees_x = (float)((Math.sin(Math.toRadians(((float)flapCounter/flapPeriod)*360.0)))*20);
		// The tail pitch keeps the same phase shifts as in the constructor, so the motion
		// continues smoothly from the seeded values.
		tailRotation_x = (float)((Math.sin(Math.toRadians(((float)(flapCounter+((flapPeriod*3)/4.0))%flapPeriod)/flapPeriod*360.0))*20));
		zTranslate = (float)(0.4f*Math.cos(Math.toRadians(((float)(flapCounter+((flapPeriod*2)/4.0))%flapPeriod)/flapPeriod*360.0)));
	}

	@Override
	protected void setColors() {
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
	}

	@Override
	protected void submoveFlapWings() {
		// The rate is truncated to an int. Half speed gives 5 steps per tick, and at rest it gives
		// 0, which freezes the animation.
		flapRate = (int)(10.0f*(speed/maxSpeed));
		flapCounter+=flapRate;
		// At full speed a 600-step cycle takes 60 ticks.
		flapCounter%=flapPeriod;
	}
	
	public boolean draw(GL10 gl){
		if((!onScreen) || invisible){
			return false;
		}
		
	 	// The player position and distances are cached in fields for the wrap-around maths below.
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
	    	cross_wrap_x_determiner = (int)(x_distance/(BattleRenderer.MAP_SIZE-5f));
	    	// The determiner is 1 only when the x gap reaches MAP_SIZE-5, and the translate then
	    	// becomes cross_wrap_x_translate instead of the raw difference. For example, with
	    	// MAP_SIZE 100, player 48 and creature -48, the gap of 96 gives a translate of 4
	    	// rather than -96.
	    	final_x_translate = (float)(x_coord-player_x_coord + cross_wrap_x_determiner*(player_x_coord-x_coord + cross_wrap_x_translate));
	    	
	    	player_y_sign = Math.signum(player_y_coord);
	    	cross_wrap_y_translate = player_y_sign*(BattleRenderer.MAP_SIZE/2.0f - Math.abs(player_y_coord)) + player_y_sign * (BattleRenderer.MAP_SIZE/2.0f - Math.abs(y_coord)); 
	    	cross_wrap_y_determiner = (int)(y_distance/(BattleRenderer.MAP_SIZE-5f));
	    	// The same wrap handling is applied to y.
	    	final_y_translate = (float)(y_coord-player_y_coord + cross_wrap_y_determiner*(player_y_coord-y_coord + cross_wrap_y_translate));
	    	
	    	gl.glTranslatef(final_x_translate, final_y_translate, -4f);    
	    	
	    	// The depth bob is applied before the facing rotation and scale.
	    	gl.glTranslatef(0, 0, zTranslate);
			gl.glRotatef(rotation_degrees, 0, 0, 1);
			gl.glScalef(scale_factor, scale_factor, 1);
			
			preDraw2(gl);
			
			// Pitches the body about a pivot a third of the quad's height below the origin by
			// translating there, rotating and translating back.
			gl.glTranslatef(0, -quad.getHeight()/3, 0);
			gl.glRotatef(rotation_degrees_x, 1, 0, 0); //Rotate Up and Down
			gl.glTranslatef(0, quad.getHeight()/3, 0);
			
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
		    quad.draw(gl);
		    
		    // The tail is drawn while the pitched body matrix is still current, so the body's
		    // pitch carries over to it.
		    drawWings(gl);
			
		    drawHealthBar(gl);
		return true;
	}
	
	// Draws the tail
	@Override
	protected void drawWings(GL10 gl){
        gl.glPushMatrix(); {
        	// The tail pivots at the same point as the body pitch, then yaws by tailRotation and
        	// pitches by tailRotation_x before being moved a further quarter height down.
        	gl.glTranslatef(0, -quad.getHeight()/3, 0);
        	
		        gl.glRotatef(tailRotation, 0, 0, 1);
		        gl.glRotatef(tailRotation_x, 1, 0, 0);
		        gl.glTranslatef(0, -quad.getHeight()/4, 0);
		    	
		    	gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
		    	// The tail reuses the body quad's shape with the first wing texture.
		    	quad.draw(gl);
	    } gl.glPopMatrix();
        
	}
	
}

/*
 * Shows a two-layer exhaust quad behind the creator and moves it with the creator every frame. The
 * second texture layer scrolls along its V axis. Building the effect turns on the creator's jets
 * at the ability's level, and finishing turns them off. Drawing happens only within 5 units of the
 * player, and the position is wrapped across the map edge when that is the shorter way. Update
 * strings are empty.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Jets extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = new int[] {168, 169};	//	168-169
	
	/**
	 * Scroll amount for the second texture, from 0 up to but not including 1.
	 */
	private float texOffset;
	
	private float[] firstTexCoords = new float[] {
			0.0f, 0.0f, 
			0f, 1f, 
			1f, 1f, 
			1f, 0.0f};
	
	private float[] secondTexCoords = new float[] {
			0.0f, 0.0f, 
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f};
	
	public BattleEffect_Jets(BattleCreature creator, BattleAbility source)
	{
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth()/2F, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		
		this.rotation_degrees = (float) creator.getRotation();
		
		lifetime = source_ability.getDuration();
		
		// The quad is half the creator's width across and one full width long; scaling stays at 1
		// so these sizes are drawn as is.
		quad = new Quad(creator.getWidth()/2F, creator.getWidth());
		
		scale_factor_x = 1F;
		scale_factor_y = 1F;
		
		// Rotation - 90 puts the quad's centre half its height behind the creator.
		x_coord = (float) (creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() - 90)) * (quad.getHeight()/2.0d)));
		y_coord = (float) (creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() - 90)) * (quad.getHeight()/2.0d)));
		
		initialEffect();
	}
	
	@Override
	protected void initialEffect()			//Activates the embers on the creature, making their jets show.
	{
		creator.setJets(source_ability.getLevel());
	}

	@Override
	protected void animate()
	{
		/*Move with creature*/
		x_coord = (float) (creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() - 90)) * (quad.getHeight()/2.0d)));
		y_coord = (float) (creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() - 90)) * (quad.getHeight()/2.0d)));
	    
		rotation_degrees = (float) creator.getRotation();
	
		// Steps 0.05 a frame, so the scroll repeats every 20 frames.
		texOffset = (texOffset + 0.05F) % 1.0F;
		// Only the V values of the second layer shift; the first layer stays fixed.
		secondTexCoords[1] = 0.0f - texOffset;
		secondTexCoords[3] = 1.0f - texOffset;
		secondTexCoords[5] = 1.0f - texOffset;
		secondTexCoords[7] = 0.0f - texOffset;
	}
	
	@Override
	public void onFinished()
	{
		super.onFinished();
		
		//Deactivate the embers on the creature.
		creator.setJets(0);
	}
	
	@Override
	public void draw(GL10 gl)
	{
	    //These first two things assists in various graphics drawing.
		player_x_coord = BattleRenderer.player.getXCoord();
		player_y_coord = BattleRenderer.player.getYCoord();
		
		//Draws only if relatively close to the player.
		if (BattleRenderer.calculateDistance(player_x_coord, x_coord, player_y_coord, y_coord) < 5)
	    {
			gl.glLoadIdentity();
	        gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
	
	        gl.glTranslatef(0f, BattleRenderer.PLAYER_Y_OFFSET, 0f);	    
	        gl.glRotatef((float)(360 - BattleRenderer.player.getRotation()), 0.0f, 0.0f, 1.0f);
	        
	        x_distance = Math.abs(player_x_coord - x_coord);
	        y_distance = Math.abs(player_y_coord - y_coord);
	        
	        player_x_sign = Math.signum(player_x_coord);
	        // For MAP_SIZE 100, player x 48 and effect x -49: distance 97, determiner int(97/95) =
	        // 1, cross term (50-48)+(50-49) = 3, so final x is -97 + 97 + 3 = 3, i.e. across the
	        // edge.
	        cross_wrap_x_translate = (player_x_sign * ((BattleRenderer.MAP_SIZE / 2F) - Math.abs(player_x_coord)) 
	                + player_x_sign * ((BattleRenderer.MAP_SIZE / 2F) - Math.abs(x_coord)));
	        // Either 0 or 1 in practice: 0 keeps the plain difference x_coord - player_x_coord, 1
	        // swaps it for the path across the edge.
	        cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5F));
	        final_x_translate = (x_coord - player_x_coord + cross_wrap_x_determiner * 
	                ((player_x_coord - x_coord) + cross_wrap_x_translate));
	        
	        player_y_sign = Math.signum(player_y_coord);
	        cross_wrap_y_translate = (player_y_sign * ((BattleRenderer.MAP_SIZE / 2F) - Math.abs(player_y_coord)) 
	                + player_y_sign * ((BattleRenderer.MAP_SIZE / 2F) - Math.abs(y_coord)));
	        cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5F));
	        final_y_translate = (y_coord - player_y_coord + cross_wrap_y_determiner * 
	                ((player_y_coord - y_coord) + cross_wrap_y_translate));
	        
			// Moves the quad onto its place relative to the player, at depth -4.
			gl.glTranslatef((float)final_x_translate, (float)final_y_translate, -4f); 
	
			gl.glRotatef(rotation_degrees, 0.0f, 0.0f, 1f);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
	
	        gl.glScalef(scale_factor_x, scale_factor_y, 1f);
	        // Draws both textures in one call, 168 with the fixed coordinates and 169 with the
	        // scrolling ones.
	        quad.draw(gl, 168, firstTexCoords, 169, secondTexCoords);
	    }
	}
	
	@Override
	public String createUpdateCommandString()		//Doesn't matter.
	{
		// Sends no state, so other clients only see the position from the insert and the per-frame
		// follow in animate.
		return ("");
	}
}

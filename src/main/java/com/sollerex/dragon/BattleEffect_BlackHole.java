/*
 * Places a spinning vortex at a fixed point that grows, holds, then shrinks, and pulls enemy-team
 * creatures and enemy projectiles toward its centre every frame. animate() sets the scale for each
 * phase and spawns a gravity-line minor effect every tenth counted frame. doEffect() reads that
 * scale, so at ability level above 1 the damage area grows and shrinks with the drawing. draw()
 * places the vortex relative to the player, wraps it across the map edge when needed, and layers a
 * base texture under two animation frames.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_BlackHole extends BattleEffect{

	/**
	 * Merges this effect's own texture ids with those of the gravity line it spawns, so both are
	 * available.
	 */
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{126, 4}, BattleEffect_Minor_GravityLine.NECESSARY_TEXTURES);
	/**
	 * Distance a pulled target moves per frame; it is also the snap threshold in doEffect().
	 */
	private float pull_rate = 0.03f;
	/**
	 * Counts only during the grow and hold phases, so no gravity lines appear in the last quarter.
	 */
	private int line_counter = 0;
	
	private float range;
	
	private float x_distance;
	private float y_distance;
	
	private float distance;
	
	private float angle;
	
	private int level;
	
	
	public BattleEffect_BlackHole(BattleCreature creator, BattleAbility ability, float x, float y, float range) {
		super(x, y, 2, NECESSARY_TEXTURES);
		this.creator = creator;
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		animation_total_frames = 32;
		animation_looping = true;
		source_ability = ability;
		lifetime = source_ability.getDuration();
		// Scale starts at zero. With lifetime 200, scale rises from 0 to about 0.98 over frames 0
		// to 49, holds at 1 through frame 149, then falls toward 0 by frame 199.
		scale_factor_x = 0;
		scale_factor_y = 0;
		type = 5;
		this.range = range;
		this.level = ability.getLevel();
	}

	@Override
	protected void animate() {
		rotation_degrees += 0.2;
		// Adds 1 only on odd frames, so the sheet advances at half the frame rate.
		animation_frame += (frames_existed % 2);
		animation_frame %= animation_total_frames;
		
		// Grow during the first quarter, hold, then shrink during the last quarter
		if(frames_existed < lifetime / 4.0){
			scale_factor_x = (float) (frames_existed / (lifetime / 4.0));
			line_counter++;
		}else{
			if(frames_existed < (lifetime * 3.0) / 4.0){
				scale_factor_x = 1;
				line_counter++;
			}else{
				scale_factor_x = (float) (1 - ((frames_existed - ((lifetime * 3.0) / 4.0)) / (lifetime / 4.0)));
			}
		}
		scale_factor_y = scale_factor_x;
		
		// Reset to zero on spawn, so a line appears every 10 counted frames.
		if(line_counter == 10){
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_GravityLine(x_coord, y_coord, pull_rate, scale_factor_x));
			line_counter = 0;
		}
	}

	@Override
	protected void doEffect() {
		for(BattleCreature c : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam())){
			if(c.isOnScreen()){
				distance = (float) BattleRenderer.calculateDistance(c.getXCoord(), x_coord, c.getYCoord(), y_coord);
				if(distance < range){
					// A creature closer than one step would overshoot the centre, so it is placed
					// on the centre instead.
					if(distance > pull_rate){
						angle = (float) BattleRenderer.calculateAngle(y_coord, c.getYCoord(), x_coord, c.getXCoord());
						c.changeCoordsByEffect((float)Math.cos(angle) * pull_rate , (float)Math.sin(angle) * pull_rate);
					}else{
						c.setCoordsByEffect(x_coord, y_coord);
					}
					if(level > 1){
						// Damage reaches only half the scaled width, so nothing is hit while the
						// scale is zero.
						if(distance < ((width * scale_factor_x) / 2)){
							if(frames_existed % source_ability.getFrequency() == 0){
								onHit(c);
								c.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
							}
						}
					}
				}
			}
		}
		
		// Enemy projectiles are pulled in as well
		for(BattleEffect b : BattleRenderer.battleEffectsList){
			if(b.isProjectile() && b.getCreator().getTeam() != creator.getTeam()){
				// Projectiles get no snap step, so each one in range moves the full pull_rate.
				distance = (float) Math.sqrt(Math.pow(x_coord - b.getXCoord(), 2) + Math.pow(y_coord - b.getYCoord(), 2));
				if(distance < range){
					angle = (float) BattleRenderer.calculateAngle(y_coord, b.getYCoord(), x_coord, b.getXCoord());
					b.changeCoordsByEffect((float)Math.cos(angle) * pull_rate , (float)Math.sin(angle) * pull_rate);
				}
			}
		}
	}
	
	@Override
	public void draw(GL10 gl){
		gl.glLoadIdentity();
		gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
		gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
		gl.glRotatef((float)(360 - BattleRenderer.player.getRotation()), 0, 0, 1);
		
		x_distance = Math.abs(BattleRenderer.player.getXCoord() - x_coord);
		y_distance = Math.abs(BattleRenderer.player.getYCoord() - y_coord);
		
		player_x_sign = Math.signum(BattleRenderer.player.getXCoord());
		cross_wrap_x_translate = player_x_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(BattleRenderer.player.getXCoord())) + 
				player_x_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(x_coord));
		// Evaluates to 0 unless the effect is at least MAP_SIZE - 5 away on this axis. At 1,
		// final_x_translate reduces to cross_wrap_x_translate, which draws the effect across the
		// nearer map edge.
		cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5.0f));
		final_x_translate = (x_coord - BattleRenderer.player.getXCoord())
				+ (cross_wrap_x_determiner * (BattleRenderer.player.getXCoord() - x_coord + cross_wrap_x_translate));
		
			player_y_sign = Math.signum(BattleRenderer.player.getYCoord());
			cross_wrap_y_translate = player_y_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(BattleRenderer.player.getYCoord())) + 
					player_y_sign * ((BattleRenderer.MAP_SIZE / 2.0f) - Math.abs(y_coord));
			cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5.0f));
			final_y_translate = (y_coord - BattleRenderer.player.getYCoord())
					+ (cross_wrap_y_determiner * (BattleRenderer.player.getYCoord() - y_coord + cross_wrap_y_translate));
		
		gl.glTranslatef((float) final_x_translate, (float) final_y_translate, -4);
		gl.glRotatef(rotation_degrees, 0, 0, 1);
		gl.glScalef(scale_factor_x, scale_factor_y, 1);
		// Texture 4 is drawn first as a base quad under the animated frames.
		gl.glBindTexture(gl.GL_TEXTURE_2D, BattleRenderer.getTexture(4).texture[0]);
		quad.draw(gl);
		
		gl.glBindTexture(gl.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
		
		if(animation_frame == -1){
			quad.draw(gl);
		}else{
			quad.draw(gl, animation_frame, animation_rows, animation_columns);
			if(animation_looping){
				// Draws a second frame half a cycle ahead, so frame 3 is paired with frame 19 when
				// there are 32 frames.
				quad.draw(gl, (animation_frame + animation_total_frames / 2) % animation_total_frames, animation_rows, animation_columns);
			}
		}
	}
	
}

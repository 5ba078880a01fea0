/*
 * Raises a creature's dodge rate for a time and draws four spinning dark copies of it, wings
 * included, that fade in and out. Either constructor adds the dodge bonus and onFinished removes
 * it. doEffect ends the effect early when the creator is dying. animate keeps the effect on the
 * creator and advances the orbit. draw renders the copies using the creator's body texture and the
 * wing geometry captured by setupWings.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_ShadowCloak extends BattleEffect {

	/**
	 * No textures of its own are listed because draw binds the creator's body and wing textures.
	 */
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[][]{{}});
	
	private boolean[] drawWingSet;
	private float[] wingAttachOffset;
	private float[] wingScaleFactor;
	private float[] wingSeparation;
	private float wingBasicXTranslate;
	private float[] wingsZRotation;
	
	/**
	 * The dodge bonus; onFinished subtracts this same value.
	 */
	private float magnitude;
	
	private int j;
	private int orbit_angle;
	
	public BattleEffect_ShadowCloak(BattleCreature creator, BattleAbility source_ability) { //CONSTRUCTOR FOR USE WITH CREATURES AND ABILITIES
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.source_ability = source_ability;
		this.creator = creator;
		this.lifetime = this.source_ability.getDuration();
		this.magnitude = this.source_ability.getMagnitude();
		creator.setDodgeRate((int) (creator.getDodgeRate() + magnitude));
		this.rotation_degrees = (float) creator.getRotation();
		this.textureNumber = creator.getTextureNumber();
		// RGB stays 0, giving black copies; animate changes only alpha.
		this.colors = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		this.type = 3;
		this.setupWings();
	}
	
	public BattleEffect_ShadowCloak(BattleCreature creator, int duration_number) { //CONSTRUCTOR FOR USE WITH ITEMS
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		// Item strength n sets a lifetime of n*60+240 and a bonus of n*10+50; for n = 2 that is
		// 360 frames and +70 dodge.
		this.lifetime = duration_number*60 + 240;
		this.magnitude = duration_number*10 + 50;
		creator.setDodgeRate((int) (creator.getDodgeRate() + magnitude));
		this.rotation_degrees = (float) creator.getRotation();
		this.textureNumber = creator.getTextureNumber();
		this.colors = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		this.type = 3;
		this.setupWings();
	}
	
	/**
	 * Copies the creator's wing layout once at construction; draw indexes all these arrays by the
	 * same wing-set index j.
	 */
	private void setupWings() {
		this.drawWingSet = this.creator.shouldDrawWings();
		this.wingAttachOffset = this.creator.getWingAttachOffset();
		this.wingScaleFactor = this.creator.getWingScaleFactor();
		this.wingSeparation = this.creator.getWingSeparation();
		this.wingBasicXTranslate = this.creator.getWingBasicXTranslate();
		this.wingsZRotation = this.creator.getWingsZRotation();
	}
	
	@Override
	protected void animate() {
		// Alpha ramps to 0.6 over the first eighth of the lifetime and back to 0 over the last
		// eighth. With lifetime 360 the ramp-in covers frames 0–45, so frame 30 gives 0.4.
		if(this.frames_existed < this.lifetime/8.0) {
			this.colors[3] = (float) ((this.frames_existed / (this.lifetime/8.0)) * 0.6);
		} else if(this.frames_existed > this.lifetime*7.0/8.0) {
			this.colors[3] = (float) (0.6 - ((this.frames_existed - this.lifetime*7.0/8.0) / (this.lifetime/8.0)) * 0.6);
		}
		this.x_coord = this.creator.getXCoord();
		this.y_coord = this.creator.getYCoord();
		this.rotation_degrees = (float) this.creator.getRotation();
		// At 4 degrees per frame, the four copies make a full turn every 90 frames.
		this.orbit_angle += 4;
	}
	
	@Override
	protected void doEffect() {
		if(this.creator.isDying()) {
			this.finished = true;
		}
	}
	
	@Override
	public void onFinished() {
		this.creator.setDodgeRate((int) (this.creator.getDodgeRate() - this.magnitude));
	}

	@Override
	public String createUpdateCommandString() {
		String output = "9;";
		output += this.identifier + ";";
		return output;
	}

	@Override
	public int interpretUpdateCommandString(String commandString, int sIndex1, int sIndex2) {
		sIndex[0] = sIndex1;
		sIndex[1] = sIndex2;
		return sIndex[1];
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glLoadIdentity();
		gl.glColor4f(this.colors[0], this.colors[1], this.colors[2], this.colors[3]);
		gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
		// Rotating by the inverse of the player's rotation draws the effect relative to the
		// player's view.
		gl.glRotatef((float) (360-BattleRenderer.player.getRotation()), 0.0f, 0.0f, 1.0f);
		this.x_distance = Math.abs(BattleRenderer.player.getXCoord()-this.x_coord);
		this.y_distance = Math.abs(BattleRenderer.player.getYCoord()-this.y_coord);
		this.player_x_sign = Math.signum(BattleRenderer.player.getXCoord());
		this.cross_wrap_x_translate = player_x_sign*(BattleRenderer.MAP_SIZE/2.0f-Math.abs(BattleRenderer.player.getXCoord())) + player_x_sign*(BattleRenderer.MAP_SIZE/2.0f-Math.abs(x_coord));
		// The determiner becomes 1 when the two points are at least MAP_SIZE-5 apart on this axis,
		// and the offset is then taken across the map edge. If MAP_SIZE were 100, a player at x 48
		// and a cloak at x -48 are 96 apart, so the offset is 2 + 2 = 4 instead of -96.
		this.cross_wrap_x_determiner = (int) (x_distance/(BattleRenderer.MAP_SIZE-5.0f));
		this.final_x_translate = (x_coord-BattleRenderer.player.getXCoord()) + this.cross_wrap_x_determiner*(BattleRenderer.player.getXCoord()-x_coord+this.cross_wrap_x_translate);
		this.player_y_sign = Math.signum(BattleRenderer.player.getYCoord());
		this.cross_wrap_y_translate = player_y_sign*(BattleRenderer.MAP_SIZE/2.0f-Math.abs(BattleRenderer.player.getYCoord())) + player_y_sign*(BattleRenderer.MAP_SIZE/2.0f-Math.abs(y_coord));
		this.cross_wrap_y_determiner = (int) (y_distance/(BattleRenderer.MAP_SIZE-5.0f));
		this.final_y_translate = (y_coord-BattleRenderer.player.getYCoord()) + this.cross_wrap_y_determiner*(BattleRenderer.player.getYCoord()-y_coord+this.cross_wrap_y_translate);
		gl.glTranslatef((float) final_x_translate, (float) final_y_translate, -4);
		gl.glRotatef(this.rotation_degrees, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(0, this.creator.getCosmeticYOffset(), 0);
		gl.glScalef(this.scale_factor_x, this.scale_factor_y, 1.0f);
		for(i=0; i<4; i++) {
			// The push comes after this translate, so offsets accumulate across iterations. The
			// copies sit on the corners of a square with side width/2 in scaled units, the fourth
			// back at the centre, and orbit_angle turns the square.
			gl.glTranslatef((float)Math.cos(Math.toRadians(i*90+this.orbit_angle)) * (this.width/2), (float)Math.sin(Math.toRadians(i*90+this.orbit_angle)) * (this.width/2), 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(this.textureNumber).texture[0]);
			quad.draw(gl);
			gl.glPushMatrix();
			for(j=0; j<drawWingSet.length; j++) {
				if(drawWingSet[j]) {
					gl.glPushMatrix();
					// Undoes the body scale so the wing rotation and scale come from the creator's
					// wing values rather than the copy's scale.
					gl.glScalef(1/this.scale_factor_x, 1/this.scale_factor_y, 1.0f);
					gl.glRotatef(this.creator.getCosmeticXRotation(), 1.0f, 0.0f, 0.0f);
					gl.glRotatef(wingsZRotation[j], 0.0f, 0.0f, 1.0f);
					gl.glScalef(this.scale_factor_x * wingScaleFactor[j], this.scale_factor_y * wingScaleFactor[j], 1.0f);
					gl.glTranslatef(-this.wingBasicXTranslate/this.wingScaleFactor[j]-this.wingSeparation[j], this.wingAttachOffset[j], 0.0f);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(this.creator.getWingTextureNumber(0)).texture[0]);
					quad.draw(gl);
					gl.glPopMatrix();
					
					gl.glPushMatrix();
					gl.glScalef(1/this.scale_factor_x, 1/this.scale_factor_y, 1.0f);
					gl.glRotatef(this.creator.getCosmeticXRotation(), 1.0f, 0.0f, 0.0f);
					// This block mirrors the wing: it negates the z rotation, uses a negative x
					// scale, and draws with the quad's flag set.
					gl.glRotatef(-wingsZRotation[j], 0.0f, 0.0f, 1.0f);
					gl.glScalef(this.scale_factor_x * (-wingScaleFactor[j]), this.scale_factor_y * wingScaleFactor[j], 1.0f);
					gl.glTranslatef(this.wingBasicXTranslate/-this.wingScaleFactor[j]-this.wingSeparation[j], this.wingAttachOffset[j], 0.0f);
					quad.draw(gl, true);
					gl.glTranslatef(-1.0f, 0.0f, 0.0f);
					// The texture bound here stays bound for the third block, which draws the
					// other side's outer segment; reordering these blocks changes which texture
					// each segment gets.
					gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(this.creator.getWingTextureNumber(1)).texture[0]);
					quad.draw(gl, true);
					gl.glPopMatrix();
					
					gl.glPushMatrix();
					gl.glScalef(1/this.scale_factor_x, 1/this.scale_factor_y, 1.0f);
					gl.glRotatef(this.creator.getCosmeticXRotation(), 1.0f, 0.0f, 0.0f);
					gl.glRotatef(wingsZRotation[j], 0.0f, 0.0f, 1.0f);
					gl.glScalef(this.scale_factor_x * wingScaleFactor[j], this.scale_factor_y * wingScaleFactor[j], 1.0f);
					gl.glTranslatef(-this.wingBasicXTranslate/this.wingScaleFactor[j]-this.wingSeparation[j], this.wingAttachOffset[j], 0.0f);
					gl.glTranslatef(-1.0f, 0.0f, 0.0f);
					quad.draw(gl);
					gl.glPopMatrix();
				}
			}
			gl.glPopMatrix();
		}
	}
	
}

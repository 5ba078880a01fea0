/*
 * Places a looping green poison cloud behind a creature that fades in, holds, then fades out, and
 * every 20 frames passes each enemy standing in it to onHit. The first constructor offsets the
 * cloud 2/5 of the creator's width behind the direction it faces; the second subtracts offsets
 * given by the caller instead. animate drives both the sprite frame and the colour fade from
 * frames_existed and lifetime. doEffect deals no damage itself.
 */
package com.sollerex.dragon;

public class BattleEffect_Poisontrail extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[][]{{79}});
	
	/**
	 * The target colour, opaque green, that the fade-in scales toward. colors starts at all zeros,
	 * so the cloud is invisible on its first frame.
	 */
	private final float[] baseColors;
	
	public BattleEffect_Poisontrail(BattleCreature creator, BattleAbility source_ability) { //CONSTRUCTOR FOR USE WITH CREATURES AND ABILITIES
		super(creator.getXCoord(), creator.getYCoord(), 3*creator.getWidth()/2, NECESSARY_TEXTURES);
		this.creator = creator;
		this.animation_frame = 0;
		this.animation_rows = 8;
		this.animation_columns = 4;
		this.animation_total_frames = 32;
		this.animation_looping = true;
		this.source_ability = source_ability;
		this.lifetime = this.source_ability.getDuration();
		this.rotation_degrees = (float) creator.getRotation();
		// Facing is rotation+90 degrees, so subtracting the cosine and sine moves the cloud
		// backward; a creator of width 1 facing rotation 0 gets the cloud 0.4 below it.
		this.x_coord = (float) (this.x_coord - Math.cos(Math.toRadians(creator.getRotation()+90))*creator.getWidth()*2/5);
		this.y_coord = (float) (this.y_coord - Math.sin(Math.toRadians(creator.getRotation()+90))*creator.getWidth()*2/5);
		this.colors = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		this.baseColors = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
		this.type = 1;
	}
	
	public BattleEffect_Poisontrail(BattleCreature creator, BattleAbility source_ability, float xOffset, float yOffset) {
		super(creator.getXCoord(), creator.getYCoord(), 3*creator.getWidth()/2, NECESSARY_TEXTURES);
		this.creator = creator;
		this.animation_frame = 0;
		this.animation_rows = 8;
		this.animation_columns = 4;
		this.animation_total_frames = 32;
		this.animation_looping = true;
		this.source_ability = source_ability;
		this.lifetime = this.source_ability.getDuration();
		this.rotation_degrees = (float) creator.getRotation();
		this.x_coord = this.x_coord - xOffset;
		this.y_coord = this.y_coord - yOffset;
		this.colors = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		this.baseColors = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
		this.type = 1;
	}
	
	@Override
	protected void animate() {
		// frames_existed % 2 is 1 only on odd frames, so the sprite advances at half the frame
		// rate and wraps after 32 frames.
		this.animation_frame += this.frames_existed % 2;
		this.animation_frame = this.animation_frame % this.animation_total_frames;
		if(this.frames_existed % 4 == 0) {
			// Colours update only every 4th frame. With lifetime 400, the fade-in covers frames
			// below 100, so at frame 48 each channel is 0.48 of base. The last fade-in update, at
			// frame 96, leaves 0.96, and that value holds until frame 300.
			if(this.frames_existed < this.lifetime/4.0) {
				this.colors[0] = (float) (this.baseColors[0] * (this.frames_existed / (this.lifetime/4.0)));
				this.colors[1] = (float) (this.baseColors[1] * (this.frames_existed / (this.lifetime/4.0)));
				this.colors[2] = (float) (this.baseColors[2] * (this.frames_existed / (this.lifetime/4.0)));
				this.colors[3] = (float) (this.baseColors[3] * (this.frames_existed / (this.lifetime/4.0)));
			}
			else if(this.frames_existed >= ((3*this.lifetime)/4)) {
				this.colors[0] = (float) (this.colors[0] * (0.95)); //5% decrease per step
				this.colors[1] = (float) (this.colors[1] * (0.95)); //5% decrease per step
				this.colors[2] = (float) (this.colors[2] * (0.95)); //5% decrease per step
				this.colors[3] = (float) (this.colors[3] * (0.95)); //5% decrease per step
			}
		}
	}

	@Override
	protected void doEffect() {
		if(this.frames_existed % 20 == 0) {
			for(int i=0; i<BattleRenderer.battleCreaturesList.size(); i++) {
				// Scans the shared list of all creatures and skips the creator's team. The hit
				// radius is half the target's width, measured from the cloud's centre.
				if(BattleRenderer.battleCreaturesList.get(i).isOnScreen() && BattleRenderer.battleCreaturesList.get(i).getTeam() != this.creator.getTeam() && (BattleRenderer.calculateDistance(BattleRenderer.battleCreaturesList.get(i).getXCoord(), x_coord, BattleRenderer.battleCreaturesList.get(i).getYCoord(), y_coord) <= BattleRenderer.battleCreaturesList.get(i).getWidth()/2)) {
					this.onHit(BattleRenderer.battleCreaturesList.get(i));
				}
			}
		}
	}
	
}

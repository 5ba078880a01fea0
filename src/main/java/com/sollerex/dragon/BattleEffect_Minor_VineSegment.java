package com.sollerex.dragon;

/** One segment of a vine that follows its creator at a fixed offset. */
public class BattleEffect_Minor_VineSegment extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{66}});
	// Whether the segment is fading out.
	private boolean fading = false;
	// These are the offsets from the creator's coordinates for the segment.
	private float x_mod, y_mod;
	
	public BattleEffect_Minor_VineSegment(BattleCreature creator, float xOffset, float yOffset, float widthHeight, float directionAngle) {
		super(creator.getXCoord() + xOffset, creator.getYCoord() + yOffset, widthHeight, NECESSARY_TEXTURES);
		this.creator = creator;
		animation_frame = 0;
		animation_rows = 4; animation_columns = 4;
		animation_total_frames = 16;
		rotation_degrees = directionAngle;
		x_mod = xOffset;
		y_mod = yOffset;
	}
	
	@Override
	public void move() {
		super.move();
		// Frames stop at the last cell (15) instead of looping.
		if (animation_frame < animation_total_frames - 1) animation_frame++;
		// The offset is not rotated with the creator, so the segment keeps a fixed world-axis
		// offset.
		x_coord = creator.getXCoord() + x_mod;
		y_coord = creator.getYCoord() + y_mod;
		// If fading out...
		if (fading) {
			fading = true;
			// At 3% per call, red falls from 1 below 0.01 after about 152 calls. Only red is
			// tested, so a segment whose red starts near 0 finishes almost at once.
			for (int color_index = 0; color_index < 4; color_index++) colors[color_index] *= 0.97;
			if (colors[0] < 0.01f) finished = true;
		}
	}
	
	/** Starts fading the segment out of sight. */
	public void fade() { fading = true; }
}

package com.sollerex.dragon;

/** A short animated splash drawn at a fixed position with the given colors. */
public class BattleEffect_Minor_Splash extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{83}});

	BattleEffect_Minor_Splash(float x_pos, float y_pos, float coordinate_width, float[] colors_array) {
		super(x_pos, y_pos, coordinate_width, NECESSARY_TEXTURES);
		lifetime = 31;
		animation_frame = 0;
		animation_rows = 4; animation_columns = 4;
		colors = colors_array;
	}
	
	@Override
	public void move() {
		super.move();
		// The frame advances only when frames_existed is odd, so at half its rate. Over 31 frames
		// that is about 15 of the 4x4 sheet's 16 cells.
		animation_frame += frames_existed % 2;
	}
}

/*
 * An explosion lasting 57 frames, played on an 8x4 sheet from frame 5, then switched to a second
 * texture.
 */
package com.sollerex.dragon;

public class StrengthEffect_BoulderExplosion extends StrengthEffect {

	public StrengthEffect_BoulderExplosion(Texture texture, float width, float initial_x, float initial_y)
	{
		super(texture, width, initial_x, initial_y);
		lifetime = 57;
		
		animation_frame = 5;
		animation_total_frames = 32;
		animation_rows = 8;
		animation_columns = 4;
	}
	
	public void move()
	{
		super.move();
		animation_frame++;
		// Starting at 5, this is reached on the 27th move; the last 30 frames come from the second
		// sheet.
		if (animation_frame == 32)
		{
			animation_frame = 0;
			texture = StrengthRenderer.boulder_explosion_texture2;
		}
	}
}

/*
 * A red target that spins, pulses in size, and resets the multiplier when its lifetime runs out.
 */
package com.sollerex.dragon;

public class StrengthEffect_Target extends StrengthEffect{
	public StrengthEffect_Target(Texture texture, float width, float initial_x, float initial_y, int life)
	{
		super(texture, width, initial_x, initial_y);
		rate_of_spin = 1.0f;
		colors = new float[] {1, 0, 0, 1};
		lifetime = life;
	}
	
	public void move()
	{
		super.move();
		// On a 120-frame cycle, it grows by 0.001 per frame for 60 frames, then shrinks for 60.
		if(frames_existed%120 < 60)
		{
			scale_factor_x = (float) (scale_factor_x + .001);
			scale_factor_y = (float) (scale_factor_y + .001);
		}
		else
		{
			scale_factor_x = (float) (scale_factor_x - .001);
			scale_factor_y = (float) (scale_factor_y - .001);
		}
		
		//If we just finished, reset the multiplier to 1
		if(frames_existed == lifetime)
		{
			// Matches the frame where the base move marks it finished.
			StrengthRenderer.multiplier = 1;
		}
	}
}

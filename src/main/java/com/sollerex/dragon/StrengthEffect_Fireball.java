/*
 * A fireball that rises at 0.4 per frame for up to 60 frames, its x locked to the boulder it
 * follows. When it reaches the boulder, it ends both, spawns an explosion six times the boulder's
 * width, and adds the multiplier to the points.
 */
package com.sollerex.dragon;

public class StrengthEffect_Fireball extends StrengthEffect{

	private StrengthEffect intended_target;


	public StrengthEffect_Fireball(Texture texture, float width, float initial_x, float initial_y, StrengthEffect target)
	{
		super(texture, width, initial_x, initial_y);
		y_velocity = 0.4f;
		lifetime = 60;
		intended_target = target;
	}
	
	public void move()
	{		
		super.move();
		// Copying x each frame makes the distance check below purely vertical.
		x_coord = intended_target.getXCoord();
		
		if(BattleRenderer.calculateDistance(x_coord, intended_target.getXCoord(), y_coord, intended_target.getYCoord())<=(intended_target.getWidth()/2 + width/4))
		{
			//Finish me
			finished = true;
			
			intended_target.setFinished(true);
			StrengthRenderer.otherList.add(new StrengthEffect_BoulderExplosion(StrengthRenderer.boulder_explosion_texture1,
					intended_target.getWidth()*6,
					intended_target.getXCoord(), 
					intended_target.getYCoord()));
			// Points use the multiplier before it is raised, so this hit scores the old value.
			StrengthRenderer.points += StrengthRenderer.multiplier;
			
			//Increase the multiplier, if we've got the ability
			if(StrengthRenderer.multiplier < StrengthRenderer.max_multiplier)
			{
				StrengthRenderer.multiplier++;
			}
		}		
	}
}

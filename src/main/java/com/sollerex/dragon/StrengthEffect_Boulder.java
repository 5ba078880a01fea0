/*
 * A falling boulder that spins, bounces off the side bounds, and becomes touchable only after its
 * delay runs out. Each frame it checks every target; on the first hit it ends that target and
 * launches a fireball from the bottom bound that follows this boulder.
 */
package com.sollerex.dragon;

public class StrengthEffect_Boulder extends StrengthEffect{

	private StrengthEffect target;
	private int index;
	
	public StrengthEffect_Boulder(Texture texture, float width, float initial_x, float initial_y, float initial_x_velocity, float initial_y_velocity, float initial_spin_rate)
	{
		super(texture, width, initial_x, initial_y);
		x_velocity = initial_x_velocity;
		y_velocity = initial_y_velocity;
		rate_of_spin = initial_spin_rate;
		touchableDelay = 30;
		// Constant downward pull added to y velocity each frame, giving an arc.
		y_acceleration = -0.0045000003f;
	}
	
	public void move()
	{
		super.move();
		
		if(touchableDelay>0)
		{
			touchableDelay--;
			touchable = false;
		}
		else
		{
			touchable = true;
		}
		
		//Check to see if we've collided with a target
		for(index = (StrengthRenderer.targetList.size() -1); index>=0; index--)
		{
			target = StrengthRenderer.targetList.get(index);		
			// A hit means the centres are within 110% of the target's radius; for a target of
			// width 2 that is 1.1.
			if(BattleRenderer.calculateDistance(x_coord, target.getXCoord(), y_coord, target.getYCoord())<=(target.getWidth()/2*1.10))
			{
				target.setFinished(true);
				StrengthRenderer.otherList.add(new StrengthEffect_Fireball(StrengthRenderer.fireball_texture, 
						width*2, 
						x_coord, 
						StrengthRenderer.screenBounds[3] - width/2,
						this));
				// Only one target is consumed per frame.
				break;
			}
		}
	}	
}

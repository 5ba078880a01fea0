/*
 * Encases the creator in a shell that follows it for the ability's duration. While the shell
 * lasts, the creator is flagged as shelled with rotation and acceleration locked. The flags are
 * set at creation and cleared in onFinished. The effect ends early if the creator dies.
 */
package com.sollerex.dragon;

public class BattleEffect_FrozenShell extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{56}});

	public BattleEffect_FrozenShell(BattleCreature creator, BattleAbility source)
	{
		// The shell is a third wider than the creator.
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() * 4 / 3, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		lifetime = source_ability.getDuration();
		rotation_degrees = (float)creator.getRotation();
	
		// These locks stay on until onFinished clears them.
		creator.setFrozenShell(true);
		creator.setRotationLock(true);
		creator.setAccelerationLock(true);
		
		// Gives a push equal to the creator's speed along its facing direction as the shell forms.
		creator.applyMomentum((float)creator.getSpeed(), rotation_degrees + 90);
	}
	
	protected void animate()
	{
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		rotation_degrees = (float)creator.getRotation();
	}
	
	protected void doEffect()
	{
		if (creator.isDying())
		{
			finished = true;
		}
	}
	
	public void onFinished()
	{
		// Clears all three flags set in the constructor.
		creator.setFrozenShell(false);
		creator.setRotationLock(false);
		creator.setAccelerationLock(false);
	}
	
	public String createUpdateCommandString()
	{
		return "9;" + identifier + ";";
	}
	
	public int interpretUpdateCommandString(String commands, int index0, int index1)
	{
		sIndex[0] = index0;
		sIndex[1] = index1;
		
		return sIndex[1];
	}
}

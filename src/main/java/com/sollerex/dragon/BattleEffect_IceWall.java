/*
 * Places a fixed ice wall that fades out over its last 30 frames. Every third frame it pushes
 * overlapping enemies away. It also ends any enemy projectile that touches it. The push is scaled
 * by how the enemy's heading lines up with the collision direction.
 */
package com.sollerex.dragon;

public class BattleEffect_IceWall extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{58}});	//	 58			
	
	private float collision_angle;
	
	public BattleEffect_IceWall(BattleCreature creator, BattleAbility source, float x_coord, float y_coord)
	{
	    super(x_coord, y_coord, (float)1, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		
		lifetime = source_ability.getDuration();
		
		animation_frame = 0;
		
		animation_rows = 4F;
		animation_columns = 4F;
		animation_total_frames = 16;
	}
	
	@Override
	protected void animate()
	{		
		if (animation_frame < animation_total_frames - 1)
			animation_frame += frames_existed % 2;
		
		if (frames_existed > lifetime - 30)
        {
            for (i=0; i < 4; i++)
            	colors[i] = (float) ((lifetime - frames_existed)/30.0d);
        	
        	return;
        }
	}

	@Override
	protected void doEffect()
	{	
		if (frames_existed % 3 == 0)
	    {					
			for (BattleCreature berstk : BattleRenderer.battleCreaturesList)
			{
				if (berstk.isOnScreen() && berstk.getTeam() != creator.getTeam() && 
						BattleRenderer.calculateDistance(berstk.getXCoord(), x_coord, berstk.getYCoord(), y_coord) < 
								(berstk.getWidth()/2F + width/2F) * 0.8d)
				{
					collision_angle = (float)Math.toDegrees(BattleRenderer.calculateAngle(
								berstk.getYCoord(), y_coord, berstk.getXCoord(), x_coord));
					// Push strength is speed times the cosine between collision_angle + 180 and
					// the creature's heading + 90; equal angles give cos 0 = 1, a 90-degree gap
					// gives 0.
					berstk.applyMomentum((float)(Math.cos(Math.toRadians(Math.abs(((collision_angle + 180) % 360) 
								- (berstk.getRotation() + 90)))) * berstk.getSpeed()), collision_angle);
				}
			}
			
			for (BattleEffect bre: BattleRenderer.battleEffectsList)
			{
				// The projectile's creator must not be null here, since its team is read.
				if (bre.getCreator().getTeam() != creator.getTeam() && bre.isProjectile() && BattleRenderer.calculateDistance(
						bre.getXCoord(), x_coord, bre.getYCoord(), y_coord) < (bre.getWidth()/2F + width/2F) * 0.8d)
				{
					bre.setFinished(true);
				}
			}
    	}
	}
}

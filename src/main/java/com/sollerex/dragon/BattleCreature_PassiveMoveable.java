/*
 * Adds a spinning, passive object that the player can push with hits and that tracks whether the
 * player ever struck it. Hits do no damage. Type-1 hits shove it away from the source instead. If
 * it is pushed into a limited collider it finishes with a burst of sparks, and an explosion effect
 * is added when it finishes.
 */
package com.sollerex.dragon;

public class BattleCreature_PassiveMoveable extends BattleCreature
{
	
	private double distanceFromPlayer;
	private boolean hitByPlayer;
	
	public BattleCreature_PassiveMoveable(int team, float width, float starting_x, float starting_y, float starting_rotation, int whichTexture)
	{
		super(team, width, starting_x, starting_y, starting_rotation, 100.0f, 0.4f, new double[7], new int[3], new int[7], new int[] {100, 100, 100, 100, 100, 100, 100}, new int[4], new int[4], null, whichTexture);
		necessaryTextures.add(122);
		// Both the base and current dodge rates are set, so the negative value holds from the
		// start.
		base_dodge_rate = -20;
		dodge_rate = -20;
	}
	
	public void move()
	{
		setOnScreen();
		// Spins 2 degrees per frame, before the base movement runs.
		rotation_degrees += 2.0f;
		
		super.move();
	}
	
	protected void setOnScreen()
	{
		distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), this.x_coord, BattleRenderer.player.getYCoord(), this.y_coord);
		 
		 if (this.distanceFromPlayer <= 5.0)
		 {
			 this.onScreen = true;
		 }
		 else
		 {
			 this.onScreen = false;
		 }
	}
	
	public double damage(BattleCreature source, double d, int element, int type)
	{
		if (source instanceof BattleCreature_Player)
		{
			// The flag is only ever set, never cleared, so it records any player hit so far.
			this.hitByPlayer = true;
		}
		
		
		if (type == 1) // Knockback on damage of type 1
		{
			// The angle is computed between the source and this object, then converted to degrees
			// for applyMomentum; every type-1 hit adds the same 0.025 push whatever the damage.
			double angle = BattleRenderer.calculateAngle(this.y_coord, source.getYCoord(), this.x_coord, source.getXCoord());
			double amount = 0.025;
			this.applyMomentum((float) amount, (float) Math.toDegrees(angle));
		}
		
		// Returns 0 and never touches health, so hits only push it.
		return 0.0;
	}
	
	public boolean isHitByPlayer() {return this.hitByPlayer;}
	
	public void onFinished()
	{
		super.onFinished();
		(new BattleEffect_Minor_Explosion(this.x_coord, this.y_coord, this.width, this.colors)).addToMinorList();
	}
	
	protected void onPostCollide(BattleObstacle obstacle)
	{
		super.onPostCollide(obstacle);
		// Exact class match, so subclasses of the limited collider do not trigger this.
		if (obstacle.getClass().equals(BattleObstacle_LimitedCollider.class))
		{
			this.setFinished(true);
			
			BattleEffect_Minor_Spark sparks = new BattleEffect_Minor_Spark(this.getWidth()/4.0f, 0, 3);
			
			// A random 0 to 59 degree offset rotates the whole six-spark ring.
			int angle = randomgenerator.nextInt(60);
			
			sparks.addToMinorList();
			
			for (int i = 0; i < 6; i++)
			{
				
				// Sparks are 60 degrees apart with speed 0.025 × (|cos| + 1): a spark at 0 degrees
				// moves at 0.05, one at 90 at 0.025.
				sparks.addSpark(this.getXCoord(), this.getYCoord(), i*60 + angle, (float) ((0.025f)*(Math.abs(Math.cos(Math.toRadians(i*60 + angle))) + 1.0f)));
			}
			
		}
	}

}

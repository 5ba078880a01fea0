package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * An aquatic creature with ten arms.
 *
 */
public class BattleCreature_NPC_Squid extends BattleCreature_NPC
{
	private Quad shortLegQuad; // for the eight short arms
	private Quad longLegQuad; // for the two long arms
	// current rotation of each arm, in degrees
	private float[] legRotation = new float[10];
	
	// 1 for forward, -1 for reverse. Flipped when an arm reaches its maximum rotation
	private int[] legRotationDirection = new int[]
		{1, -1, -1, 1, 1, -1, 1, 1, 1, -1};
	// how much to increment the rotation each frame
	private float[] legRotationIncrement = new float[]
		{0.5f, 0.8f, 0.75f, 1.0f, 0.6f, 0.4f, 0.9f, 0.6f, 0.5f, 0.5f};
	/**
	 * This is checked after the increment, so an arm can overshoot by one step before reversing.
	 * For example, 29.6 + 0.8 = 30.4.
	 */
	private float legRotationMax = 30f;
	
	private float[] legScale = new float[]
	    {1.1f, 0.9f, 1.2f, 0.75f, 1.2f, 1.0f, 0.7f, 1.0f, 1.0f, 1.0f};

	public BattleCreature_NPC_Squid(int creaturePlayerTeam, float radius,
			float starting_x, float starting_y, float starting_rotation,
			float max_health, float max_speed, double[] magic_affinities,
			int[] stats_in_set, int[] elemental_resistance_set, int[] status_resistance_set,
			int[] innate_abilities_in_set, int[] innate_ability_levels_in_set, 
			int whichTexture, int[] attackingStyle, int smarts_score, 
			Dragon.Wing wing, Dragon.Body body, int wingsets)
	{
		super(creaturePlayerTeam, radius, starting_x, starting_y, starting_rotation,
				max_health, max_speed, magic_affinities, stats_in_set, 
				elemental_resistance_set, status_resistance_set, innate_abilities_in_set, 
				innate_ability_levels_in_set, whichTexture, attackingStyle, smarts_score,
				wing, body, wingsets);
		
		quad = new Quad(0.5f, 1.0f);
		shortLegQuad = new Quad(quad.getWidth() * wingScaleFactor[0], quad.getHeight() * wingScaleFactor[0]);
		longLegQuad = new Quad(1.25f * quad.getWidth() * wingScaleFactor[0], 2.5f * quad.getHeight() * wingScaleFactor[0]);
		scale_factor = radius;
		flapCounter = randomgenerator.nextInt(flapPeriod); // the creatures won't all flap at once.
	}
	
	@Override
	public void move()
	{
		super.move();
		this.submoveFlapWings(); // animates the arms
	}

	@Override
	protected void setColors()
	{
		this.colors[0] = 1.0f;
		this.colors[1] = 1.0f;
		this.colors[2] = 1.0f;
	}
	
	@Override
	public void submoveFlapWings()
	{
		// the eight short arms swing back and forth on their own
		for (i = 0; i < 8; i++)
		{
			// Only the eight short arms swing on their own here. The long arms are driven by
			// turning below.
			this.legRotation[i] += this.legRotationDirection[i] * legRotationIncrement[i];
			
			// if exceeded plus or minus the maximum, reaches the end of its path and returns.
			if (Math.abs(this.legRotation[i]) > legRotationMax)
			{
				legRotationDirection[i] *= -1;
			}
			// thrashes...
			if (randomgenerator.nextInt(240) == 0)
			{
				legRotationDirection[i] *= -1;
			}
		}
		
		// the long arms trail against the last turn
		legRotation[8] -= lastTurnAmount;
		
		// clamp, then ease back towards straight
		if (legRotation[8] < -30)
		{
			legRotation[8] = -30;
		}
		else if (legRotation[8] > 30)
		{
			legRotation[8] = 30;
		}
		else
		{
			// The arm eases back by 1 degree per frame only when it was inside the clamp range. A
			// clamped arm holds at ±30 for that frame.
			if (legRotation[8] > 0)
			{
				legRotation[8] = Math.max(0, legRotation[8] - 1);
			}
			else if (legRotation[8] < 0)
			{
				legRotation[8] = Math.min(0, legRotation[8] + 1);
			}
		}
		
		// Both long arms share one angle so they move as a pair.
		legRotation[9] = legRotation[8];
		lastTurnAmount = 0;
	}

	@Override
	public void preDraw2(GL10 gl)
	{
		// long arms
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[1]).texture[0]);
		for (i = 8; i < 10; i++)
		{
			gl.glPushMatrix();

			// spaces the two long arms across the lower part of the body
			gl.glTranslatef(-quad.getWidth()/8.0f + (((i-8)/1.0f)) * quad.getWidth()/4.0f, -quad.getHeight()/4f, 0f);
			gl.glRotatef(legRotation[i], 0f, 0f, 1f);
			gl.glScalef(1f, legScale[i], 1f);
			// Moves down half the arm's length so the arm pivots at its top end.
			gl.glTranslatef(0f, -longLegQuad.getHeight()/2, 0f);
			// odd arms are mirrored
			if (i % 2 == 1)
			{
				gl.glScalef(-1f, 1f, 1f);
				longLegQuad.draw(gl, true);
			}
			else
			{
				longLegQuad.draw(gl);
			}
			gl.glPopMatrix();
		}

		// short arms
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
		for (i = 0; i < 8; i++)
		{
			gl.glPushMatrix();

			// spaces the eight short arms across the bottom of the body
			gl.glTranslatef(-quad.getWidth()/12.0f + (((i/7.0f)) * quad.getWidth()/6.0f + 0.071428575f * quad.getWidth()/6.0f), -quad.getHeight()/2f * .7f, 0f);
			gl.glRotatef(legRotation[i], 0f, 0f, 1f);
			gl.glScalef(1f, legScale[i], 1f);
			gl.glTranslatef(0f, -shortLegQuad.getHeight()/2, 0f);
			// even arms are mirrored
			if (i % 2 == 0)
			{
				gl.glScalef(-1f, 1f, 1f);
				shortLegQuad.draw(gl, true);
			}
			else
			{
				shortLegQuad.draw(gl);
			}
			gl.glPopMatrix();
		}
	}
}

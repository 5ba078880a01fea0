/*
 * Gives a sea creature a 0.5 by 1.0 body quad, an always-white tint, and a set of fins plus a
 * swinging tail. Each move runs the parent movement and then calls submoveFlapWings. drawWings
 * reads the shared flapCounter against flapPeriod to set the tail angle, and reads wingAngle for
 * the fins, so the fin and tail motion follows that per-frame call.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * An aquatic creature with fins and a swinging tail fin.
 *
 */
public class BattleCreature_NPC_Shark extends BattleCreature_NPC
{
	private Quad finQuad;
	
	public BattleCreature_NPC_Shark(int creaturePlayerTeam, float radius, 
			float starting_x, float starting_y,
			float starting_rotation, float max_health, float max_speed,
			double[] magic_affinities, int[] stats_in_set, int[] elemental_resistance_set,
			int[] status_resistance_set, int[] innate_abilities_in_set, 
			int[] innate_ability_levels_in_set, int whichTexture,
			int[] attackingStyle, int smarts_score, 
			Dragon.Wing wing, Dragon.Body body, int wingsets)
	{
		super(creaturePlayerTeam, radius, starting_x, starting_y,
				starting_rotation, max_health, max_speed, magic_affinities, stats_in_set, 
				elemental_resistance_set, status_resistance_set, innate_abilities_in_set, 
				innate_ability_levels_in_set, whichTexture,	attackingStyle, smarts_score,
				wing, body, wingsets);
		
		quad = new Quad(0.5f, 1.0f);
		this.finQuad = new Quad(quad.getWidth() * wingScaleFactor[0]);
		scale_factor = radius;
		flapCounter = randomgenerator.nextInt(flapPeriod); // the creatures won't all flap at once.
	}
	
	@Override
	public void move()
	{
		super.move();
		this.submoveFlapWings(); // advances the tail swing
	}
	
	@Override
	protected void setColors()
	{
		this.colors[0] = 1.0f;
		this.colors[1] = 1.0f;
		this.colors[2] = 1.0f;
	}
	
	@Override
	protected void drawWings(GL10 gl)
	{
		gl.glPushMatrix();

		// draws each enabled pair of fins
		for (i = 0; i < drawWingSet.length; i++)
		{
			if (drawWingSet[i] == true)
			{
				// draws left side
				gl.glPushMatrix();
				gl.glTranslatef(-wingSeparation[i], wingAttachOffset[i], 0f);
				gl.glRotatef(wingsZRotation[i], 0f, 0f, 1f);
				gl.glRotatef(wingAngle, 0f, 1f, 0f);
				// Shifts by half the fin width after rotating, so the fin's inner edge sits at the
				// attach point and the fin pivots there.
				gl.glTranslatef(-finQuad.getWidth()/2, 0f, 0f);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
				finQuad.draw(gl);
				gl.glPopMatrix();

				// draws right side, mirrored
				gl.glPushMatrix();
				// The right fin binds no texture of its own. It reuses the one bound for the left
				// fin just before.
				gl.glTranslatef(wingSeparation[i], wingAttachOffset[i], 0f);
				gl.glRotatef(-wingsZRotation[i], 0f, 0f, 1f);
				gl.glRotatef(-wingAngle, 0f, 1f, 0f);
				gl.glTranslatef(finQuad.getWidth()/2, 0f, 0f);
				gl.glScalef(-1f, 1f, 1f);
				finQuad.draw(gl, true);
				gl.glPopMatrix();
			}
		}
		gl.glPopMatrix();
		
		// TAIL.
		gl.glPushMatrix();
		gl.glTranslatef(0f, -quad.getHeight()/2.5f, 0f);

		// swings the tail from -30 to 30 degrees in the first half of the flap period,
		// then back again in the second half
		if (flapCounter < flapPeriod / 2.0f)
		{
			// The angle rises linearly in the first half of the period. For example, with
			// flapPeriod 40 and flapCounter 10, the angle is -30 + 60 * (10/20) = 0 degrees, and
			// at 20 the else branch gives 30.
			gl.glRotatef(-30 + 60 * (flapCounter/(flapPeriod / 2.0f)), 0f, 0f, 1f);
		}
		else
		{
			gl.glRotatef(30 - 60 * ((flapCounter - flapPeriod / 2.0f)/(flapPeriod / 2.0f)), 0f, 0f, 1f);
		}
		
		gl.glScalef(1.2f, 1.2f, 1f);
		// Moves down half the fin height so the tail hangs below the pivot and swings about its
		// top edge.
		gl.glTranslatef(0f, -finQuad.getHeight()/2, 0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[1]).texture[0]);
		finQuad.draw(gl);
		gl.glPopMatrix();
	}
}

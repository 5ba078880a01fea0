/*
 * Controls the player's dragon. Each frame move turns device tilt into forward or backward travel
 * and turning, applies jet boost, then runs the shared creature update. Once dying, it spins and
 * shrinks the dragon until it ends the battle. Drawing always keeps the dragon at a fixed screen
 * spot. Hits trigger a short vibration, and createInsertCommandString serialises the player's
 * setup as a semicolon-separated text command.
 */
package com.sollerex.dragon;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_Player extends BattleCreature
{
	
	private Context context;
	private float[] deviceOrientation;
	private float turn_amount;
	

	public BattleCreature_Player(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, double[] affinities, int[] stats, int[] elemental_resistance, int[] status_resistance, int[] passive_abilities, int[] learned_abilities, int whichTexture, Context context, Dragon.Wing w, Dragon.Body b, int wingSets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats, elemental_resistance, status_resistance, passive_abilities, null, learned_abilities, whichTexture, w, b, wingSets);
		
		this.context = context;
		this.onScreen = true;
		
	}
	
	public void move()
	{
		// With no orientation yet, input movement is skipped but the base update below still runs.
		deviceOrientation = BattleRenderer.mOrientation;
		
		if (deviceOrientation != null)
		{
			// Reset every frame, so a locked or trapped player keeps no leftover motion.
			this.distance = 0.0f;
			
			// No forward/backward motion while acceleration is locked or the player is trapped in a bubble:
			if (!acceleration_locked && !BattleCreature_Player.super.bubbleTrap)
			{
			
				// Tilt past the vertical zero point gives a negative distance, which is forward
				// travel, clamped to [-maxSpeed, 0].
				if (deviceOrientation[1] > BattleRenderer.VERTICAL_ZERO_POINT)
				{
					// Example: tilt 0.3 past zero gives -0.03.
					this.distance = (float) -((deviceOrientation[1] - BattleRenderer.VERTICAL_ZERO_POINT)/10.0f);
					if (this.distance < -this.maxSpeed)
					{
						this.distance = -this.maxSpeed;
					}
					else if (this.distance > 0.0f)
					{
						this.distance = 0.0f;
					}
				}
				else if (deviceOrientation[1] < BattleRenderer.VERTICAL_ZERO_POINT)
				{	
					// Tilt the other way gives a positive distance for backward travel, clamped to
					// [0, backwardSpeed].
					this.distance = (float) -((deviceOrientation[1] - BattleRenderer.VERTICAL_ZERO_POINT)/10.0f);
					if (this.distance > this.backwardSpeed)
					{
						this.distance = this.backwardSpeed;
					}
					else if (this.distance < 0.0f)
					{
						this.distance = 0.0f;
					}
				}
		
			}
			
			
			// No turning while rotation is locked:
			if (!rotation_locked)
			{
				// Sideways tilt from the horizontal zero point is divided by 10 and clamped to
				// ±0.05 radians, which is at most about 2.86 degrees per frame.
				this.turn_amount = (float)(deviceOrientation[2] - BattleRenderer.HORIZONTAL_ZERO_POINT)/10.0f;
				if (this.turn_amount > 0.05)
				{
					this.turn_amount = 0.05f;
				}
				else if (this.turn_amount < -0.05)
				{
					this.turn_amount = -0.05f;
				}
			
				// Subtracted, so a positive tilt turns the heading clockwise in degrees.
				this.rotation_degrees = (float) (this.rotation_degrees - Math.toDegrees(this.turn_amount));
			}
			
			// Jets scale both speed and travel by jets × 0.4 + 1; with one jet, 1.4.
			this.speed = (float) (Math.abs(this.distance) * (this.jets*0.4f + 1.0f));
		
			// Moves along heading + 90 degrees; subtracting a negative forward distance advances
			// along that direction.
			this.x_coord = (float) (this.x_coord - Math.cos(Math.toRadians(this.rotation_degrees + 90)) * this.distance * (this.jets*0.4f + 1.0f));
			this.y_coord = (float) (this.y_coord - Math.sin(Math.toRadians(this.rotation_degrees + 90)) * this.distance * (this.jets*0.4f + 1.0f));
		}
		
		super.move();
		
		if (dying)
		{
			this.cosmetic_rotation_degrees += 10.0f;
			// The scale shrinks 4% per frame, so from 1.0 it takes 74 frames to reach 0.05.
			this.scale_factor *= 0.96;
			// Ends the battle as a defeat: stops the renderer and queues the closing effect.
			if (this.scale_factor <= 0.05)
			{
				this.finished = true;
				BattleRenderer.defeat = true;
				BattleRenderer.running = false;
				BattleRenderer.battleEffectsEndList.add(new BattleEffect_Minor_Extro(context, false));
				// In a team game only the host (identifiers above 0) runs the computer dragons, so
				// it ends the other phone's battle too, as Quit does.
				if (BattleRenderer.multiplayer_mode == 1 && identifier > 0)
					BattleRenderer.mBluetoothService.write("27;".getBytes());
			}
			
		}
		else // If not dying...
		{
			// Wings flap only while alive.
			this.submoveFlapWings();
		}
		
	}
	
	protected void submoveFlapWings()
	{
		super.submoveFlapWings();
		
		// Also adjust rotation (for flying) according to vertical motion of wing:
		this.cosmeticXRotation = (float) - Math.toDegrees(Math.atan((BattleRenderer.PLAYER_Y_OFFSET + this.cosmeticYOffset)/-4.0f))-25.0f;
	}
	
	public boolean chooseTarget()
	{
		return false;
	}
	
	public void setPassiveEffects()
	{
		super.setPassiveEffects();
		
		// A custom appearance keeps its texture; otherwise the choices below apply in order, and
		// later ones override earlier ones.
		if (!customAppearance)
		{
			double[] bestElementInfo = Dragon.calculateBestElementAndAffinity(this.affinity);
			
			// Index 0 holds the best element and index 1 its affinity; the elemental texture is
			// used only when the affinity is at least 0.5.
			if (bestElementInfo[1] >= 0.5)
			{
				textureNumber = BattleRenderer.ELEMENTAL_DRAGON[(int)bestElementInfo[0]]; // Find texture appropriate for best element
			}
			
			// Passive abilities overwrite the elemental texture, and when several listed codes
			// match, the last one in the array wins.
			for (i = 0; i < passive_abilities.length; i++)
			{
				switch(passive_abilities[i])
				{
				case 13:
					textureNumber = BattleRenderer.ELDER_DRAGON[0];
					break;
				case 27:
					textureNumber = BattleRenderer.ELDER_DRAGON[1];
					break;
				case 41:
					textureNumber = BattleRenderer.ELDER_DRAGON[2];
					break;
				case 55:
					textureNumber = BattleRenderer.ELDER_DRAGON[3];
					break;
				case 69:
					textureNumber = BattleRenderer.ELDER_DRAGON[4];
					break;
				case 83:
					textureNumber = BattleRenderer.ELDER_DRAGON[5];
					break;
				case 99:
					textureNumber = 5;
					break;
				case 113:
					textureNumber = 184;
					break;
				}
			}
		}
	}
	
	// The player is always drawn at the horizontal center of the screen, offset vertically
	public boolean draw(GL10 gl)
	{
		gl.glLoadIdentity(); // Reset the current modelview matrix
		
		gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
		
		gl.glScalef(this.scale_factor, this.scale_factor, 1.0f);
		
		// Scaling is applied before the translation, so dividing by scale_factor keeps the
		// on-screen vertical offset fixed while the dying dragon shrinks.
		gl.glTranslatef(0, (BattleRenderer.PLAYER_Y_OFFSET + this.cosmeticYOffset) / scale_factor, -4.0f);
		
		gl.glRotatef(this.cosmetic_rotation_degrees, 0, 0, 1); // rotate around the z-axis
		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(this.textureNumber).texture[0]); // Bind the texture for this sprite
		quad.draw(gl); // Draw the sprite quad with its current rotation/position settings
		
		this.drawWings(gl);
		
		return true;
	}
	
	public double damage(BattleCreature source, double d, int element, int type)
	{
		if (BattleRenderer.vibration_enabled)
		{
			try
			{
				// Vibrates for 21 ms before the damage is applied.
				BattleRenderer.VIBRATOR.vibrate(21);
			}
			catch(NullPointerException e)
			{
				Log.d("MMD", "Vibrator null pointer");
				BattleRenderer.VIBRATOR = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
		}
		return super.damage(source, d, element, type);
	}
	
	public void damage(float d, int element)
	{
		// This overload applies the damage first and vibrates afterwards.
		super.damage(d, element);
		if (BattleRenderer.vibration_enabled)
		{
			try
			{
				BattleRenderer.VIBRATOR.vibrate(21);
			}
			catch(NullPointerException e)
			{
				Log.d("MMD", "Vibrator null pointer");
				BattleRenderer.VIBRATOR = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
		}
	}
	
	public String createInsertCommandString()
	{
		// Command 18, with every field ending in ";": identifier, team, size, position, rotation,
		// health, texture, list index, then 7 affinities, 3 stats, 6 status resistances, mimic,
		// body and wing enum names, and wing set count. Readers must split the fields in this
		// order.
		return 18 + ";" + this.identifier + ";" + this.team + ";" + this.width + ";" + this.x_coord + ";" + this.y_coord + ";" +
				this.rotation_degrees + ";" + this.maxHealth + ";" +  this.textureNumber  + ";" + this.sharedCreaturesListIndex + ";" + this.affinity[0] + ";" + this.affinity[1] +
		 ";" + this.affinity[2] + ";" + this.affinity[3] + ";" + this.affinity[4] + ";" + this.affinity[5] + ";" + this.affinity[6] + ";" +
		 this.stats[0] + ";" + this.stats[1] + ";" + this.stats[2] + ";" +  this.status_resistance[0] + ";" + this.status_resistance[1] + ";"
		 + status_resistance[2] + ";" + status_resistance[3] + ";" + status_resistance[4] + ";" + status_resistance[5] + ";" + this.mimic + ";" + this.bodyType.name() + ";" + this.wingType.name() + ";" + this.wingSets + ";";
	}


}

package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * A class for battle creatures made of multiple, linked segments that follow the head.
 *
 */
public class BattleCreature_NPC_Segmented extends BattleCreature_NPC
{
	// Inherits width and speed and such
	protected double angle;
	protected Texture bodySegmentTexture;
	protected Texture tailSegmentTexture;
	protected int bodySegmentTextureNumber;
	protected int tailSegmentTextureNumber;
	
	// has the potential to split into several other segmented creatures
	protected boolean splitOnDeath = false;
	protected BattleCreature_NPC_Segmented[] splitsIntoCreature =
		new BattleCreature_NPC_Segmented[2];
	
	// number of frames the death animation lasts
	protected int deathCounter = 120;
	
	// RGB tint applied to the segments when drawing
	protected float[] specifiedColors;
	
	// everything needed to set drawing stuff
	protected double[][] segmentCoords; // coordinates for drawing the x/y's of the segments
	protected float[] segmentRotationDegrees; // for turning the segments
	
	/**
	 * Constructor for a segmented creature. Body has [bodySegments] segments
	 * of the same texture. NOTE: long names!
	 * @param creaturePlayerTeam number representing which team the creature is on
	 * @param radius width, in game world coordinates
	 * @param starting_x starting X coordinate, in game world coordinates
	 * @param starting_y starting Y coordinate, in game world coordinates
	 * @param starting_rotation starting rotation, in degrees
	 * @param max_health maximum health
	 * @param max_speed maximum speed, in game units
	 * @param magic_affinities element affinity set
	 * @param stats_in_set stats set
	 * @param elemental_resistance_set elemental resistance set
	 * @param status_resistance_set status resistance set
	 * @param innate_abilities_in_set innate abilities in set
	 * @param innate_ability_levels_in_set innate ability levels in set
	 * @param whichTexture index of texture to use
	 * @param attackingStyle the style of attack of the creature
	 * @param smarts_score the higher this score, the smarter the creature is
	 * @param bodySegmentTextureNumber index of texture for the body segment
	 * @param bodySegments number of body segments
	 * @param tailSegmentTextureNumber index of texture for the tail's segment
	 * @param split_creatures an array of creatures that this one splits into 
	 * after being killed once
	 */
	public BattleCreature_NPC_Segmented(int creaturePlayerTeam, float radius, 
			float starting_x, float starting_y, float starting_rotation, 
			float max_health, float max_speed,
			double[] magic_affinities, int[] stats_in_set, int[] elemental_resistance_set,
			int[] status_resistance_set, int[] innate_abilities_in_set, 
			int[] innate_ability_levels_in_set, int whichTexture, 
			int[] attackingStyle, int smarts_score, 
			int bodySegmentTextureNumber, int bodySegments,
			int tailSegmentTextureNumber, BattleCreature_NPC_Segmented[] split_creatures)
	{
		super(creaturePlayerTeam, radius, starting_x, starting_y, starting_rotation, 
				max_health, max_speed, magic_affinities, stats_in_set, 
				elemental_resistance_set, status_resistance_set,
				innate_abilities_in_set, innate_ability_levels_in_set, 
				whichTexture, attackingStyle, smarts_score);
		
		// texture indices for the body and tail segments
		this.bodySegmentTextureNumber = bodySegmentTextureNumber;
		this.tailSegmentTextureNumber = tailSegmentTextureNumber;
		
		// segmentCoords represents each segment's x/y coordinates; the last entry is the tail
		segmentCoords = new double[bodySegments + 1][2];
		// Both arrays are indexed per segment and must stay the same length. Index 0 is the
		// segment nearest the head and the last index is the tail, so bodySegments 3 gives 4
		// entries.
		segmentRotationDegrees = new float[bodySegments + 1];
		
		// set initial values for coordinates of all segments to create a line behind the head
		for (int i = 0; i < segmentCoords.length; i++)
		{
			segmentRotationDegrees[i] = starting_rotation;
			// Segment i starts i * radius/2 behind the head along starting_rotation - 90 degrees,
			// so segment 0 sits on the head. For example, radius 2 and rotation 90 put segment 3
			// at x_coord + 3. This relies on super() having already set x_coord and y_coord.
			segmentCoords[i][0] = (float)
			(x_coord + Math.cos(Math.toRadians(segmentRotationDegrees[i] - 90)) * (radius/2) * i);
			segmentCoords[i][1] = (float)
			(y_coord + Math.sin(Math.toRadians(segmentRotationDegrees[i] - 90)) * (radius/2) * i);
			// Wraps positions that fall past the map edge back onto the map.
			segmentCoords[i] = BattleRenderer.normalizeMapCoordinates(segmentCoords[i]);
		}
		
		// collect the necessary textures (body segment, tail segment)
		necessaryTextures.add(bodySegmentTextureNumber);
		necessaryTextures.add(tailSegmentTextureNumber);
		necessaryTextures.add(122);
		
		// creature can split into other creatures
		if (split_creatures != null)
		{
			this.splitOnDeath = true;
			// Every element must be non-null. Their textures are merged here so that everything a
			// split child needs is requested along with this creature.
			this.splitsIntoCreature = split_creatures;
			for (int i = 0; i < splitsIntoCreature.length; i++)
			{
				necessaryTextures.addAll(splitsIntoCreature[i].getNecessaryTextures());
			}
		}
	}
	
	/**
	 * Constructor for a segmented creature. Body has [bodySegments] segments
	 * of the same texture. NOTE: long names!
	 * @param creaturePlayerTeam number representing which team the creature is on
	 * @param radius width, in game world coordinates
	 * @param starting_x starting X coordinate, in game world coordinates
	 * @param starting_y starting Y coordinate, in game world coordinates
	 * @param starting_rotation starting rotation, in degrees
	 * @param max_health maximum health
	 * @param max_speed maximum speed, in game units
	 * @param magic_affinities element affinity set
	 * @param stats_in_set stats set
	 * @param elemental_resistance_set elemental resistance set
	 * @param status_resistance_set status resistance set
	 * @param innate_abilities_in_set innate abilities in set
	 * @param innate_ability_levels_in_set innate ability levels in set
	 * @param whichTexture index of texture to use
	 * @param attackingStyle the style of attack of the creature
	 * @param smarts_score the higher this score, the smarter the creature is
	 * @param bodySegmentTextureNumber index of texture for the body segment
	 * @param bodySegments number of body segments
	 * @param tailSegmentTextureNumber index of texture for the tail's segment
	 * @param split_creatures an array of creatures that this one splits into 
	 * after being killed once
	 * @param col RGB color array
	 */
public BattleCreature_NPC_Segmented(int creaturePlayerTeam, float radius, 
			float starting_x, float starting_y, float starting_rotation, 
			float max_health, float max_speed,
			double[] magic_affinities, int[] stats_in_set, int[] elemental_resistance_set,
			int[] status_resistance_set, int[] innate_abilities_in_set, 
			int[] innate_ability_levels_in_set, int whichTexture, 
			int[] attackingStyle, int smarts_score, 
			int bodySegmentTextureNumber, int bodySegments, 
			int tailSegmentTextureNumber, BattleCreature_NPC_Segmented[] split_creatures, 
			float[] col)
	{
		this(creaturePlayerTeam, radius, starting_x, starting_y, starting_rotation, 
				max_health, max_speed, magic_affinities, stats_in_set, elemental_resistance_set,
				status_resistance_set, innate_abilities_in_set, innate_ability_levels_in_set, 
				whichTexture, attackingStyle, smarts_score, bodySegmentTextureNumber, 
				bodySegments, tailSegmentTextureNumber, split_creatures);

		// keep the colors so setColors() uses them later too
		specifiedColors = col;
		// col must hold at least three values. A null col throws here.
		colors[0] = specifiedColors[0];
		colors[1] = specifiedColors[1];
		colors[2] = specifiedColors[2];
	}
	
	/**
	 * Moves the head through the superclass, drags each segment after it, then checks contact
	 * damage.
	 */
	@Override
	public void move()
	{
		// Runs first so the segments chase the head's position for this frame.
		super.move();
		
		// each segment follows the previous one
		if (segmentCoords.length > 0)
		{
			// Move the head segment. Allow at most 1/2 width of space between creature and segment
			// angle is the angle between the segment's coordinates and the creature's coordinates
			angle = BattleRenderer.calculateAngle(segmentCoords[0][1], y_coord, 
					segmentCoords[0][0], x_coord);
			// The -90 matches the offset used to lay out the segments in the constructor.
			segmentRotationDegrees[0] = (float) (Math.toDegrees(angle) - 90.0d);
			// A segment is pulled only when it is farther than width/2 away, so segments closer
			// than that stay put and the chain bunches up. With width 2, no segment ends a move
			// more than 1 unit from its leader.
			if (BattleRenderer.calculateDistance(x_coord, segmentCoords[0][0],
					y_coord, segmentCoords[0][1]) > width/2)
			{
				segmentCoords[0][0] = (float) (x_coord + Math.cos(angle) * (width/2));
				segmentCoords[0][1] = (float) (y_coord + Math.sin(angle) * (width/2));
				
				segmentCoords[0] = BattleRenderer.normalizeMapCoordinates(segmentCoords[0]);
			}
			
			// all body segments (and tail) follow immediate predecessor
			for (int i = 1; i < segmentCoords.length; i++)
			{
				// Same concept as above.
				angle = BattleRenderer.calculateAngle(segmentCoords[i][1], segmentCoords[i-1][1], 
						segmentCoords[i][0], segmentCoords[i-1][0]);
				segmentRotationDegrees[i] = (float) (Math.toDegrees(angle) - 90.0d);
				if (BattleRenderer.calculateDistance(segmentCoords[i-1][0], segmentCoords[i][0],
						segmentCoords[i-1][1], segmentCoords[i][1]) > width/2)
				{
					segmentCoords[i][0] = (float) 
					(segmentCoords[i-1][0] + Math.cos(angle) * (width/2));
					segmentCoords[i][1] = (float) 
					(segmentCoords[i-1][1] + Math.sin(angle) * (width/2));
					segmentCoords[i] = BattleRenderer.normalizeMapCoordinates(segmentCoords[i]);
				}
			}
		}
		
		// Segments hurt touching enemies once every 30 frames. The creature doesn't
		// rotate to attack an enemy.
		if (BattleRenderer.framecounter % 30 == 0)
		{
			for (BattleCreature creature : BattleRenderer.battleCreaturesList)
			{
				// not same team. Check for collisions against other critters on screen
				if ((creature.isOnScreen()) && creature.getTeam() != this.team)
				{
					// A segment touches when the centre distance is under 90% of the summed
					// half-widths. For example, widths 2 and 2 give a limit of 1.8.
					for (int i = 0; i < segmentCoords.length; i++)
					{
						// other target hit -- damage and break out
						if (BattleRenderer.calculateDistance(creature.getXCoord(), segmentCoords[i][0], 
								creature.getYCoord(), segmentCoords[i][1]) <
								(this.width/2 + creature.getWidth()/2) * .90d)
						{
							// players take damage scaled from this creature's first stat
							if (creature instanceof BattleCreature_Player)
							{
								creature.damage(this, (this.stats[0] / 10), 6, 1);
							}
							// other creatures take a flat amount
							else
							{
								creature.damage(this, 5.0, 6, 1);
							}
							// Flashing lasts 30 frames, the same as the interval between contact
							// checks.
							creature.setFlashingDuration(30);
							// Each enemy is damaged at most once per check, even if several
							// segments touch it.
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void setOnScreen()
	{
		// Only the head's position is measured, so the leeway grows with the segment count. For
		// example, 3 body segments (length 4) with width 2 give 5 + 4 * 2 = 13.
		this.distanceFromPlayer = BattleRenderer.calculateDistance(
				BattleRenderer.player.getXCoord(), this.x_coord,
				BattleRenderer.player.getYCoord(), this.y_coord);
		// segmented creatures are longer than normal and get extra leeway for every segment
		if (distanceFromPlayer <= 5.0f + this.segmentCoords.length * this.width)
		{
			this.onScreen = true;
		}
		else
		{
			this.onScreen = false;
		}
	}
	
	@Override
	protected void dyingBehavior()
	{
		if (deathCounter > 0)
		{
			// The counter starts at 120, so dying lasts 120 frames. Splitting creatures get 6
			// explosions (every 20 frames) and the others get 12 (every 10 frames).
			deathCounter--;
			this.speed = 0f;
			
			// splitting creatures explode around the middle segment, others at random segments
			if (this.splitOnDeath)
			{
				if (deathCounter % 20 == 0)
				{
					BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(
							segmentCoords[segmentCoords.length / 2][0] + 
							(randomgenerator.nextFloat() + -0.5f) * (this.width / 2), 
							segmentCoords[segmentCoords.length / 2][1] + 
							(randomgenerator.nextFloat() + -0.5f) * (this.width / 2), 
							this.width * (0.5f + randomgenerator.nextFloat() * .4f), 
							new float[]{1.0f, 1.0f, 1.0f, 1.0f}));
				}
			}
			else if (deathCounter % 10 == 0)
			{
				int segmentIndex = randomgenerator.nextInt(segmentCoords.length);
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion
						(segmentCoords[segmentIndex][0] + 
						(randomgenerator.nextFloat() + -0.5f) * (this.width / 2), 
						segmentCoords[segmentIndex][1] +
						(randomgenerator.nextFloat() + -0.5f) * (this.width / 2), 
						this.width * (0.5f + randomgenerator.nextFloat() * .4f), 
						new float[]{1.0f, 1.0f, 1.0f, 1.0f}));
			}
		}
		else
		{
			// The split children are added in the same frame the counter reaches zero.
			this.finished = true;
			
			if (this.splitOnDeath)
			{
				// creature 0 always moves from where the head was
				if (splitsIntoCreature.length > 0)
				{
					splitsIntoCreature[0].setXCoord(this.x_coord);
					splitsIntoCreature[0].setYCoord(this.y_coord);
					splitsIntoCreature[0].setRotation(this.rotation_degrees);
					// The coordinates are copied, not shared, so the child's chain starts exactly
					// where this body lay.
					splitsIntoCreature[0].setSegmentCoords(this.segmentCoords);
					
					BattleRenderer.scenario.addCreatureToBattle(splitsIntoCreature[0]);
				}
				// creature 1 always goes from where the tail was
				if (splitsIntoCreature.length > 1)
				{
					// The child's head takes the tail's position and rotation.
					splitsIntoCreature[1].setXCoord((float) this.segmentCoords[this.segmentCoords.length-1][0]);
					splitsIntoCreature[1].setYCoord((float) this.segmentCoords[this.segmentCoords.length-1][1]);
					splitsIntoCreature[1].setRotation(this.segmentRotationDegrees
							[this.segmentCoords.length-1]);
					
					// has to reverse the segment coords so it doesn't move in the wrong direction
					double[][] reversed = new double[this.segmentCoords.length][2];
					int counter = 0;
					// Copying starts at the segment before the tail, because the child's head now
					// sits on the tail. With length 5, old indices 3, 2, 1, 0 become reversed 0 to
					// 3.
					for (int i = this.segmentCoords.length - 2; i >= 0; i--)
					{
						reversed[counter][0] = this.segmentCoords[i][0];
						reversed[counter][1] = this.segmentCoords[i][1];
						counter++;
					}
					// the last entry takes the position where the head was
					reversed[counter][0] = this.x_coord;
					reversed[counter][1] = this.y_coord;
					splitsIntoCreature[1].setSegmentCoords(reversed);
					BattleRenderer.scenario.addCreatureToBattle(splitsIntoCreature[1]);
				}
			}
		}
	}
	
	@Override
	public void preDraw(GL10 gl)
	{                                            
		gl.glPushMatrix();
		
		// player_x_sign and player_y_sign will be -1 if the coords are negative, 1 if positive.
		player_x_sign = Math.signum(this.player_x_coord);
		player_y_sign = Math.signum(this.player_y_coord);
		
		// draws from the tail towards the head
		for (int i = segmentCoords.length-1; i >= 0; i--)
		{
			// distance between the player and this segment, used to detect map wrapping
	        x_distance = Math.abs(player_x_coord - segmentCoords[i][0]);
	        y_distance = Math.abs(player_y_coord - segmentCoords[i][1]);
			
			// Each segment's transform is rebuilt from identity, so a single push/pop around the
			// loop is enough.
			gl.glLoadIdentity();

			// color defaults to WHITE but can be changed by passing colors in
			gl.glColor4f(colors[0], colors[1], colors[2], 1.0f);
			
			// offset to the player's screen position and rotate the world around the player
			gl.glTranslatef(0f, BattleRenderer.PLAYER_Y_OFFSET, 0f);
			gl.glRotatef((float) (360.0d - BattleRenderer.player.getRotation()), 0f, 0f, 1f);

			// distance between player's x coordinate and the edge plus distance
			// between segment's x coordinate and edge -- the distance over the border
			cross_wrap_x_translate = 
			player_x_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(player_x_coord)) + 
			player_x_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(segmentCoords[i][0]));
			// Determines whether the path between the segment and the player crosses the border or
			// not. An additional 5 is a margin of error
			cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5.0f));
			
			// This is the final X translate; when the border is crossed, the wrapped
			// distance is used instead of the direct one
			final_x_translate = (float) (segmentCoords[i][0] - player_x_coord + 
			(cross_wrap_x_determiner * 
			(player_x_coord - segmentCoords[i][0] + 
			cross_wrap_x_translate)));
			// as with X
			cross_wrap_y_translate = 
			player_y_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(player_y_coord)) + 
			player_y_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(segmentCoords[i][1]));
			// Each determiner is 1 only when the direct distance is at least MAP_SIZE - 5, and
			// then the direct offset is swapped for the wrapped one. For example, with MAP_SIZE
			// 100, player x 48 and segment x -49, the distance 97 gives 1. The wrap term is 2 + 1
			// = 3, so the final offset is -97 + (97 + 3) = 3.
			cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5.0f));
			final_y_translate = (float) (segmentCoords[i][1] - player_y_coord + 
			(cross_wrap_y_determiner * 
			(player_y_coord - segmentCoords[i][1] + 
			cross_wrap_y_translate)));
			
			// finally translates to position
			gl.glTranslatef(final_x_translate, final_y_translate, -4f);
			gl.glRotatef(segmentRotationDegrees[i], 0f, 0f, 1f);
			
			// the tail is drawn first
			if (i == segmentCoords.length - 1)
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 
					BattleRenderer.getTexture(tailSegmentTextureNumber).texture[0]);
			}
			// then switches to the body texture
			else if (i == segmentCoords.length - 2)
			{
				// The body texture is bound once, at the segment beside the tail. Lower indices,
				// down to segment 0, keep this binding. With no body segments, only the tail is
				// drawn.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 
					BattleRenderer.getTexture(bodySegmentTextureNumber).texture[0]);
			}
			// the remaining segments reuse the body texture
			gl.glScalef(scale_factor, scale_factor, 1.0f);
			quad.draw(gl);
		}
		
		// restores the distances for the creature itself
        x_distance = Math.abs(player_x_coord - this.x_coord);
        // These fields were overwritten for each segment, so they are reset to the creature's own
        // distance before returning.
        y_distance = Math.abs(player_y_coord - this.y_coord);		
		
		// Matches the push at the start of this method.
		gl.glPopMatrix();
	}
	
	@Override
	protected void setColors()
	{
		if (specifiedColors == null)
		{
			this.colors[0] = 1.0f;
			this.colors[1] = 1.0f;
			this.colors[2] = 1.0f;
		}
		else
		{
			// Note: alpha is always drawn at 100%
			colors[0] = specifiedColors[0];
			colors[1] = specifiedColors[1];
			colors[2] = specifiedColors[2];
		}	
	}
	
	/**
	 * Used when a creature splits off. Doesn't support changing length -- only as many
	 * coordinates as both arrays hold are copied.
	 * @param coords segment coordinates to copy
	 */
	protected void setSegmentCoords(double[][] coords)
	{
		// Copies only as many entries as the shorter array holds. Extra source entries are
		// dropped, and extra destination entries keep their old values.
		for (int i = 0; i < coords.length && i < segmentCoords.length; i++)
		{
			// copies the values, so the passed array isn't shared
			segmentCoords[i][0] = coords[i][0];
			segmentCoords[i][1] = coords[i][1];
		}
	}
}

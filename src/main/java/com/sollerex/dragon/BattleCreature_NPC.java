/*
 * Drives a computer-controlled battle creature. Each frame, move() caches the distance to the
 * player, counts down an optional lifetime, and advances the creature along its heading. It then
 * calls the base move and runs doAI() unless the creature is dying. doAI() periodically re-rolls
 * an attack style and switches to waypoint navigation when a collideable rectangle blocks the line
 * to the target. Every 15 frames it weighs attacker intimidation against bravery to choose fleeing
 * or attacking. The active mode then steers, sets speed, and fires abilities through useAbility(),
 * which picks randomly among fully charged abilities that pass its filters.
 */
package com.sollerex.dragon;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BattleCreature_NPC extends BattleCreature
{
	protected double 												distanceToWaypoint;
	/**
	 * Consumed from its last element backwards; each entry is read as an x, y pair.
	 */
	protected List<double []> 										waypointPath;
	protected double 												distanceFromPlayer;
	
	/**
	 * Holds MODE_ATTACK_WITH_MELEE, MODE_ATTACK_FROM_DISTANCE, MODE_ATTACK_WITH_BOTH or
	 * MODE_NAVIGATE; behavior_mode holds MODE_IDLE, MODE_ATTACK or MODE_FLEE and decides whether
	 * attack_mode is consulted at all.
	 */
	protected int													attack_mode;
	protected int													behavior_mode;
	
	public static final int MODE_ATTACK = 0;
	public static final int MODE_FLEE = 1;
	public static final int MODE_ATTACK_FROM_DISTANCE = 2;
	public static final int MODE_ATTACK_WITH_MELEE = 3;
	public static final int MODE_ATTACK_WITH_BOTH = 4;
	public static final int MODE_NAVIGATE = 5;
	public static final int MODE_IDLE = -1;
	
	/**
	 * Sum of getIntimidation() over targetedByList, rebuilt every 15 frames and compared with
	 * bravery to decide whether to flee.
	 */
	protected int fright_level;
	
	/**
	 * The first two entries are percentage weights for melee and ranged; the rest of 100 goes to
	 * using both. For example {30, 50} makes rolls 0-29 melee, 30-79 ranged and 80-99 both.
	 */
	protected int[] 												attack_preferences;
	
	protected float													turn_rate;
	/**
	 * Largest turnToward() result, in the same units, at which an attack ability may fire.
	 */
	protected double												accuracy = 2d;
	
	/**
	 * Frames between attack-mode re-rolls, taken from cunning_stat; halved once navigation is
	 * chosen.
	 */
	protected int 													frequency_of_mode_evaluation;
	protected int													time_since_last_mode_change;
	protected int 													time_until_next_mode_evaluation;
	/**
	 * -1 means unlimited; any other value drops by one per move() and ends the creature when it
	 * reaches 0.
	 */
	protected int 													duration = -1;
	
	protected float 												fleefrom_x;
	protected float 												fleefrom_y;
	
	/**
	 * Retreat state for ranged mode, cleared by gaining distance, by timing out or by a collision
	 * reported through onPostCollide().
	 */
	protected boolean 												falling_back;
	protected int 													falling_back_duration;
	protected boolean												collidedWhileFallingBack;
	
	/**
	 * Frames until another ability may fire; counts down once per doAI() call.
	 */
	protected int 													ability_cooldown;
	protected double												facing_difference;
	/**
	 * Scratch list that useAbility() clears and refills on every call.
	 */
	protected ArrayList<BattleAbility> 								attackChoiceList = new ArrayList<BattleAbility>();
	
	/**
	 * Read as an x, y pair; it replaces the averaged attacker position as the flee origin for
	 * fleeFromPointDuration frames.
	 */
	protected float[] 												fleeFromPoint;
	protected int													fleeFromPointDuration;
	
	public BattleCreature_NPC(int teamNumber, float actualWidth, float x, float y, float rotation, float maxHealth, float maxSpeed, 
			double[] elemental_affinities, int[] base_stats, int[] base_elemental_resistances, int[] base_status_resistances, 
			int[] passive_ab_ids, int[] passive_ab_levels, int whichTexture, int[] attack_style, int cunning_stat,
			Dragon.Wing wing, Dragon.Body body, int wingsets)
	{
		super(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed, elemental_affinities, base_stats, base_elemental_resistances, base_status_resistances,
				passive_ab_ids, passive_ab_levels, null, whichTexture, wing, body, wingsets);
		this.attack_preferences = attack_style;
		this.frequency_of_mode_evaluation = cunning_stat;
		// Team 1 creatures count the player as an attacker from the start, so the player's
		// intimidation feeds fright_level.
		if (teamNumber==1)
		{
			//This should be replaced with code that finds out whose side the battle should take.
			targetedByList.add(BattleRenderer.player);
		}
		
		this.speed = this.maxSpeed / 2;
		// nextInt(26) yields 0-25, so the turn rate is maxTurnRate reduced by up to 25%; a roll of
		// 20 gives 0.8 × maxTurnRate.
		this.turn_rate = this.maxTurnRate - (this.maxTurnRate * ((float) randomgenerator.nextInt(26) / 100) );
	}
	
	public BattleCreature_NPC(int teamNumber, float actualWidth, float x, float y, float rotation, float maxHealth, float maxSpeed, 
			double[] elemental_affinities, int[] base_stats, int[] base_elemental_resistances, int[] base_status_resistances, 
			int[] passive_ab_ids, int[] passive_ab_levels, int whichTexture, int[] attack_style, int cunning_stat)
	{
		// Builds the creature with no wing or body and a single wingset.
		this(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed, elemental_affinities, base_stats, base_elemental_resistances, base_status_resistances,
				passive_ab_ids, passive_ab_levels, whichTexture, attack_style, cunning_stat, null, null, 1);
	}
	
	protected void submoveHandleHealthAndDying()
	{
		super.submoveHandleHealthAndDying();
		// Runs after the base health handling on every frame while dying.
		if (this.dying) {dyingBehavior();}
	}
	
	protected void dyingBehavior()
	{
		rotation_degrees += 10f;
		this.scale_factor *= .96;
		// Each frame spins 10 degrees and shrinks 4%; from a scale of 1, the scale reaches 0.05
		// after 74 frames.
		if(this.scale_factor <= .05) {this.finished = true;}
	}
	
	public void move()
	{
		// Refreshes distanceFromPlayer before doAI() reads it for the proximity check.
		this.setOnScreen();
		
		if (duration != -1) {duration --; if (duration == 0) {finished = true;}}
		
		if (!bubbleTrap)
		{
			// Heading is offset by 90 degrees, so rotation 0 moves along +y; each jet adds 40%
			// speed, for example 2 jets give 1.8 × speed.
			x_coord += Math.cos(((rotation_degrees + 90) * Math.PI) / 180) * speed * (1 + (jets * 0.4f));
			y_coord += Math.sin(((rotation_degrees + 90) * Math.PI) / 180) * speed * (1 + (jets * 0.4f));
		}
		super.move();
		if (!dying)
		doAI();
	}
	
	protected void doAI()
	{
		this.time_since_last_mode_change++;
		this.time_until_next_mode_evaluation--;
		if (this.ability_cooldown > 0) {this.ability_cooldown--;}
		
		// While incapacitated the whole AI is skipped, including the speed clamp at the end.
		if (this.remaining_duration_of_incapacitation<=0)
		{
			
		
			//Periodically re-roll the attack mode and check whether an obstacle blocks the path to the target.
			if (time_until_next_mode_evaluation<=0)
			{
				this.time_until_next_mode_evaluation = this.frequency_of_mode_evaluation;
				
				int choice = randomgenerator.nextInt(100);
				
				//Set the initial attack mode.
				if (choice < attack_preferences[0])
				{
					if (attack_mode!=MODE_ATTACK_WITH_MELEE)
					{
						// The change timer is reset only when the roll actually changes the mode.
						time_since_last_mode_change = 0;
					}
					attack_mode = MODE_ATTACK_WITH_MELEE;
				}
				else if (choice < (attack_preferences[0] + attack_preferences[1]))
				{
					if (attack_mode!=MODE_ATTACK_FROM_DISTANCE)
					{
						time_since_last_mode_change = 0;
					}
					attack_mode = MODE_ATTACK_FROM_DISTANCE;
				}
				else
				{
					if (attack_mode!=MODE_ATTACK_WITH_BOTH)
					{
						time_since_last_mode_change = 0;
					}
					attack_mode = MODE_ATTACK_WITH_BOTH;
				}
				
				if (this.chooseTarget())
				{
					try
					{
						if (!BattleRenderer.scenario.isContained())
						{
							// The sector column is the x offset from the map edge at -MAP_SIZE/2
							// divided by SECTOR_WIDTH; Math.abs and the modulo fold the result
							// into the column range, and the row is derived the same way from y.
							for (BattleObstacle obst : BattleRenderer.sector[(int) (Math.abs(-(BattleRenderer.MAP_SIZE/2f) - x_coord) / BattleRenderer.SECTOR_WIDTH) % BattleRenderer.SECTOR_COLUMNS][(int) (Math.abs(-(BattleRenderer.MAP_SIZE/2f) - y_coord) / BattleRenderer.SECTOR_HEIGHT) % BattleRenderer.SECTOR_ROWS].getCombinedObstacles())
							{
								if (obst instanceof BattleObstacle_Rectangle)
								{
									if (obst.isCollideable())
									{	
										// Obstacle half-extents are widened by this creature's
										// half width, so the line test accounts for the creature's
										// body and not just its centre.
										double [] result = BattleRenderer.lineIntersectsRect(x_coord, y_coord, target_enemy.getXCoord(), target_enemy.getYCoord(), 
												obst.getXCoord(), obst.getYCoord(), (obst.getWidth() / 2.0) + (this.width / 2), (obst.getHeight() / 2.0) + (this.width / 2), obst.getRotation()); 
												
										if (result != null)
										{
											attack_mode = MODE_NAVIGATE;
											this.waypointPath = obst.getWaypointPath(this, target_enemy);
											time_until_next_mode_evaluation = this.frequency_of_mode_evaluation / 2;
											// Only the first blocking rectangle found sets the
											// waypoint path.
											break;
										}
									}
								}
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
						Log.d("MMD", "array index out of bounds when determining sector after NPC chooses target");
					}
				}
			}
		
			if (BattleRenderer.framecounter % 15 == 0)
			{
				this.fright_level = 0;
				// The counter decays by 15 per check and is floored at 0, then gains 30 while this
				// creature is close to the player. Starting from 0 and staying close, it runs 30,
				// 45, 60 … and first exceeds 120 at the eighth check.
				this.proximityCounter = Math.max(proximityCounter - 15, 0);
				for (BattleCreature enemy : targetedByList)
				{
					this.fright_level += enemy.getIntimidation();
				}
				if ((this.team!=BattleRenderer.player.getTeam()) && distanceFromPlayer < (((width/2)+(BattleRenderer.player.getWidth()/2)) * 1.25))
				{
					this.proximityCounter += 30;
				}
				if (proximityCounter > 120 && ability_cooldown==0)
				{
					// Tries any ready countermeasure; success clears the counter, and failure sets
					// it to 60 so it needs fewer checks to trigger again.
					if (useAbility(new int[] {-1}, false, -1, false, true, true))
					{proximityCounter = 0;} else {proximityCounter = 60;}
				}
				
				if (fright_level > bravery)
				{
					// Entering flee imposes a 30-frame ability cooldown and cancels any explicit
					// flee point.
					if (behavior_mode != MODE_FLEE) {this.ability_cooldown = 30; fleeFromPointDuration = 0;}
					behavior_mode = MODE_FLEE;
					this.turn_rate = this.maxTurnRate;
				}
				else
				{
					behavior_mode = MODE_ATTACK;
					this.turn_rate = this.maxTurnRate - (this.maxTurnRate * ((float) randomgenerator.nextInt(26) / 100) );
				}
			}
			
			if (target_enemy == null)
			{
				// With no target, the creature idles whatever was decided above and turns at half
				// rate.
				behavior_mode = MODE_IDLE;
				this.turn_rate = this.maxTurnRate / 2f;
			}
			else
			{
				// While navigating, distance is left for the waypoint code, so the distance to the
				// target is not refreshed.
				if (this.attack_mode!=MODE_NAVIGATE)
				{
					distance = BattleRenderer.calculateDistance(target_enemy.getXCoord(), this.x_coord, target_enemy.getYCoord(), this.y_coord);
					if(distance < (((this.width /2) + (target_enemy.getWidth()/2)) * 1.25) )
					{
						// Being within 1.25 times the combined half widths feeds the target's
						// proximity counter.
						target_enemy.incrementProximityCounter();
					}
				}
			}
			
			switch(behavior_mode)
			{
			case (MODE_IDLE):
			{
				speed = maxSpeed / 2;
				if (BattleRenderer.framecounter % 10 == 0)
				{
					// nextInt(5) - 2 wanders the heading by -2 to +2 degrees every 10 frames.
					rotation_degrees += randomgenerator.nextInt(5) - 2;
				}
				break;
			}
			case (MODE_ATTACK):
			{
				switch (attack_mode)
				{
					case (MODE_ATTACK_FROM_DISTANCE):
					{
					
						if (falling_back)
						{
							if (distance > 2)
							{
								//creature has moved far enough away to begin orienting itself to the player and attacking. Stop fleeing.
								falling_back = false;
								falling_back_duration = 0;
								break;
							}
							falling_back_duration++;
							speed += acceleration;
							// A negative turn rate turns away from the target.
							turnToward(target_enemy, -turn_rate);
							// The retreat gives up after 240 frames or after hitting an obstacle,
							// and then switches to mixed attack.
							if (falling_back_duration > 240 || collidedWhileFallingBack)
							{
								collidedWhileFallingBack = false;
								falling_back = false;
								falling_back_duration = 0;
								attack_mode = MODE_ATTACK_WITH_BOTH;
							}
						}
						else
						{
						
							if (distance <= 1.4)
							{
								//creature is too close to the target. Start falling back.
								falling_back = true;
								break;
							}
							if (distance < 5)
							{
								//creature is in attacking distance but not fleeing. Stay still while firing projectiles.
								if (speed > (maxSpeed / 3))
								{
									speed -= acceleration;
								}
								double result = turnToward(target_enemy, turn_rate);
								if (result < this.accuracy)
								{
									if (ability_cooldown == 0)
									{
										// Ranged shot: ability types 2 or 3 with purpose 1.
										useAbility(new int[] {2, 3}, true, 
												1, true, false, false);
									}
								}
							}
							else
							{
								//creature is out of attacking distance. Speed up toward the target.
								speed += acceleration;
								turnToward(target_enemy, turn_rate);
							}
						}
						break;				
					}
					case (MODE_ATTACK_WITH_MELEE):
					{
						facing_difference = this.turnToward(target_enemy, turn_rate);
						if (facing_difference > 45)
						{
							if (speed > (maxSpeed / 3))
							{
								speed -= acceleration;
							}
						}
						else
						{
							speed += acceleration;
						}
						if (facing_difference < this.accuracy)
						{
							if (ability_cooldown == 0)
							{
								// Melee fires only when touching, meaning the distance is within
								// the sum of the half widths.
								if (distance <= (target_enemy.getWidth() /2) + (this.width /2))
								{
									useAbility(new int[] {1}, true, -1, false, false, false);
								}
							}
						}
						break;
					}
					case (MODE_ATTACK_WITH_BOTH):
					{
						facing_difference = turnToward(target_enemy, turn_rate);
						if (facing_difference > 45)
						{
							if (speed > (maxSpeed / 3))
							{
								speed -= acceleration;
							}
						}
						else
						{
							speed += acceleration;
						}
						if (facing_difference < this.accuracy)
						{
							if (ability_cooldown == 0)
							{
								if (distance <= (target_enemy.getWidth() /2) + (this.width /2))
								{
									useAbility(new int[] {1}, true, -1, false, false, false);
								}
								else if (distance < 5 && distance > 1.5)
								{
									useAbility(new int[] {2, 3}, true, 
											1, true, false, false);
								}
							}
						}
						break;
					}
					case (MODE_NAVIGATE):
					{
						if (this.waypointPath.size() > 0)
						{
							facing_difference = turnToward(this.waypointPath.get(this.waypointPath.size() - 1), turn_rate);
							distance = BattleRenderer.calculateDistance(this.waypointPath.get(this.waypointPath.size() - 1)[0], this.x_coord, 
									this.waypointPath.get(this.waypointPath.size() - 1)[1], this.y_coord);
							
							// A waypoint counts as reached within half this creature's width.
							// Emptying the path forces a re-roll on the next frame.
							if (distance < this.width / 2)
							{
								this.waypointPath.remove(waypointPath.size() - 1);
								if (this.waypointPath.size() == 0)
								{
									time_until_next_mode_evaluation = 0;
								}
							}
						}
						// If the path is already empty, facing_difference keeps its previous
						// value.
						if (facing_difference > 20)
						{
							if (speed > (maxSpeed / 3))
							{
								speed -= acceleration;
							}
						}
						else
						{
							speed += acceleration;
						}
						break;
					}
				}
				break;
				}
			case (MODE_FLEE):
				{
					if (fleeFromPointDuration > 0)
					{
						this.fleefrom_x = this.fleeFromPoint[0];
						this.fleefrom_y = this.fleeFromPoint[1];
						fleeFromPointDuration--;
					}
					else
					{
						if (targetedByList.size()<1)
						{
							this.behavior_mode = MODE_IDLE;
							break;
						}
						this.fleefrom_x = targetedByList.get(0).getXCoord();
						this.fleefrom_y = targetedByList.get(0).getYCoord();
						// Each new attacker is averaged with the running result, so later entries
						// weigh more. Attackers at x = 0, 4 and 8 give 2 and then 5, not the mean
						// of 4.
						for (i = 1; i < targetedByList.size(); i++)
						{
							this.fleefrom_x = (this.fleefrom_x + targetedByList.get(i).getXCoord()) / 2;
							this.fleefrom_y = (this.fleefrom_y + targetedByList.get(i).getYCoord()) / 2;
						}
					}
					turnToward(fleefrom_x, fleefrom_y, -turn_rate);
					speed += acceleration;
					
					if (ability_cooldown==0)
					{
						// Within 1 unit of the threat, any ready ability with purpose 0 is tried,
						// whatever its type.
						if (BattleRenderer.calculateDistance(fleefrom_x, x_coord, fleefrom_y, y_coord) < 1)
						{useAbility(new int[] {-1}, false, 0, true, false, false);}
					}
				break;
				}
			}
			// All modes only nudge speed, and it is clamped to 0..maxSpeed here.
			if (speed > maxSpeed)
			{
				speed = maxSpeed;
			}
			if (speed < 0)
			{
				speed = 0;
			}
		}
	}
	
	protected void setOnScreen()
	{
		distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), this.x_coord, BattleRenderer.player.getYCoord(), this.y_coord);
		// Being within 5 units of the player is what counts as on screen.
		if (distanceFromPlayer <= 5)
		{
			onScreen = true;
		}
		else
		{
			onScreen = false;
		}
	}
	
	public void incrementProximityCounter()
	{
		// Other NPCs call this every frame they are close to this creature as their target.
		this.proximityCounter += 2;
	}
	
	/**
	 * a_type may hold at most two entries, because they are copied into a two-slot array padded
	 * with -1; a third entry would index out of bounds.
	 */
	private boolean useAbility(int [] a_type, boolean type_matters, int ability_purpose, boolean purpose_matters, boolean countermeasure, boolean countermeasure_matters)
	{
		//a_type is an array of up to 2 possible ability types.
		attackChoiceList.clear();
		int [] ability_type = new int [] {-1, -1};
		for (int i = 0; i < a_type.length; i++)
		{
			ability_type[i] = a_type[i];
		}
		
		for (BattleAbility ability : this.abilityList)
		{
			if (((type_matters) && (ability.getType() == ability_type[0] || ability.getType() == ability_type[1])) || !type_matters)
			{
				if (
						
						( (purpose_matters) && (ability.getPurpose()== ability_purpose) ) || !purpose_matters
					)
				{
					if (
							
							( (countermeasure_matters)&&(ability.isCountermeasure() == countermeasure) ) || !countermeasure_matters
						)
					{
						// Only fully charged abilities are candidates.
						if (ability.getCurrentCharge()>=(ability.getMaxCharge()))
						{
						attackChoiceList.add(ability);
						}
					}
				}
			}
		}
		if (attackChoiceList.size()>0)
		{
			int rand = randomgenerator.nextInt(attackChoiceList.size());
			attackChoiceList.get(rand).activate();
			// The chosen ability's own NPC cooldown replaces any fallback value.
			this.ability_cooldown = attackChoiceList.get(rand).getNPCCooldown();
			return true;
		}
		else
		{
			if (countermeasure_matters && countermeasure)
			{
				// When no countermeasure is ready, it falls back to any type-1 ability; if that
				// also fails, the cooldown is zeroed so the next check can retry.
				if (!useAbility(new int[] {1}, true, 0, false, false, false))
				{this.ability_cooldown=0;}
			}
			else
			{
				// No match leaves a 15-frame wait before the next attempt.
				this.ability_cooldown = 15;
			}
		}
		return false;
	}
	
	public void setDuration(int newDuration)
	{
		duration = newDuration;
	}
	
	public void forceAIReevaluate()
	{
		// Makes the next doAI() call re-roll the attack mode and re-check obstacles.
		this.time_until_next_mode_evaluation = 0;
	}
	
	public void setFleeFromPoint(float[] fleeFromPoint, int duration) {
		this.fleeFromPointDuration = duration;
		this.fleeFromPoint = fleeFromPoint;
	}
	
	@Override
	protected void onPostCollide(BattleObstacle collidedObstacle) {
		super.onPostCollide(collidedObstacle);
		if (falling_back)
		{
			// Ends a ranged retreat on the next AI step.
			collidedWhileFallingBack = true;
		}
	}
}

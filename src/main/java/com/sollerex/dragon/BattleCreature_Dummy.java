/*
 * Mirrors a creature in a Bluetooth multiplayer battle. move() does not run AI; it eases the
 * position toward coordinates given by setTargetCoords and snaps there after 60 frames out of
 * sync. It also runs the death animation, momentum, invisibility, statuses, map wrapping and
 * telekinesis collisions itself. Damage, coordinate effects and status chances are not applied
 * here; they are written to the BluetoothService as semicolon-separated messages tagged with
 * sharedCreaturesListIndex. Momentum, spin and bubble trap are applied locally and also sent.
 */
package com.sollerex.dragon;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class BattleCreature_Dummy extends BattleCreature {
	
	
	/**
	 * These start at the spawn position, so the creature stays put until the first setTargetCoords
	 * call.
	 */
	private float target_x_coord;
	private float target_y_coord;
	private BluetoothService mBluetoothService;
	private double distance_deviation;
	/**
	 * Counts consecutive frames spent off target. It resets when back within range or after a
	 * forced snap.
	 */
	private int separation_counter = 0;
	/**
	 * Used to space outgoing status sends at least 250 ms apart.
	 */
	private long last_status_application_time;
	

	public BattleCreature_Dummy(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, double[] affinities, int whichTexture, BluetoothService service, int sharedCreaturesListIndex, int[] stats, int[] status_resistances, Dragon.Wing wing, Dragon.Body body, int wingSets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, 0.4f, affinities, stats, new int[7], status_resistances, new int[]{-1, -1, -1, -1}, null, null, whichTexture, wing, body, wingSets);
		mBluetoothService = service;
		target_x_coord = x_coord;
		target_y_coord = y_coord;
		// Identifies this creature in every message it writes.
		this.sharedCreaturesListIndex = sharedCreaturesListIndex;
		// Copy-on-write, so move() can remove finished statuses while iterating without a
		// ConcurrentModificationException.
		statuses = new CopyOnWriteArrayList<BattleStatus>();
		last_status_application_time = System.currentTimeMillis();
		// Always drawn; there is no distance check like the stationary creatures use.
		onScreen = true;
	}
	
	public BattleCreature_Dummy(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, double[] affinities, int whichTexture, BluetoothService service, int sharedCreaturesListIndex, int[] stats, int[] status_resistances) {
		// Builds a creature with no wing or body and a single wing set.
		this (team, width, starting_x, starting_y, starting_rotation, maxHealth, affinities, whichTexture, service, sharedCreaturesListIndex, stats, status_resistances, null, null, 1);
	}
	
	@Override
	public void move() {
		// move() is replaced whole and never calls super, so death is detected here. Each frame it
		// spins 10 degrees and shrinks by 4%; from a scale of 1.0 it falls to .05 or below after
		// 74 frames.
		if (currentHealth <= 0) {
			dying = true;
		}
		
		if (dying) { // death animation
			rotation_degrees += 10;
			scale_factor *= .96; 
			if (scale_factor <= .05) {
				finished = true;
			}			
		}
		
		// Momentum decays geometrically by momentum_recovery_rate and is cut to zero below .001,
		// so it cannot linger forever.
		if (momentum_magnitude > 0) {
			momentum_x = Math.cos(Math.toRadians(momentum_direction)) * momentum_magnitude;
			momentum_y = Math.sin(Math.toRadians(momentum_direction)) * momentum_magnitude;			
			x_coord += momentum_x;
			y_coord += momentum_y;
			momentum_magnitude *= momentum_recovery_rate;
			if (momentum_magnitude < .001){
				momentum_magnitude = 0;
			}
		}
		
		if (remaining_duration_of_invisibility>0) {
			remaining_duration_of_invisibility--;
			if (remaining_duration_of_invisibility==0) {
				invisible=false;
				colors[3]=1.0f;
			}
		}
		
		// The angle is used in radians by cos/sin below to step toward the target.
		distance_deviation = BattleRenderer.calculateDistance(target_x_coord, x_coord, target_y_coord, y_coord);
		double angle = BattleRenderer.calculateAngle(target_y_coord, y_coord, target_x_coord, x_coord);
		
		// smooth move towards target, jump if too far deviated
		
		if (speed != 0) {
		
			// Within .2 units it moves at normal speed. Farther out it adds a quarter of the gap
			// to catch up: with speed .05 and a deviation of 1.0, the step is .3.
			if (distance_deviation < .2) {
				x_coord += Math.cos(angle) * speed;
				y_coord += Math.sin(angle) * speed;
				separation_counter = 0;
			} else {
				x_coord += Math.cos(angle) * (speed + distance_deviation/4);
				y_coord += Math.sin(angle) * (speed + distance_deviation/4);
				separation_counter++;
				
				if (separation_counter >= 60) { 
					Log.d("MMD", "Creature has been out of sync for more than a second, realigning");
					x_coord = target_x_coord;
					y_coord = target_y_coord;
					separation_counter = 0;
				}
				
			}
		
		} else {
			
			// With no speed set it closes a quarter of the remaining gap each frame. A gap of 1.0
			// goes to .75, then .5625, and falls under .001 after 25 frames, before the 60-frame
			// snap.
			if (distance_deviation > .001) { // if the creature hasn't moved in a while, move it now
				x_coord += Math.cos(angle) * (distance_deviation/4);
				y_coord += Math.sin(angle) * (distance_deviation/4);		
				separation_counter++;
				
				if (separation_counter >= 60) { 
					x_coord = target_x_coord;
					y_coord = target_y_coord;
					separation_counter = 0;
				}
				
				
			} else {
				separation_counter = 0;
			}
			
		}
		

		for(BattleStatus status : statuses) {
			status.apply();
			if(status.isFinished()) {
				status.onFinished();
				statuses.remove(status);
			}
		}
		
		// Wraps the position through the renderer's map normalisation. The returned array replaces
		// coords.
		coords[0] = x_coord;
		coords[1] = y_coord;
		coords = BattleRenderer.normalizeMapCoordinates(coords);
		x_coord = (float) coords[0];
		y_coord = (float) coords[1];
		
		// The sector is found from the distance to the map's low edge divided by the sector size.
		// A position outside the grid throws, and the exception is caught and logged instead of
		// crashing the frame.
		if (telekinesisEffect != null && !telekinesisEffect.getMultiplayerDuplicate()) {
			try {
				for (BattleObstacle obstacle : BattleRenderer.sector[(int)(Math.abs(-(BattleRenderer.MAP_SIZE/2.0f) - x_coord) / BattleRenderer.SECTOR_WIDTH)][(int)(Math.abs(-(BattleRenderer.MAP_SIZE/2.0f) - y_coord) / BattleRenderer.SECTOR_HEIGHT)].getCombinedObstacles()) {
					if (obstacle.collisionDetect(this)) {
						obstacle.onCollide(this);
						((BattleEffect_Telekinesis)telekinesisEffect).collidedWith(obstacle);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.d("MMD", "array index out of sector bounds on collision check");
			}
		}
		
		// The wing animation runs last, after the position is final.
		submoveFlapWings();
		
	}
	
	@Override 
	public double damage(BattleCreature source, double amount, int element, int type) {
		// Nothing is applied locally and 0 is returned. For victim 2, player attacker 0, amount
		// 12.5, element 3, type 1, the message is "6;2;1;12.5;3;1;".
		int victim_index = sharedCreaturesListIndex;
		int attacker_index = source.getSharedCreaturesListIndex();
		if (attacker_index == 0 ) attacker_index = 1; // player creature has index 0
		mBluetoothService.write(("6;" + victim_index + ";" + attacker_index + ";" + amount + ";" + element + ";" + type + ";").getBytes());
		return 0.0;
	}
	
	
	/**
	 * This damage overload does nothing for this creature.
	 */
	@Override 
	public void damage(float amount, int element){}
		
	
	@Override
	public void applyMomentum(float magnitude, float angle) {
		// Momentum is applied locally and also sent as "7;index;magnitude;angle;".
		super.applyMomentum(magnitude, angle);
		mBluetoothService.write(("7;" + sharedCreaturesListIndex + ";" + magnitude + ";" + angle + ";").getBytes());
	}
			
	/**
	 * Always returns false, so this creature never picks a target.
	 */
	@Override
	public boolean chooseTarget() {
		//TODO handling the choosing of a target
		return false;
	}
	
	@Override
	public void changeCoordsByEffect(float x_amount, float y_amount){
		// Not applied locally; only the message "12;index;dx;dy;" is written.
		mBluetoothService.write(("12;" + sharedCreaturesListIndex + ";" + x_amount + ";" + y_amount + ";").getBytes());
	}
	@Override
	public void setCoordsByEffect(float x, float y) {
		// Not applied locally; only the message "13;index;x;y;" is written.
		mBluetoothService.write(("13;" + sharedCreaturesListIndex + ";" + x + ";" + y + ";").getBytes());
	}
	
	@Override
	public boolean applyStatus(BattleStatus status) {
		boolean applied = false;
		// The absolute value also covers a clock that goes backwards. Chance 60 with resistance 20
		// passes when nextInt(100) is below 40, a 40% chance. On success only a message is sent;
		// the status is not added to the local list.
		if(Math.abs(System.currentTimeMillis() - last_status_application_time) > 250){
			if(randomgenerator.nextInt(100) < (status.getChance() - status_resistance[status.getType()])) {
				mBluetoothService.write((status.createApplyString() + sharedCreaturesListIndex + ";").getBytes());
				last_status_application_time = System.currentTimeMillis();
				applied = true;
			}
		}
		return applied;
	}
	
	@Override
	public void setSpinning(float spin) {
		// Spin is applied locally and also sent as "22;index;spin;".
		super.setSpinning(spin);
		mBluetoothService.write(("22;" + sharedCreaturesListIndex + ";" + spin + ";").getBytes());
	}

	/**
	 * Sets the point that move() eases toward.
	 */
	public void setTargetCoords(float x, float y) {
		target_x_coord = x;
		target_y_coord = y;
	}

	@Override
	public void setBubbleTrap(boolean trapped){
		// The trap state is applied locally and also sent, with the boolean written as true or
		// false.
		super.setBubbleTrap(trapped);
		mBluetoothService.write(("31;" + sharedCreaturesListIndex + ";" + trapped + ";").getBytes());
	}
	
}

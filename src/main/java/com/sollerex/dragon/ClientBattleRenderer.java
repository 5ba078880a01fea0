/*
 * Runs the multiplayer client side of a battle over Bluetooth, on top of BattleRenderer. The
 * constructor sets the player's team, start position and identifier from the launching Intent,
 * attaches the service's handler and builds the Scenario. The sync methods then resend their
 * message every half second until the peer confirms. After that, recalculate streams update
 * strings for every locally owned creature and effect. The three inner lists send insert and
 * remove messages as items are added or removed, and they hand out negative identifiers to mark an
 * item as local.
 */
package com.sollerex.dragon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.concurrent.CopyOnWriteArrayList;

public class ClientBattleRenderer extends BattleRenderer {
	

	/**
	 * Return value of the last MinorEffectList.add call.
	 */
	private boolean result;
	/**
	 * Scratch buffer that recalculate fills and sends, twice per frame.
	 */
	private String commandString;
	private String minorCommandString;
	
	/**
	 * Time of the last initial-sync send. Starting at 0 makes the first call send at once, because
	 * the elapsed time is then far over 500 ms.
	 */
	private long savedInitialSyncTime = 0;
	
	
	public ClientBattleRenderer(Resources resources, Context context, Intent thisIntent) {
		super(resources, context, thisIntent);

		battleEffectsList = new EffectList();
		battleEffectsMinorList = new MinorEffectList();
		battleCreaturesList = new CreatureList();
		
		/* set teams and coordinates based on the scenario in which the match is initiated */
		if(thisIntent.getIntExtra("Multiplayer_Mode", 0) == 0){
			player.setTeam(1);
			player.setOriginalTeam(1);
			multiplayer_mode = 0;
			player.setXCoord(.001f);
			player.setYCoord(3.0f);
			player.setRotation(180.0f);
			background_rot_z_degrees = (float)(360.0 - player.getRotation()); //initial directional angle based on player turret rotation
		}else{
			player.setTeam(0);
			multiplayer_mode = 1;
			player.setXCoord(2.0f);
			player.setYCoord(-1.0f);
		}
		
		// Decrement first so the player gets a fresh negative identifier, which the lists treat as
		// locally owned.
		creatureIdentifierIndex--;
		player.setIdentifier(creatureIdentifierIndex);
			
		// Last and current locations start equal, so the first movement step sees no jump.
		player_last_location[0] = player.getXCoord();
		player_last_location[1] = player.getYCoord();
		player_current_location[0] = player.getXCoord();
		player_current_location[1] = player.getYCoord();
		
		mBluetoothService = MultiplayerMenuActivity.mBluetoothService;
		// The handler is attached before any write, so replies to the messages below reach this
		// renderer.
		mBluetoothService.setHandler(handler);
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		//generate the scenario based on map, mode, map size, and obstacles
		scenario = new Scenario(context, resources,														//context
				thisIntent.getIntExtra("Multiplayer_Mode", 0),											//mode
				thisIntent.getIntExtra("Multiplayer_Map", 0),											//map
				thisIntent.getIntExtra("Multiplayer_Map_Size", 24),										//map size
				thisIntent.getIntExtra("Multiplayer_Obstacles", 0), false);								//obstacles
		// The player is added only after the scenario is built, and terrain and sky tints are read
		// from that scenario.
		scenario.addCreatureToBattle(player);
		terrain_tint_colors = scenario.getTerrainTintColors();
		skyColor = scenario.getSkyTintColors();
		
		determineTexturesToLoad();
	}

	@Override
	protected boolean syncInitialData(){
		
		boolean syncFinished = false;
		
		// Resends the player's insert string at most once per 500 ms until the receipt is
		// confirmed. Returns true only when the confirmation has come and the other player's data
		// has arrived.
		if(!playerDataReceiptConfirmed){
			if(System.currentTimeMillis() - savedInitialSyncTime > 500){
				savedInitialSyncTime = System.currentTimeMillis();
				mBluetoothService.write(player.createInsertCommandString().getBytes());
			}
		}else if(otherPlayerDataReceived){
			syncFinished = true;
		}
		
		return syncFinished;
	}
	
	private long savedFinalSyncTime = 0;
	@Override
	protected boolean syncLoadFinished(){
		
		boolean syncFinished = false;
		
		// Same resend-until-confirmed pattern as syncInitialData, using the fixed "16;" message
		// and its own timer.
		if(!loadMessageConfirmed){
			if(System.currentTimeMillis() - savedFinalSyncTime > 500){
				savedFinalSyncTime = System.currentTimeMillis();
				mBluetoothService.write("16;".getBytes());
			}
		}else if(otherPlayerLoadComplete){
			syncFinished = true;
		}
		
		return syncFinished;
	}
	
	@Override
	protected void reconcileSharedCreaturesList(BattleCreature creature){
		super.reconcileSharedCreaturesList(creature);
		// Inserts the creature at its stored index, then renumbers every later entry. For example,
		// inserting at 1 into a list of three moves the old entries at 1 and 2 to 2 and 3.
		sharedCreaturesList.add(creature.getSharedCreaturesListIndex(), creature);
		for(int i = creature.getSharedCreaturesListIndex() + 1; i < sharedCreaturesList.size(); i++){
			sharedCreaturesList.get(i).setSharedCreaturesListIndex(i);
		}
	}
	
	@Override
	protected void recalculate(){
		super.recalculate();

		if(running){

			commandString = "";

			// Only negative identifiers are sent. Each creature that has a nonzero invisibility
			// duration gets an "11;" prefix with its shared index and duration before its update
			// string.
			for(int i = 0; i < battleCreaturesList.size(); i++){
				if(battleCreaturesList.get(i).getIdentifier() < 0){ // user's own data to be sent to other player

					if(battleCreaturesList.get(i).getInvisibilityDuration() != 0){ //send special message saying to become/unbecome invisible
						commandString += "11;" + battleCreaturesList.get(i).getSharedCreaturesListIndex() + ";"
								       + battleCreaturesList.get(i).getInvisibilityDuration() + ";";
					}
					commandString += battleCreaturesList.get(i).createUpdateCommandString();
				}
			}
			
			// All creature updates go out in one write, followed by a second write for the
			// effects.
			mBluetoothService.write(commandString.getBytes());

			commandString = "";

			for(int i = 0; i < battleEffectsList.size(); i++){
				if(battleEffectsList.get(i).getIdentifier() < 0){ // user's own data to be sent to other player

					commandString += battleEffectsList.get(i).createUpdateCommandString();

				}
			}

			mBluetoothService.write(commandString.getBytes());

		}
	}
	
	@Override
	protected boolean executeCommandString(String myBytes){

		boolean executed;

		try{
			// Parsing always restarts at the beginning of the message.
			sIndex[0] = 0;
			sIndex[1] = 0;

			sIndex[1] = myBytes.indexOf(";", sIndex[0]);

			// The type field is parsed as a double and then truncated, so "1;" and "1.0;" both
			// give 1.
			int command_type = Double.valueOf(myBytes.substring(sIndex[0], sIndex[1])).intValue();

			switch(command_type){
			case 1: // sync initial data
				// Type 1 reads three more fields for mode, map and map size, then rebuilds the
				// scenario with obstacles fixed at 0.
				multi_int[0] = Integer.valueOf(parseNextValue(myBytes));
				multi_int[1] = Integer.valueOf(parseNextValue(myBytes));
				multi_int[2] = Integer.valueOf(parseNextValue(myBytes));
				scenario = new Scenario(context, resources,
						multi_int[0], multi_int[1], multi_int[2], 0, false);
				executed = true;
				break;
			default:
				executed = super.executeCommandString(myBytes);
				break;
			}	
			
		}catch (Exception e) {
			e.printStackTrace();
			executed = false;
		}
		
		return executed;
	}
	
	@Override
	public void onQuit(){
		mBluetoothService.write("27;".getBytes());
	}
	
	private class EffectList extends CopyOnWriteArrayList<BattleEffect>{
		
		@Override
		public boolean add(BattleEffect effect){
			boolean result = super.add(effect);
			
			// Only effects without an identifier that are allowed to transmit get a new negative
			// identifier and are announced to the peer. Effects that already have an identifier
			// are added silently.
			if(effect.getIdentifier() == 0 && !effect.shouldNotTransmitInMultiplayer()){ // effect has not been given an identifier yet
				
				effectIdentifierIndex--;
				effect.setIdentifier(effectIdentifierIndex);

				mBluetoothService.write(effect.createInsertCommandString().getBytes());
				
			}
			
			return result;
		}
		
		@Override
		public boolean remove(Object effect){
			// The removal message goes out before the list is searched, so it is sent even when
			// the effect isn't in the list.
			if(((BattleEffect)effect).getIdentifier() < 0){
				mBluetoothService.write(new String("10;" + ((BattleEffect)effect).getIdentifier() + ";").getBytes());
			}
			
			return super.remove(effect);
		}
		
		@Override
		public BattleEffect remove(int location){

			BattleEffect effect = super.remove(location);
			
			if(effect.getIdentifier() < 0){
				mBluetoothService.write(new String("10;" + effect.getIdentifier() + ";").getBytes());
			}
			
			return effect;
		}
	}
	
	private class MinorEffectList extends CopyOnWriteArrayList<BattleEffect>{
		
		@Override
		public boolean add(BattleEffect effect){
			result = super.add(effect);
			
			// Sends the minor insert string only when the effect returns a non-null one. It uses
			// the outer fields result and minorCommandString as scratch.
			minorCommandString = effect.createMinorInsertCommandString();
			
			if(minorCommandString != null){
				mBluetoothService.write(minorCommandString.getBytes());
			}
			
			return result;
		}
	}
	
	private class CreatureList extends CopyOnWriteArrayList<BattleCreature>{
		
		@Override
		public boolean add(BattleCreature creature){
			
			// The creature is placed in the shared list before it gets an identifier or goes into
			// this list.
			addToSharedCreaturesList(creature);
			
			// An identifier of 0 means unassigned. The creature gets the next negative value and
			// its insert string is sent right away.
			if(creature.getIdentifier() == 0){ // player to be immediately transmitted
				
				creatureIdentifierIndex--;
				creature.setIdentifier(creatureIdentifierIndex);

				mBluetoothService.write(creature.createInsertCommandString().getBytes());
			}

			return super.add(creature);
		}
		
		@Override
		public boolean remove(Object creature){
			if(((BattleCreature)creature).getIdentifier() < 0){
				// Removal messages name the creature by its shared-list index, not by its
				// identifier.
				mBluetoothService.write(new String("14;" + ((BattleCreature)creature).getSharedCreaturesListIndex() + ";").getBytes());
			}

			return super.remove(creature);
		}
		
		@Override
		public BattleCreature remove(int location){

			BattleCreature creature = super.remove(location);
			
			if(creature.getIdentifier() < 0){
				mBluetoothService.write(new String("14;" + creature.getSharedCreaturesListIndex() + ";").getBytes());
			}

			return creature;
		}
	}
	
}

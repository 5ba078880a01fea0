package com.sollerex.dragon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host side of a Bluetooth battle. Its lists send insert and remove commands to the client as they
 * change, and recalculate sends per-frame updates.
 */
public class HostBattleRenderer extends BattleRenderer {

	private long savedInitialSyncTime = 0;
	private long savedFinalSyncTime = 0;
	
	public HostBattleRenderer(Resources resources, Context context, Intent intent) {
		super(resources,context,intent);
		
		//Instantiate all lists that are used in the battle.
		//The lists transmit their changes to the client as they are modified.
		battleEffectsList = new EffectList();
		battleEffectsMinorList = new MinorEffectList();
		battleCreaturesList = new CreatureList();
		
		
		//Construct the Scenario, which will set up the Terrain and obstacles,
		//And add the player to the list of creatures.
		mBluetoothService = MultiplayerMenuActivity.mBluetoothService;
		mBluetoothService.setHandler(handler);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Identifiers come from one shared counter. An identifier above 0 means the object is
		// known to the client, and 0 means none is assigned yet. The player gets one here, so
		// adding it to the list below sends no insert.
		creatureIdentifierIndex++;
		player.setIdentifier(creatureIdentifierIndex);
		scenario = new Scenario(context,resources,intent.getIntExtra("Multiplayer_Mode", 0),intent.getIntExtra("Multiplayer_Map", 0), intent.getIntExtra("Multiplayer_Map_Size",24),intent.getIntExtra("Multiplayer_Obstacles", 0),true);
		scenario.addCreatureToBattle(player);

		terrain_tint_colors = scenario.getTerrainTintColors();
		skyColor = scenario.getSkyTintColors();
		
		
		//Load all the Textures that we will need.
		determineTexturesToLoad();
		
		createSectors();
	}
	

	@Override
	protected void recalculate(){
		super.recalculate();
		
		if (running){

			//Host creature syncing is done in the game thread.
			//The status of every identified creature is transmitted each frame.
			String my_command = "";
			
			for (int index = 0; index < battleCreaturesList.size(); index++){
				if (battleCreaturesList.get(index).getIdentifier() > 0){
					if (battleCreaturesList.get(index).getInvisibilityDuration() != 0f){
						//Transmit the invisibility of an invisible creature along with its update.
						my_command += "11;" + battleCreaturesList.get(index).getSharedCreaturesListIndex() + ";" + battleCreaturesList.get(index).getInvisibilityDuration() + ";";
					}
					
					//Update the creature's status.
					my_command += battleCreaturesList.get(index).createUpdateCommandString();
				}

			}
			
			
			mBluetoothService.write(my_command.getBytes());
			
			
			//Host effect syncing is done in the game thread.
			//Effects are inserted once, and their updates are transmitted after every recalculation.
			my_command = "";
			
			for (int index = 0; index < battleEffectsList.size(); index++){
				if (battleEffectsList.get(index).getIdentifier() > 0){
					my_command += battleEffectsList.get(index).createUpdateCommandString();
				}
			}
			
			
			mBluetoothService.write(my_command.getBytes());
	
		}
	}
	
	
	
	
	/**
	 * add registers every creature in the shared list. Only creatures without an identifier get a
	 * new one and an insert command.
	 */
	private class CreatureList extends CopyOnWriteArrayList<BattleCreature> {
		@Override
		public boolean add(BattleCreature object){
			addToSharedCreaturesList(object);
			if (object.getIdentifier()==0){
				creatureIdentifierIndex++;
				object.setIdentifier(creatureIdentifierIndex);
				mBluetoothService.write(object.createInsertCommandString().getBytes());
			}
			return super.add(object);
		}
		
		@Override
		public boolean remove(Object object){
			if (((BattleCreature) object).getIdentifier() > 0){
				// Removal is addressed by shared-list index, whereas effects are removed by
				// identifier.
				mBluetoothService.write(("14;" + ((BattleCreature) object).getSharedCreaturesListIndex() + ";").getBytes());
			}
			return super.remove(object);
		}
		
		@Override
		public BattleCreature remove(int index){
			BattleCreature temp_creature = super.remove(index);
			if (temp_creature.getIdentifier() > 0){
				mBluetoothService.write(("14;" + temp_creature.getSharedCreaturesListIndex() + ";").getBytes());
			}
			return temp_creature;
		}

	}
	
	
	private class EffectList extends CopyOnWriteArrayList<BattleEffect> {
		@Override
		public boolean add(BattleEffect object){
			boolean result = super.add(object);
			// Effects marked not to transmit keep identifier 0, so neither insert nor remove is
			// ever sent for them.
			if (object.getIdentifier()==0 && !object.shouldNotTransmitInMultiplayer()){
				effectIdentifierIndex++;
				object.setIdentifier(effectIdentifierIndex);
				//Push this command out to the client.  There is no need to send other commands 
				//in this case, as the identifier has not yet been sent.
				mBluetoothService.write(object.createInsertCommandString().getBytes());
			}
			return result;
		}
		
		
		@Override
		public boolean remove(Object object){
			if (((BattleEffect) object).getIdentifier() > 0){
				mBluetoothService.write(("10;" + ((BattleEffect) object).getIdentifier() + ";").getBytes());
			}
			return super.remove(object);
		}
		
		@Override
		public BattleEffect remove(int index){
			BattleEffect temp_effect = super.remove(index);
			if (temp_effect.getIdentifier() > 0){
				mBluetoothService.write(("10;" + temp_effect.getIdentifier() + ";").getBytes());
			}
			return temp_effect;
		}
		
	}
	
	
	/**
	 * Fields reused by every MinorEffectList.add call. Minor effects get no identifier, and their
	 * removal is never sent.
	 */
	private boolean result;
	private String minor_insert_command;
	private class MinorEffectList extends CopyOnWriteArrayList<BattleEffect> {
		@Override
		public boolean add(BattleEffect object){
			result = super.add(object);
			minor_insert_command = object.createMinorInsertCommandString();
			if (minor_insert_command != null){
				mBluetoothService.write(minor_insert_command.getBytes());
			}
			return result;
		}
		
	}
	
	
	/**
	 * Every 500 ms, resends the player insert and "23;" followed by x;y;width;index in OBSTACLE for
	 * each obstacle, until the client confirms. After that, true is returned once the other player's
	 * data has arrived.
	 */
	private String command_string;
	@Override
	protected boolean syncInitialData() {
		if (!playerDataReceiptConfirmed){
			if (System.currentTimeMillis() - savedInitialSyncTime > 500){
				savedInitialSyncTime = System.currentTimeMillis();
				mBluetoothService.write(player.createInsertCommandString().getBytes());
				
				command_string = "23;";
				for (BattleObstacle current_obstacle : battleObstaclesList){
					command_string += current_obstacle.getXCoord() + ";" + current_obstacle.getYCoord() + ";" + current_obstacle.getWidth() + ";" + java.util.Arrays.binarySearch(OBSTACLE, current_obstacle.getTextureNumber()) + ";";
				}
				mBluetoothService.write(command_string.getBytes());
			}
		} else {
			if (otherPlayerDataReceived){
				return true;
			}
		}
		return false;
	}
	

	@Override
	protected boolean syncLoadFinished() {
		// Resends "16;" every 500 ms until it is confirmed. Then this waits for the other side to
		// finish loading.
		if (!loadMessageConfirmed){
			if (System.currentTimeMillis() - savedFinalSyncTime > 500){
				savedFinalSyncTime = System.currentTimeMillis();
				mBluetoothService.write("16;".getBytes());
			}
		} else {
			if (otherPlayerLoadComplete){
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	protected void reconcileSharedCreaturesList(BattleCreature new_duplicate){
		super.reconcileSharedCreaturesList(new_duplicate);
		
		// The duplicate is appended at index size(), so its stored index equals its position in
		// the list.
		new_duplicate.setSharedCreaturesListIndex(sharedCreaturesList.size());
		sharedCreaturesList.add(new_duplicate);
	}

	@Override
	protected boolean executeCommandString(String command_string){
		boolean result = false;
		
		try{
			// Parsing restarts at the first field for every command. Any exception while handling
			// it is reported as false.
			sIndex[0] = 0;
			sIndex[1] = 0;
			sIndex[1] = command_string.indexOf(";",sIndex[0]);
			
			
			if (super.executeCommandString(command_string)) {
				result = true;
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	

	@Override
	public void onQuit(){
		// Tells the client that the host has quit.
		mBluetoothService.write("27;".getBytes());
	}
	
	
}

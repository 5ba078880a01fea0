package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import java.util.concurrent.CopyOnWriteArrayList;

public class BattleRenderer extends Object implements GLSurfaceView.Renderer {
	
	public static boolean running;
	protected static double[] player_last_location;
	protected static double[] player_current_location;
	public static boolean loading;
	
	private int loopSize;
	private int i;
	
	//Scrolling Offsets
	private float skyOffsetX;
	private float skyOffsetY;
	private float terrainOffsetX;
	private float terrainOffsetY;
	private float[] nearBackgroundOffset = new float[2];
	protected float background_rot_z_degrees;
	private float distance;
	private float terrain_overlay_offset_x;
	private float terrain_overlay_offset_y;
	private float angle;
	
	public static Scenario scenario;
	
	//Creatures and Effects
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList;
	public static CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>> teamCreaturesList;
	public static CopyOnWriteArrayList<BattleCreature> sharedCreaturesList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsBackgroundList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsMinorList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsEndList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	public static int framecounter;
	protected int[] sIndex = new int[2];
	
	//appended command string
	private int numberOfAppendedCommands = 0;
	
	public static BattleCreature_Player player;
	
	//House the context so we can do stuff from here
	protected Context context;
	
	
	protected void recalculate() {
		loopSize = battleEffectsEndList.size();
		// Walks backwards so that removing entry i does not shift the entries still to be visited.
		// End effects keep moving even when running is false.
		for(i = loopSize - 1; i >= 0; i--) {
			battleEffectsEndList.get(i).move();
			if (battleEffectsEndList.get(i).isFinished()) {
				battleEffectsEndList.remove(i);
			}
		}
		
		if(running) {
			//Increment our frame counter
			framecounter++;
			// The counter cycles 0 to 119, so the check below fires twice per cycle, on frames 0
			// and 60.
			framecounter %= 120;
			
			if (framecounter % 60 == 0) {
				scenario.update();
			}
			
			
			//Update Effects
			loopSize = battleEffectsList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				// A finished effect gets onFinished and is removed without a last move.
				if (battleEffectsList.get(i).isFinished()) {
					battleEffectsList.get(i).onFinished();
					battleEffectsList.remove(i);
				} else {
					battleEffectsList.get(i).move();
				}
			}
			loopSize = battleEffectsMinorList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleEffectsMinorList.get(i).isFinished()) {
					battleEffectsMinorList.get(i).onFinished();
					battleEffectsMinorList.remove(i);
				} else {
					battleEffectsMinorList.get(i).move();
				}
			}
			loopSize = battleEffectsBackgroundList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleEffectsBackgroundList.get(i).isFinished()) {
					battleEffectsBackgroundList.get(i).onFinished();
					battleEffectsBackgroundList.remove(i);
				} else {
					battleEffectsBackgroundList.get(i).move();
				}
			}
			
			//Update Obstacles
			loopSize = battleObstaclesList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				battleObstaclesList.get(i).move();
			}
			
			//Update Creatures
			loopSize = battleCreaturesList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleCreaturesList.get(i).isFinished()) {
					battleCreaturesList.get(i).onFinished();
					// This must run before the creature is removed below, because it reads the
					// creature through get(i).
					teamCreaturesList.get(battleCreaturesList.get(i).getTeam()).remove(battleCreaturesList.get(i));
					battleCreaturesList.remove(i);
				} else {
					battleCreaturesList.get(i).move();
				}
			}
			
			//Move Background
			background_rot_z_degrees = (float) (360.0 - player.getRotation());
			player_current_location[0] = player.getXCoord();
			player_current_location[1] = player.getYCoord();
			
			//Scroll parallax
			distance = (float) calculateDistance(player_current_location[0], player_last_location[0], player_current_location[1], player_last_location[1]);
			angle = (float) calculateAngle(player_last_location[1], player_current_location[1], player_last_location[0], player_current_location[0]);
			skyOffsetY += Math.sin(angle) * distance;
			skyOffsetX += Math.cos(angle) * distance;
			terrainOffsetY += Math.sin(angle) * (distance / 6.0f);
			terrainOffsetX += Math.cos(angle) * (distance / 6.0f);
			nearBackgroundOffset[1] += Math.sin(angle) * distance * 1.5;
			nearBackgroundOffset[0] += Math.cos(angle) * distance * 1.5;
			terrain_overlay_offset_y += Math.sin(angle) * (distance / 6.0f);
			terrain_overlay_offset_x += Math.cos(angle) * (distance / 6.0f);
			
			
			// Stored after use so that the next frame measures only that frame's movement.
			player_last_location[0] = player_current_location[0];
			player_last_location[1] = player_current_location[1];
			
			
			//Check to see if any textures should wrap
			//sky layer
			if (skyOffsetX > 2) {
				skyOffsetX = skyOffsetX - 2 + -2;
			} else if (skyOffsetX < -2) {
				skyOffsetX = 2 - (-2 - skyOffsetX);
			}
			if (skyOffsetY > 2) {
				skyOffsetY = skyOffsetY - 2 + -2;
			} else if (skyOffsetY < -2) {
				skyOffsetY = 2 - (-2 - skyOffsetY);
			}
			
			//terrain layer
			if (terrainOffsetX > 2) {
				terrainOffsetX = terrainOffsetX - 2 + -2;
			} else if (terrainOffsetX < -2) {
				terrainOffsetX = 2 - (-2 - terrainOffsetX);
			}
			if (terrainOffsetY > 2) {
				terrainOffsetY = terrainOffsetY - 2 + -2;
			} else if (terrainOffsetY < -2) {
				terrainOffsetY = 2 - (-2 - terrainOffsetY);
			}
			
			//near background layer
			if (nearBackgroundOffset[0] > 2) {
				nearBackgroundOffset[0] = nearBackgroundOffset[0] - 2 + -2;
			} else if (nearBackgroundOffset[0] < -2) {
				nearBackgroundOffset[0] = 2 - (-2 - nearBackgroundOffset[0]);
			}
			if (nearBackgroundOffset[1] > 2) {
				nearBackgroundOffset[1] = nearBackgroundOffset[1] - 2 + -2;
			} else if (nearBackgroundOffset[1] < -2) {
				nearBackgroundOffset[1] = 2 - (-2 - nearBackgroundOffset[1]);
			}
		}
	}
	
	/**
	 * Only the sensors that are absent get a flag. The result code stays RESULT_OK, so the caller
	 * must read the extras. The context must be an Activity.
	 */
	private void finishWithSensorError(boolean accerlerometer, boolean magnetometer) {
		Intent finishIntent = new Intent();
		finishIntent.putExtra("SENSOR_FAILURE", true);
		if (!accerlerometer) {
			finishIntent.putExtra("NO_ACCELEROMETER", true);
		}
		if (!magnetometer) {
			finishIntent.putExtra("NO_MAGNETIC", true);
		}
		((Activity)context).setResult(Activity.RESULT_OK, finishIntent);
		((Activity)context).finish();
	}
	
	private void finishWithLoadingError() {
		Intent finishIntent = new Intent();
		finishIntent.putExtra("LOADING_ERROR", true);
		((Activity)context).setResult(Activity.RESULT_OK, finishIntent);
		((Activity)context).finish();
	}
	
	public void onDestroy() {
		// Clearing running stops every update in recalculate except the end effects.
		loading = true;
		running = false;
	}
	
	//Default implementation; subclasses may override
	protected boolean syncInitialData() {
		return true;
	}
	
	protected boolean syncLoadFinished() {
		return true;
	}
	
	protected String parseNextValue(String value) {
		// sIndex[1] holds the previous ';', and the token starts just after it. For "a;bc;" with
		// sIndex[1] = 1, this returns "bc" and leaves sIndex[1] = 4. Another ';' must follow.
		sIndex[0] = sIndex[1] + 1;
		sIndex[1] = value.indexOf(";", sIndex[0]);
		return value.substring(sIndex[0], sIndex[1]);
	}
	
	protected boolean checkForAppendedCommands(String value) {
		// Another ';' past the cursor means the rest of the string is a further command.
		if(value.indexOf(";", sIndex[1] + 1)>0) {
			numberOfAppendedCommands++;
			// The count is cumulative across calls, not per string.
			if (numberOfAppendedCommands <= 10) {
				executeCommandString(value.substring(sIndex[1] + 1, value.length()));
			} else {
				return false; //Too many appended commands
			}
			return true;
		}
		return false;
	}
	
	protected void reconcileSharedCreaturesList(BattleCreature receivedCreature) {
	}
	
	protected int addToSharedCreaturesList(BattleCreature receivedCreature) {
		// -1 marks a creature with no slot. It takes the next index so that index matches
		// position.
		if(receivedCreature.getSharedCreaturesListIndex()==-1) {
			receivedCreature.setSharedCreaturesListIndex(sharedCreaturesList.size());
			sharedCreaturesList.add(receivedCreature);
		} else if (receivedCreature.getSharedCreaturesListIndex()==sharedCreaturesList.size()) {
			sharedCreaturesList.add(receivedCreature);
		} else {
			reconcileSharedCreaturesList(receivedCreature);
		}
		return receivedCreature.getSharedCreaturesListIndex();
	}
}

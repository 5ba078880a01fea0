package com.sollerex.dragon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Battle renderer. Its textures are decoded one at a time by LoadTexturesTask into prep_bitmap,
 * and prep_complete marks when the current one is ready.
 */
public class BattleRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * The task reads ability button images from it for slots 36 to 39, 85 and 86, so it must be
	 * set before those slots are reached.
	 */
	public static BattleCreature_Player player;
	public static boolean hasReceivedAccelerometerEvent = false;
	
	public static boolean loading = false;// True while the textures are loading in a
								// different thread.
	
	private SensorManager mSensorManager;
	/**
	 * Only the first three values feed getRotationMatrix. The sensor error report prints all 16.
	 */
	private float mAccelerometerReading[] = new float[16];
	private float mMagneticFieldReading[] = new float[16];
	private float mRotationMatrix[] = new float[16];
	
	/**
	 * Appended unchanged to the end of the sensor error report.
	 */
	private String sensorReportString = "Not yet overridden by bindSensors";
	
	public static boolean running = false;
	
	protected Context context;
	protected Resources resources;
	/**
	 * In the shown code these flags appear only in the sensor error text and do not gate loading.
	 */
	private boolean hasReceivedMagneticEvent = false;
	private boolean hasReceivedOrientationEvent = false;

	// Decodes the needed textures one at a time in the background and reports
	// sensors that never respond.
	private class LoadTexturesTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Runs the decode loop on the task's worker thread. It returns 1 on every path, including
		 * after cancellation or an error.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				boolean finished = false;
				load_progress = 0;
				
				final long loadStartTime = System.currentTimeMillis();
				
				// Each pass decodes at most one texture. Nothing in this method advances
				// texture_to_load or clears prep_complete. The next decode waits until both are
				// changed from outside this task, and until then each pass falls through to the
				// sensor timeout check.
				while (loading && !finished && !isCancelled()) {
					// Short-circuit order means syncInitialData() is only called while
					// prep_complete is false. Decoding can start after either a confirmed sensor
					// state or a single accelerometer event. Until one of them arrives, the branch
					// below counts toward the timeout.
					if (!prep_complete && syncInitialData() && texturesDetermined && (confirmedSensorsWorking || hasReceivedAccelerometerEvent)) {
						// Sync the data needed to determine which textures to
						// load, then decode the current texture.
						prep_bitmap = null;
						
						// prep_bitmap was cleared just above. A skipped slot therefore hands over
						// null rather than the previous texture's bitmap. A slot is skipped when
						// its flag is false, its id is zero or its ability is missing.
						if (texture_to_load < shouldLoadTexture.length) {
							if (shouldLoadTexture[texture_to_load]) {
								// The case number is the slot index in shouldLoadTexture, so each
								// slot's number must stay fixed. Renumbering a case changes which
								// image a given flag loads. Any index without a case falls to
								// default and ends the whole load.
								switch (texture_to_load) {
								case 0:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_1, options);
									break;
								case 1:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charge_0, options);
									break;
								case 2:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shield_of_light_spritesheet, options);
									break;
								case 3:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.fireball_0, options);
									break;
								case 4:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.black_hole_0, options);
									break;
								case 5:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_17, options);
									break;
								case 6:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_dodge_0, options);
									break;
								case 7:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_exp_0, options);
									break;
								case 8:
									// An obstacle id of 0 marks an unused obstacle slot and leaves
									// prep_bitmap null. The same check guards obstacles 1 to 19 in
									// the later obstacle cases.
									if (scenario.getObstacleTextureId(0) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(0), options);
									}
									break;
								case 9:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.minimap_marker, options);
									break;
								case 10:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.fight_word, options);
									break;
								case 11:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.retreat, options);
									break;
								case 12:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.heart_interior, options);
									break;
								case 13:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.spark, options);
									break;
								case 14:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.claw, options);
									break;
								case 15:
									// Terrain texture comes from the scenario
									prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getTerrainTextureId(), options);
									break;
								case 16:
									// Terrain (slot 15), sky (slot 16) and near background (slot
									// 165) have no zero check. Whenever these slots are flagged,
									// the scenario must return a real resource id for each.
									prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getSkyTextureId(), options);
									break;
								case 17:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.empaths_claw, options);
									break;
								case 18:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_2, options);
									break;
								case 19:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_7, options);
									break;
								case 20:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_3, options);
									break;
								case 21:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_9, options);
									break;
								case 22:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_6, options);
									break;
								case 23:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_8, options);
									break;
								case 24:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_5, options);
									break;
								case 25:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_11, options);
									break;
								case 26:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_4, options);
									break;
								case 27:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_14, options);
									break;
								case 28:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_12, options);
									break;
								case 29:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_13, options);
									break;
								case 30:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.cage, options);
									break;
								case 31:
									if (scenario.getObstacleTextureId(1) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(1), options);
									}
									break;
								case 32:
									if (scenario.getObstacleTextureId(2) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(2), options);
									}
									break;
								case 33:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.button_targeting, options);
									break;
								case 34:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_16, options);
									break;
								case 35:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.healing_spritesheet, options);
									break;
								case 36:
									// The ability count is checked before getAbility(n), so a
									// player with fewer abilities is never indexed past the end.
									// An index of -1 marks an empty ability and leaves prep_bitmap
									// null. Abilities 0 to 3 use slots 36 to 39, and abilities 4
									// and 5 use slots 85 and 86.
									if (0 < player.getNumberOfAbilities() && player.getAbility(0).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(0).getButtonImageId(), options);
									}
									break;
								case 37:
									if (1 < player.getNumberOfAbilities() && player.getAbility(1).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(1).getButtonImageId(), options);
									}
									break;
								case 38:
									if (2 < player.getNumberOfAbilities() && player.getAbility(2).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(2).getButtonImageId(), options);
									}
									break;
								case 39:
									if (3 < player.getNumberOfAbilities() && player.getAbility(3).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(3).getButtonImageId(), options);
									}
									break;
								case 40:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.guardian_winds_spritesheet, options);
									break;
								case 41:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.explosive_egg, options);
									break;
								case 42:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charged_ring_spritesheet, options);
									break;
								case 43:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.flame_cloak_spritesheet, options);
									break;
								case 44:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.burning_spritesheet, options);
									break;
								case 45:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.flare_spritesheet, options);
									break;
								case 46:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.lightning_breath_spritesheet, options);
									break;
								case 47:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.sonic_cry, options);
									break;
								case 48:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.electrify_spritesheet, options);
									break;
								case 49:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.whirlwinds_spritesheet, options);
									break;
								case 50:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shatter_spritesheet, options);
									break;
								case 51:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.hurl_boulder, options);
									break;
								case 52:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.meteor_rush_spritesheet, options);
									break;
								case 53:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ice_shard, options);
									break;
								case 54:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shard_explosion_spritesheet, options);
									break;
								case 55:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.frost_breath_spritesheet, options);
									break;
								case 56:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.frozen_shell, options);
									break;
								case 57:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.chilling_aura, options);
									break;
								case 58:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ice_wall_spritesheet, options);
									break;
								case 59:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bramble_ring_spritesheet, options);
									break;
								case 60:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.meteor_call_spritesheet, options);
									break;
								case 61:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_block, options);
									break;
								case 62:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.spike, options);
									break;
								case 63:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.divine_radiance_spritesheet, options);
									break;
								case 64:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.photon_spritesheet, options);
									break;
								case 65:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.slow, options);
									break;
								case 66:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.growing_vine_spritesheet, options);
									break;
								case 67:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.daze, options);
									break;
								case 68:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.victory_word, options);
									break;
								case 69:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.defeat_word, options);
									break;
								case 70:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.block, options);
									break;
								case 71:
									if (scenario.getTerrainOverlayTextureId() != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getTerrainOverlayTextureId(), options);
									}
									break;
								case 72:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.speed_meter, options);
									break;
								case 73:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.impact_spritesheet, options);
									break;
								case 74:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bloodspurt_spritesheet, options);
									break;
								case 75:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.lightningbolt_spritesheet, options);
									break;
								case 76:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shock_spritesheet, options);
									break;
								case 77:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.storm_cloud_spritesheet, options);
									break;
								case 78:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.wink_out_spritesheet, options);
									break;
								case 79:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.poison_trail_spritesheet, options);
									break;
								case 80:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.firebreath_spritesheet, options);
									break;
								case 81:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.poison_status_spritesheet, options);
									break;
								case 82:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.venom_spit, options);
									break;
								case 83:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.splash_spritesheet, options);
									break;
								case 84:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.gloom_breath_spritesheet, options);
									break;
								case 85:
									if (4 < player.getNumberOfAbilities()
											&& player.getAbility(4)
													.getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(4).getButtonImageId(), options);
									}
									break;
								case 86:
									if (5 < player.getNumberOfAbilities()
											&& player.getAbility(5)
													.getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(5).getButtonImageId(), options);
									}
									break;
								case 87:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bat_sprite, options);
									break;
								case 88:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_15, options);
									break;
								case 89:
									if (scenario.getObstacleTextureId(3) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(3), options);
									}
									break;
								case 90:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.crystal_node, options);
									break;
								case 91:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.generator, options);
									break;
								case 92:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_2_seg_1, options);
									break;
								case 93:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_2_seg_2, options);
									break;
								case 94:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_7_seg_1, options);
									break;
								case 95:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_7_seg_2, options);
									break;
								case 96:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_3_seg_1, options);
									break;
								case 97:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_3_seg_2, options);
									break;
								case 98:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_9_seg_1, options);
									break;
								case 99:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_9_seg_2, options);
									break;
								case 100:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_6_seg_1, options);
									break;
								case 101:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_6_seg_2, options);
									break;
								case 102:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_8_seg_1, options);
									break;
								case 103:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_8_seg_2, options);
									break;
								case 104:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_1_seg_1, options);
									break;
								case 105:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_1_seg_2, options);
									break;
								case 106:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_10_seg_1, options);
									break;
								case 107:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_10_seg_2, options);
									break;
								case 108:
									if (scenario.getObstacleTextureId(4) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(4), options);
									}
									break;
								case 109:
									if (scenario.getObstacleTextureId(5) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(5), options);
									}
									break;
								case 110:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.turret, options);
									break;
								case 111:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_body_segment, options);
									break;
								case 112:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_tail_segment, options);
									break;
								case 113:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_head, options);
									break;
								case 114:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_segment2, options);
									break;
								case 115:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_head2, options);
									break;
								case 116:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_11_seg_1, options);
									break;
								case 117:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_11_seg_2, options);
									break;
								case 118:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.blizzard_spritesheet, options);
									break;
								case 119:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.starfall_spritesheet, options);
									break;
								case 120:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_12_seg_1, options);
									break;
								case 121:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_12_seg_2, options);
									break;
								case 122:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.explosion_sprite_sheet, options);
									break;
								case 123:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charged_beam_spritesheet, options);
									break;
								case 124:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.confuse, options);
									break;
								case 125:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.telekinesis, options);
									break;
								case 126:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.black_hole_spritesheet, options);
									break;
								case 127:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_18, options);
									break;
								case 128:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_13_seg_1, options);
									break;
								case 129:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_13_seg_2, options);
									break;
								case 131:
									if ( scenario.getObstacleTextureId(6) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(6), options );
									}
									break;
								case 132:
									if ( scenario.getObstacleTextureId(7) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(7), options );
									}
									break;
								case 133:
									if ( scenario.getObstacleTextureId(8) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(8), options  );
									}
									break;
								case 134:
									if ( scenario.getObstacleTextureId(9) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(9), options  );
									}
									break;
								case 135:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.temple_minimap, options  );
									break;
								case 136:
									if ( scenario.getObstacleTextureId(10) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(10), options  );
									}
									break;
								case 137:
									if ( scenario.getObstacleTextureId(11) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(11), options  );
									}
									break;
								case 138:
									if ( scenario.getObstacleTextureId(12) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(12), options  );
									}
									break;
								case 139:
									if ( scenario.getObstacleTextureId(13) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(13), options  );
									}
									break;
								case 140:
									if ( scenario.getObstacleTextureId(14) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(14), options  );
									}
									break;
								case 141:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_torso, options );
									break;
								case 142:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_wing_base, options );
									break;
								case 143:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_wing_tip, options );
									break;
								case 144:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.crops, options );
									break;
								case 145:
									if ( scenario.getObstacleTextureId(15) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(15), options  );
									}
									break;
								case 146:
									if ( scenario.getObstacleTextureId(16) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(16), options  );
									}
									break;
								case 147:
									if ( scenario.getObstacleTextureId(17) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(17), options  );
									}
									break;
								case 148:
									if ( scenario.getObstacleTextureId(18) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(18), options  );
									}
									break;
								case 149:
									if ( scenario.getObstacleTextureId(19) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(19), options  );
									}
									break;
								case 150:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_19, options );
									break;
								case 151:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_astra, options );
									break;
								case 152:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_astra_base, options );
									break;
								case 153:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_astra_tip, options );
									break;
								case 154:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_feathered_base, options );
									break;
								case 155:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_feathered_tip, options );
									break;
								case 156:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_feathered, options );
									break;
								case 157:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_bone_base, options );
									break;
								case 158:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_bone_tip, options );
									break;
								case 159:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_bone, options );
									break;
								case 160:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_torso, options );
									break;
								case 161:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_wing_base, options );
									break;
								case 162:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_wing_tip, options );
									break;
								case 163:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.eyeball_enemy, options );
									break;
								case 164:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.gargoyle_head, options );
									break;
								case 165:
									prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getNearBackgroundTextureId(), options );
									break;
								case 166:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.droplet, options );
									break;
								case 167:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.bubble, options );
									break;
								case 168:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.jets, options );
									break;
								case 169:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.background_water, options );
									break;
								case 170:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_torso, options );
									break;
								case 171:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_fin, options );
									break;
								case 172:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_tail, options );
									break;
								case 173:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_torso, options );
									break;
								case 174:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_fin, options );
									break;
								case 175:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_tail, options );
									break;
								case 176:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_torso, options );
									break;
								case 177:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_leg_short, options );
									break;
								case 178:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_leg_long, options );
									break;
								case 179:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.piranha, options );
									break;
								case 180:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.starfish, options );
									break;
								case 181:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.starfish_shield, options );
									break;
								case 182:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.manta_torso, options );
									break;
								case 183:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.manta_wing, options );
									break;
								case 184:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_water, options );
									break;
								case 185:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_water_base, options );
									break;
								case 186:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_water_tip, options );
									break;
								case 187:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mermaid_torso, options );
									break;
								case 188:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mermaid_tail, options );
									break;
								case 189:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_torso, options );
									break;
								case 190:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_tail, options );
									break;
								case 191:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mariana_torso, options );
									break;
								case 192:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.obstacle_whirlpool, options );
									break;
								case 193:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.sea_urchin, options );
									break;
								case 194:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.jellyfish, options );
									break;
								case 195:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_chief_torso, options );
									break;
								case 196:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_guard_torso, options );
									break;
								case 197:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.swell_sword, options );
									break;
								case 198:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.effect_water_slash, options );
									break;
								case 199:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.raindrop, options );
									break;
								default:
									// Marks the load finished and prep complete at once, so no
									// later slot is decoded in this task.
									finished = true;
									prep_complete = true;
									break;
								}
							}
						}
						else {
							// Past the end of the 200 flags. The loop exits on its next check, and
							// prep_complete is already true for whoever reads it.
							finished = true;
							prep_complete = true;
						}
						
						// If loading was cleared during the decode, prep_complete is left
						// untouched.
						if (loading) {
							// For the last texture in the list, prep is only complete once syncLoadFinished succeeds
							if (texture_to_load == textureList.size() - 1) {
								// When syncLoadFinished() fails, prep_complete stays false. The
								// next pass then decodes the same texture again, and this repeats
								// until the call succeeds.
								if (syncLoadFinished()){
									prep_complete = true;
								}
							}
							else {
								prep_complete = true;
							}
						}
						
						// Progress is the current slot over all 200 flags, not over the flagged
						// ones. Slot 50 gives 50 / 200 = 0.25, and the last slot, 199, gives
						// 0.995.
						load_progress = (float)texture_to_load / (float)shouldLoadTexture.length;
						
					}
					else if(System.currentTimeMillis() - loadStartTime >= 2000 && (!confirmedSensorsWorking && !hasReceivedAccelerometerEvent)){
						// Reached only when the sensor condition alone is blocking decoding and
						// 2000 ms have passed since this task started, not since the sensors were
						// registered. The report lists all 16 floats of each reading buffer.
						String reportString2 = "Sensors not responding. mAccelerometerReading=";
						if (mAccelerometerReading != null){
							for(int i = 0 ; i < mAccelerometerReading.length ; i++){
								reportString2 += mAccelerometerReading[i] + ",";
							}
						}
						else {
							reportString2 += "null,";
						}
						reportString2 += "\nmMagneticFieldReading=";
						if (mMagneticFieldReading != null){
							for(int i = 0 ; i < mMagneticFieldReading.length ; i++){
								reportString2 += mMagneticFieldReading[i] + ",";
							}
						}
						else {
							reportString2 += "null,";
						}
						// getRotationMatrix reads only the first three values of each reading and,
						// with a 16-element output, fills the 4x4 form. A false result means no
						// matrix could be built from the latest readings.
						reportString2 += "\nAble to get rotation matrix=" + SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagneticFieldReading);
						
						reportString2 += "\n"
								+ "Received accelerometer event: " + hasReceivedAccelerometerEvent
								+ ", Received magnetic event: " + hasReceivedMagneticEvent
								+ ", Received orientation event: " + hasReceivedOrientationEvent
								+ "\n" + sensorReportString;
						
						final String reportString = reportString2;
						
						// Records whether the device lists an accelerometer and a magnetic field
						// sensor at all. Both flags are then passed to finishWithSensorError.
						List<Sensor> sensorsList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
						final boolean foundAccelerometer, foundMagnetic;
						boolean foundAccel = false;
						boolean foundMag = false;
						for(int i = 0 ; i < sensorsList.size() ; i++){
							if(sensorsList.get(i).getType() == Sensor.TYPE_ACCELEROMETER){
								foundAccel = true;
							}
							if(sensorsList.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD){
								foundMag = true;
							}
						}
						
						// Copied into final locals because the anonymous Runnable below can only
						// capture final variables.
						foundAccelerometer = foundAccel;
						foundMagnetic = foundMag;
						
						MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(null, context, reportString), context);
						
						// finishWithSensorError runs on the thread that owns handler, not on this
						// background thread.
						handler.post(new Runnable(){
							public void run(){
								finishWithSensorError(foundAccelerometer, foundMagnetic);
							}
						});
						
						// Cancelling makes isCancelled() true, which ends the loop on its next
						// check, so the report is saved only once.
						this.cancel(true);
					}
					
				}
			}
			catch (Throwable e) {
				// Catching Throwable also covers errors such as OutOfMemoryError from a large
				// decode, which a catch of Exception would miss.
				Log.i("MMD", "Exception in thread " + Log.getStackTraceString(e));
				
				// Clearing loading stops the decode loop. Clearing running marks the battle as
				// stopped before the loading error is shown.
				loading = false;
				running = false;
				
				String report2 = "";
				
				if (mRotationMatrix == null){
					report2 += "mRotationMatrix is null\n";
				}
				if (mAccelerometerReading == null){
					report2 += "mAccelerometerReading is null\n";
				}
				if(mMagneticFieldReading == null){
					report2 += "mMagneticFieldReading is null\n";
				}
				
				// texture_to_load still holds the slot being decoded when the failure happened.
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(e, context, "Texture to load(from thread): " + texture_to_load + "\n" + report2), context);
				
				finishWithLoadingError();
			}
			
			return 1;
		}

		
	}

	private Bitmap prep_bitmap;
	/**
	 * One flag per switch slot, 0 to 199. The length also bounds the loop and is the divisor for
	 * load_progress.
	 */
	private boolean[] shouldLoadTexture = new boolean[200];
	private int texture_to_load;
	private boolean texturesDetermined = false;
	private float load_progress;
	private BitmapFactory.Options options;
	/**
	 * Either this or hasReceivedAccelerometerEvent lets decoding proceed. While both stay false,
	 * the task saves a sensor error report after 2000 ms.
	 */
	public static boolean confirmedSensorsWorking;
	/**
	 * A CopyOnWriteArrayList lets the task read its size while another thread changes the list,
	 * without a ConcurrentModificationException.
	 */
	private static CopyOnWriteArrayList<Texture> textureList;
	/**
	 * The task reads obstacle, terrain, sky, overlay and near background ids from it, so it must
	 * be set before loading starts.
	 */
	public static Scenario scenario;
	/**
	 * Set true by the task once prep_bitmap holds the result for texture_to_load, which may be
	 * null.
	 */
	static public boolean prep_complete;
	private int i;
}

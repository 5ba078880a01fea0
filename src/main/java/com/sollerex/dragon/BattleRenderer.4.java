package com.sollerex.dragon;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.khronos.opengles.GL10;

public class BattleRenderer implements GLSurfaceView.Renderer {
	public static float PLAYER_Y_OFFSET;
	
	// Lists holding every object that is to be rendered
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsBackgroundList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsEndList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsMinorList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesLowerList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesUpperList;
	public static boolean loading;
	public static BattleCreature_Player player;
	public static boolean prep_complete;
	public static Scenario scenario;
	
	// Determines the size of the battlefield
	public static float MAP_SIZE = 80.0F;
	
	// Texture numbers of the ability buttons, one per ability slot
	public static final int[] BUTTON = {36, 37, 38, 39, 85, 86};
	
	protected float background_rot_z_degrees;
	private Texture battle_instructions_texture;
	private Quad button_object;
	private float button_scale_factor;
	private float button_width;
	private int loopSize;
	private Quad minimap_marker_object;
	private float minimap_marker_scale_factor;
	private Quad minimap_object;
	private float minimap_scale_factor;
	private float minimap_width;
	private float player_health_ratio;
	private float player_speed_ratio;
	private Texture progress_bar_texture;
	private Texture resuming_battle_text_texture;
	private float skyOffsetX;
	private float skyOffsetY;
	private float terrainOffsetX;
	private float terrainOffsetY;
	private float terrain_overlay_offset_x;
	private float terrain_overlay_offset_y;
	public float[] screenBounds = new float[4];
	private float[] nearBackgroundOffset = new float[2];
	private float[] minimapBounds = new float[4];
	private String sensorReportString = "Not yet overridden by bindSensors";
	private Quad terrain_object;
	private BattleBackground skyBackground;
	private BattleBackground terrainBackground;
	private BattleBackground nearBackground;
	private Quad standard_unit_object;
	private float health_bar_color;
	private boolean first_load;
	private float load_progress;
	private SensorManager mSensorManager;
	protected float[] terrain_tint_colors;
	protected float[] skyColor;
	private int i;
	
	/**
	 * Draws one frame: the loading screen while loading, otherwise the battlefield and the overlays.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		recalculate();
		
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        if (loading) {
        	// Only one texture is loaded per frame, and only after the preparation step sets
        	// prep_complete again, so the loading screen keeps redrawing between textures.
        	if (prep_complete) {
        		loadNextTexture(gl);
        		prep_complete = false;
        	}

        	// Draw the instructions.
        	if (first_load) {
        		gl.glLoadIdentity();
	        	gl.glTranslatef(0, 0.25f, -4.0f);
	        	gl.glScalef(1.15f, 1.15f, 1.0f);
	        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	        	gl.glBindTexture(GL10.GL_TEXTURE_2D, battle_instructions_texture.texture[0]);
	        	standard_unit_object.draw(gl);
        	} else {
        		gl.glLoadIdentity();
	        	gl.glTranslatef(0, -1.0f, -4.0f);
	        	gl.glScalef(0.6f, 0.15f, 1.0f);
	        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	        	gl.glBindTexture(GL10.GL_TEXTURE_2D, resuming_battle_text_texture.texture[0]);
	        	standard_unit_object.draw(gl);
        	}
        	
        	// Draw the empty progress bar.
        	gl.glLoadIdentity();
        	gl.glTranslatef(0, -1.3f, -4.0f);
        	gl.glScalef(1.5f, 0.05625f*2, 1.0f);
        	gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        	standard_unit_object.draw(gl);
        	
        	// Draw progress bar as it fills up.
        	gl.glLoadIdentity();
        	// load_progress runs from 0 to 1. For a unit quad spanning -1..1, the centre 1.5p-1.5
        	// and x-scale 1.5p keep the fill's left edge fixed while its right edge grows. At p=1
        	// the translation is 0 and the scale is 1.5, exactly covering the empty bar.
        	gl.glTranslatef(((load_progress*2)-2)*3.0f/4.0f, -1.3f, -4.0f);
        	gl.glScalef(load_progress*2*3.0f/4.0f, 0.05625f*2, 1.0f);
        	gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        	standard_unit_object.draw(gl);
        	
        	// Draw the progress bar frame.
        	gl.glLoadIdentity();
        	gl.glTranslatef(0, -1.3f, -4.0f);
        	gl.glScalef(1.5f * (5 / 4.0f), 0.1875f * (5 / 4.0f), 1.0f);
        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, progress_bar_texture.texture[0]);
        	standard_unit_object.draw(gl);

        	// loading may have been cleared while this frame loaded its texture. first_load is
        	// then dropped, so later loads show the resuming text instead of the instructions.
        	if (!loading) {
        		first_load = false;
        	}
        	return;
        }
        
        // The terrain is drawn with this tint. The sky and the near background set their own
        // colours before drawing.
        gl.glColor4f(terrain_tint_colors[0], terrain_tint_colors[1], terrain_tint_colors[2], terrain_tint_colors[3]);
        
    	// Translating before rotating pivots the background rotation about (0, PLAYER_Y_OFFSET)
    	// instead of the screen centre. Each background layer repeats this prefix after
    	// glLoadIdentity.
    	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
    	
        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
        
        // Draw the terrain terrainBackground
    	gl.glTranslatef(terrainOffsetX, terrainOffsetY, -4.0f);
        terrainBackground.draw(gl);
        
		if (scenario.getTerrainOverlayTextureId() != 0) {
	        // Draw the terrain overlay
	        gl.glLoadIdentity();
	        // The overlay resets the matrix and repeats the offset and rotation because it scrolls
	        // by its own offsets, not the terrain's.
	        gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
	        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
	        gl.glTranslatef(terrain_overlay_offset_x, terrain_overlay_offset_y, -4.0f);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(71).texture[0]);
	        terrain_object.draw(gl);
		}
        
		// Draw animations that are supposed to remain in the background
		loopSize = battleEffectsBackgroundList.size();
        // Passes are drawn back to front, so each later pass covers the earlier ones. This is why
        // the near background, the upper obstacles and the HUD come after the creatures.
        for (i = 0; i < loopSize; i++) {
		    battleEffectsBackgroundList.get(i).draw(gl);
        }
        
        // Draw the sky battleBackground
        gl.glLoadIdentity();
    	gl.glColor4f(skyColor[0], skyColor[1], skyColor[2], skyColor[3]);
    	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
    	gl.glTranslatef(skyOffsetX, skyOffsetY, -4.0f);
        skyBackground.draw(gl);
        
        // Draw any terrain obstacles that are meant to be drawn UNDER creatures
        loopSize = battleObstaclesLowerList.size();
        for (i = 0; i < loopSize; i++) {
		    battleObstaclesLowerList.get(i).draw(gl);
        }
        
        // Draw all the creatures (except the player, so that the player is always front and center)
        loopSize = battleCreaturesList.size();
        // Iterates from the last index down to 1, so earlier creatures are drawn last and end up
        // on top. Index 0 is skipped because the player, drawn next, is expected there.
        for (i = loopSize - 1; i >= 1; i--) {
        	battleCreaturesList.get(i).draw(gl);
        }
        
        // Draw the player over all other creatures
        player.draw(gl);
        
        // Draw effects that are supposed to be on the level of the creatures
        loopSize = battleEffectsList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsList.get(i).draw(gl);
        }
        
        // Draw any minor animations that are meant to be on top of creatures.
        loopSize = battleEffectsMinorList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsMinorList.get(i).draw(gl);
        }
        
        // Draw a near background as needed
        if (scenario.getNearBackgroundTextureId() != 0) {
            gl.glLoadIdentity();
        	gl.glColor4f(scenario.getNearBackgroundColor()[0], scenario.getNearBackgroundColor()[1], scenario.getNearBackgroundColor()[2], scenario.getNearBackgroundColor()[3]);
        	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
        	gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
        	gl.glTranslatef(nearBackgroundOffset[0], nearBackgroundOffset[1], -4.0f);
            nearBackground.draw(gl);
        }
               
        // Draw any obstacles that are meant to be on top of creatures
        loopSize = battleObstaclesUpperList.size();
        for (i = 0; i < loopSize; i++) {
		    battleObstaclesUpperList.get(i).draw(gl);
        }
        
        
        // Draw all currently-active buttons
        loopSize = player.getNumberOfAbilities();
        for (i = 0; i < loopSize; i++) {
        	// An index of -1 marks an empty ability slot, which gets no button. Cooldown is
        	// checked before targeting, so the cancel caption only appears on fully charged
        	// buttons.
        	if (player.getAbility(i).getIndex() != -1) {
	            gl.glLoadIdentity();
	            
	            // Set color to indicate cooldown, targeting or a normal button shot
	            if (player.getAbility(i).getCurrentCharge() < player.getAbility(i).getMaxCharge()) {
	            	// Darkened action button image, when on cooldown
		            gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(BUTTON[i]).texture[0]);
	            }
	            else if (player.isTargeting() > -1) {
	            	// Darkened button with "cancel" caption
	            	gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(33).texture[0]);
	            }
	            else {
	            	// Regular lighted action button image, when ready
	            	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(BUTTON[i]).texture[0]);
	            }
		        
	            // Set location for each button.
	            if (i == 0) { 
		        	// screenBounds holds left, top, right and bottom. Even slots go in the left
		        	// column and odd slots in the right. Each pair sits one button width above the
		        	// last, with centres at 1, 3 and 5 half-widths above the bottom edge.
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 1) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 2) {
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (3 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 3) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (3 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 4) {
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (5 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 5) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (5 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else {
	            	break;
	            }
	            
	            // Draw the button at the specified location and scale/charge level.
	            gl.glScalef(button_scale_factor, button_scale_factor, 1);
		        // The button shrinks by its charge ratio on top of the base scale, so a
		        // half-charged button is drawn at half size.
		        gl.glScalef((float)(player.getAbility(i).getCurrentCharge() / player.getAbility(i).getMaxCharge()), (float)(player.getAbility(i).getCurrentCharge() / player.getAbility(i).getMaxCharge()), 1);
		        button_object.draw(gl);
        	}
        }       
        
        
		// Setup for the minimap display
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[2] - (minimap_width / 2), this.screenBounds[1] - (minimap_width / 2), -4.0f);
        gl.glScalef(minimap_scale_factor, minimap_scale_factor, 1.0f);
        
        // Draw static minimap image if applicable, otherwise draw the background and obstacles dynamically
        if (scenario.getMinimapMode() == 1) {
        	// Draw static minimap.
        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        	// Minimap mode 1 uses a prepared image. Any other mode draws the grey backing and the
        	// obstacle markers every frame.
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(scenario.getMinimapStaticTexture()).texture[0]);
            minimap_object.draw(gl);
        }
        else {
            // Draw minimap, with the dark grey as the background
            gl.glColor4f(0.3f, 0.3f, 0.3f, 0.5f);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            minimap_object.draw(gl);
            
            // Draw terrain obstacles (if the current scenario says to do so)
            loopSize = battleObstaclesList.size();
            for (i = 0; i < loopSize; i++) {
            	if (scenario.hasLimitedMinimap()) {
	            	// Limited minimap is ON -- only draw obstacles that have been seen.
	            	if (battleObstaclesList.get(i).getShouldDrawOnMinimap() && battleObstaclesList.get(i).getShouldDraw()) {
	 		            gl.glLoadIdentity();
	 		            // Maps a world coordinate in -40..40 onto the minimap's width: -40 lands
	 		            // on minimapBounds[0], 40 on minimapBounds[0]+minimap_width, and 20 three
	 		            // quarters of the way across. Y uses minimapBounds[3] as its low edge.
	 		            gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getYCoord() / (MAP_SIZE / 2)))), -4.0f);
	    		        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	 		            gl.glColor4f(0.6f, 0.6f, 0.6f, 1.0f);
	 		            gl.glScalef((((float)battleObstaclesList.get(i).getWidth()) / MAP_SIZE * minimap_width / 2), (((float)battleObstaclesList.get(i).getHeight()) / MAP_SIZE * minimap_width / 2), 1);
	 		            minimap_marker_object.draw(gl);
					}
            	} else {
            		// Limited minimap is OFF -- draw all obstacles on the minimap.
           			if (battleObstaclesList.get(i).getShouldDrawOnMinimap()) {
    		            gl.glLoadIdentity();
    		            gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getYCoord() / (MAP_SIZE / 2)))), -4.0f);
    			        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    		            gl.glColor4f(0.6f, 0.6f, 0.6f, 1.0f);
    		            gl.glScalef((((float)battleObstaclesList.get(i).getWidth()) / MAP_SIZE * minimap_width / 2), (((float)battleObstaclesList.get(i).getHeight()) / MAP_SIZE * minimap_width / 2), 1);
    		            minimap_marker_object.draw(gl);
           			}
            	}
            }
        }

		// Draw creatures (except the player) on the minimap with the appropriate color
        loopSize = battleCreaturesList.size();
        // Starts at 1 for the same reason: index 0 is the player, whose marker is drawn afterwards
        // in green.
        for (i = 1; i < loopSize; i++) {
            if (battleCreaturesList.get(i).shouldDrawOnMinimap()) {
            	// Draw this creature on the minimap
            	gl.glLoadIdentity();
            	gl.glTranslatef(minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleCreaturesList.get(i).getXCoord() / (MAP_SIZE / 2))), minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleCreaturesList.get(i).getYCoord() / (MAP_SIZE / 2))), -4.0f);
    	        gl.glRotatef((float)battleCreaturesList.get(i).getRotation(), 0, 0, 1);
     	        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(9).texture[0]);
     	        if (battleCreaturesList.get(i).getTeam() == player.getTeam()) {
     	        	gl.glColor4f(0.0f, 0.0f, 1.0f, 1.0f);
     	        } else {
     	        	gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
     	        }
     	        gl.glScalef(minimap_marker_scale_factor, minimap_marker_scale_factor, 1);
            	minimap_marker_object.draw(gl);
            }
        }
    	 
        // Draw player on the minimap, on top of other creatures
        gl.glLoadIdentity();
        gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (player.getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (player.getYCoord() / (MAP_SIZE / 2)))), -4.0f);
        gl.glRotatef((float)player.getRotation(), 0, 0, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(9).texture[0]);
        gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        gl.glScalef(minimap_marker_scale_factor, minimap_marker_scale_factor, 1);
        minimap_marker_object.draw(gl);
        
        // Add in the speedometer overlays
		player_speed_ratio = (float)(player.getSpeed() / player.getMaxSpeed());
        gl.glLoadIdentity();
        // The bottom edge stays at bottom+0.11 and the height equals the speed ratio. The frame
        // drawn next spans bottom+0.11 to bottom+1.11, so full speed fills it exactly.
        gl.glTranslatef(this.screenBounds[0] + 0.05f, this.screenBounds[3] + 0.11f + (player_speed_ratio / 2), -4.0f);
        gl.glScalef(0.05f, player_speed_ratio / 2, 1);
        gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        standard_unit_object.draw(gl);
        
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[0] + 0.05f, this.screenBounds[3] + 0.5f + 0.11f, -4.0f);
        gl.glScalef(0.05f, 0.5f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(72).texture[0]);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        standard_unit_object.draw(gl);

        // Health bar
        gl.glLoadIdentity();
        player_health_ratio = player.getCurrentHealth() / player.getMaxHealth();
        // Clamped so that health below zero draws an empty bar rather than one with a negative
        // width.
        if (player_health_ratio < 0) {
        	player_health_ratio = 0;
        }
        gl.glTranslatef(this.screenBounds[0] + 0.05f + 1.0f, this.screenBounds[3] + 0.025f, -4.0f);
        gl.glScalef(1, 0.025f, 1);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        standard_unit_object.draw(gl);
        
        gl.glLoadIdentity();
        // Same pattern as the progress bar: a centre at left+0.05+r with x-scale r keeps the left
        // edge at left+0.05 and gives a width of 2r. At r=1 it matches the grey backing, which is
        // centred at +1.05 with scale 1.
        gl.glTranslatef(this.screenBounds[0] + 0.05f + player_health_ratio, this.screenBounds[3] + 0.025f, -4.0f);
        gl.glScalef(player_health_ratio, 0.025f, 1);
        gl.glColor4f(1.0f, health_bar_color, health_bar_color, 1.0f);
        standard_unit_object.draw(gl);

	    // Add in the ice shield overlays, if one is active
	    if (player.getIceShield() > 0) {
	        gl.glLoadIdentity();
	        // The shield segment starts where the health fill ends, at left+0.05+2r, and has
	        // half-width shield/maxHealth. It therefore runs past the backing when health plus
	        // shield exceed the maximum.
	        gl.glTranslatef(this.screenBounds[0] + 0.05f + (2 * player_health_ratio) + (player.getIceShield() / player.getMaxHealth()), this.screenBounds[3] + 0.025f, -4.0f);
	        gl.glScalef((player.getIceShield() / player.getMaxHealth()), 0.025f, 1);
	        gl.glColor4f(health_bar_color, health_bar_color, 1.0f, 1.0f);
	        standard_unit_object.draw(gl);
	    }
        
        // Add the symbol next to the health bar.
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[0] + 0.07f, this.screenBounds[3] + 0.06f, -4.0f);
        gl.glScalef(0.075f, 0.075f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(12).texture[0]);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        standard_unit_object.draw(gl);
       
        loopSize = battleEffectsEndList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsEndList.get(i).draw(gl);
        }
	}
	
	public void  unbindSensors() {
        mSensorManager.unregisterListener(sl);

	}
	
	/**
	 * Lists the available sensors and registers the listener for the magnetic field and accelerometer sensors.
	 */
	public void bindSensors() {
	    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);	    
	    // Replaces the placeholder text. The report lists each sensor's type, name, vendor and
	    // version.
	    sensorReportString = "";
	    sensorReportString += sensors.size() +" sensors detected:\n";
	    
	    for (int i = 0; i < sensors.size(); i++) {
	    	sensorReportString += "(" + i + ") Type:" + sensors.get(i).getType() + ", Name:" + sensors.get(i).getName() + ", Vendor:" + sensors.get(i).getVendor() +", Version:" + sensors.get(i).getVersion() + ", ";
	    }
	        
	    // The same listener receives both magnetic field and accelerometer events at game rate.
	    // unbindSensors removes it from both at once.
	    mSensorManager.registerListener(sl,
	    		mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        SensorManager.SENSOR_DELAY_GAME);
	    
	    mSensorManager.registerListener(sl,
	    		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_GAME);
	}
	
	public static void refreshAllObstacleDrawDeterminations() {
		// Set whether each terrain obstacle is visible on either the map, the minimap, both or neither.
		for (BattleObstacle el : battleObstaclesList) {
			el.refreshShouldDrawDetermination();
		}
	}
	
	
	/**
	 * Calculates distance between two points, supposing 4 infinite wraparounds in any possible direction.
	 */
	public static double calculateDistance(double p1X, double p2X, double p1Y, double p2Y) {
		// Coordinates are taken to lie in -MAP_SIZE/2..MAP_SIZE/2, so -40..40 at the default size.
		// On each axis the result is the smaller of the direct gap and the gap across the edge,
		// (40-|p1|)+(40-|p2|). Example: x values 35 and -35 give min(70, 10) = 10. Within that
		// range the edge term is never smaller than the direct gap for two points on the same
		// side, so only opposite-side pairs can wrap. The argument order is both X values first,
		// then both Y values.
		return Math.hypot(Math.min(Math.abs(p1X - p2X), (MAP_SIZE / 2) - Math.abs(p1X) + ((MAP_SIZE / 2) - Math.abs(p2X))), Math.min(Math.abs(p1Y - p2Y), (MAP_SIZE / 2) - Math.abs(p1Y) + ((MAP_SIZE / 2) - Math.abs(p2Y))));
	}
	
	/**
	 * Calculates angle between two points, supposing 4 infinite wraparounds in any possible direction.
	 * 
	 * @return an angle in radians along the domain of -3.14 to 3.14
	 */
	public static double calculateAngle(double p1Y, double p2Y, double p1X, double p2X) {
		// The argument order is both Y values first, then both X values, matching Math.atan2(y,
		// x), and the result points from p2 toward p1. When crossing the edge is shorter, p2 is
		// moved one MAP_SIZE toward p1's side. Example: x values 35 and -35 shift p2 to 45, which
		// gives an x difference of -10. The sign division would give NaN for a p2 coordinate of 0,
		// but with coordinates in range that branch is never taken, because the direct gap cannot
		// exceed 40 plus the other term.
		return Math.atan2((p1Y - ((Math.abs(p1Y - p2Y) > ((Math.abs(MAP_SIZE / 2 - Math.abs(p1Y)) + Math.abs(MAP_SIZE / 2 - Math.abs(p2Y))))) ? p2Y - (MAP_SIZE * (p2Y / Math.abs(p2Y))) : p2Y)), (p1X - ((Math.abs(p1X - p2X) > (Math.abs(MAP_SIZE / 2 - Math.abs(p1X)) + Math.abs(MAP_SIZE / 2 - Math.abs(p2X)))) ? p2X - (MAP_SIZE * (p2X / Math.abs(p2X))) : p2X)));
	}
}

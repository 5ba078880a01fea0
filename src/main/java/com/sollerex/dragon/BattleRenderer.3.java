package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renderer of the battle view: chooses and loads the battle textures, builds the sector grid and sets up the GL surface.
 */
public class BattleRenderer implements GLSurfaceView.Renderer {

	//These are public static because they will be accessed frequently, so using "getScenario()" methods repeatedly (every cycle) would be a waste
	public static BattleCreature_Player player;
	public static Scenario scenario;
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList; //Contains references to both player and enemy creatures
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	public static float MAP_SIZE = 80;

	public static boolean running, prep_complete, loading;

	public static BattleSector[][] sector;
	public static float SECTOR_WIDTH, SECTOR_HEIGHT;
	
	public static final int[] OBSTACLE = new int[] {
		8, 31, 32, 89, 108, 109, 131, 132, 133, 134, 136, 137, 138, 139,
		140, 145, 146, 147, 148, 149
	};
	public static final int[] ELEMENTAL_DRAGON = new int[] {
		18, 19, 20, 21, 22, 23
	};
	public static final int[] BUTTON = new int[] {
		36, 37, 38, 39, 85, 86
	};
	public static final int[][] WING_SEGMENT = new int[][] {
		{92, 93},
		{94, 95},
		{96, 97},
		{98, 99},
		{100, 101},
		{102, 103},
		{104, 105},
		{106, 107},
		{116, 117},
		{120, 121}
	};

	/**
	 * The list of the textures used in battle.
	 */
	private static CopyOnWriteArrayList<Texture> textureList;
	/**
	 * The array index is the texture number, and the array entry is the position of the corresponding texture in textureList (-1 if it is not in the list).
	 */
	private static int[] positionInTextureList = new int[200]; //If I add more textureIds, I need to increase this number
	private static Texture[] texturesForList = new Texture[200]; //If I add more textureIds, I need to increase this number
	private static Texture blankTexture;
	private boolean[] shouldLoadTexture = new boolean[200];
	private int numberOfTexturesAddedToTextureList;

	private LoadTexturesTask loadingTask = new LoadTexturesTask();
	protected Context context;
	private BitmapFactory.Options options;
	private int texture_to_load;
	private Bitmap prep_bitmap;
	private boolean texturesDetermined = false;
	protected Resources resources;
	protected int[] otherTextures, otherActives, otherPassives;
	private float load_progress;
	private Texture battle_instructions_texture, resuming_battle_text_texture;
	private Texture progress_bar_texture;

	private String logString = "";
	public static String glErrorString = "";

	public float[] screenBounds = new float[4];
	public float camera_zoom = -4;
	private float[] minimapBounds = new float[4];
	public static int[] viewport = new int[16];
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	public static float[] pointInPlane = new float[16];

	private float minimap_width, button_width;
	private Quad minimap_object, minimap_marker_object, button_object;
	private float minimap_scale_factor, minimap_marker_scale_factor, button_scale_factor;

	public static int multiplayer_mode = -1;

	/**
	 * We build a Sector class first, then set up the rows and columns, and then set the center coords for each of the Sector objects.
	 */
	protected void createSectors(){
		
		// The grid is indexed [column][row]. SECTOR_COLUMNS and SECTOR_ROWS are static fields, so
		// they already hold 20 here even though they are declared further down.
		sector = new BattleSector[SECTOR_COLUMNS][SECTOR_ROWS];		
		// With MAP_SIZE 80 and 20 columns, each sector is 4 units wide. SECTOR_HEIGHT works the
		// same way.
		SECTOR_WIDTH = MAP_SIZE / ((float) SECTOR_COLUMNS);
		SECTOR_HEIGHT = MAP_SIZE / ((float) SECTOR_ROWS);
		
		//Create the actual Sector objects
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector.length; y++){
				sector[x][y]= new BattleSector();
				sector[x][y].setGridPosition(x, y);
			}
		
		//Set the center coords for each of the Sectors, and link each one to its eight neighbours (wrapping around the map edges)
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector.length; y++){
				// The centers start half a sector in from the map edge. With a width of 4, column
				// 0 is at -40 + 2 = -38 and column 19 is at -40 + 2 + 76 = 38.
				sector[x][y].setCenterCoords(new double[] { -MAP_SIZE/2.0f + (SECTOR_WIDTH/2.0f) + (SECTOR_WIDTH)*x , -MAP_SIZE/2.0f + (SECTOR_HEIGHT/2.0f) + (SECTOR_HEIGHT)*y });
				// Neighbours wrap around the map edges. Column 0 takes column 19 as its x-1
				// neighbour, and column 19 takes column 0 as its x+1 neighbour. Rows wrap the same
				// way.
				int adjacent_column = (x-1 >= 0) ? x-1 : sector.length - 1,
					adjacent_row = (y-1 >= 0) ? y-1 : sector[x].length - 1,
					adjacent_left_column = (x+1 < sector.length) ? x+1 : 0,
					adjacent_right_row = (y+1 < sector[x].length) ? y+1 : 0;
				// Slots 1 to 8 go in order around the sector: (x-1,y), (x-1,y+1), (x,y+1),
				// (x+1,y+1), (x+1,y), (x+1,y-1), (x,y-1), (x-1,y-1). Every sector must be created
				// before this loop, because each one stores references to its neighbours.
				sector[x][y].setBoundingSector(1, sector[adjacent_column][y]);
				sector[x][y].setBoundingSector(2, sector[adjacent_column][adjacent_right_row]);
				sector[x][y].setBoundingSector(3, sector[x][adjacent_right_row]);
				sector[x][y].setBoundingSector(4, sector[adjacent_left_column][adjacent_right_row]);
				sector[x][y].setBoundingSector(5, sector[adjacent_left_column][y]);
				sector[x][y].setBoundingSector(6, sector[adjacent_left_column][adjacent_row]);
				sector[x][y].setBoundingSector(7, sector[x][adjacent_row]);
				sector[x][y].setBoundingSector(8, sector[adjacent_column][adjacent_row]);
			}
				
		/*
		 * We can go through each obstacle in the battleObstaclesList and determine which sectors they're located in.
		 * We then add them to the obstaclesList local to that particular sector, and add them to the combinedObstacleList local to that sector and any other adjacent sectors.
		 */
		for (BattleObstacle obstacle : battleObstaclesList){
			//No reason to calculate sectors for decals, they cannot collide
			if (obstacle instanceof BattleObstacle_Decal)
				continue;
			// This gives the sector that holds the obstacle's center. x = -37 gives |-3/4| = 0,
			// and x = 5 gives |-45/4| = 11. It expects the center to lie from -MAP_SIZE/2 up to
			// just under MAP_SIZE/2.
			int column = (int) ( Math.abs( ( (-MAP_SIZE / 2.0f) - obstacle.getXCoord() ) / SECTOR_WIDTH ) ),
				row = (int) ( Math.abs( ( (-MAP_SIZE / 2.0f) - obstacle.getYCoord() ) / SECTOR_HEIGHT ) );
			// The home sector gets the obstacle first, so the contains() check below stops a
			// second copy there. The number of rings searched is radius / SECTOR_WIDTH + 1. A
			// radius of 6 with a width of 4 searches 2 rings.
			sector[column][row].addObstacle(obstacle); //This adds the obstacle to the "localObstacleList" of the sector
			/*
			 * We determine which of the surrounding sectors are touched by the obstacle, and add this obstacle to all those sectors' combinedObstacleLists
			 * We specify how many rings of sectors are added each time. 0 would just be counting that same sector (the one calulated above)
			 */
			for (BattleSector mSector[] : sector[column][row].getBoundingSectors( (int) (obstacle.getRadius() / BattleRenderer.SECTOR_WIDTH) + 1 ) )
				for (BattleSector mmSector : mSector)
					if ( pointIntersectsRect( obstacle.getXCoord(), obstacle.getYCoord(), obstacle.getRadius(),
							//0 rotation is used because the sectors are never rotated
							mmSector.getCenterCoords()[0], mmSector.getCenterCoords()[1], SECTOR_WIDTH / 2.0f, SECTOR_HEIGHT / 2.0f, 0 )
							&& !mmSector.getObstacles().contains(obstacle))
						mmSector.addObstacle(obstacle);
		}
		/*
		 * Now go through each sector and collect each of the localObstacleLists so we have one main combined, which we then use to check for collisions with
		 */
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector[x].length; y++)
				sector[x][y].createCombinedObstacleList();
				
	}

	/**
	 * These values set the sector size. 20 by 20 over a map of 80 gives 4 by 4 sectors.
	 */
	public static int SECTOR_ROWS = 20, SECTOR_COLUMNS = 20;

	/**
	 * This must run before onSurfaceCreated(), which builds textureList from shouldLoadTexture.
	 */
	protected void determineTexturesToLoad() {
		//Determine which textures will be needed, then load them one by one. The ones which are needed are "true", the others are "false"
		Arrays.fill(shouldLoadTexture, false);

		shouldLoadTexture[6] = true;
		shouldLoadTexture[7] = true;
		shouldLoadTexture[9] = true;
		shouldLoadTexture[10] = true;
		shouldLoadTexture[12] = true;
		shouldLoadTexture[15] = true;
		shouldLoadTexture[16] = true;
		shouldLoadTexture[71] = true;
		shouldLoadTexture[33] = true;
		shouldLoadTexture[BUTTON[0]] = true;
		shouldLoadTexture[BUTTON[1]] = true;
		shouldLoadTexture[BUTTON[2]] = true;
		shouldLoadTexture[BUTTON[3]] = true;
		shouldLoadTexture[61] = true;
		shouldLoadTexture[68] = true;
		shouldLoadTexture[69] = true;
		shouldLoadTexture[72] = true;
		shouldLoadTexture[BUTTON[4]] = true;
		shouldLoadTexture[BUTTON[5]] = true;
		
		if (scenario.getNearBackgroundTextureId() != 0)
			shouldLoadTexture[165] = true;

		// Mode 1 preloads every obstacle texture, every elemental dragon texture and a fixed set
		// of ability textures, whoever is in the battle.
		if (multiplayer_mode == 1) {
			for (int i = 0; i < OBSTACLE.length; i++)
				shouldLoadTexture[OBSTACLE[i]] = true;
			// Only the first six wing segment pairs are used, one for each ELEMENTAL_DRAGON entry
			// (textures 92 to 103).
			for (int i = 0; i < ELEMENTAL_DRAGON.length; i++){
				shouldLoadTexture[ELEMENTAL_DRAGON[i]] = true;
				shouldLoadTexture[WING_SEGMENT[i][0]] = true;
				shouldLoadTexture[WING_SEGMENT[i][1]] = true;
			}
			//Textures of the abilities that may be used in this mode
			for (int i : new int[] {
					84, 85, 0, 2, 3, 4, 18, 14, 17, 19, 16, 15, 32, 28, 29,
					30, 31, 42, 43, 47, 46, 59, 56, 57, 60, 71, 74, 70, 73
			}){
				// These ids are not range-checked, so each entry must lie from 0 to 199.
				for (int j = 0; j < BattleAbility.NECESSARY_TEXTURES[i].length; j++)
					shouldLoadTexture[ BattleAbility.NECESSARY_TEXTURES[i][j] ] = true;
			}
		}

		// Ids below 0 or at or above the array length are skipped.
		for (BattleCreature mCreature : battleCreaturesList) //Loads necessary textures for all creatures in list (guest and host)
			for (int i : mCreature.getNecessaryTextures())
				if (i >= 0 && i < shouldLoadTexture.length)
					shouldLoadTexture[i] = true;

		for (BattleObstacle mObstacle : battleObstaclesList)
			for (int i : mObstacle.getNecessaryTextures())
				if (i >= 0 && i < shouldLoadTexture.length)
					shouldLoadTexture[i] = true;

		if (scenario != null) {
			for (BattleCreature mEnemy : scenario.getEnemyList()) //Loads necessary textures for multiplayer enemies or computer enemies from the getEnemyList() array
				for (int i : mEnemy.getNecessaryTextures())
					if (i >= 0 && i < shouldLoadTexture.length)
						shouldLoadTexture[i] = true;

			// Entry i of the scenario's obstacle ids selects OBSTACLE[i]. That array must
			// therefore be no longer than OBSTACLE, which has 20 entries.
			for (int i = 0; i < scenario.getAllObstacleTextureIds().length; i++)
				if (scenario.getObstacleTextureId(i) > 0)
					shouldLoadTexture[OBSTACLE[i] ] = true; //Obstacle texture IDs (ints) are in ascending order, beginning with 8
			if (scenario.getMinimapStaticTexture() != -1)
				shouldLoadTexture[scenario.getMinimapStaticTexture() ] = true;
			for (int i = 0; i < scenario.getScenarioSpecificTextures().length; i++) {
				// Here 0 is excluded, unlike the checks above which accept id 0.
				if (scenario.getScenarioSpecificTextures()[i]> 0 && scenario.getScenarioSpecificTextures()[i] < shouldLoadTexture.length)
					shouldLoadTexture[scenario.getScenarioSpecificTextures()[i] ] = true;
			}
		}

		// Negative ability numbers are skipped. The textures they list are range-checked.
		if (otherActives != null)
			for (int ability_number : otherActives)
				if (ability_number >= 0)
					for (int mtexture : BattleAbility.NECESSARY_TEXTURES[ability_number])
						if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
							shouldLoadTexture[mtexture] = true;

		if (otherPassives != null)
			for (int ability_number : otherPassives)
				if (ability_number >= 0)
					for (int mtexture : BattleAbility.NECESSARY_TEXTURES[ability_number])
						if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
							shouldLoadTexture[mtexture] = true;

		if (otherTextures != null)
			for (int mtexture : otherTextures)
				if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
					shouldLoadTexture[mtexture] = true;

		texturesDetermined = true;
	}

	private int i;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor( 0.0f, 0.0f, 0.0f, 0.5f); // Black Background
		gl.glShadeModel( GL10.GL_SMOOTH);
		gl.glClearDepthf( 1.0f);
		gl.glDisable( GL10.GL_DEPTH_TEST);
		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glEnable( GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects textures whose color is already multiplied by
		// alpha.
		gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable( GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		// Only faces wound counterclockwise, the GL default front face, are drawn.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// The list is rebuilt on every surface creation. A new GL context has none of the old
		// texture names, and stale positions are reset to -1.
		textureList.clear(); 
		Arrays.fill(positionInTextureList, -1);
		numberOfTexturesAddedToTextureList = 0;
		for (int i = 0; i < shouldLoadTexture.length; i++)
			if (shouldLoadTexture[i]){
				texturesForList[i] = new Texture(gl){

					@Override
					protected void finalize() throws Throwable {
						try {
							if (!(BattleRenderer.this.logString == null))
								synchronized(BattleRenderer.this.logString) {
									BattleRenderer.this.logString += "\nA texture from the texture list was garbage collected";
								}

						} finally {
							super.finalize();
						}
					}
					
				};
				textureList.add(texturesForList[i]);
				// Textures enter the list in ascending id order, so this maps a texture id to its
				// slot.
				positionInTextureList[i] = textureList.size() - 1;
				numberOfTexturesAddedToTextureList++;
				synchronized(logString) {
					logString += "\nAfter adding a texture to the list for texture " + i + ", the numer of textures in the list is " + textureList.size();
				}
			}
		blankTexture = new Texture(gl);
		
		//Load these textures here so they are up with the rest before running
		battle_instructions_texture = new Texture(gl);
		resuming_battle_text_texture = new Texture(gl);
		progress_bar_texture = new Texture(gl);
		battle_instructions_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.battle_instructions, options), gl);
		resuming_battle_text_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.resuming_battle_text, options), gl);
		progress_bar_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.progress_bar, options), gl, true);
		
		// Loading restarts from texture id 0 each time the surface is created.
		load_progress = 0;
		texture_to_load = 0;
		prep_complete = false;
		loading = true;
		running = false;
		synchronized(logString) { logString += "\nBefore starting loading thread, the texturelist size is " + textureList.size(); }
		// An AsyncTask can execute only once, so the old one is cancelled and a new one is made.
		loadingTask.cancel(true);
		loadingTask = new LoadTexturesTask();
		((Activity) context).runOnUiThread(new Runnable() { //Must start the loading process on the UI thread, so the onPostExecute() method of the AsyncTask gets called on the UI thread (which it has to be)
			
			@Override
			public void run() {
				loadingTask.execute(); //Start the first loadTextures thread
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport( 0, 0, width, height); // Reset The Current Viewport
		gl.glMatrixMode( GL10.GL_PROJECTION); // Select The Projection Matrix
		gl.glLoadIdentity(); // Reset The Projection Matrix
		GLU.gluPerspective( gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f); // Calculate The Aspect Ratio
		gl.glMatrixMode( GL10.GL_MODELVIEW); // Select The Modelview Matrix
		gl.glLoadIdentity(); // Reset The Modelview Matrix
		//Now calculate and store the viewport, modelviewmatrix, projectionmatrix, and screenbounds only once here
		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
		// Window y = viewport[3] is the top edge, so this unprojects the top-left corner. The
		// result is scaled by -camera_zoom (4) into the drawing plane. screenBounds ends up as
		// {left, top, right, bottom}.
		GLU.gluUnProject(0, viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[0] = pointInPlane[0] * -(camera_zoom);
		screenBounds[1] = pointInPlane[1] * -(camera_zoom);
		// Window (width, 0) is the bottom-right corner.
		GLU.gluUnProject(width, 0, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[2] = pointInPlane[0] * -(camera_zoom);
		screenBounds[3] = pointInPlane[1] * -(camera_zoom);

		//Set up the minimap display
		minimap_width = (float) (screenBounds[1] * 0.6666666666666666);
		// The minimap is a square in the top-right corner, two thirds of the top bound wide. A top
		// of 3 gives a width of 2. minimapBounds is {left, top, right, bottom}.
		minimapBounds[0] = screenBounds[2] - minimap_width;
		minimapBounds[1] = screenBounds[1];
		minimapBounds[2] = screenBounds[2];
		minimapBounds[3] = screenBounds[1] - minimap_width;

		// The scale is half the width, paired with a Quad built with 2.0f. The marker is one
		// twelfth of the minimap scale.
		minimap_scale_factor = minimap_width / 2.0f;
		minimap_object = new Quad(2.0f);
		minimap_marker_scale_factor = minimap_scale_factor / 12.0f;
		minimap_marker_object = new Quad(2.0f);
		
		//Set up the button
		button_width = (float) (screenBounds[1] * 0.4);
		// The button is 0.4 of the top bound wide, and it uses the same half-width scaling.
		button_scale_factor = button_width / 2;
		button_object = new Quad(2.0f);
	}
	
	public void onPause(){
		loadingTask.cancel(true); //If it is loading, stop it so the textures don't get loaded after the textures have been unbound
	}

	/**
	 * Each call loads at most one texture, from prep_bitmap for texture_to_load, and then advances
	 * the index. Loading finishes once every id up to shouldLoadTexture.length - 1 has been
	 * visited.
	 */
	private void loadNextTexture(GL10 gl) {
		try {
		// Resetting the counters lets the next surface creation load from id 0 again.
		if (texture_to_load >= shouldLoadTexture.length){
			loading = false;
			texture_to_load = 0;
			load_progress = 0;
			// A report is saved only if GL errors were collected while loading.
			if (!glErrorString.equals("")){
				String shouldLoadBooleans = "", positions = "", playerTextures = "";
				for (int i = 0; i < shouldLoadTexture.length; i++)
					shouldLoadBooleans += "(" + i + ")" + shouldLoadTexture[i];
				for (int i = 0; i < positionInTextureList.length; i++)
					positions += "(" + i + ")" + positionInTextureList[i];
				for (int i = 0; i < player.getNecessaryTextures().size(); i++)
					playerTextures += player.getNecessaryTextures().get(i) + ",";
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(null, context, glErrorString +
						"\nShouldLoadTextures size = " + shouldLoadTexture.length + "\nTexturesDetermined = " +
						texturesDetermined + "\nTextureList size = " + textureList.size() + "\nNumber of textures added to texturelist = " + numberOfTexturesAddedToTextureList +
						"\nScenario = " + scenario.getScenarioNumber() + "\nValues of shouldLoadTexture =" + shouldLoadBooleans + "\nPositions in texture list = " +
						positions + "\nMultiplayer mode = " + multiplayer_mode + "\nBattlecreaturelist size = " + battleCreaturesList.size() +
						"\nPlayer textures = " + playerTextures), context);
			}
			gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
					GL11.GL_MODULATE); //Re-set the texture environment mode after all textures are loaded
			// The first resume starts the scenario. Later ones resume only if the player is ready.
			if (BattleActivity.first_resume)
				scenario.start();
			else if (BattleActivity.player_ready_to_resume) //there is a chance that the player paused while readying to resume
				running = true;
			return;
		}
		// Ids that are not needed, or that have no prepared bitmap, are skipped. The index still
		// advances below.
		if (shouldLoadTexture[texture_to_load] && !(prep_bitmap == null)) {
			
			// Texture 0 and textures 73 to 84 are loaded with clamping.
			if (texture_to_load == 0 || (texture_to_load >= 73 && texture_to_load <= 84)) //These are textures where clamping enabled
				textureList.get(positionInTextureList[texture_to_load]).Load( prep_bitmap, gl, true, texture_to_load);
			else
				textureList.get(positionInTextureList[texture_to_load]).Load( prep_bitmap, gl, texture_to_load);
			
		}
		} catch (Throwable t) {
			// Loading and running both stop before the report is built.
			loading = false;
			running = false;
			Log.i("MMD", "Exception in onLoad " + Log.getStackTraceString(t));
			String shouldLoadBooleans = "", positions = "", playerTextures = "";
			for (int i = 0; i < shouldLoadTexture.length; i++)
				shouldLoadBooleans += "(" + i + ")" + shouldLoadTexture[i];
			for (int i = 0; i < positionInTextureList.length; i++)
				positions += "(" + i + ")" + positionInTextureList[i];
			for (int i = 0; i < player.getNecessaryTextures().size(); i++)
				playerTextures += player.getNecessaryTextures().get(i) + ",";
			synchronized(logString) {
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(t, context, "Texture to load: " + texture_to_load +
					"\nShouldLoadTextures size = " + shouldLoadTexture.length + "\nTexturesDetermined = " +
					texturesDetermined + "\nTextureList size = " + textureList.size() + "\nNumber of textures added to texturelist = " + numberOfTexturesAddedToTextureList + "\nScenario = " +
					scenario.getScenarioNumber() + "\nValues of shouldLoadTexture =" + shouldLoadBooleans + "\nPositions in texture list = " +
					positions + "\nMultiplayer mode = " + multiplayer_mode + "\nBattlecreaturelist size = " + battleCreaturesList.size() + "\nPlayer textures = " + playerTextures +
					"\nLog string = " + logString), context);
			}
			finishWithLoadingError();
		}
		// This runs after the catch as well, so a failed texture still moves the index on.
		texture_to_load++;
	}

}

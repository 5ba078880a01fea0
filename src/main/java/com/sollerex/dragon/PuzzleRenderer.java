package com.sollerex.dragon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.text.format.Time;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class PuzzleRenderer implements GLSurfaceView.Renderer {

	public static float SCENE_DISTANCE_FROM_VIEWPORT = -4.0f;

	public static int[] viewport = new int[16]; //map of the viewport, reference when touching
	public static float[] modelViewMatrix = new float[16]; //map on the locations of shapes, reference when touching
	public static float[] projectionMatrix = new float[16]; //map on the projected 3d scene, reference when touching

	public static float[] pointInPlane = new float[16]; //vector that stores the location in the 3d scene based on the 2d location that is touched.

	private Context context;
	private PuzzleTile[][] puzzleTile;
	private PuzzleTile[] tilesToSwap;
	//used for extracting puzzle data
	private int[] sIndex = new int[2];

	private ArrayList<Texture> textureList; //list of textures for shapes

	private Quad quad; //a single polygon, 2 triangles
	private Resources resources;

	private CopyOnWriteArrayList<Spark> sparkList; //small particle effects shown when the puzzle is solved

	private BitmapFactory.Options options; //for decoding resources into bitmaps, sets inPurgeable

	private Random randomgenerator;

	private int successDelay;
	private int failureDelay;
	private int touchDelay;
	private int flashingTimer;

	//width of a single tile in openGL coordinates
	private float tileWidth;

	private boolean touchable = true;
	private boolean unlocking = false;
	private Handler handler;
	private int puzzleType;
	private int[] rewardElement = new int[6];
	private int[] gapLocation;
	private boolean finished = false;

	private boolean swappingTiles = false;
	private Object swapLock = new Object();


	public float screenBounds[] = new float[4]; //upper left x, y, lower right x, y in openGL 3d coordinates

	public float camera_zoom = SCENE_DISTANCE_FROM_VIEWPORT;

	public PuzzleRenderer(Resources resourceInitialization, Context _context, Handler _h, String _gameState) {
		quad = new Quad(2.0f);
		resources = resourceInitialization;
		this.context = _context;
		handler = _h;

		touchDelay = 0;
		textureList = new ArrayList<Texture>();
		createPuzzleGridFromString(_gameState);

		randomgenerator = new Random();
		sparkList = new CopyOnWriteArrayList<Spark>();
		//initialize the options used when loading bitmaps for texture information
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
    	options.inInputShareable = true;
	}

	/**
	 * Texture indices are a fixed contract. onDrawFrame uses 7, 10 and 12, and tile texture
	 * numbers index this list, so the order must not change. The list is cleared first because
	 * this runs again whenever the surface is recreated.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f); //this is used to clear the new required area when rotating, transparent
	    gl.glShadeModel(GL10.GL_SMOOTH); //use smooth or flat shading

	    gl.glClearDepthf(1.0f); //standard depth test
	    gl.glDisable(GL10.GL_DEPTH_TEST); //draw things regardless of depth comparison

	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST); //fastest perspective correction
	    gl.glEnable(GL10.GL_BLEND); //enable blending
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); //premultiplied alpha blending

	    gl.glEnable(GL10.GL_TEXTURE_2D); //enable texture mapping
	    gl.glEnable(GL10.GL_CULL_FACE); //enable the culling of back faces
	    gl.glCullFace(GL10.GL_BACK); //specify which faces to not draw

	    //initialize the textures for this renderer, everything is drawn directly in this class

	    textureList.clear(); //always be sure to start fresh in case this is the second time the surface is created
	    //0 dark element
	    Texture circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.darkelement, this.options), gl);
	    textureList.add(circleTexture);

	    //1 red element
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.redelement, this.options), gl);
	    textureList.add(circleTexture);

	    //2 green element
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.greenelement, this.options), gl);
	    textureList.add(circleTexture);

	    //3 yellow element
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.yellowelement, this.options), gl);
	    textureList.add(circleTexture);

	    //4 blue element
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.blueelement, this.options), gl);
	    textureList.add(circleTexture);

	    //5 brown element
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.brownelement, this.options), gl);
	    textureList.add(circleTexture);

	    //6 placeholder for transparent gap
	    //needs an empty texture for throwing stuff in array placeholder
	    circleTexture = new Texture(gl);
	    // Never loaded. It only keeps indices 7 and up aligned.
	    textureList.add(circleTexture); //just an empty blank texture as a placeholder

	    //7 puzzle tile background
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.puzzle_tile_background, this.options), gl);
	    textureList.add(circleTexture);

	    //8 puzzle tile connector up down
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.puzzle_connector_up_down, this.options), gl);
	    textureList.add(circleTexture);

	    //9 puzzle tile connector left up
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.puzzle_connector_left_up, this.options), gl);
	    textureList.add(circleTexture);

	    //10 puzzle background
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.puzzle_background, this.options), gl);
	    textureList.add(circleTexture);

	    //11 puzzle keyhole center
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.puzzle_tile_keyhole, this.options), gl);
	    textureList.add(circleTexture);

	    //12 circle texture for use with particles
	    circleTexture = new Texture(gl);
		circleTexture.Load(BitmapFactory.decodeResource(this.resources, R.drawable.spark, this.options), gl);
	    textureList.add(circleTexture);
	}

	/**
	 * Picks the projection, then reads back the matrices used later to map touches.
	 * screenBounds[1] is the top edge, so 2*screenBounds[1] is the full height. For example, a top
	 * of 1.6 on a 5-tile grid gives a tileWidth of 0.64.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION); //select the projection matrix
		gl.glLoadIdentity(); //reset the projection matrix

	    //view frustum adjustment after surface changes (must have this)
	    float ratio = (float) width / height;
	    GLU.gluPerspective(gl, 45.0f, ratio, 0.1f, 100.0f);

	    gl.glMatrixMode(GL10.GL_MODELVIEW);// Select The Modelview Matrix
	    gl.glLoadIdentity();// Reset The Modelview Matrix

	    //variables that will be used to map the flat 2d screen location of a touch to the samething in 3d
	    ((GL11)gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
		// The window origin is at the bottom left, so (0, viewport[3]) is the upper-left corner
		// and (width, 0) is the lower-right.
		GLU.gluUnProject(0.0f, viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		//set values so that we can track the bounds of the screen
		screenBounds[0] = pointInPlane[0] * -camera_zoom;
		screenBounds[1] = pointInPlane[1] * -camera_zoom;
		GLU.gluUnProject(width, 0.0f, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[2] = pointInPlane[0] * -camera_zoom;
		screenBounds[3] = pointInPlane[1] * -camera_zoom;

		//the grid fills the full screen height
		tileWidth = 2 * screenBounds[1] / puzzleTile.length;
	}

	/**
	 * Depth testing is off, so draw order sets what is on top: background, then tiles, then
	 * sparks.
	 */
	public void onDrawFrame(GL10 gl) {
		calculate();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); //standard depth buffer bit and opengl color
		gl.glLoadIdentity(); //reset the view

	    gl.glTranslatef(0.0f, 0.0f, SCENE_DISTANCE_FROM_VIEWPORT); //set view to an appropriate distance, makes the appropriate shapes visible
	    gl.glScalef(screenBounds[2]/2, screenBounds[1], 1.0f);
	    gl.glTranslatef(-1.0f, 0.0f, 0.0f);

	    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	    //draw background
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureList.get(10).texture[0]);
		quad.draw(gl);
		// Draws the background twice, the second time mirrored in x. The negative scale flips
		// triangle winding while back faces are culled, which is why the mirrored draw uses the
		// two-argument overload.
		gl.glTranslatef(2.0f, 0.0f, 0.0f);
		gl.glScalef(-1.0f, 1.0f, 1.0f);
		quad.draw(gl, true);


		//setup to draw puzzle tiles
		gl.glLoadIdentity(); //reset the view
		gl.glTranslatef(0.0f, 0.0f, SCENE_DISTANCE_FROM_VIEWPORT); //set view to an appropriate distance, makes the appropriate shapes visible
		//properly sizing the tiles to fit on screen
		gl.glScalef(0.5f, 0.5f, 1.0f);
	    // Tiles are spaced 2 units apart in this space. After halving and scaling, one step equals
	    // tileWidth.
	    gl.glScalef(tileWidth, tileWidth, 1.0f);
	    // Centres the grid. With 5 tiles the first one sits at -4 units, two tiles left of and
	    // below the middle.
	    gl.glTranslatef((puzzleTile.length-1) * -1, (puzzleTile.length-1) * -1, 0.0f);

	    //draw the puzzle tiles
	    for(int x = 0; x < puzzleTile.length; x++){
	    	for(int y = 0; y < puzzleTile.length; y++){
	    		// Types 6 and 14 draw nothing, but the translate below still runs so the following
	    		// tiles stay in place.
	    		if(puzzleTile[x][y].getTileType() != 6 &&
		    			puzzleTile[x][y].getTileType() != 14){
	    			//draw background first
	    			if(puzzleTile[x][y].getTextureNumber() > 6){
	    				gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureList.get(7).texture[0]);
						quad.draw(gl);
	    			}
	    			//now draw element
					gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureList.get(puzzleTile[x][y].getTextureNumber()).texture[0]);
					gl.glColor4f(puzzleTile[x][y].getColors()[0], puzzleTile[x][y].getColors()[1], puzzleTile[x][y].getColors()[2], puzzleTile[x][y].getColors()[3]);
					// The rotation and colour are undone by hand afterwards, not with a matrix
					// push and pop.
					gl.glRotatef(puzzleTile[x][y].getRotationDegrees(), 0, 0, 1);
			    	quad.draw(gl);
			    	//undo adjustment to rotation and color
			    	gl.glRotatef(-puzzleTile[x][y].getRotationDegrees(), 0, 0, 1);
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	    		}
		    	gl.glTranslatef(0.0f, 2.0f, 0.0f);
		    }
	    	// Returns to the bottom of the column (n steps of 2) and moves one column right.
	    	gl.glTranslatef(2.0f, puzzleTile.length * -2, 0.0f);
	    }

	    // prepareToDraw reloads the identity matrix, so sparks ignore the grid transform. They
	    // must be drawn after the tiles.
	    for(int i = 0; i < sparkList.size(); i++){
				sparkList.get(i).prepareToDraw(gl);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureList.get(12).texture[0]);
				quad.draw(gl);
	    }


	}

	private void calculate(){
		// The delays count down once per frame and never go below zero.
		touchDelay = Math.max(0, touchDelay-1);
		successDelay = Math.max(0, successDelay-1);
		failureDelay = Math.max(0, failureDelay-1);
		flashingTimer++;
		// flashingTimer runs 0..119. The alpha below is |60-t|/60, so it is 1 at t=0, 0 at t=60
		// and 59/60 at t=119, giving one pulse every 120 frames.
		flashingTimer = flashingTimer % 120;


		for(int x = 0; x < puzzleTile.length; x++){
	    	for(int y = 0; y < puzzleTile.length; y++){
	    		puzzleTile[x][y].move();
		    }
	    }

		if(!unlocking){
			//show that transparent element can be swapped
			for(int i = 0; i < 4; i++){
				if(puzzleTile[gapLocation[0]][gapLocation[1]].getAdjacentTile(i) != null &&
					 puzzleTile[gapLocation[0]][gapLocation[1]].getAdjacentTile(i).isTouchable()){
					puzzleTile[gapLocation[0]][gapLocation[1]].getAdjacentTile(i).setColor(3, Math.abs(60-flashingTimer)/60.0f);
				}
			}
		}

		//since a touch occurred, and a swap can occur now
		synchronized(swapLock){
			// Swaps run here, on the GL thread, under the same lock onTouch uses to queue them.
			// The flag is cleared first so each queued request is applied only once.
			if(swappingTiles && tilesToSwap != null){
				swappingTiles = false;
				swapTiles(tilesToSwap[0], tilesToSwap[1]);
			}
		}

		//stage spark particle effects
		for(int i = sparkList.size()-1; i >= 0; i--){
			// The loop walks backwards so removing an entry does not skip the next one.
			sparkList.get(i).move();
			//objects that are no longer being used
			if(sparkList.get(i).isFinished()){
				sparkList.remove(i);
			}
		}
	}

	/**
	 * Builds the square grid from a string of the form "type;tile;tile;...;". Tiles are read
	 * x-major, the same order getStringFromPuzzleGrid writes them. The string must hold a tile of
	 * type 14. Otherwise gapLocation stays null and calculate fails while not unlocking.
	 */
	private void createPuzzleGridFromString(String gamestate){
		// Puts the previous separator at -1 so the first field is read from character 0.
		sIndex[0] = 0;
		sIndex[1] = -1;
		//get puzzle level, used to set grid size
		try{
			// A missing or empty field gives null here, and Integer.valueOf throws
			// NumberFormatException for it. So the type falls back to 0. The type must still be a
			// valid index into PuzzleActivity.GRIDSIZE.
			puzzleType = Integer.valueOf(parseNextValue(gamestate));
		} catch(NumberFormatException e){
			puzzleType = 0;
		}
		//create puzzledata so that we have something to fill
		int[] gridDimensions = new int[] {
				PuzzleActivity.GRIDSIZE[puzzleType],
				PuzzleActivity.GRIDSIZE[puzzleType]
		};
		puzzleTile = (PuzzleTile[][])Array.newInstance(PuzzleTile.class, gridDimensions);

		//load puzzle data from the indicated gamestate string
		int e;
		for(int x = 0; x < PuzzleActivity.GRIDSIZE[puzzleType]; x++){
	    	for(int y = 0; y < PuzzleActivity.GRIDSIZE[puzzleType]; y++){
	    		//get the element
	    		e = 7;
	    		// A tile value that is missing or cannot be parsed stays at 7.
	    		try{
	    			e = Integer.valueOf(parseNextValue(gamestate));
	    		} catch(NumberFormatException exception){}
	    		//create element
	    		puzzleTile[x][y] = new PuzzleTile(e, new int[] {x,y});
		    }
	    }
	    updateTileLinks();
	}

	/**
	 * Writes the same layout createPuzzleGridFromString reads, ending with 99. For a 2x2 grid of
	 * type 0 the result is like "0;7;7;14;7;99;".
	 */
	public String getStringFromPuzzleGrid(){
		String newGameString = puzzleType + ";";
		for(int x = 0; x < puzzleTile.length; x++){
	    	for(int y = 0; y < puzzleTile[x].length; y++){
	    		newGameString += puzzleTile[x][y].getTileType() + ";";
	    	}
		}
		newGameString += 99 + ";";
		return newGameString;
	}

	/**
	 * Returns the text between the previous ';' and the next one. For "2;7;14;" the first call
	 * gives "2" and leaves sIndex at {0,1}, and the next call reads from index 2 and gives "7". An
	 * empty field or no further ';' returns null.
	 */
	private String parseNextValue(String command){
		sIndex[0] = sIndex[1] + 1;
		sIndex[1] = command.indexOf(";", sIndex[0]);
		return sIndex[1] > sIndex[0] ? command.substring(sIndex[0], sIndex[1]) : null;
	}

	/**
	 * Runs on the UI thread. It only queues a swap; the grid itself changes in calculate.
	 */
	public void onTouch(MotionEvent event){
		if(isTouchable() &&
				touchDelay == 0){

			if(event.getAction() == MotionEvent.ACTION_DOWN){
				setTouchable(false);

				//track the location being touched
				float x = event.getX();
				// Window y grows upward in OpenGL, so the touch y is flipped against the viewport
				// height before unprojecting. The result is scaled by -camera_zoom, the same way
				// screenBounds was built, so the two can be compared.
				float y = event.getY();
				//these values are input to check against the 3d representation saved during onSurfaceChanged
				GLU.gluUnProject(x, viewport[3] - y, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
				//set our bounds to multiply off with, 3d translated values will be with respect to the camera zoom
				pointInPlane[0] *= -camera_zoom;
			    pointInPlane[1] *= -camera_zoom;

				//distance from the lower left corner of the centered grid
				double x_distance = pointInPlane[0] - screenBounds[3];
				double y_distance = Math.abs(pointInPlane[1] - screenBounds[3]);

				int tile_x = (int)Math.floor(x_distance / tileWidth);
				int tile_y = (int)(y_distance / tileWidth);


				if(tile_x < puzzleTile.length &&
						tile_x >= 0 &&
						tile_y < puzzleTile[tile_x].length &&
						tile_y >= 0 &&
						puzzleTile[tile_x][tile_y].touch()){
					//puzzle piece can be moved
					//check for a gap piece

					boolean foundGap = false;
					int xx=0, yy=0;
					// Neighbours are checked left, right, below, then above, and the first gap
					// found wins.
					if(tile_x - 1 >= 0 &&
						 puzzleTile[tile_x-1][tile_y].getTileType() == 14){
						foundGap = true;
						xx=tile_x-1;
						yy=tile_y;
					}
					if(!foundGap &&
						 tile_x + 1 < puzzleTile.length &&
						 puzzleTile[tile_x+1][tile_y].getTileType() == 14){
						foundGap = true;
						xx=tile_x+1;
						yy=tile_y;
					}
					if(!foundGap &&
							 tile_y - 1 >= 0 &&
							 puzzleTile[tile_x][tile_y-1].getTileType() == 14){
							foundGap = true;
							xx=tile_x;
							yy=tile_y-1;
					}
					if(!foundGap &&
							 tile_y + 1 < puzzleTile[tile_x].length &&
							 puzzleTile[tile_x][tile_y+1].getTileType() == 14){
							foundGap = true;
							xx=tile_x;
							yy=tile_y+1;
					}

					if(foundGap){
						synchronized (swapLock) {
							swappingTiles = true;
							tilesToSwap = new PuzzleTile[] {
									puzzleTile[tile_x][tile_y],
									puzzleTile[xx][yy]
							};
							// Blocks further touches for 5 frames. calculate counts this down once
							// per frame.
							touchDelay = 5;
						}
					}
				}

				setTouchable(true);

			}

		}
	}

	private void setTouchable(boolean _t){
		touchable = _t;
	}

	public boolean isTouchable(){
		return touchable;
	}

	/**
	 * true locks touch and runs the charge from every source. false restores touch and resets
	 * every tile.
	 */
	public void setUnlocking(boolean _u){
		unlocking = _u;
		//do actions based on if unlocking or not
		//should show connections are flowing
		if(unlocking){
			//not touchable during puzzle unlock
			setTouchable(false);
			//start by finding and activating the source(s)
			int numberOfConnectionsMade = 0;
			for(int x = 0; x < puzzleTile.length; x++){
		    	for(int y = 0; y < puzzleTile[x].length; y++){
		    		if(puzzleTile[x][y].isSource()){
		    			if(puzzleTile[x][y].transmitCharge()){
		    				// The charge element must be in 0..5 to index rewardElement.
		    				rewardElement[puzzleTile[x][y].getCurrentChargeAndMagnitude()[0]]++;
		    				numberOfConnectionsMade++;
		    			}
		    		}
			    }
			}
			if(numberOfConnectionsMade > 0){
				//activate keyhole
				char[] elementToInclude = new char[] {
	    				(char)6, (char)6, (char)6
	    		};

				//how many food
				int amountOfFood, equipmentRewardType, weaponType = 0, damTypeBonus;
				amountOfFood = 2+puzzleType;
				//determine what types of equipment this should be,
				//elements used to determine name, icon, and number of bonuses
				int j = 0;
				// Takes up to three element indices with rewards, in ascending order. Unused slots
				// stay 6.
				for(int i = 0; i < rewardElement.length; i++){
					if(rewardElement[i] > 0){
						//the element used in the first line
						elementToInclude[j++] = (char)i;
						if(j >= elementToInclude.length){
    						j--;
    						break;
    					}
					}
				}
				//random equipment type for this instance
				equipmentRewardType = randomgenerator.nextInt(3);
				//this equipment will improve these stats
				int[] statBonuses = new int[3];
				// For example, puzzle type 1 with 2 connections gives (2*2)+2 = 6.
				damTypeBonus = ((1+puzzleType)*numberOfConnectionsMade)+2;
				//this equipment will use this image/icon
				int iconNumber;

				//create name, icon, and stat bonuses based on the below information particular to the puzzle winnings
				String element = Element.getName((int)elementToInclude[0], (int)elementToInclude[1], (int)elementToInclude[2]);
				final String name;
				final String icon;
				switch(equipmentRewardType){
					case 0:{
						//pick a random weapon type, then a random name and icon from its list
						weaponType = randomgenerator.nextInt(3);
						switch(weaponType){
							case 0:{
								iconNumber = randomgenerator.nextInt(DBAdapter.MELEE_WEAPON_NAME.length);
								icon = "melee_weapon_icon_" + iconNumber;
								name = element + " " + DBAdapter.MELEE_WEAPON_NAME[iconNumber];
								break;
							}
							case 1:{
								iconNumber = randomgenerator.nextInt(DBAdapter.RANGED_WEAPON_NAME.length);
								icon = "ranged_weapon_icon_" + iconNumber;
								name = element + " " + DBAdapter.RANGED_WEAPON_NAME[iconNumber];
								break;
							}
							default:{
								iconNumber = randomgenerator.nextInt(DBAdapter.AREA_WEAPON_NAME.length);
								icon = "area_weapon_icon_" + iconNumber;
								name = element + " " + DBAdapter.AREA_WEAPON_NAME[iconNumber];
								break;
							}
						}
						break;
					}
					case 1:{
						iconNumber = randomgenerator.nextInt(DBAdapter.ARMOR_NAME.length);
						icon = "armor_icon_" + iconNumber;
						name = element + " " + DBAdapter.ARMOR_NAME[iconNumber];
						break;
					}
					default:{
						iconNumber = randomgenerator.nextInt(DBAdapter.ACCESSORY_NAME.length);
						icon = "accessory_icon_" + iconNumber;
						name = element + " " + DBAdapter.ACCESSORY_NAME[iconNumber];
						break;
					}
				}
				//determine amount of stat bonuses
				int numberOfStatBonuses = randomgenerator.nextInt(puzzleType + 2);
				// Draws 0..puzzleType+1 bonuses, and the same stat can be picked more than once.
				// For type 1 with 2 connections, each bonus adds 2*3*2 = 12.
				for(int i = 0; i < numberOfStatBonuses; i++){
					statBonuses[randomgenerator.nextInt(statBonuses.length)] += (puzzleType + 1) * 3 * numberOfConnectionsMade;
				}




				final String[] itemName2 = new String[] {
					name,
					element + " Fruit"
				};
				final int[] itemQuantity = new int[] {
					1, amountOfFood
				};

				final String[] itemImage = new String[] {
					icon, "food_icon_0"
				};

				final int[][] itemElement = new int[][] {
						{
							(int)elementToInclude[0], (int)elementToInclude[1], (int)elementToInclude[2]
						},
						{
							(int)elementToInclude[0], (int)elementToInclude[1], (int)elementToInclude[2]
						}
				};

				//let the user witness reward element particles
				startSparkle(rewardElement);
				final String equipmentType = String.valueOf(equipmentRewardType),
						itemWeaponType = String.valueOf(weaponType),
						itemDamTypeBonus = String.valueOf(damTypeBonus);

				final int finalAmountOfFood = amountOfFood;
				final int[] itemStatBonuses = statBonuses;

				//put the lewt into the database
				handler.postDelayed(new Runnable(){
					public void run(){
						// Runs 1000 ms later so the sparks are seen first. It inserts one
						// equipment row, then one food row per food item, each stamped with the
						// current time.
						DBAdapter itemdb = new DBAdapter(context);
						itemdb.open();
						itemdb.insertFood(itemName2[0],
								String.valueOf(itemElement[0][0]),
								String.valueOf(itemElement[0][1]),
								String.valueOf(itemElement[0][2]),
								String.valueOf(0), String.valueOf(0), "true", String.valueOf(0),
								String.valueOf(1), itemImage[0],
								equipmentType, itemWeaponType,
								String.valueOf(itemStatBonuses[0]),
								String.valueOf(itemStatBonuses[1]),
								String.valueOf(itemStatBonuses[2]),
								itemDamTypeBonus);
						Time t = new Time();
						for(int i = 0; i < finalAmountOfFood; i++){
							t.setToNow();
							itemdb.insertFood(itemName2[1],
									String.valueOf(itemElement[1][0]),
									String.valueOf(itemElement[1][1]),
									String.valueOf(itemElement[1][2]),
									String.valueOf(3),
									t.format("%Y%m%d%H%M%S"), "true", String.valueOf(randomgenerator.nextInt(9999)),
									String.valueOf(0), "food_icon_0", "-1", "-1", String.valueOf(0), String.valueOf(0), String.valueOf(0), String.valueOf(0)
							);
						}
						itemdb.close();
						((PuzzleActivity)context).buildAndShowWinDialog(itemName2, itemQuantity, itemElement, itemImage);
					}
				}, 1000);
				// Set at once, before the delayed database write has run.
				finished = true;
			} else{
				//show locked alert, then allow the puzzle to be changed again
				handler.postDelayed(new Runnable(){
					public void run(){
						String[] t = new String[] {
							"Hmm, it's still locked. At least one element symbol has to be connected to the keyhole before the chest can be opened."
						};
						MyMightyDragon.showDragonDialog(t, context, 0.0);
						// Gives touch back and clears the charge display after the locked message.
						setUnlocking(false);
					}
				}, 1000);
			}
		} else{
			//touchable again
			setTouchable(true);
			//reset puzzle grid flow and display of element color
			for(int x = 0; x < puzzleTile.length; x++){
		    	for(int y = 0; y < puzzleTile[x].length; y++){
		    		puzzleTile[x][y].reset();
			    }
			}
		}
	}

	private void swapTiles(PuzzleTile t1, PuzzleTile t2){
		int x1 = t1.getX();
		int y1 = t1.getY();

		int x2 = t2.getX();
		int y2 = t2.getY();

		//swap the tile references in the grid and update their grid locations
		puzzleTile[x2][y2] = t1;
		// Each tile's stored location must match its grid cell, because swapTiles reads locations
		// from the tiles themselves.
		puzzleTile[x2][y2].setGridLocation(new int[] {x2, y2});
		puzzleTile[x1][y1] = t2;
		puzzleTile[x1][y1].setGridLocation(new int[] {x1, y1});
		updateTileLinks();
	}

	private void startSparkle(int[] numberOfSparks){
		//let the user witness reward element particles
		Spark sp;
		for(int i = 0; i < numberOfSparks.length; i++){
			if(numberOfSparks[i] > 0){
				// Each rewarded element gives 20 sparks per count, so a count of 2 makes 40. The
				// 0-255 colours become 0-1.
				for(int k = 0; k < numberOfSparks[i]*20; k++){
					//spawn particle and add to array
					sp = new Spark(new float[] {
							(float)Element.COLORS[i][0]/255,
							(float)Element.COLORS[i][1]/255,
							(float)Element.COLORS[i][2]/255,
							1.0f
					});
					sparkList.add(sp);
				}
			}
		}
	}

	/**
	 * Links use a fixed direction index: 0 is x-1, 1 is y+1, 2 is x+1 and 3 is y-1. calculate
	 * checks all four for the gap highlight. The loop reruns after every swap because links follow
	 * grid positions, not tiles.
	 */
	private void updateTileLinks(){
		for(int x = 0; x < puzzleTile.length; x++){
	    	for(int y = 0; y < puzzleTile[x].length; y++){
	    		if(x-1 >= 0)
	    			puzzleTile[x][y].setAdjacentTile(0, puzzleTile[x-1][y]);
	    		else
	    			puzzleTile[x][y].setAdjacentTile(0, null);
	    		if(y+1 < puzzleTile[x].length)
	    			puzzleTile[x][y].setAdjacentTile(1, puzzleTile[x][y+1]);
	    		else
	    			puzzleTile[x][y].setAdjacentTile(1, null);
	    		if(x+1 < puzzleTile.length)
	    			puzzleTile[x][y].setAdjacentTile(2, puzzleTile[x+1][y]);
	    		else
	    			puzzleTile[x][y].setAdjacentTile(2, null);
	    		if(y-1 >= 0)
	    			puzzleTile[x][y].setAdjacentTile(3, puzzleTile[x][y-1]);
	    		else
	    			puzzleTile[x][y].setAdjacentTile(3, null);
	    		// If several tiles have type 14, the last one in scan order becomes the gap.
	    		if(puzzleTile[x][y].getTileType() == 14)
	    			gapLocation = new int[] {x, y};
		    }
		}
	}

	public boolean isFinished(){
		return finished;
	}

	//this class is used for tiny particles that move outward and fade away
	private class Spark {
		Random randomgenerator;
		boolean finished;
		float speed;
		float[] rotationAxis;
		int rotationRateDegrees;
		int directionOfMotion;
		int rotationDegrees;
		float[] colorLoss;
		float[] color;
		float x, y;
		public Spark(float[] colors){
			finished = false;
			speed = 0.0f;
			colorLoss = new float[4];
			x = 0.0f;
			y = 0.0f;

			// move() changes this array in place, so every Spark needs its own array.
			color = colors;
			//setup motion
			randomgenerator = new Random();
			// Gives even values from -20 to 20 degrees per frame.
			rotationRateDegrees = (randomgenerator.nextInt(21)-10)*2;
			directionOfMotion = randomgenerator.nextInt(360);
			//start with a speed of 30-100% of 0.15
			speed = (0.3f + randomgenerator.nextFloat() * 0.7f) * 0.15f;

			//rate of fade, the particle lasts 60 frames
			colorLoss[0] = colors[0] * (1f/60f);
			colorLoss[1] = colors[1] * (1f/60f);
			colorLoss[2] = colors[2] * (1f/60f);
			// The alpha drops by 1/60 per frame, so a spark lasts about 60 frames. The RGB values
			// reach zero at the same time.
			colorLoss[3] = (1f/60f);

			//random rotation axis
			rotationAxis = new float[] {
					randomgenerator.nextFloat(),
					randomgenerator.nextFloat(),
					randomgenerator.nextFloat()
			};
		}

		public void move(){
			rotationDegrees += rotationRateDegrees;

			// Speed starts between 0.045 and 0.15. Raising it to the power 1.04 shrinks it, for
			// example 0.1 becomes about 0.0912.
			speed = (float)Math.pow(speed, 1.04); //speed below 1 decreases ever so slightly
			x += Math.cos(Math.toRadians(directionOfMotion)) * speed; //add the difference to the x value
			y += Math.sin(Math.toRadians(directionOfMotion)) * speed; //add the difference to the y value

			//update individual colors by their assigned loss per life
			for(int i = 0; i < 4; i++)
				color[i] -= colorLoss[i]; //slowly fading away

			//check if particle should be dead and removed from the list
			if(color[3] <= 0.0f){
				color[3] = 0.0f;
				finished = true;
			}
		}

		public void prepareToDraw(GL10 gl){
			// Position is measured from the screen centre at the scene distance, not from the
			// grid.
			gl.glLoadIdentity();
			gl.glTranslatef(x, y, SCENE_DISTANCE_FROM_VIEWPORT);
			gl.glRotatef(rotationDegrees, rotationAxis[0], rotationAxis[1], rotationAxis[2]);
			gl.glScalef(0.06f, 0.06f, 1.0f);
			gl.glColor4f(color[0], color[1], color[2], color[3]);
		}

		public boolean isFinished(){
			return finished;
		}
	}

}

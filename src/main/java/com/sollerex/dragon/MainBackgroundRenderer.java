/*
 * Draws an animated main-screen backdrop with OpenGL ES 1.x: sky, drifting clouds, a layered
 * forest, a cave, the customized dragon portrait, foreground bushes and rising music notes.
 * onSurfaceCreated loads every texture and reads the dragon's head, eyes and accessory from the
 * dragon database. onSurfaceChanged sets the perspective projection and caches the viewport and
 * matrices in static arrays that onTouch later uses to map touches into scene coordinates.
 * onDrawFrame throttles itself to about one frame per 32 ms and redraws the whole scene back to
 * front, since depth testing is off. Notes are spawned, moved and removed inside onDrawFrame, and
 * onTouch opens the status screen on a dragon tap or toggles sound at the right edge.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MainBackgroundRenderer implements GLSurfaceView.Renderer {

	// VIEWPORT MATRICES
	public static int[] viewport = new int[16];
	/**
	 * These static arrays are filled in onSurfaceChanged and read back in onTouch, so touch
	 * mapping works only after the surface has been sized; glGetIntegerv fills just the first four
	 * viewport entries, and pointInPlane is a scratch output for gluUnProject shared by both
	 * methods.
	 */
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	public static float[] pointInPlane = new float[16];

	// CLASSES AND IMAGES
	private Resources resources;
	/**
	 * Timestamps for the frame throttle in onDrawFrame; start_time is 0 until the first frame, so
	 * that frame never sleeps.
	 */
	private long start_time, end_time;
	private Quad quad;
	private Quad treeQuad;
	private Texture sky_texture, tree_texture, tree2_texture, bush_texture,
			grass_texture, cloud_texture,
			dragon_head_texture, dragon_eye_texture, main_dragon_texture, cave_texture, mountain_texture;
	private BitmapFactory.Options options;
	private Texture music_note_texture_1, music_note_texture_2;
	private Context context;
	
	// DRAGON DATA
	private float dragon_location_x=0f, dragon_location_y=-1.0f, dragon_width=2.0f;
	/**
	 * Visible area at the scene plane, set in onSurfaceChanged: entries 0 and 1 are the left and
	 * top edges, entries 2 and 3 the right and bottom.
	 */
	public float[] screenBounds;
	/**
	 * RGB tint multiplied into the body and head; white means no tint until updateDragonColors
	 * changes it.
	 */
	private float[] dragon_colors= new float[] {1.0f, 1.0f, 1.0f};
	/**
	 * Until onSurfaceCreated reads the database this is ACCESSORY_NONE; its offset and proportion
	 * fields place the accessory quads relative to the head.
	 */
	private CustomizeAppearanceActivity.AppearanceItem accessory;
	private Texture accessory_front_texture, accessory_back_texture;

	// MOVING BACKGROUND OBJECTS UPDATE VARS
	private float[] cloud_offset = {2.0f, 4.0f, 5.0f, 1.0f, 3.0f, 6.0f, 2.5f, 4.0f, 7.0f};
	/**
	 * Copy-on-write lets onDrawFrame remove finished notes while iterating the same list.
	 */
	private CopyOnWriteArrayList<MusicNote> musicNotesList;
	private Random randomgenerator;
	/**
	 * Counts frames from 0 to 4 so that a note can spawn only on every fifth frame.
	 */
	private int framecounter;
	/**
	 * All scene layers sit at z = -4; camera_zoom is passed to gluUnProject, and its negation (4)
	 * scales the unprojected x and y.
	 */
	private static final float SCENE_DISTANCE_FROM_VIEWPORT = -4.0f;
	public float camera_zoom = SCENE_DISTANCE_FROM_VIEWPORT;
	/**
	 * Refreshed from the global sound flag every fifth frame, so notes stop spawning soon after
	 * sound is turned off.
	 */
	private boolean notes_running = true;

	/**
	 * No GL context exists yet, so only CPU-side objects are built here; all textures are created
	 * in onSurfaceCreated.
	 */
	public MainBackgroundRenderer(Resources r, Context cntxt) {
		resources = r;
		quad = new Quad(2f);
		treeQuad = new Quad(2f);
		screenBounds = new float[4];
		context = cntxt;
		options = new BitmapFactory.Options();
		options.inPurgeable=true;
		options.inInputShareable=true;
		accessory = CustomizeAppearanceActivity.AppearanceItem.ACCESSORY_NONE;
		musicNotesList = new CopyOnWriteArrayList<MusicNote>();
		randomgenerator = new Random();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// DOES THE ACTUAL DRAWING OF EVERYTHING IN THE SCENE

		// ---------------**MATH FOR FIXED HERTZ FRAME RATE***------------------
		end_time=System.currentTimeMillis();
		// A frame that arrives sooner than 32 ms after the previous one sleeps for the remainder
		// (dt = 20 sleeps 12 ms), which caps drawing near 31 frames per second.
		long dt= end_time-start_time;
		if(dt <  32)
		{
			try {
				Thread.sleep(32-dt);
			}
			catch (InterruptedException e) {
			    // An interrupted sleep only logs, and the frame is drawn anyway.
			    System.out.println("Drawing activated early");
			}
		}
		// Taken after the sleep, so the next dt is measured from the start of this frame's
		// drawing.
		start_time = System.currentTimeMillis();
		
		// With depth testing disabled, whatever is drawn later covers what came before, so the
		// order of the sections below sets the layering.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity ();
		
		
		// DRAW SKY
		gl.glTranslatef(0.0f, 1f, SCENE_DISTANCE_FROM_VIEWPORT);
		// The sky and the other early layers use the tint left by the previous frame, which the
		// last line of this method resets to white.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sky_texture.texture[0]);
		gl.glScalef(4f,1f,1f);
		quad.draw(gl);
		
		// UPDATE AND DRAW CLOUDS

		gl.glBindTexture(GL10.GL_TEXTURE_2D, cloud_texture.texture[0]);

		//PARTICULATE 1
		for(int i=0; i<3; i++){
			// Each offset advances and wraps into [0, 8); subtracting 4 places it in [-4, 4), so
			// 7.9995 + 0.0005 reaches 8, wraps to 0 and reappears at x = -4.
			cloud_offset[i] +=0.0005;
			cloud_offset[i] %= 8f;
			// Each cloud is positioned absolutely, so the matrix is reset before every one.
			gl.glLoadIdentity();
			gl.glTranslatef(cloud_offset[i]-4, 0.55f, -4f);
			gl.glScalef(0.25f, 0.2f, 1f);
			quad.draw(gl);
		}
		//PARTICULATE 2
		for(int i=3; i<6; i++){
			// The middle band moves twice as fast and draws twice as large as the lowest band, and
			// the top band below triples both, giving a parallax effect.
			cloud_offset[i] +=0.001;
			cloud_offset[i] %= 8f;
			gl.glLoadIdentity();
			gl.glTranslatef(cloud_offset[i]-4, 0.9f, -4f);
			gl.glScalef(0.5f, 0.4f, 1f);
			quad.draw(gl);
		}
		//PARTICULATE 3
		for(int i=6; i<9; i++){
			cloud_offset[i] +=0.0015;
			cloud_offset[i] %= 8f;
			gl.glLoadIdentity();
			gl.glTranslatef(cloud_offset[i]-4, 1.4f, -4f);
			gl.glScalef(0.75f, 0.6f, 1f);
			quad.draw(gl);
		}
		
		// DRAW GRASS
		gl.glLoadIdentity();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, grass_texture.texture[0]);
		gl.glTranslatef(0.0f, -1f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(4f,1f,1f);
		quad.draw(gl);
		
		//MOUNTAINS
		gl.glLoadIdentity();
		gl.glTranslatef(1.5f, 0.5f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(0.5f, 0.5f, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mountain_texture.texture[0]);
		quad.draw(gl);
		
		//FOREST STARTS HERE
		
		// BACKMOST TREES
		gl.glLoadIdentity();
		gl.glColor4f(0.70f, 0.70f, 0.70f, 1.0f);
		gl.glTranslatef(3.1f, -0.05f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(0.1f, 0.1f, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		// Each step moves one scaled unit (0.1 scene units) before drawing, so the 60 trees run
		// from x = 3.0 down to x = -2.9.
		for(int i=0; i<60; i++){
			gl.glTranslatef(-1.0f, 0f, 0f);
			treeQuad.draw(gl);
		}
		
		// MIDDLE TREES
		gl.glLoadIdentity();
		gl.glColor4f(0.70f, 0.70f, 0.70f, 1.0f);
		gl.glTranslatef(3.0f, 0f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(0.15f, 0.15f, 1);
		for(int i=0; i<60; i++){
			gl.glTranslatef(-1.0f, 0f, 0f);
			// Every third tree (i = 0, 3, 6, ...) uses the second tree image; the normal tree
			// texture is rebound after each draw so the next one defaults back to it.
			if(i % 3 ==0) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tree2_texture.texture[0]);
			}
			treeQuad.draw(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		}
		
		// FOREGROUND FOREST
		gl.glColor4f(0.80f, 0.80f, 0.80f, 1.0f);
		gl.glLoadIdentity();
		gl.glTranslatef(-2.0f, -0.0f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(0.25f, 0.25f, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		treeQuad.draw(gl);
		for(int i=0; i<30; i++){
			// Steps of 3 scaled units are 0.75 scene units, so after the first tree at x = -2 the
			// 30 more run from -1.25 up to 20.5, mostly off screen.
			gl.glTranslatef(3.0f, 0f, 0f);
			if(i % 3 == 1) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tree2_texture.texture[0]);
			}
			treeQuad.draw(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		}
		gl.glColor4f(0.90f, 0.90f, 0.90f, 1.0f);
		// No identity reset here, so this row continues from x = 20.5: the -2 step at scale 0.25
		// lands on 20.0, and after the 1.6 scale each -3 step is -1.2, ending 16 trees later at x
		// = 0.8.
		gl.glTranslatef(-2f, -0.0f, 0f);
		gl.glScalef(1.6f, 1.6f, 0f);
		for(int i=0; i<16; i++){
			gl.glTranslatef(-3.0f, 0f, 0f);
			if(i % 3 == 1) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tree2_texture.texture[0]);
			}
			treeQuad.draw(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		}
		for(int i=0; i<3; i++){
			// The scale grows by 1.25 each pass before the step, so the three trees land at x =
			// -0.2, -1.29375 and -2.465625, each larger than the last.
			gl.glScalef(1.25f,1.25f, 0f);
			gl.glTranslatef(-(2f-(i*0.25f)), 0f, 0f);
			if(i ==1) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, tree2_texture.texture[0]);
			}
			treeQuad.draw(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		}
		
		
		//FOREST ENDS HERE

		// DRAW CAVE
		gl.glLoadIdentity();
		gl.glColor4f(0.9f, 0.9f, 0.9f, 1.0f);
		gl.glTranslatef(2.7f, 0.0f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(1.75f, 1.75f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, cave_texture.texture[0]);
		quad.draw(gl);
		
		// DRAW MAIN DRAGON
		gl.glLoadIdentity();
		// The body is drawn at the origin; the head and both accessories below are placed in this
		// body's scaled frame.
		gl.glTranslatef(0.0f, 0f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(1.5f, 1.5f, 1);
		gl.glColor4f(dragon_colors[0], dragon_colors[1], dragon_colors[2], 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, main_dragon_texture.texture[0]);
		quad.draw(gl);

		// DRAW DRAGON HEAD
		gl.glTranslatef(-0.5f-0.0398925f, -0.5f+0.2678675f, 0.0f);
		gl.glScalef(0.3072f, 0.3072f, 1.0f);
		

		//DRAW BACK ACCESSORY IF NEEDED
		gl.glPushMatrix();
		// The back accessory is drawn untinted and before the head, so the head covers it.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glTranslatef((-0.5f+accessory.xOffsetProportionBack+(accessory.proportionOfHeadWidthBack*0.5f))*2,
						(0.5f-accessory.yOffsetProportionBack-(accessory.proportionOfHeadHeightBack*0.5f))*2, 0f);
		gl.glScalef(accessory.proportionOfHeadWidthBack, accessory.proportionOfHeadHeightBack, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, accessory_back_texture.texture[0]);
		quad.draw(gl);
		gl.glPopMatrix();
		
		//DRAW HEAD
		gl.glColor4f(dragon_colors[0], dragon_colors[1], dragon_colors[2], 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, dragon_head_texture.texture[0]);
		quad.draw(gl);

		//DRAW HEAD EYES
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glColor4f(0.85f, 0.85f, 0.85f, 1.0f);
		gl.glTranslatef(-0.93f, -0.3f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(0.07f, 0.07f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, dragon_eye_texture.texture[0]);
		quad.draw(gl);
		gl.glTranslatef(3.4f, 0.0f, 0f);
		gl.glScalef(-1.0f, 1f, 1f);
		quad.draw(gl);
		// White is restored so that the front accessory is not tinted with the eye grey.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPopMatrix();
		

		//DRAW FRONT ACCESSORY IF NEEDED
		gl.glTranslatef((-0.5f+accessory.xOffsetProportion+(accessory.proportionOfHeadWidth*0.5f))*2,
						(0.5f-accessory.yOffsetProportion-(accessory.proportionOfHeadHeight*0.5f))*2, 0f);
		// The pop restored the head frame, so the front accessory uses the same fraction-to-head
		// mapping as the back one and is drawn after the head and eyes to overlap them.
		gl.glScalef(accessory.proportionOfHeadWidth, accessory.proportionOfHeadHeight, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, accessory_front_texture.texture[0]);
		quad.draw(gl);
		
		//FOREGROUND ASETS		

		//TREE ON LEFT EDGE
		gl.glLoadIdentity();
		gl.glTranslatef(-3.0f, 0.5f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(2f, 2f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tree_texture.texture[0]);
		treeQuad.draw(gl);
		
		//BUSH ON LEFT EDGE
		gl.glLoadIdentity();
		// This grey tint stays in effect for all three bushes.
		gl.glColor4f(0.8f, 0.8f, 0.8f, 1.0f);
		gl.glTranslatef(-2.0f, -2.7f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(2f, 2f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bush_texture.texture[0]);
		quad.draw(gl);
		
		//BUSH ON RIGHT SIDE
		gl.glLoadIdentity();
		gl.glTranslatef(2.0f, -2.7f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(2f, 2f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bush_texture.texture[0]);
		quad.draw(gl);
		
		//BUSH IN MIDDLE FORECREEN
		gl.glLoadIdentity();
		gl.glTranslatef(0f, -2.7f, SCENE_DISTANCE_FROM_VIEWPORT);
		gl.glScalef(2f, 2f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bush_texture.texture[0]);
		quad.draw(gl);
		
		//music notes
		
		framecounter++; // => may spawn a note every fifth frame
		// Every fifth frame the sound flag is re-read, and a coin flip may spawn a note, which
		// averages about one note per ten frames. The spawn x is 2.2, 2.3 or 2.4 and y is -0.1, 0
		// or 0.1.
		if(framecounter==5){
			framecounter=0;
			notes_running = MyMightyDragon.OptionsDialog.sound_enabled;
			if(notes_running && randomgenerator.nextInt(2)==0){
				musicNotesList.add(new MusicNote(2.3f+(-0.1f+randomgenerator.nextInt(3)/10f), -0.1f+randomgenerator.nextInt(3)/10f));
			}
		}
		
		// The loop walks a snapshot of the list, so removing a note here does not disturb the
		// iteration.
		for (MusicNote mn : musicNotesList){
			if(mn.isFinished()){ // => if it is expired
				musicNotesList.remove(mn);
			}
			else
			{
				mn.move();
				mn.draw(gl);
			}
		}
		// The tint is reset so the next frame's sky, clouds, grass and mountains draw untinted.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	// CALLED WHENEVER ORIENTATION OF SCREEN CHANGES
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		//SETS PERSPECTIVE
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f,
				100.0f);
		// Model-view is left as identity, so the matrix cached below contains no scene transforms.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0 );
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0 );
        ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0 );
        // Window (0, height) is the top-left corner because GL window y grows upward; the result
        // is scaled by 4 onto the scene plane.
        GLU.gluUnProject(0, viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0 );
        screenBounds[0]=pointInPlane[0]*(-1.0f*camera_zoom);
        screenBounds[1]=pointInPlane[1]*(-1.0f*camera_zoom);
        
        // Window (width, 0) gives the bottom-right corner of the visible area.
        GLU.gluUnProject(width, 0, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0 );
        screenBounds[2]=pointInPlane[0]*(-1.0f*camera_zoom);
        screenBounds[3]=pointInPlane[1]*(-1.0f*camera_zoom);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		// Overlap is decided only by the order of drawing in onDrawFrame.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// TURNS ON PRETTY TEXTURES STUFF
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled, which is premultiplied-alpha blending, so a note fades
		// out as its RGB and alpha shrink together.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// CREATES TEXTURES of BACKGROUND objects
		sky_texture = new Texture(gl);
		sky_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.sky_gradient, options),
				gl, true);

		bush_texture = new Texture(gl);
		bush_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.bush, options),
				gl, true);

		main_dragon_texture = new Texture(gl);
		main_dragon_texture.Load(
				BitmapFactory.decodeResource(resources,
						R.drawable.gray_dragon, options), gl, true);

		cloud_texture = new Texture(gl);
		cloud_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.cloud, options),
				gl);
		
		mountain_texture = new Texture(gl);
		mountain_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.mountain, options),
				gl, true);
		
		tree_texture = new Texture(gl);
		tree_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.tree, options),
				gl, true);
		
		tree2_texture = new Texture(gl);
		tree2_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.tree2, options),
				gl, true);
		
		grass_texture = new Texture(gl);
		grass_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.grass_background, options),
				gl, true);
		
		cave_texture = new Texture(gl);
		cave_texture.Load(
				BitmapFactory.decodeResource(resources, R.drawable.cave, options),
				gl, true);
		
		// The eye, head and accessory textures are created now but loaded only after the database
		// picks their images.
		dragon_eye_texture = new Texture(gl);
		
		music_note_texture_1 = new Texture(gl);
		music_note_texture_1.Load(
				BitmapFactory.decodeResource(resources, R.drawable.music_note_1, options),
				gl, true);

		music_note_texture_2 = new Texture(gl);
		music_note_texture_2.Load(
				BitmapFactory.decodeResource(resources, R.drawable.music_note_2, options),
				gl, true);
		
		dragon_head_texture = new Texture(gl);
		accessory_front_texture = new Texture(gl);
		accessory_back_texture = new Texture(gl);
		
		// GETS DRAGON HEAD AND EYES IMAGES
		int myeyesid=R.drawable.conversation_eyes_1l;
		DragonDBAdapter dragondb = new DragonDBAdapter(context);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// Only the first dragon row is read.
		c.moveToFirst();
		int myimageid;
		
		try {
			// Setting 1 takes the head, eyes and accessory from the stored slot items; otherwise
			// the head drawable is looked up by the name "conversation_image_" plus the stored
			// value, and no accessory is used.
			if (dragondb.getAppearanceSetting(c) == 1) {
				myimageid = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_HEAD).drawableIDs()[0];
				myeyesid = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_EYES).drawableIDs()[0];
				accessory = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_ACCESSORY);
			}
			else {
				myimageid = resources.getIdentifier("conversation_image_"+dragondb.getDragonHeadImage(c),"drawable","com.sollerex.dragon");
				accessory = CustomizeAppearanceActivity.AppearanceItem.ACCESSORY_NONE;
			}
		} catch (Exception e) {
			Log.d("MMD", "Exception when getting head image for background, using default");
			myimageid=R.drawable.conversation_image_1;
			accessory = CustomizeAppearanceActivity.AppearanceItem.ACCESSORY_NONE;
		}
		
		c.close();
		dragondb.close();
		
		dragon_head_texture.Load(BitmapFactory.decodeResource(resources, myimageid, options), gl, true);
		dragon_eye_texture.Load(BitmapFactory.decodeResource(resources, myeyesid, options), gl, true);
		
		// Index 0 is the front image and index 1 the back; an ID of 0 leaves that texture
		// unloaded.
		if (accessory.drawableIDs()[0] != 0)
			accessory_front_texture.Load(BitmapFactory.decodeResource(resources, accessory.drawableIDs()[0], options), gl, true);
		
		if (accessory.drawableIDs()[1] != 0)
			accessory_back_texture.Load(BitmapFactory.decodeResource(resources, accessory.drawableIDs()[1], options), gl, true);

	}

	
	/*
	 * Updates the dragon's colors
	 */
	public void updateDragonColors(int[] colors) {
		// Each of the first three 0–255 entries becomes a 0–1 tint, so 128 gives about 0.502.
		for(int b=0; b<3; b++)
			dragon_colors[b]=(float) (colors[b]/255.0); // sets float array equal to integer array from db based on color byte
	}
	
	/*
	 * Handles touches on the dragon and on the sound toggle area at the right edge
	 * 
	 */
	public void onTouch(MotionEvent event){
	      // GETS TOUCH X and Y COORDINATES
	      float x= event.getX();
	      float y= event.getY();
	      int action=event.getAction();
	      // Touch y is measured from the top while GL window y grows from the bottom, hence
	      // viewport[3] - y; the cached matrices from onSurfaceChanged are reused.
	      GLU.gluUnProject(x, viewport[3]-y, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0 );
	      pointInPlane[0]=pointInPlane[0]*(-1.0f*camera_zoom);
	      pointInPlane[1]=pointInPlane[1]*(-1.0f*camera_zoom);
	      
	      //ON ACTION UP
	      if(action== MotionEvent.ACTION_UP)
	      {
	    	  // A release within dragon_width / 2 (1.0) of the dragon centre (0, -1) keeps the
	    	  // music playing and opens the status screen; the cast requires the context to be the
	    	  // MyMightyDragon activity.
	    	  if (BattleRenderer.calculateDistance(dragon_location_x, pointInPlane[0], dragon_location_y, pointInPlane[1]) <= (dragon_width/2.0)) {	    		  
	    		    ((MyMightyDragon)context).setContinueMusic(true);
		    		Intent i = new Intent(context, Status.class);
		    		context.startActivity(i);
		    		((Activity)context).overridePendingTransition(R.anim.zoom_center_incoming, R.anim.zoom_center_outgoing);	    		  
	    	  }
	    	  
	    	  // Releases past x = 2.0 flip the sound flag in memory; it is persisted only when a
	    	  // dragon row exists.
	    	  if(pointInPlane[0]>2.0f) {
  				MyMightyDragon.OptionsDialog.sound_enabled= !MyMightyDragon.OptionsDialog.sound_enabled;
				DragonDBAdapter dragondb = new DragonDBAdapter(context);
				dragondb.open();

				Cursor c = dragondb.getAllDragons();
				if(c.moveToFirst()){
					
	    			if(MyMightyDragon.OptionsDialog.sound_enabled)
	    			{
	    				dragondb.updateDragon(dragondb.getRowId(c), "sound_enabled", "1");
	    				MusicPlayer.start(context, 1);
	    			}
	    			else 
	    			{
	    				dragondb.updateDragon(dragondb.getRowId(c), "sound_enabled", "0");
	    				MusicPlayer.pause();
	    			}	    			
				} 
				c.close();
				dragondb.close();
	    		  }
	      }
	  }
	/*
	 * Inner class of MainBackgroundRenderer
	 * Handles drawing and physics of music note objects
	 * 
	 */
	private class MusicNote{
		float colors[] = new float[4];		// RED GREEN BLUE ALPHA
		/**
		 * Each channel's reduction is its starting value divided by the lifetime, so it fades to
		 * about zero in 30 frames.
		 */
		float color_reduction[] = new float[4];  // amount each color is reduced by each frame
		float x, y;
		int lifetime, frames_existed, angle, spin_rate, note;
		boolean finished;
		
		// CONSTRUCTOR
		public MusicNote(float starting_x, float starting_y) {
			x=starting_x;
			y=starting_y;
			
			note = randomgenerator.nextInt(2);
			lifetime= 30;
			// Spin is between -3 and 3 degrees per frame.
			spin_rate=randomgenerator.nextInt(7)-3;
			
			for(int i=0; i<4; i++){
				// nextFloat is in [0, 1), so the remainder by 0.5 is in [0, 0.5) and every channel
				// starts in [0.5, 1); 0.9 loses 0.03 per frame.
				colors[i]=(randomgenerator.nextFloat()%0.5f)+0.5f;
				color_reduction[i]=colors[i]/(float)lifetime;
			}
		}
		
		public void move() {
			frames_existed++;
			// A note is still moved and drawn on the frame it finishes and is removed on the next
			// frame.
			if (frames_existed>=lifetime) {
				finished = true;
			}
			
			for(int i=0; i<4; i++){
				colors[i]-=color_reduction[i];
			}
			
			//ROTATE
			angle+=spin_rate;
			angle%=360;
		
			//MOVE
			x-=0.015f;
			// The rise speeds up with age: frame 10 adds 0.01 and frame 30 adds 0.09. Over 30
			// frames the note climbs about 0.9455 while drifting 0.45 to the left.
			y=(float)(y+Math.pow(0.01f*frames_existed,2));			
		}
		
		public void draw(GL10 gl){
			// Notes are placed absolutely at the scene depth and spun about the vertical axis.
			gl.glLoadIdentity();
			gl.glTranslatef(x, y, -4.0f);
			if (note == 0)
				gl.glBindTexture(GL10.GL_TEXTURE_2D, music_note_texture_1.texture[0]);
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, music_note_texture_2.texture[0]);
			gl.glRotatef(angle, 0.0f, 1.0f, 0.0f);
			gl.glScalef(0.15f, 0.15f, 1f);
			gl.glColor4f(colors[0],colors[1],colors[2],colors[3]);
			quad.draw(gl);
		}
		
		public boolean isFinished() {
			return finished;
		}

	}

}

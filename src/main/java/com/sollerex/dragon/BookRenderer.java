/*
 * Runs a memory game on a book page: a random sequence of word sprites glows one after another,
 * then the player taps the same words in order. The constructor reads the difficulty,
 * onSurfaceCreated loads textures, and onSurfaceChanged works out the screen extents and word
 * layout. onTouch stores an unprojected touch point, and onDrawFrame reads it in a per-frame state
 * machine: wait frames, finish, intro, round banner, then either playing the sequence (mode 0) or
 * checking taps (mode 1). After a third round's result, startNewRound flags the game as finished,
 * and the activity returns successes, longest and difficulty in its result intent.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/*
 * GLSurface renderer interface.
 */
public class BookRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Depth at which every quad is drawn; it is the same distance as camera_zoom, so unprojected
	 * touch points land in the plane of the words.
	 */
	public static final int SCENE_DISTANCE_FROM_VIEWPORT = -4;
	
	private Resources resources;
	private Context context;
	
	private BitmapFactory.Options options;
	
	private Quad quad;
	
	private int index;

	//TEXTURES
	public static Texture book_background_texture;
	public static Texture round_1_texture;
	public static Texture round_2_texture;
	public static Texture round_3_texture;
	/**
	 * Fixes the number of word textures, positions, scales, colors and width fractions; the
	 * drawables are looked up as "words0" to "words23".
	 */
	private static final int number_of_words = 24;
	public static Texture[] word_texture = new Texture[number_of_words];
		
	/**
	 * Scene-unit extents filled by onSurfaceChanged: 0 and 1 come from the top-left window corner,
	 * 2 and 3 from the bottom-right. All start at zero, so word sizes are zero until
	 * onSurfaceChanged runs.
	 */
	public float[] screenBounds = new float[4];
	public static int[] viewport = new int[16];
	public static float[] modelViewMatrix = new float[16];
	public float camera_zoom = -4.0f;
	public static float[] projectionMatrix = new float[16];
	/**
	 * Output buffer for gluUnProject; after onTouch, elements 0 and 1 hold the last touch point in
	 * the same units as word_position.
	 */
	public static float[] pointInPlane = new float[16]; 

    private Random randomgenerator;
    private Handler handler;

    private int difficulty;
    
	private float[][] word_colors = new float[number_of_words][4];
	private float[][] word_scale = new float[number_of_words][2];
	private float[][] word_position = new float[number_of_words][2];
	/**
	 * Per-word fraction of the horizontal scale that counts as a hit, so short words get a
	 * narrower tap area.
	 */
	private float[] word_width_fill = {0.8f, 0.7f, 0.75f, 0.4f, 0.65f, 1.0f, 0.92f, 0.54f, 0.5f,
			0.38f, 1.0f, 0.95f, 1.0f, 0.34f, 0.9f, 0.34f, 0.9f, 0.77f, 0.83f, 0.34f, 0.54f, 0.34f, 0.54f, 0.82f};
	private float row_distance;
	private float starting_height;
	
	/**
	 * Set by onTouch and consumed by the next onDrawFrame after the wait and banner stages, which
	 * clears it whether or not a word was hit.
	 */
	private boolean handleTouch = false;
	private int touchedWord = -1;
	/**
	 * Index into shownSequence of the word now glowing, or -1 when no sequence is playing.
	 */
	private int showingWord = -1;
	
	private int actionType;
	
	private float[] bloomScale = {1.0f, 1.0f};
	private float[] bloomColor = {1.0f, 1.0f, 0.0f, 1.0f};
	private float bloomRate = 0.97f;
	
	private ArrayList<Integer> touchedSequence;
	private ArrayList<Integer> shownSequence;
	private ArrayList<float[]> colorSequence;
	
	//mode = 0: Show a sequence
	//mode = 1: Handle touch events
	private int mode = 0;
		
	/**
	 * Counts down one per frame; while above zero, onDrawFrame only draws the page and words and
	 * skips all game logic.
	 */
	private int frames_to_wait = 0;
	private int position_to_compare = 0;
	private int successes = 0;
	/**
	 * Rounds started so far; it also selects the banner texture, the color palette and how fast
	 * blooms grow and fade.
	 */
	private int showRound = 0;
	private int showRoundDuration = 0;
	private float roundX;
	/**
	 * Length of the last sequence repeated correctly; sequences get longer each round, so this is
	 * also the longest.
	 */
	private int longest = 0;
	private boolean introTextShown = false;
	private boolean finished = false;

	public BookRenderer(Resources resources, Context context) {
		this.resources = resources;
		this.context = context;
		
		// Load up an object (rectangle) of size 2x2.
		quad =  new Quad(2);

        randomgenerator = new Random();
        // Created here so that dialog work posted from onDrawFrame, which runs on the GL thread,
        // runs on the thread that built the renderer.
        handler = new Handler();

        Intent intent = ((Activity)context).getIntent();
        // Without an extra the difficulty is 10, which adds nothing to sequence length because
        // 10/25 is 0.
        difficulty = intent.getIntExtra("Difficulty", 10);

        options = new BitmapFactory.Options();
	    options.inPurgeable = true;
	    options.inInputShareable = true;
		
		resetWordAttributes();
		
		touchedSequence = new ArrayList<Integer>();
		shownSequence = new ArrayList<Integer>();
		colorSequence = new ArrayList<float[]>();

		frames_to_wait = 30;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	
		// Set the background color to black ( rgba ).
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);  
		
		// Enable Smooth Shading, default not really needed.
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Depth buffer setup.
		gl.glClearDepthf(1.0f);
		// Disable depth testing.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// Nicest perspective correction.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

	    gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending; bloom colors fade by scaling all four channels equally, so
		// they stay in premultiplied form.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

	    // Enable Texture Mapping
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		
		//Load the textures
		book_background_texture = new Texture(gl);
		book_background_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.book_background, options), gl);

		round_1_texture = new Texture(gl);
		round_1_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.round_1, options), gl);
		round_2_texture = new Texture(gl);
		round_2_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.round_2, options), gl);
		round_3_texture = new Texture(gl);
		round_3_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.round_3, options), gl);

		for(index = 0; index < number_of_words; index++){
			word_texture[index] = new Texture(gl);
			// Word textures are looked up by name, so drawables words0 to words23 must exist or
			// the decode gets an invalid id.
			word_texture[index].Load(BitmapFactory.decodeResource(resources, resources.getIdentifier("words"+index, "drawable", "com.sollerex.dragon"), options), gl);
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		
		// Clears the screen and depth buffer.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Replace the current matrix with the identity matrix
		gl.glLoadIdentity();
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// Translates 4 units into the screen.
		gl.glTranslatef(0.0f, 0.0f, SCENE_DISTANCE_FROM_VIEWPORT);

		// Stretches the background quad using the right and top extents so the page fills the
		// view.
		gl.glScalef(1.188f*screenBounds[2], 1.056f*screenBounds[1], 1);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, book_background_texture.texture[0]);
		quad.draw(gl);

		// Every word is drawn each frame in its current color: black after a reset, or the bloom
		// color once tapped correctly.
		for(index = 0; index < number_of_words; index++){

			gl.glLoadIdentity();
			gl.glTranslatef(word_position[index][0], word_position[index][1], SCENE_DISTANCE_FROM_VIEWPORT);
			gl.glScalef(word_scale[index][0], word_scale[index][1], 1);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, word_texture[index].texture[0]);
			gl.glColor4f(word_colors[index][0], word_colors[index][1], word_colors[index][2], word_colors[index][3]);
			quad.draw(gl);

		}

		if(frames_to_wait > 0){
			frames_to_wait--;
		}
		else{		
			// finished is only set by startNewRound, so the activity closes after the 120-frame
			// wait that follows the last round.
			if(finished){

				//Go back to main menu, pass on the results	
				Intent intent = new Intent();
		        intent.putExtra("Successes", successes);
		        intent.putExtra("Longest", longest);
		        intent.putExtra("Difficulty", difficulty);
		        ((Activity)context).setResult(Activity.RESULT_OK, intent);
		        ((Activity)context).finish();
				
			}else if(!introTextShown){
				//Show the intro text
				handler.post(new Runnable() {
					@Override
					  public void run() {
						MyMightyDragon.showDragonDialog(new String[] {"Let's watch the pattern of glowing runes!"}, context, 2.0);
				}});
				// Starting the first round here also sets the 120-frame wait and the banner for
				// round 1.
				startNewRound();
				introTextShown = true;			
			}
			else if(showRound != 0 && showRoundDuration > 0){
				
				gl.glLoadIdentity();
				
				// The banner starts at x = -3 and moves 0.2 per frame while the duration runs from
				// 90 to 76, reaching 0 after 15 frames. It holds there through 15, then slides
				// right for the last 14 frames.
				if(showRoundDuration > 75){
					roundX += 0.2;
				}
				else if(showRoundDuration < 15){
					roundX += 0.2;
				}
				else{
					roundX = 0;
				}
				
				gl.glTranslatef(roundX, 0.0f, SCENE_DISTANCE_FROM_VIEWPORT);
				gl.glScalef(1, 0.5f, 1);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				
				switch(showRound){
				case 1:
					gl.glBindTexture(GL10.GL_TEXTURE_2D, round_1_texture.texture[0]);
					break;
				case 2:
					gl.glBindTexture(GL10.GL_TEXTURE_2D, round_2_texture.texture[0]);
					break;
				case 3:
					gl.glBindTexture(GL10.GL_TEXTURE_2D, round_3_texture.texture[0]);
					break;
				}
				quad.draw(gl);
				
				showRoundDuration--;
				
				// Adds a 30-frame pause between the banner and the first bloom of the sequence.
				if(showRoundDuration == 0)
					frames_to_wait = 30;
				
			}
			else{
				// Taps count only in mode 1. Other action types and taps outside every word just
				// clear handleTouch below.
				if(handleTouch && touchedWord == -1 && mode == 1){				
					if(actionType == MotionEvent.ACTION_UP){

						for(index = 0; index < number_of_words; index++){
							
							// Hit box around the word centre: for example, scale 0.5 by 0.3 with
							// fill 0.4 accepts |dx| <= 0.24 and |dy| <= 0.36. The break below
							// keeps the lowest-index match when boxes overlap.
							if(Math.abs(pointInPlane[0] - word_position[index][0]) <= ((1.2*(word_scale[index][0]*word_width_fill[index])))
									&& Math.abs(pointInPlane[1] - word_position[index][1]) <= (1.2*word_scale[index][1])){
								
								touchedWord = index;
								touchedSequence.add(index);
																
								// A wrong tap restarts the round and clears the lists, so the
								// entry at position_to_compare is always the tap just added.
								if(touchedSequence.get(position_to_compare) == shownSequence.get(position_to_compare)){
									
									// The word keeps the color it glowed with, so correct taps
									// stay lit until the next reset.
									word_colors[index] = colorSequence.get(position_to_compare);
									
									position_to_compare++;
									
									if(position_to_compare >= shownSequence.size()){
										String text="";
										switch(randomgenerator.nextInt(4)){
										case 0: text="Thanks! I think I learned something!"; break;
										case 1: text="Great!"; break;
										case 2: text="That was perfect!"; break;
										case 3: text="Yes! It all makes sense now!"; break;
										}
										final String finaltext = text;
										handler.post(new Runnable() {
											@Override
											  public void run() {
											MyMightyDragon.showDragonDialog(new String[] {finaltext}, context, 2.0);
										}});
										longest = shownSequence.size();
										successes++;
										// startNewRound clears the lists and resets mode, so the
										// method returns at once instead of running the bloom loop
										// on the new state.
										startNewRound();
										return;
									}							
								}
								else{
									String text="";
									switch(randomgenerator.nextInt(4)){
									case 0: text="I don't think that was it . . . ."; break;
									case 1: text="That doesn't seem right . . . ."; break;
									case 2: text="I thought it was something else . . . ."; break;
									case 3: text="Are you sure about that . . . ?"; break;
									}
									final String finaltext = text;
									handler.post(new Runnable() {
										@Override
										  public void run() {
										MyMightyDragon.showDragonDialog(new String[] {finaltext}, context, 2.0);
									}});
									// A wrong tap also moves on to the next round, so the game
									// always ends after three rounds whatever the score.
									startNewRound();
									return;
								}
								break;					
							}							
						}
					}
				}
				handleTouch = false;

				for(index = 0; index < number_of_words; index++){	
					// Clears the touched marker in the same frame, so the next pending tap can be
					// handled on a later frame.
					if(mode == 1 && touchedWord == index){
						touchedWord = -1;					
					}
					else if(mode == 0 && showingWord != -1 && shownSequence.get(showingWord) == index){ //Show the current bloom					
						gl.glLoadIdentity();
						gl.glTranslatef(word_position[index][0], word_position[index][1], SCENE_DISTANCE_FROM_VIEWPORT);
						gl.glScalef(word_scale[index][0], word_scale[index][1], 1);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, word_texture[index].texture[0]);
						gl.glColor4f(bloomColor[0], bloomColor[1], bloomColor[2], bloomColor[3]);
						gl.glScalef(bloomScale[0], bloomScale[1], 1);
						quad.draw(gl);
						// Each frame the bloom grows by 1.005 + 0.005 × round and every channel is
						// multiplied by 0.97 - 0.02 × round. In round 1 that is 1% growth and a
						// 0.95 fade, so alpha drops below 0.01 after 90 frames; in round 3 the
						// 0.91 fade takes 49 frames.
						bloomScale[0] *= (1.005+(0.005*showRound));
						bloomScale[1] *= (1.005+(0.005*showRound));
						bloomColor[0] *= (bloomRate-(0.02*showRound));
						bloomColor[1] *= (bloomRate-(0.02*showRound));
						bloomColor[2] *= (bloomRate-(0.02*showRound));
						bloomColor[3] *= (bloomRate-(0.02*showRound));
						
						// A faded bloom moves on to the next sequence entry. After the last one
						// the game switches to touch mode and returns.
						if(bloomColor[3] <= 0.01){
							bloomScale = new float[] {1.0f, 1.0f};
							showingWord++;
							if(showingWord >= shownSequence.size()){
								mode = 1;
								showingWord = -1;
								handler.post(new Runnable() {
									@Override
									  public void run() {
										MyMightyDragon.showDragonDialog(new String[] {"Can you repeat that sequence?"}, context, 1.0);
								}});

								return;
							}
							// Copies values instead of sharing the array, because the fading
							// multiplies bloomColor in place and colorSequence entries are also
							// used as word colors.
							System.arraycopy(colorSequence.get(showingWord), 0, bloomColor, 0, 4);
						}						
					}
								
				}
			}

		}
	}

    /**
     * Gives every word a fresh black, opaque color array, so arrays shared with colorSequence
     * through correct taps are never changed. Scales come from the current screenBounds.
     */
    private void resetWordAttributes(){		
		for(index=0; index < number_of_words; index++){
			word_scale[index] = new float[] {0.1697f*screenBounds[2], 0.1509f*screenBounds[1]};  
			word_colors[index] = new float[] {0.0f, 0.0f, 0.0f, 1.0f};			
		}	    
    }
    
    /**
     * Resets all per-round state, waits 120 frames, queues a 90-frame banner, then builds the new
     * sequence and its colors.
     */
    private void startNewRound(){
		
    	showingWord = 0;
    	position_to_compare = 0;
		resetWordAttributes();
		
		mode = 0;
		
		frames_to_wait = 120;
		showRound++;
		showRoundDuration = 90;
		roundX = -3;
		
		if(showRound > 3)
			finished = true;
		
		touchedSequence.clear();
		shownSequence.clear();
		colorSequence.clear();
		
		int rand;

	    // Sequence length is round + 2 plus difficulty/25 with integer division: difficulty 10
	    // gives 3, 4 and 5 words; difficulty 50 gives 5, 6 and 7.
	    int length_of_sequence = (showRound+2)+(difficulty/25);
	    
		for(index = 0; index < length_of_sequence; index++){    	
	    	rand = randomgenerator.nextInt(number_of_words);
	    	
			shownSequence.add(rand);
			
			// Each round draws from its own three-color palette: blues and greens, then yellows,
			// then reds and oranges.
			if(showRound == 1){
				switch(randomgenerator.nextInt(3)){
				case 0: colorSequence.add(new float[]{0.0f, 0.0f, 1.0f, 1.0f}); break;
				case 1: colorSequence.add(new float[]{0.0f, 0.5f, 1.0f, 1.0f}); break;
				case 2: colorSequence.add(new float[]{0.0f, 1.0f, 0.5f, 1.0f}); break;
				}
			}
			else if(showRound == 2){
				switch(randomgenerator.nextInt(3)){
				case 0: colorSequence.add(new float[]{1.0f, 1.0f, 0.0f, 1.0f}); break;
				case 1: colorSequence.add(new float[]{1.0f, 1.0f, 0.2f, 1.0f}); break;
				case 2: colorSequence.add(new float[]{1.0f, 1.0f, 0.4f, 1.0f}); break;
				}				
			}
			else{
				switch(randomgenerator.nextInt(3)){
				case 0: colorSequence.add(new float[]{1.0f, 0.0f, 0.0f, 1.0f}); break;
				case 1: colorSequence.add(new float[]{1.0f, 0.4f, 0.0f, 1.0f}); break;
				case 2: colorSequence.add(new float[]{1.0f, 0.2f, 0.0f, 1.0f}); break;
				}				
			}
	    }
		
		// Primes the bloom color with the first entry, since later entries are copied in only when
		// a bloom finishes.
		System.arraycopy(colorSequence.get(0), 0, bloomColor, 0, 4);

    }
	
	/**
	 * Sets a 45-degree perspective and reads back the viewport and matrices. onTouch reuses them
	 * to unproject touches, and they are used here to derive screenBounds and the word grid.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// Sets the current view port to the new size.
		gl.glViewport(0, 0, width, height);// Select the projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);// Reset the projection matrix
		gl.glLoadIdentity();// Calculate the aspect ratio of the window
		GLU.gluPerspective(gl, 45.0f, 
                                   (float)width / (float)height,
                                   0.1f, 
                                   100.0f);
		// Select the modelview matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Reset the modelview matrix
		gl.glLoadIdentity();

		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
		// Window y counts up from the bottom, so (0, viewport[3]) is the top-left corner. The
		// result is scaled by -camera_zoom (4) into scene units.
		GLU.gluUnProject(0, viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[0] = pointInPlane[0]*-camera_zoom;
		screenBounds[1] = pointInPlane[1]*-camera_zoom;	
		GLU.gluUnProject(width, 0, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[2] = pointInPlane[0]*-camera_zoom;
		screenBounds[3] = pointInPlane[1]*-camera_zoom;
		
		// Four rows per page at starting_height - k × row_distance for k = 0 to 3; with
		// screenBounds[1] = 1.66, rows fall at about 1.20, 0.40, -0.40 and -1.20.
		row_distance = (screenBounds[1]*0.483f);
		starting_height = (screenBounds[1]*0.724f);
		
		// Words 0-11 scale the left extent and sit on the left page; words 12-23 below scale the
		// right extent.
		word_position[0] = new float[] {0.7808f*screenBounds[0], starting_height};
		word_position[1] = new float[] {0.4583f*screenBounds[0], starting_height};
		word_position[2] = new float[] {0.1697f*screenBounds[0], starting_height};		
		word_position[3] = new float[] {0.8487f*screenBounds[0], starting_height-row_distance};
		word_position[4] = new float[] {0.5771f*screenBounds[0], starting_height-row_distance};
		word_position[5] = new float[] {0.2207f*screenBounds[0], starting_height-row_distance};		
		word_position[6] = new float[] {0.7639f*screenBounds[0], starting_height-(2.0f*row_distance)};
		word_position[7] = new float[] {0.4074f*screenBounds[0], starting_height-(2.0f*row_distance)};
		word_position[8] = new float[] {0.1360f*screenBounds[0], starting_height-(2.0f*row_distance)};
		word_position[9] = new float[] {0.8657f*screenBounds[0], starting_height-(3.0f*row_distance)};
		word_position[10] = new float[] {0.5571f*screenBounds[0], starting_height-(3.0f*row_distance)};
		word_position[11] = new float[] {0.2037f*screenBounds[0], starting_height-(3.0f*row_distance)};		
		
		word_position[12] = new float[] {0.2037f*screenBounds[2], starting_height};
		word_position[13] = new float[] {0.4923f*screenBounds[2], starting_height};
		word_position[14] = new float[] {0.7808f*screenBounds[2], starting_height};
		word_position[15] = new float[] {0.1188f*screenBounds[2], starting_height-row_distance};
		word_position[16] = new float[] {0.4244f*screenBounds[2], starting_height-row_distance};
		word_position[17] = new float[] {0.7978f*screenBounds[2], starting_height-row_distance};		
		word_position[18] = new float[] {0.2037f*screenBounds[2], starting_height-(2.0f*row_distance)};
		word_position[19] = new float[] {0.5092f*screenBounds[2], starting_height-(2.0f*row_distance)};
		word_position[20] = new float[] {0.7978f*screenBounds[2], starting_height-(2.0f*row_distance)};
		word_position[21] = new float[] {0.1358f*screenBounds[2], starting_height-(3.0f*row_distance)};
		word_position[22] = new float[] {0.4074f*screenBounds[2], starting_height-(3.0f*row_distance)};
		word_position[23] = new float[] {0.7469f*screenBounds[2], starting_height-(3.0f*row_distance)};
						
		// Recomputes word scales now that screenBounds holds real extents; this also blanks word
		// colors.
		resetWordAttributes();
	}

	
	public void onTouch(MotionEvent event){		
		// Android touch y counts from the top, so it is flipped to GL window y before unprojecting
		// at the scene depth. Then x and y are scaled by 4, as for screenBounds.
		GLU.gluUnProject(event.getX(), viewport[3]-event.getY(), camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		
		pointInPlane[0] *= -camera_zoom;
		pointInPlane[1] *= -camera_zoom;
		handleTouch = true;
		actionType = event.getAction();		
	}
}

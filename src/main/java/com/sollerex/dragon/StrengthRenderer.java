/*
 * Runs a timed touch game on an OpenGL ES 1.x surface: boulders spawn in batches, the finger
 * pushes them away, and targets appear while the player's score is tracked. The constructor reads
 * a difficulty from the hosting Activity's intent and uses it to set the spawn rate and the
 * multiplier cap. onSurfaceCreated loads every texture into static fields, and onSurfaceChanged
 * sets the projection and measures the visible world rectangle into screenBounds. onTouch converts
 * finger positions into the same world plane. Each onDrawFrame runs a 90-frame intro, then 3600
 * frames of simulation through recalculate, then a 60-frame exit after which the Activity finishes
 * with the score.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Effect lists, score, multiplier, screen bounds and the touch point are static, so they are reset
 * by each constructor call and visible to other classes.
 */
public class StrengthRenderer implements GLSurfaceView.Renderer {

    /**
     * The z offset of the play plane; world positions from unprojection are multiplied by its
     * negation to land on that plane.
     */
    public static final int SCENE_DISTANCE_FROM_VIEWPORT = -4;
    public float camera_zoom;

    private Resources resources;
    private Context context;
    private Random randomgenerator;
    public static Texture boulder_texture;
    public static Texture boulder_glow_texture;
    public static Texture target_texture;
    public static Texture boulder_explosion_texture1;
    public static Texture boulder_explosion_texture2;
    public static Texture fireball_texture;
    public static Texture[] number_texture = new Texture[10];
    public static Texture hourglass_texture;
    public static Texture sand_texture;
    public static Texture score_texture;
    public static Texture time_texture;
    public static Texture multiplier_texture;
    public static Texture background_texture;
    public static Texture begin_texture;
    public static Texture timesup_texture;

    private BitmapFactory.Options options;
    private int i;
    /**
     * The lists are walked by index, last to first, so removing the current item does not shift
     * any item still to be visited.
     */
    public static CopyOnWriteArrayList<StrengthEffect> strengthEffectsList;
    public static CopyOnWriteArrayList<StrengthEffect> targetList;
    public static CopyOnWriteArrayList<StrengthEffect> otherList;
    private StrengthEffect effect;

    /**
     * World-space radius added to an effect's half width when testing whether the finger overlaps
     * it.
     */
    private static final float finger_radius = 0.4f;
    private double distance, vel_mag, angle;

    public static int[] viewport = new int[16];
    public static float[] modelViewMatrix = new float[16];
    public static float[] projectionMatrix = new float[16];
    /**
     * Holds the latest touch in world coordinates, though onSurfaceChanged also uses it as scratch
     * output for the screen corners.
     */
    public static float[] pointInPlane = new float[16];
    /**
     * Layout is left x, top y, right x, bottom y of the visible area on the play plane, filled by
     * onSurfaceChanged.
     */
    public static float[] screenBounds = new float[4];

    /**
     * Counts frames of active play only, because it is incremented only while running is true.
     */
    public static int framecounter = 0;
    public static int points;
    public static int multiplier;
    public static int max_multiplier;
    private int previous_score_sum;

    private int difficulty;
    /**
     * Length of play in frames; recalculate ends the game once framecounter reaches it.
     */
    private int game_duration;
    public static boolean running;
    /**
     * intro_duration counts down before play starts, and exit_duration counts down after play ends
     * before the Activity closes; zero means the phase is inactive.
     */
    private int intro_duration, exit_duration;
    private int frequency;

    private boolean touching = false;
    /**
     * Receives the previous touch point before each new one is computed.
     */
    private float[] lastTouchLocation = new float[2];
    private float boulderwidth = 0.5f;

    /**
     * Derived hourglass geometry, recomputed per frame in recalculate and once in onSurfaceChanged
     * so the sand can be drawn before play starts.
     */
    private float top_sand_y, bottom_sand_y;
    private float[] bottom_sand_scale = new float[2], top_sand_scale = new float[2];

    private Quad quad;

    /**
     * The Context must be an Activity, because it is cast to read the launching intent here and to
     * return the result when the game ends.
     */
    public StrengthRenderer(Resources r, Context p_context) {

        resources = r;
        context = p_context;
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        strengthEffectsList = new CopyOnWriteArrayList<StrengthEffect>();
        targetList = new CopyOnWriteArrayList<StrengthEffect>();
        otherList = new CopyOnWriteArrayList<StrengthEffect>();
        randomgenerator = new Random();
        camera_zoom = SCENE_DISTANCE_FROM_VIEWPORT;
        quad = new Quad(2);
        framecounter = 0;
        points = 0;
        multiplier = 1;

        difficulty = ((Activity) context).getIntent().getIntExtra("Difficulty", 10);
        // Integer division gives a cap that grows by one every 15 difficulty points: difficulty 10
        // gives 3 and difficulty 90 gives 9; 9 is the ceiling because the multiplier digit is
        // drawn from the ten number textures.
        max_multiplier = Math.min(3 + (difficulty / 15), 9);
        game_duration = 3600;
        running = false;
        intro_duration = 90;
        exit_duration = 0;
        // Frames between spawns: the default difficulty 10 gives 89, and any difficulty of 400 or
        // more bottoms out at 50.
        frequency = Math.max(90 - (difficulty / 10), 50); //how often the boulders fall
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig conf) {

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearDepthf(1.0f);
        // With depth testing off, draw order alone decides what appears in front.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        gl.glEnable(GL10.GL_BLEND);
        // This blend mode expects colours already multiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL10.GL_TEXTURE_2D);

        boulder_texture = new Texture(gl);
        boulder_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.obstacle_0, options), gl);

        boulder_glow_texture = new Texture(gl);
        boulder_glow_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.boulder_glow, options), gl);

        target_texture = new Texture(gl);
        target_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.target, options), gl);

        boulder_explosion_texture1 = new Texture(gl);
        boulder_explosion_texture1.Load(BitmapFactory.decodeResource(resources, R.drawable.boulder_explosion_spritesheet1, options), gl);

        boulder_explosion_texture2 = new Texture(gl);
        boulder_explosion_texture2.Load(BitmapFactory.decodeResource(resources, R.drawable.boulder_explosion_spritesheet2, options), gl);

        fireball_texture = new Texture(gl);
        fireball_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.fireball_0, options), gl);

        hourglass_texture = new Texture(gl);
        hourglass_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.hourglass, options), gl);

        sand_texture = new Texture(gl);
        sand_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.sand, options), gl);

        // Digit textures are found by resource name, number0 through number9, so number_texture[d]
        // shows the digit d.
        for (i = 0; i < number_texture.length; i++) {
            number_texture[i] = new Texture(gl);
            number_texture[i].Load(BitmapFactory.decodeResource(resources, resources.getIdentifier("number" + i, "drawable", "com.sollerex.dragon"), options), gl);
        }

        score_texture = new Texture(gl);
        score_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.score_word, options), gl);

        time_texture = new Texture(gl);
        time_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.time_word, options), gl);

        multiplier_texture = new Texture(gl);
        multiplier_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.multiplier_word, options), gl);

        background_texture = new Texture(gl);
        background_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.strength_background, options), gl);

        begin_texture = new Texture(gl);
        begin_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.begin_word, options), gl);

        timesup_texture = new Texture(gl);
        timesup_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.timesup_word, options), gl);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // The simulation advances only during play; the intro and exit phases still draw the
        // frozen scene.
        if (running) {
            framecounter++;
            recalculate();
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        //Draw Background
        gl.glTranslatef(screenBounds[0] + (screenBounds[1]), 0f, SCENE_DISTANCE_FROM_VIEWPORT);
        // Scaling by the top y makes the quad's height follow the visible height; the translation
        // of 2 below is applied after this scale, so the second copy sits 2 * screenBounds[1]
        // world units to the right.
        gl.glScalef(screenBounds[1], screenBounds[1], 1);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, background_texture.texture[0]);
        quad.draw(gl);
        gl.glTranslatef(2f, 0f, 0f);
        quad.draw(gl);

        //Draw objects
        for (i = targetList.size() - 1; i >= 0; i--) {
            targetList.get(i).draw(gl);
        }

        for (i = otherList.size() - 1; i >= 0; i--) {
            otherList.get(i).draw(gl);
        }

        for (i = strengthEffectsList.size() - 1; i >= 0; i--) {
            strengthEffectsList.get(i).draw(gl);
        }

        //Draw Sand
        gl.glLoadIdentity();
        // The fixed-size sand column drawn under the two sand quads whose sizes change as time
        // passes.
        gl.glTranslatef(screenBounds[0] + 0.25f, screenBounds[3] + 0.22f, SCENE_DISTANCE_FROM_VIEWPORT); //start near bottom
        gl.glScalef(0.025f, 0.3f, 1);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, sand_texture.texture[0]);
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[0] + 0.25f, bottom_sand_y, SCENE_DISTANCE_FROM_VIEWPORT); //start near bottom
        gl.glScalef(bottom_sand_scale[0], bottom_sand_scale[1], 1); //change as drop
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[0] + 0.25f, top_sand_y, SCENE_DISTANCE_FROM_VIEWPORT); //start near bottom
        // The upper sand quad is turned upside down so it shrinks toward the hourglass neck.
        gl.glRotatef(180, 0, 0, 1);
        gl.glScalef(top_sand_scale[0], top_sand_scale[1], 1); //change as drop
        quad.draw(gl);

        //Draw Time/Score/Multiplier
        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[0] + 0.22f, screenBounds[3] + 0.8f, SCENE_DISTANCE_FROM_VIEWPORT); //start top left
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glScalef(0.22f, 0.11f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, time_texture.texture[0]);
        quad.draw(gl);
        gl.glLoadIdentity();

        gl.glTranslatef(screenBounds[0] + 0.25f, screenBounds[3] + 0.35f, SCENE_DISTANCE_FROM_VIEWPORT); //start top left
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glScalef(0.3f, 0.6f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, hourglass_texture.texture[0]);
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[2] - 0.48f, screenBounds[3] + 0.45f, SCENE_DISTANCE_FROM_VIEWPORT); //start top right
        gl.glScalef(0.3f, 0.15f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, multiplier_texture.texture[0]);
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[2] - 0.08f, screenBounds[3] + 0.5f, SCENE_DISTANCE_FROM_VIEWPORT);
        gl.glScalef(0.06f, 0.12f, 1);
        // Only valid for a multiplier from 0 to 9.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, number_texture[multiplier].texture[0]);
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[2] - 1.1f, screenBounds[3] + 0.18f, SCENE_DISTANCE_FROM_VIEWPORT); //start top right
        gl.glScalef(0.3f, 0.15f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, score_texture.texture[0]);
        quad.draw(gl);

        gl.glLoadIdentity();
        gl.glTranslatef(screenBounds[2] - 0.09f, screenBounds[3] + 0.18f, SCENE_DISTANCE_FROM_VIEWPORT); //start at the ones digit
        gl.glScalef(0.09f, 0.18f, 1);
        previous_score_sum = 0;
        // The translation of -2 is applied after the 0.09 x scale, so each digit sits 0.18 world
        // units left of the previous one.
        for (i = 1; i < 5; i++) { //draw 4 digits, right to left
            // Subtracting the lower digits before the modulo leaves an exact multiple of the place
            // value; for points 472 at i = 2 this gives (470 % 100) / 10 = 7, and the four passes
            // draw 2, 7, 4, 0, so only the last four digits of larger scores appear.
            previous_score_sum = (int) (points % Math.pow(10, i - 1));
            gl.glBindTexture(GL10.GL_TEXTURE_2D, number_texture[(int) (((points - previous_score_sum) % (Math.pow(10, i))) / (Math.pow(10, i - 1)))].texture[0]);
            quad.draw(gl);
            gl.glTranslatef(-2f, 0f, 0f);
        }

        if (intro_duration > 0) {
            // The intro starts at 90, so nothing is shown for the first 31 frames and the begin
            // word is shown while the count runs from 59 down to 1.
            if (intro_duration < 60) { //don't show immediately
                gl.glLoadIdentity();
                gl.glTranslatef(0f, 0f, SCENE_DISTANCE_FROM_VIEWPORT);
                gl.glScalef(1f, 0.5f, 1);
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, begin_texture.texture[0]);
                quad.draw(gl);
            }
            intro_duration--;
            // Play starts on the frame the intro count reaches zero; recalculate runs from the
            // next frame on.
            if (intro_duration == 0) running = true;
        }

        // exit_duration is set by recalculate earlier in the same frame, so the times-up word
        // appears on the frame play ends.
        if (exit_duration > 0) {
            gl.glLoadIdentity();
            gl.glTranslatef(0f, 0f, SCENE_DISTANCE_FROM_VIEWPORT);
            gl.glScalef(1f, 0.5f, 1);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, timesup_texture.texture[0]);
            quad.draw(gl);
            exit_duration--;
            // After 60 frames the score and difficulty are returned to the calling Activity and
            // this one closes.
            if (exit_duration == 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Points", points);
                returnIntent.putExtra("Difficulty", difficulty);
                ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) context).finish();
            }
        }
    }

    private void recalculate() {

        bottom_sand_scale[0] = 0.3f;
        // Sand moves in proportion to elapsed time: at frame 1800 of 3600 the lower pile has
        // height scale 0.15 and sits 0.05 above its start.
        bottom_sand_scale[1] = (float) framecounter / game_duration * 0.3f;
        bottom_sand_y = screenBounds[3] + 0.08f + ((float) framecounter / game_duration * 0.1f);
        // The integer expression framecounter * 3 / 4 makes the upper pile narrow more slowly than
        // it shrinks: at the end its width scale is (3600 - 2700) / 3600 * 0.3 = 0.075 while its
        // height scale reaches 0.
        top_sand_scale[0] = ((float) (game_duration - (framecounter * 3 / 4)) / game_duration * 0.3f);
        top_sand_scale[1] = ((float) (game_duration - framecounter) / game_duration * 0.3f);
        top_sand_y = screenBounds[3] + 0.48f - ((float) framecounter / game_duration * 0.1f);

        // A batch spawns at frame 20 and then on each multiple of frequency.
        if (framecounter == 20 || framecounter % frequency == 0) { //first starts early
            // Because the view is centered, the left bound equals minus the right bound, so the x
            // range runs from a half width inside the left edge to a half width inside the right
            // edge; y starts a half width below the bottom edge, and the other random values come
            // from [-0.05, 0.05) and [-3, 3).
            strengthEffectsList.add(new StrengthEffect_Boulder(boulder_texture, boulderwidth, screenBounds[0] + boulderwidth / 2f + (randomgenerator.nextFloat() * (((screenBounds[2] - boulderwidth / 2f) * 2)))
                    , screenBounds[3] - boulderwidth / 2f, -0.05f + (randomgenerator.nextFloat() * 0.1f), 0.17f, -3f + (randomgenerator.nextFloat() * 6f)));

            // At the top multiplier each batch adds a second boulder.
            if (multiplier == 9) {
                strengthEffectsList.add(new StrengthEffect_Boulder(boulder_texture, boulderwidth, screenBounds[0] + boulderwidth / 2f + (randomgenerator.nextFloat() * (((screenBounds[2] - boulderwidth / 2f) * 2)))
                        , screenBounds[3] - boulderwidth / 2f, -0.05f + (randomgenerator.nextFloat() * 0.1f), 0.17f, -3f + (randomgenerator.nextFloat() * 6f)));
            }

            // A new target is added only when none is left, or a second one at the top multiplier;
            // x stays 0.7 inside each side and y between 0.5 and 0.5 below the top edge.
            if (targetList.size() == 0) {
                targetList.add(new StrengthEffect_Target(target_texture, 0.5f
                        , screenBounds[0] + 0.7f + (randomgenerator.nextFloat() * 2 * (screenBounds[2] - 0.7f))
                        , 0.5f + (randomgenerator.nextFloat() * (screenBounds[1] - 1f))
                        , 300));
            } else if (targetList.size() == 1 && multiplier == 9) {
                targetList.add(new StrengthEffect_Target(target_texture, 0.5f
                        , screenBounds[0] + 0.7f + (randomgenerator.nextFloat() * 2 * (screenBounds[2] - 0.7f))
                        , 0.5f + (randomgenerator.nextFloat() * (screenBounds[1] - 1f))
                        , 300));
            }
        }

        // Finished boulders are dropped here before they are moved or tested against the finger.
        for (i = strengthEffectsList.size() - 1; i >= 0; i--) {
            effect = strengthEffectsList.get(i);
            if (effect.isFinished()) strengthEffectsList.remove(i);
            else {
                //check collision
                if (touching && effect.isTouchable()) {
                    // A hit requires the finger to be down and the distance from the touch point
                    // to the effect's center to be less than half its width plus the finger
                    // radius.
                    distance = BattleRenderer.calculateDistance(pointInPlane[0], effect.getXCoord(), pointInPlane[1], effect.getYCoord());
                    if (distance < (effect.getWidth() / 2f) + finger_radius) {
                        // A hit speeds the effect up by 0.01 up to a cap of 0.12 and points it
                        // straight away from the finger: a boulder moving at 0.05 directly above
                        // the touch ends with velocity (0, 0.06).
                        vel_mag = effect.getTotalVelocity() + 0.01;
                        if (vel_mag > 0.12) vel_mag = 0.12;
                        //calculate angle from touch to center
                        angle = Math.atan2(effect.getYCoord() - pointInPlane[1], effect.getXCoord() - pointInPlane[0]);
                        effect.setXVelocity((float) (Math.cos(angle) * vel_mag));
                        effect.setYVelocity((float) (Math.sin(angle) * vel_mag));
                        effect.setTouchableDelay(10);
                    }
                }
                strengthEffectsList.get(i).move();
            }
        }

        // Targets and other effects only expire and move; they do not react to touch.
        for (i = targetList.size() - 1; i >= 0; i--) {
            effect = targetList.get(i);
            if (effect.isFinished()) targetList.remove(i);
            else effect.move();
        }

        for (i = otherList.size() - 1; i >= 0; i--) {
            effect = otherList.get(i);
            if (effect.isFinished()) otherList.remove(i);
            else effect.move();
        }

        // Ending play here stops recalculate from the next frame on and starts the 60-frame exit
        // phase in onDrawFrame.
        if (framecounter >= game_duration) {
            exit_duration = 60;
            running = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 45-degree vertical field of view with the viewport's aspect ratio; the modelview stays
        // identity, which keeps the view centered on the origin.
        GLU.gluPerspective(gl, 45.0f, (float) width
                / (float) height, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Getting matrices.
        ((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);

        //Find upper left edge of screen in world coordinates
        GLU.gluUnProject((float) 0, (float) viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
        // Window y grows upward in OpenGL, so (0, viewport height) is the top-left corner; scaling
        // by -camera_zoom moves the unprojected point out to the play plane.
        screenBounds[0] = pointInPlane[0] * -camera_zoom;
        screenBounds[1] = pointInPlane[1] * -camera_zoom;

        //Find lower right edge of screen in world coordinates
        GLU.gluUnProject(width, 0, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
        // Window (width, 0) is the bottom-right corner, giving the right x and bottom y.
        screenBounds[2] = pointInPlane[0] * -camera_zoom;
        screenBounds[3] = pointInPlane[1] * -camera_zoom;

        // Repeats recalculate's sand formulas so the hourglass has a size before play starts and
        // after a resize.
        bottom_sand_scale[0] = 0.3f;
        bottom_sand_scale[1] = 0.3f * ((float) framecounter / game_duration);
        bottom_sand_y = screenBounds[3] + 0.08f + (0.1f * ((float) framecounter / game_duration));
        top_sand_scale[0] = (0.3f * ((float) (game_duration - (framecounter * 3 / 4)) / game_duration));
        top_sand_scale[1] = (0.3f * ((float) (game_duration - framecounter) / game_duration));
        top_sand_y = screenBounds[3] + 0.48f - (0.1f * ((float) framecounter / game_duration));
    }

    public void onTouch(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        //remember which way finger was moving
        lastTouchLocation[0] = pointInPlane[0];
        lastTouchLocation[1] = pointInPlane[1];

        //2d coordinates - must calculate z based on camera position
        GLU.gluUnProject(x, viewport[3] - y, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);

        // Android's y grows downward, so the unprojection above flips it against the viewport
        // height; the result is then scaled onto the play plane as in onSurfaceChanged.
        pointInPlane[0] = pointInPlane[0] * -camera_zoom;
        pointInPlane[1] = pointInPlane[1] * -camera_zoom;

        // Only down and up change the touching flag; other actions just update the position used
        // by the collision test.
        if (event.getAction() == MotionEvent.ACTION_DOWN) touching = true;
        if (event.getAction() == MotionEvent.ACTION_UP) touching = false;
    }
}

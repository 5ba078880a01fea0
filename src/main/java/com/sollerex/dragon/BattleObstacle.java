/*
 * Represents a static or spinning map object that the battle loop moves, collision-tests and draws
 * each frame. move advances the rotation and runs a countdown that only now and then measures the
 * distance to BattleRenderer.player, turning drawing off for far objects. collisionDetect treats
 * the obstacle and a creature as circles, and onCollide sets the creature back on the edge and
 * adds momentum along the collision angle. draw places the quad relative to the player, wrapping
 * across the map edges, then calls additionalDraw so subclasses draw inside the same transform;
 * subclasses list the texture ids they need in necessaryTextures.
 */
package com.sollerex.dragon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BattleObstacle {

    protected double x_coord;
    protected double y_coord;
    protected Quad quad;
    protected int textureNumber;
    protected int borderTextureNumber;
    /**
     * Two corner texture ids read by getCornerTextureNumber, so the index passed there must be 0
     * or 1.
     */
    protected int[] cornerTextureNumber = new int[2];
    /**
     * Texture ids the obstacle needs loaded; the base constructors leave it empty and subclasses
     * append to it.
     */
    protected ArrayList<Integer> necessaryTextures;
    protected float[] colors = { 1.0f, 1.0f, 1.0f, 1.0f };
    protected double rotation_degrees = 0;
    protected float[] scale = { 1, 1, 1 };
    protected double width, height;
    protected Random randomgenerator;
    protected double rotation_increment;

    /**
     * Half the quad's diagonal and that diagonal's angle, which is 45 degrees for a square; the
     * radius bounds the drawn shape in the visibility and wrap checks.
     */
    protected double diagonal_radius, degrees_of_diagonal;
    private double player_x_coord, player_y_coord;
    private double x_distance, y_distance, distanceToPlayer;
    private double player_x_sign;
    private int cross_wrap_x_determiner;
    private double cross_wrap_x_translate, final_x_translate;
    private double player_y_sign;
    private int cross_wrap_y_determiner;
    private double cross_wrap_y_translate, final_y_translate;
    protected boolean shouldDraw = true;
    protected boolean shouldDrawOnMinimap = true;

    /**
     * Calls left before the next distance check; starting at 1 makes the constructor's call check
     * at once.
     */
    protected int drawCounter = 1;

    protected boolean collideable = true;

    protected int layer = 0;

    /**
     * Half the width in every constructor, so the collision circle ignores height and corners.
     */
    protected double collisionRadius;

    /**
     * rotation_increment keeps its default of 0 here, so this obstacle never spins.
     */
    public BattleObstacle(double x, double y, double width, double height, int whichTexture) { // rectangular (no rotation) obstacle constructor
        x_coord = x;
        y_coord = y;
        quad = new Quad((float)width, (float)height);
        textureNumber = BattleRenderer.OBSTACLE[whichTexture];

        necessaryTextures = new ArrayList<Integer>();

        this.width = width;
        this.height = height;

        randomgenerator = new Random();

        diagonal_radius = Math.hypot(width / 2.0, height / 2.0);
        degrees_of_diagonal = Math.toDegrees(Math.atan((height / 2.0) / (width / 2.0)));

        // BattleRenderer.player must already exist, since the first call reads its position.
        determineShouldDrawByDistance();

        collisionRadius = width / 2.0;
    }

    public BattleObstacle(double x, double y, double width, float rotation, float rotIncrement, int whichTexture) { // square obstacle with a given rotation and rotation increment
        x_coord = x;
        y_coord = y;
        quad = new Quad((float)width);
        textureNumber = BattleRenderer.OBSTACLE[whichTexture];

        necessaryTextures = new ArrayList<Integer>();

        this.width = width;
        this.height = width;

        randomgenerator = new Random();

        rotation_increment = rotIncrement;
        rotation_degrees = rotation;

        diagonal_radius = Math.hypot(width / 2.0, height / 2.0);
        degrees_of_diagonal = Math.toDegrees(Math.atan((height / 2.0) / (width / 2.0)));

        determineShouldDrawByDistance();

        collisionRadius = width / 2.0;
    }

    public BattleObstacle(double x, double y, double width, int whichTexture) { // square obstacle with a random rotation increment
        x_coord = x;
        y_coord = y;
        quad = new Quad((float)width);
        textureNumber = BattleRenderer.OBSTACLE[whichTexture];

        necessaryTextures = new ArrayList<Integer>();

        this.width = width;
        this.height = width;

        randomgenerator = new Random();

        // nextDouble is in [0, 1), so the spin per move is in [-0.5, 0.5) degrees.
        rotation_increment = randomgenerator.nextDouble() - 0.5;

        diagonal_radius = Math.hypot(width / 2.0, height / 2.0);
        degrees_of_diagonal = Math.toDegrees(Math.atan((height / 2.0) / (width / 2.0)));

        determineShouldDrawByDistance();

        collisionRadius = width / 2.0;
    }

    /**
     * Counts drawCounter down and, only when it reaches 0, measures the gap between the player and
     * the obstacle's bounding circle. Within 5 units the obstacle is drawn and rechecked after 30
     * calls. Farther away it is hidden and the next check waits about as many calls as the player
     * needs to close the gap at twice max speed. Example: a gap of 25 and max speed 0.1 give (25 -
     * 5) / 0.2 = 100 calls. The floor of 1 stops the counter from being set to 0, which the next
     * decrement would skip past for good.
     */
    protected void determineShouldDrawByDistance() {
        drawCounter--;
        if (drawCounter == 0) {
            distanceToPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), x_coord, BattleRenderer.player.getYCoord(), y_coord) - diagonal_radius;
            if (distanceToPlayer < 5) {
                shouldDraw = true;
                drawCounter = 30;
            } else {
                shouldDraw = false;
                drawCounter = (int)Math.max(1.0, (distanceToPlayer - 5.) / (BattleRenderer.player.getMaxSpeed() * 2.0f));
            }
        }
    }

    public void move() {

        rotation_degrees += rotation_increment;
        
        determineShouldDrawByDistance();
    }

    public boolean collisionDetect(BattleCreature creature) { // returns true if there is a collision, false if not

        // Circle test: the centres must be closer than 90% of the two radii summed; collision
        // radius 1 and creature width 1 give a limit of (1 + 0.5) * 0.9 = 1.35.
        return collideable && BattleRenderer.calculateDistance(x_coord, creature.getXCoord(), y_coord, creature.getYCoord()) < (collisionRadius + creature.getWidth() / 2.0f) * 0.9;
    }

    public void onCollide(BattleCreature creature) {
        
        // The creature is then placed at this angle from the centre, at 90% of the summed radii,
        // the same distance collisionDetect uses as its limit.
        double collision_angle = Math.toDegrees(BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, creature.getXCoord(), x_coord));

        creature.setXCoord((float)(x_coord + Math.cos(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth() / 2.0f) * 0.9));
        creature.setYCoord((float)(y_coord + Math.sin(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth() / 2.0f) * 0.9));

        // The reversed collision angle is compared with the creature's heading (rotation + 90). Within 90
        // degrees, the bounce adds the creature's speed scaled by the cosine of its heading
        // offset. Otherwise only the 0.005 base push is applied.
        if (angleDifference(180 + collision_angle, creature.getRotation() + 90) < 90) {
            // Taking the cosine of the raw difference gives the same value as the short-way
            // difference, because cosine is even and repeats every 360 degrees; a heading that
            // matches the reversed angle gives cos 0 = 1, so the full speed plus 0.005.
            creature.applyMomentum((float)(Math.cos(Math.toRadians(Math.abs(((180 + collision_angle) % 360) - ((creature.getRotation() + 90) % 360)))) * creature.getSpeed() + 0.005f), (float)(collision_angle));
        } else {
            creature.applyMomentum(0.005f, (float)(collision_angle));
        }
        
    }

    /** Degrees between two headings the short way round, 0 to 180. */
    protected static double angleDifference(double a, double b) {
        // Adding 360 before the second modulo keeps Java's signed remainder non-negative. Example:
        // a = 10, b = 350 gives (-340 + 360) % 360 = 20.
        double d = ((a - b) % 360 + 360) % 360;
        return d > 180 ? 360 - d : d;
    }

    public void draw(GL10 gl) {

        // Hidden obstacles skip all GL work; the flag comes from determineShouldDrawByDistance.
        if (shouldDraw) {

            player_x_coord = BattleRenderer.player.getXCoord();
            player_y_coord = BattleRenderer.player.getYCoord();

            // The matrix is rebuilt from identity for each obstacle, so nothing carries over from
            // the previous draw.
            gl.glLoadIdentity();

            gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);

            gl.glTranslatef(0.0f, BattleRenderer.PLAYER_Y_OFFSET, 0.0f);
            // Moving to the player's screen spot and turning by the inverse of its rotation makes
            // the world turn around the player.
            gl.glRotatef((float)(360 - BattleRenderer.player.getRotation()), 0.0f, 0.0f, 1.0f);

            // Axis distances padded by the bounding radius, used to decide whether to draw the
            // obstacle across the map edge.
            x_distance = (Math.abs(player_x_coord - x_coord) + diagonal_radius);
            y_distance = (Math.abs(player_y_coord - y_coord) + diagonal_radius);

            // x-coords ---
            player_x_sign = Math.signum(player_x_coord);
            cross_wrap_x_translate = player_x_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(player_x_coord)) + player_x_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(x_coord));
            // Integer division gives 1 once the padded distance reaches MAP_SIZE - 5 and 0 below
            // that, in which case the plain offset is used.
            cross_wrap_x_determiner = (int)(x_distance / (BattleRenderer.MAP_SIZE - 5.0f));
            // final calculation below:
            final_x_translate = x_coord - player_x_coord + (cross_wrap_x_determiner * (player_x_coord - x_coord + cross_wrap_x_translate));

            // y-coords ---
            player_y_sign = Math.signum(player_y_coord);
            cross_wrap_y_translate = player_y_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(player_y_coord)) + player_y_sign * (BattleRenderer.MAP_SIZE / 2.0f - Math.abs(y_coord));
            cross_wrap_y_determiner = (int)(y_distance / (BattleRenderer.MAP_SIZE - 5.0f));
            // final calculation below:
            final_y_translate = y_coord - player_y_coord + (cross_wrap_y_determiner * (player_y_coord - y_coord + cross_wrap_y_translate));

            gl.glTranslatef((float)final_x_translate, (float)final_y_translate, -4.0f);

            // The obstacle's own rotation comes after the translation, so the quad spins about its
            // own centre.
            gl.glRotatef((float)rotation_degrees, 0.0f, 0.0f, 1.0f);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);

            gl.glScalef(scale[0], scale[1], scale[2]);

            quad.draw(gl);

            // Runs inside the same translation, rotation and scale, so subclass offsets are in the
            // obstacle's local, rotated frame.
            additionalDraw(gl);

        }
    }

    protected void additionalDraw(GL10 gl) {} // override to add an additional, inner draw procedure

    /**
     * Makes the next determineShouldDrawByDistance call, made from move, measure the distance
     * again, for example after the player jumps to a new position.
     */
    public void refreshShouldDrawDetermination() {
        drawCounter = 1;
    }

    public double getXCoord() {
        return x_coord;
    }

    public double getYCoord() {
        return y_coord;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int l) {
        layer = l;
    }

    public double getRadius() {
        return diagonal_radius;
    }

    public int getTextureNumber() {
        return textureNumber;
    }

    public int getBorderTextureNumber() {
        return borderTextureNumber;
    }

    public int getCornerTextureNumber(int which) {
        return cornerTextureNumber[which];
    }

    /**
     * Uses the first two entries as the x and y deltas.
     */
    public void changeCoordsBy(double[] amountToChange) {
        x_coord += amountToChange[0];
        y_coord += amountToChange[1];
    }

    public void setCollideable(boolean b) {
        collideable = b;
    }

    public boolean isCollideable() {
        return collideable;
    }

    public boolean getShouldDraw() {
        return shouldDraw;
    }

    public boolean getShouldDrawOnMinimap() {
        return shouldDrawOnMinimap;
    }

    public double getRotation() {
        return rotation_degrees;
    }

    public void setRotationIncrement(double d) {
        rotation_increment = d;
    }

    public ArrayList<Integer> getNecessaryTextures() {
        return necessaryTextures;
    }

    public List<double[]> getWaypointPath(BattleCreature creature, BattleCreature target) { // override to return a series of waypoints; none by default
        return null;
    }

}

/*
 * Draws a thin line that is pulled toward a point and shrinks as it closes in, in one of two modes
 * set by the constructor. Mode 1 aims at a fixed point from a spot on a circle around it and moves
 * in a straight line. Mode 2 follows a BattleCreature: each frame it recomputes a point 2/5 of the
 * creature's width ahead of it and shrinks the radius along an angle held fixed relative to the
 * creature's facing. move() stretches the line with the remaining distance and finishes it once
 * that distance is within 0.05. draw() places the line relative to the player, wrapping across the
 * map edges.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Minor_GravityLine extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{14});

    private double starting_radius = 1;
    private float target_x_coord, target_y_coord;
    private float initial_x_coord, initial_y_coord;
    private double movement_angle;
    /**
     * Shared by every instance: each mode 1 line adds 30 to 209 degrees to it, so lines made one
     * after another start at different angles around the target.
     */
    private static int angle = 0;
    private double distance;
    private int ang;
    private double ang_radians;
    private int mode;
    private double player_x_sign;
    private double x_distance, player_y_sign;
    private double y_distance;
    private int cross_wrap_x_determiner;
    private int cross_wrap_y_determiner;
    private double final_x_translate;
    private double final_y_translate;
    private double cross_wrap_x_translate;
    private double cross_wrap_y_translate;

    public BattleEffect_Minor_GravityLine(float target_x, float target_y,
                                   float speed_of_pull, float starting_distance_away) {

        super();

        speed = speed_of_pull;
        starting_radius = starting_distance_away;

        angle += randomgenerator.nextInt(180) + 30;
        rotation_degrees = angle;
        double radian_angle = Math.toRadians(angle);

        target_x_coord = target_x;
        target_y_coord = target_y;

        // The start lies starting_radius from the target along angle, so movement_angle points
        // straight back at the target.
        x_coord = (float) (target_x + (Math.cos(radian_angle) * starting_radius));
        y_coord = (float) (target_y + (Math.sin(radian_angle) * starting_radius));

        movement_angle = Math.atan2(target_y - y_coord, target_x
                - x_coord);

        scale_factor_x = 0f;
        scale_factor_y = (1f / 80f);

        colors = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        textureNumber = -1;

        mode = 1;

    }

    public BattleEffect_Minor_GravityLine(BattleCreature target,
                                   float speed_of_pull, float target_x_deviation,
                                   float starting_distance_away) {

        super();

        creator = target;

        speed = speed_of_pull;
        starting_radius = starting_distance_away;

        // The target point sits 2/5 of the creature's width along its facing direction, which is
        // rotation + 90 degrees.
        target_x_coord = (float) (target.getXCoord() + (Math.cos(Math
                .toRadians(target.getRotation() + 90)) * target.getWidth()
                * 2 / 5));
        target_y_coord = (float) (target.getYCoord() + (Math.sin(Math
                .toRadians(target.getRotation() + 90)) * target.getWidth()
                * 2 / 5));

        // ang is spread around 90 by up to half the deviation each way; a deviation of 40 gives 70
        // to 110. It is kept relative to the creature so move() can reapply it as the creature
        // turns.
        ang = (int) (90 + target_x_deviation / 2 - (randomgenerator
                .nextDouble() * target_x_deviation));
        rotation_degrees = (float) (target.getRotation() + ang);

        ang_radians = Math.toRadians(target.getRotation() + ang);

        initial_x_coord = (float) (target_x_coord + (Math.cos(ang_radians) * starting_radius));
        initial_y_coord = (float) (target_y_coord + (Math.sin(ang_radians) * starting_radius));

        x_coord = initial_x_coord;
        y_coord = initial_y_coord;

        movement_angle = Math.atan2(target_y_coord - y_coord, target_x_coord
                - x_coord);

        scale_factor_x = 0f;
        scale_factor_y = (1f / 80f);

        colors = new float[]{0.0f, 1.0f, 1.0f, 1.0f};
        textureNumber = 14;

        mode = 2;

    }

    @Override
    public void move() {

        super.move();

        // distance is measured before this frame's step, so the scaling and the finish test below
        // use the previous position.
        distance = BattleRenderer.calculateDistance(x_coord, target_x_coord,
                y_coord, target_y_coord);

        if (mode == 1) {
            // Each step covers speed times the original radius. With radius 2 and speed 0.1, the
            // line moves 0.2 per frame and reaches the target after 10 steps.
            x_coord = (float) (x_coord + (Math.cos(movement_angle)
                    * starting_radius * speed));
            y_coord = (float) (y_coord + (Math.sin(movement_angle)
                    * starting_radius * speed));
        } else if (mode == 2) {

            // The target and the angle are recomputed from the creature every frame, so the line
            // stays attached while the creature moves or turns; only the radius shrinks, by speed
            // each frame.
            target_x_coord = (float) (creator.getXCoord() + (Math.cos(Math
                    .toRadians(creator.getRotation() + 90)) * creator
                    .getWidth() * 2 / 5));
            target_y_coord = (float) (creator.getYCoord() + (Math.sin(Math
                    .toRadians(creator.getRotation() + 90)) * creator
                    .getWidth() * 2 / 5));

            ang_radians = Math.toRadians(creator.getRotation() + ang);
            rotation_degrees = (float) (creator.getRotation() + ang);

            starting_radius -= speed;

            x_coord = (float) (target_x_coord + (Math.cos(ang_radians) * starting_radius));
            y_coord = (float) (target_y_coord + (Math.sin(ang_radians) * starting_radius));

        }

        // Length scales at 1/4 and thickness at 1/80 of the remaining distance, so the line
        // shortens and thins as it closes in.
        scale_factor_x = (float) ((1 / 4f) * distance);
        scale_factor_y = (float) ((1.0 / 80) * distance);

        if (distance <= 0.05) {
            finished = true;
        }

    }

    public void draw(GL10 gl) {
        gl.glLoadIdentity();
        gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);

        gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
        gl.glRotatef((float) (360 - BattleRenderer.player.getRotation()), 0, 0, 1); // -x
        // rotation
        // because
        // OpenGL
        // likes
        // counterclockwise.

        // Position relative to the player, wrapping across the map edges when far apart.
        x_distance = Math.abs(BattleRenderer.player.getXCoord() - x_coord);
        y_distance = Math.abs(BattleRenderer.player.getYCoord() - y_coord);

        // This gives +1 or -1 depending on the side of the map centre the player is on, or 0 on the axis.
        player_x_sign = Math.signum(BattleRenderer.player.getXCoord());
        // When player and effect sit on opposite halves, this sum is the distance through the
        // nearer map edge. With MAP_SIZE 100, player x 48 and effect x -49 give (50-48)+(50-49)=3.
        cross_wrap_x_translate = (player_x_sign * ((BattleRenderer.MAP_SIZE / 2) - Math
                .abs(BattleRenderer.player.getXCoord())))
                + (player_x_sign * ((BattleRenderer.MAP_SIZE / 2) - Math
                .abs(x_coord)));
        // Integer division gives 1 once the direct gap reaches MAP_SIZE - 5 (97 is at least 95 in
        // the example), and 0 below that.
        cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5));

        // With determiner 0 this is the plain offset. With 1, the plain offset cancels and only
        // the wrapped offset remains, so the example draws 3 units to the right instead of 97 to
        // the left.
        final_x_translate = (x_coord - BattleRenderer.player.getXCoord())
                + (cross_wrap_x_determiner * ((BattleRenderer.player
                .getXCoord() - x_coord) + cross_wrap_x_translate));

        // The same wrap calculation is repeated for the vertical axis.
        player_y_sign = Math.signum(BattleRenderer.player.getYCoord());
        cross_wrap_y_translate = (player_y_sign * ((BattleRenderer.MAP_SIZE / 2) - Math
                .abs(BattleRenderer.player.getYCoord())))
                + (player_y_sign * ((BattleRenderer.MAP_SIZE / 2) - Math
                .abs(y_coord)));
        cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5));

        final_y_translate = (y_coord - BattleRenderer.player.getYCoord())
                + (cross_wrap_y_determiner * ((BattleRenderer.player
                .getYCoord() - y_coord) + cross_wrap_y_translate));

        gl.glTranslatef((float) final_x_translate, (float) final_y_translate,
                -4.0f);

        // Rotating after the translation turns the line about its own position rather than about
        // the player.
        gl.glRotatef(rotation_degrees, 0, 0, 1);

        gl.glBindTexture(GL10.GL_TEXTURE_2D,
                BattleRenderer.getTexture(textureNumber).texture[0]);

        gl.glScalef(scale_factor_x, scale_factor_y, 1);
        quad.draw(gl);

    }

}

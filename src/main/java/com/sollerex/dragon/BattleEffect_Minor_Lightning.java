/*
 * Draws a lightning-bolt sprite stretched between a start point and a target point for 15 frames.
 * It can also emit its endpoints as a command string.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Lightning extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{75});

    private float starting_x, starting_y;
    private float target_x, target_y;
    private double angle;

    BattleEffect_Minor_Lightning(float x, float y, float target_x,
                                 float target_y) {
        super(x, y, 1, NECESSARY_TEXTURES);

        starting_x = x;
        starting_y = y;


        this.target_x = target_x;
        this.target_y = target_y;

        lifetime = 15;
        animation_frame = 0;
        animation_rows = 4;
        animation_columns = 4;

        // The start-to-target angle, in degrees, is used to move the quad to the midpoint and to
        // rotate it by angle - 90, so its vertical axis lies along the bolt.
        angle = Math.toDegrees(BattleRenderer.calculateAngle(target_y, y_coord,
                target_x, x_coord)) % 360;

        distance = BattleRenderer.calculateDistance(target_x, x_coord, target_y,
                y_coord);

        x_coord = (float) (x_coord + Math.cos(Math.toRadians(angle)) * (distance / 2));
        y_coord = (float) (y_coord + Math.sin(Math.toRadians(angle)) * (distance / 2));
        rotation_degrees = (float) (angle - 90);

        width = (float) distance;
        scale_factor_x = 0.5f;
        // The vertical scale is half the distance, matching the half-distance offset used to
        // centre the quad.
        scale_factor_y = (float) (distance / 2);

    }

    @Override
    public void move() {

        super.move();
        animation_frame++;

    }

    @Override
    public String createMinorInsertCommandString() {

        // Records the original endpoints, not the shifted midpoint, after the 24;3; prefix.
        return "24;3;" + starting_x + ";" + starting_y + ";" + target_x + ";"
                + target_y + ";";

    }

}

/*
 * Shows a looping poison animation on a creature for dur frames. It sits ahead of the creature
 * along its facing and turns with the player's rotation.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Poisonstatus extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{81});

    public BattleEffect_Minor_Poisonstatus(BattleCreature target, int dur) {
        // The starting spot is 2/5 of the width along rotation + 90 degrees; move() afterwards
        // uses 1/4 of the width instead.
        super(
                (float) (target.getXCoord() + (Math.cos(Math.toRadians(target
                        .getRotation() + 90)) * target.getWidth() * 2 / 5)),
                (float) (target.getYCoord() + (Math.sin(Math.toRadians(target
                        .getRotation() + 90)) * target.getWidth() * 2 / 5)),
                target.getWidth(), NECESSARY_TEXTURES);

        creator = target;
        animation_frame = 0;
        animation_rows = 8;
        animation_columns = 4;
        animation_total_frames = 32;
        animation_looping = true;
        rotation_degrees = (float) BattleRenderer.player.getRotation();

        lifetime = dur;

    }

    @Override
    public void move() {

        super.move();

        // Adds a frame only on odd frames and wraps with the modulo, so the 32-frame sheet repeats
        // every 64 frames for as long as the lifetime lasts.
        animation_frame += (frames_existed % 2);
        animation_frame = animation_frame % animation_total_frames;
        rotation_degrees = (float) BattleRenderer.player.getRotation();

        x_coord = (float) (creator.getXCoord() + (Math.cos(Math
                .toRadians(creator.getRotation() + 90))
                * creator.getWidth() * 1 / 4));
        y_coord = (float) (creator.getYCoord() + (Math.sin(Math
                .toRadians(creator.getRotation() + 90))
                * creator.getWidth() * 1 / 4));

    }

}

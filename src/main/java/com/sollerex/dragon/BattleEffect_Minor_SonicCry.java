/*
 * Emits a chain of expanding sound-wave sprites from a point ahead of a creature. Each instance
 * grows 10% per animate() call. At frame 6, doEffect() adds a new instance with number reduced by
 * one to the renderer's minor effect list, so a starting number of 3 yields four waves, 6 frames
 * apart. Even and odd numbers tilt the wave 45 degrees to opposite sides.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_SonicCry extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{47});

    private int number;

    public BattleEffect_Minor_SonicCry(BattleCreature c, int number,
                                       float[] colors) {
        this(c, number);

        // Copies only as many components as both arrays hold, so extra input values are dropped
        // and missing ones leave the existing colours unchanged.
        for (int i = 0; i < colors.length; i++) {
            if (this.colors.length > i) {
                this.colors[i] = colors[i];
            }
        }

    }

    public BattleEffect_Minor_SonicCry(BattleCreature target, int num) {
        // The emitter point lies 0.3 of the width (1.5/5) along the creature's facing direction.
        super((float) (target.getXCoord() + (Math.cos(Math.toRadians(target
                        .getRotation() + 90)) * ((target.getWidth() * 1.5) / 5))),
                (float) (target.getYCoord() + (Math.sin(Math.toRadians(target
                        .getRotation() + 90)) * ((target.getWidth() * 1.5) / 5))),
                target.getWidth() / 4, NECESSARY_TEXTURES);

        number = num;

        creator = target;
        lifetime = 25;

        if (number % 2 == 0) {
            rotation_degrees = (float) (creator.getRotation() + 45);
        } else {
            rotation_degrees = (float) (creator.getRotation() - 45);
        }

    }

    @Override
    public void animate() {

        x_coord = (float) (creator.getXCoord() + (Math.cos(Math
                .toRadians(creator.getRotation() + 90)) * ((creator
                .getWidth() * 1.5) / 5)));
        y_coord = (float) (creator.getYCoord() + (Math.sin(Math
                .toRadians(creator.getRotation() + 90)) * ((creator
                .getWidth() * 1.5) / 5)));

        // Both scales take the new x value. After 25 calls the size is about 1.1^25, roughly 10.8
        // times the starting size.
        scale_factor_y = scale_factor_x *= 1.1;

        if (number % 2 == 0) {
            rotation_degrees = (float) (creator.getRotation() + 45);
        } else {
            rotation_degrees = (float) (creator.getRotation() - 45);
        }

    }

    @Override
    public void doEffect() {

        // number > 0 ends the chain at 0, and the frame 6 test makes each wave spawn its successor
        // exactly once.
        if (number > 0 && frames_existed == 6) {
            BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_SonicCry(creator, number - 1, colors));
        }

    }

    @Override
    public String createMinorInsertCommandString() {

        // Sends the creature index and the remaining count, which is enough to rebuild the rest of
        // the chain.
        return "24;2;" + creator.getSharedCreaturesListIndex() + ";" + number
                + ";";

    }

}

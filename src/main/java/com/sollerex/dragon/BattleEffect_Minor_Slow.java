/*
 * Spins a texture over a creature for dur frames, following the creature's position and facing.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Slow extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{65});

    private int additional_rotation;

    public BattleEffect_Minor_Slow(BattleCreature target, int dur) {
        super(target.getXCoord(), target.getYCoord(), target.getWidth(), NECESSARY_TEXTURES);

        creator = target;
        lifetime = dur;
        rotation_degrees = (float) creator.getRotation();

    }

    @Override
    public void move() {

        super.move();

        // Adds 2 degrees per move() call on top of the creature's facing, one full turn every 180
        // calls. The modulo keeps the value between 0 and 358.
        additional_rotation += 2;
        additional_rotation %= 360;
        x_coord = creator.getXCoord();
        y_coord = creator.getYCoord();

        rotation_degrees = (float) (creator.getRotation() + additional_rotation);

    }

}

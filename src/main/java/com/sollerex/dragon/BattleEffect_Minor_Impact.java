/*
 * Plays a short 4 by 4 sprite-sheet impact at a fixed point, advancing one frame per move() call
 * over a lifetime of 15.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Impact extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{73});

    BattleEffect_Minor_Impact(float x, float y, float width) {
        super(x, y, width, NECESSARY_TEXTURES);

        lifetime = 15;
        animation_frame = 0;
        animation_rows = 4;
        animation_columns = 4;

    }

    @Override
    public void move() {

        super.move();
        animation_frame++;

    }

}

/*
 * Plays a 32-frame, 8 by 4 shard explosion at a fixed point with a random rotation of 0 to 359
 * degrees, advancing one frame per move() call over a lifetime of 31.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_ShardExplosion extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{54});

    public BattleEffect_Minor_ShardExplosion(float x, float y, float w) {
        super(x, y, w, NECESSARY_TEXTURES);

        rotation_degrees = (float) randomgenerator.nextInt(360);
        animation_frame = 0;
        animation_rows = 8;
        animation_columns = 4;
        animation_total_frames = 32;
        lifetime = 31;

    }

    @Override
    public void move() {

        super.move();
        animation_frame++;

    }

}

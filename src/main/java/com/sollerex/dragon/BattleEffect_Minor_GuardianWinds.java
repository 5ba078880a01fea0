/*
 * Plays a 16-frame, 4 by 4 sprite animation over a BattleCreature for a lifetime of 31, following
 * its position in move(). The two-argument constructor delegates to the three-argument one with
 * opaque white colours.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_GuardianWinds extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{40});

    public BattleEffect_Minor_GuardianWinds(BattleCreature target, float creature_size) {

        this(target, creature_size, new float[]{1F, 1F, 1F, 1F});

    }

    @Override
    public void move() {

        super.move();

        // frames_existed % 2 adds a frame only on odd frames, so the 16 frames are spread across
        // the 31-frame lifetime.
        animation_frame += (frames_existed % 2);
        x_coord = creator.getXCoord();
        y_coord = creator.getYCoord();

    }

    public BattleEffect_Minor_GuardianWinds(BattleCreature target,
                                     float creature_size, float colors[]) {

        super(target.getXCoord(), target.getYCoord(),
                creature_size, NECESSARY_TEXTURES);

        creator = target;
        animation_frame = 0;
        animation_rows = 4;
        animation_columns = 4;
        animation_total_frames = 16;
        lifetime = 31;
        this.colors = colors;

    }

}

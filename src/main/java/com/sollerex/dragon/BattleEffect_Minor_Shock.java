/*
 * Plays a 16-frame, 4 by 4 shock animation that follows a creature, advancing one frame on every
 * other move() call.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Shock extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{76});

    BattleEffect_Minor_Shock(BattleCreature target, int duration) {
        super(target.getXCoord(), target.getYCoord(), target.getWidth(), NECESSARY_TEXTURES);

        // Any duration other than -1 gives a fixed lifetime of 31. A duration of -1 is kept as the
        // lifetime and switches looping on.
        if (duration != -1) {
            lifetime = 31;
        } else {
            lifetime = duration;
            animation_looping = true;
        }
        animation_frame = 0;
        animation_rows = 4;
        animation_columns = 4;
        animation_total_frames = 16;

        creator = target;

    }

    @Override
    public void move() {

        super.move();

        x_coord = creator.getXCoord();
        y_coord = creator.getYCoord();

        animation_frame += (frames_existed % 2);
        // Only a looping effect wraps its frame back to 0 after frame 15.
        if (animation_looping) {
            animation_frame = animation_frame % animation_total_frames;
        }

    }

}

/*
 * Slides an intro banner in beside the player, holds it on the player, slides it back out, then
 * finishes. The direction depends on whether the player's rotation is 0. At 0 the banner starts 5
 * units left and 1 above and moves right; otherwise it starts 5 right and 1 below, rotated 180,
 * and moves left.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Intro extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{10});

    public BattleEffect_Minor_Intro(final float width) {

        super(-5, 0, width, NECESSARY_TEXTURES);

        if (BattleRenderer.player.getRotation() == 0) {
            y_coord = BattleRenderer.player.getYCoord() + 1;
            x_coord = BattleRenderer.player.getXCoord() - 5;
        } else {
            y_coord = BattleRenderer.player.getYCoord() - 1;
            x_coord = BattleRenderer.player.getXCoord() + 5;
            rotation_degrees = 180;
        }
        scale_factor_y = scale_factor_y / 2;
        lifetime = -1;
    }

    @Override
    public void move() {

        super.move();

        // 5/15 per frame covers the 5 units in 15 frames, both on entry (frames below 15) and on
        // exit (frames above 75). In between, the banner is locked to the player's x.
        if (frames_existed < 15 || frames_existed > 75) {
            if (rotation_degrees == 0) {
                x_coord += 5f / 15f;
            } else {
                x_coord -= 5f / 15f;
            }
        } else {
            x_coord = BattleRenderer.player.getXCoord();
        }

        if (frames_existed > 90) {
            finished = true;
            // A player who paused during the intro starts the battle with Resume.
            if (BattleActivity.player_ready_to_resume)
                BattleRenderer.running = true;
        }

    }

}

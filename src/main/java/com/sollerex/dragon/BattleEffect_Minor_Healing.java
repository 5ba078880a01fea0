/*
 * Shows a healing animation that tracks a creature from animate() and follows the player's
 * rotation. It can also describe itself as a semicolon-delimited command string.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Healing extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{35});

    public BattleEffect_Minor_Healing(BattleCreature target, float[] col) {
        super(target.getXCoord(), target.getYCoord(), target.getWidth(), NECESSARY_TEXTURES);

        creator = target;
        animation_frame = 0;
        animation_rows = 8;
        animation_columns = 4;
        animation_total_frames = 32;
        lifetime = 63;
        colors = col;
        rotation_degrees = (float) BattleRenderer.player.getRotation();

    }

    @Override
    public void animate() {

        x_coord = creator.getXCoord();
        y_coord = creator.getYCoord();
        rotation_degrees = (float) BattleRenderer.player.getRotation();

        // Advancing only on odd frames stretches the 32-frame sheet across the 63-frame lifetime.
        animation_frame += frames_existed % 2;

    }

    @Override
    public String createMinorInsertCommandString() {

        // The string is 24;1; followed by the creature's shared list index and the four colour
        // components, each ending in a semicolon.
        return "24;1;" + creator.getSharedCreaturesListIndex() + ";"
                + colors[0] + ";" + colors[1] + ";" + colors[2] + ";"
                + colors[3] + ";";

    }

}

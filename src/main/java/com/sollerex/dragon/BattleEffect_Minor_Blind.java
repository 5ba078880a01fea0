/*
 * Black blindness overlay that sits just ahead of the afflicted creature for the given duration,
 * looping a 32-frame animation at half the frame rate.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Blind extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 81 } } );

    public BattleEffect_Minor_Blind( BattleCreature creator , int duration ) {
        super((float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0)), (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0)), creator.getWidth(), NECESSARY_TEXTURES);
        this.creator = creator;
        animation_frame = 0;
        animation_rows = 8.0f;
        animation_columns = 4.0f;
        animation_total_frames = 32;
        animation_looping = true;
        // The rotation follows the player's rotation, not the creator's, both here and in every
        // move().
        rotation_degrees = (float) BattleRenderer.player.getRotation();
        lifetime = duration;
        // Black with full alpha.
        colors = new float[] {0.0f,0.0f,0.0f,1.0f};
    }

    @Override
    public void move(){
        super.move();
        animation_frame += (frames_existed % 2);
        animation_frame %= animation_total_frames;
        rotation_degrees = (float) BattleRenderer.player.getRotation();
        // Starts 2/5 of a width ahead of the creature, then from the first move on stays 1/4 width
        // ahead along the creature's facing.
        x_coord = (float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90.0)) * (1.0 * creator.getWidth() / 4.0));
        y_coord = (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90.0)) * (1.0 * creator.getWidth() / 4.0));
    }

}

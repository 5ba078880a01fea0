/*
 * Looping fire overlay that stores the burning target as its creator, so each move() snaps it onto
 * the target's position and rotation for the given duration.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Burning extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 44 } } );

    public BattleEffect_Minor_Burning( BattleCreature target , int duration ){
        super( target.getXCoord() , target.getYCoord() , target.getWidth() , NECESSARY_TEXTURES );

        // Faces opposite the target, e.g. rotation 270 gives (270 + 180) % 360 = 90.
        this.rotation_degrees = (float) ((target.getRotation() + 180 ) % 360.0);
        this.lifetime = duration;
        this.animation_frame = 0;
        this.animation_rows = 8.0f;
        this.animation_columns = 4.0f;
        this.animation_total_frames = 32;
        this.animation_looping = true;
        this.creator = target;

    }

    @Override
    public void move( ) {
        super.move();
        x_coord = creator.getXCoord();
        y_coord = creator.getYCoord();
        rotation_degrees = (float) ((creator.getRotation() + 180 ) % 360.0);
        // Advances every other frame and wraps at 32.
        animation_frame += (frames_existed % 2);
        animation_frame %= animation_total_frames;
    }

}

/*
 * Colored explosion that shows one frame of an 8 by 4 sheet per move for 24 frames.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Explosion extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 122 } });

    BattleEffect_Minor_Explosion( double x , double y , double w , float[] colors ){
        super( (float) x, (float) y, (float) w , NECESSARY_TEXTURES );
        lifetime = 24;
        animation_frame = 0;
        animation_rows = 8.0f;
        animation_columns = 4.0f;
        // Keeps the caller's color array itself, so later changes to that array change this
        // effect.
        this.colors = colors;
    }

    @Override
    public void move(){
        super.move();
        animation_frame++;
    }

}

/*
 * Short blood spurt that shows one sprite frame per move for 15 frames at a fixed rotation.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Bloodspurt extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 74 } } );

    BattleEffect_Minor_Bloodspurt( float x , float y , float w , float r){
        super( x , y , w , NECESSARY_TEXTURES );

        lifetime = 15;
        rotation_degrees = r;
        animation_frame = 0;
        animation_rows = 4.0f;
        animation_columns = 4.0f;

    }

    @Override
    public void move(){
        super.move();
        animation_frame++;
    }

    @Override
    public String createMinorInsertCommandString(){
        //type;team;x_coord;y_coord;width;rotation_degrees
        return("24;0;" + x_coord + ";" + y_coord + ";" + width + ";" + rotation_degrees + ";");
    }

}

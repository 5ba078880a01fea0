/*
 * Daze marker, half the creature's width, that spins over the afflicted creature for the given
 * duration.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_Daze extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 67 } } );

    /**
     * Spin offset in degrees added to the creature's rotation, +4 per move modulo 360; for example
     * 89 moves give 356 and the next move gives 0.
     */
    private int additional_rotation;

    public BattleEffect_Minor_Daze( BattleCreature creator , int duration ){
        super( (float) ( creator.getXCoord() + Math.cos( Math.toRadians( creator.getRotation() + 90.0 )) * ( 2.0 * creator.getWidth() / 5.0)) , (float) ( creator.getYCoord() + Math.sin( Math.toRadians( creator.getRotation() + 90.0 )) * ( 2.0 * creator.getWidth() / 5.0 )) , creator.getWidth() / 2.0f , NECESSARY_TEXTURES );
        this.creator = creator;
        lifetime = duration;
        rotation_degrees = (float) creator.getRotation();
    }

    @Override
    public void move(){
        super.move();
        additional_rotation += 4;
        additional_rotation %= 360;
        // Follows the creature 1/4 width ahead of its centre along its facing, after starting 2/5
        // width ahead.
        x_coord = (float) ( creator.getXCoord() + Math.cos( Math.toRadians( creator.getRotation() + 90.0 )) * ( 1.0 * creator.getWidth() / 4.0));
        y_coord = (float) ( creator.getYCoord() + Math.sin( Math.toRadians( creator.getRotation() + 90.0 )) * ( 1.0 * creator.getWidth() / 4.0));

        rotation_degrees = (float) ( creator.getRotation() + additional_rotation );
    }

}

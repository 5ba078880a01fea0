/*
 * Each move() drains the ability's charge, keeps the ring in front of the creator and counts how
 * long it has been growing in charge_counter. When the creator stops charging, the ring fires one
 * ChargedRay with that count and then shrinks by a fixed step per frame until it is small enough
 * to end.
 */
package com.sollerex.dragon;

// Ring that grows while the creator charges, then fires a ChargedRay and shrinks away.
public class BattleEffect_Minor_ChargedRing extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[]{ 42 }, BattleEffect_ChargedRay.NECESSARY_TEXTURES );

    /**
     * Makes sure only one ray is fired and that the shrink rates are computed only once.
     */
    private boolean ray_fired = false;
    private int charge_counter = 0;
    private float x_reduction_rate , y_reduction_rate;

    public BattleEffect_Minor_ChargedRing( BattleCreature creator , BattleAbility source ){
        super((float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0)), (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0)), creator.getWidth() / 20.0f, NECESSARY_TEXTURES);
        this.creator = creator;
        source_ability = source;
        rotation_degrees = (float) creator.getRotation();
        animation_frame = 0;
        animation_rows = 4.0f;
        animation_columns = 4.0f;
        animation_total_frames = 16;
        animation_looping = true;
        scale_factor_y *= 0.3;
    }

    @Override
    public void move(){
        super.move();

        // Charge drops by chargeCost on every frame the ring exists and is clamped so it never
        // falls below 0.
        source_ability.setCurrentCharge( Math.max( source_ability.getCurrentCharge() - source_ability.getChargeCost() , 0.0 ));

        if ( frames_existed < 180.0f && ! ray_fired ){
            // Grows linearly toward half the creator's width at frame 180 and stops growing after
            // that or once the ray is fired; the y scale stays at 30% of x.
            scale_factor_x = creator.getWidth() / 2.0f * frames_existed / 180.0f;
            scale_factor_y = scale_factor_x * 0.3f;
        }
        if ( frames_existed < 180.0f && ! ray_fired ){
            // Counts the growing frames under the same 180-frame limit; the count is passed to the
            // ray.
            charge_counter += 1;
        }
        animation_frame += (frames_existed % 2);
        animation_frame %= animation_total_frames;
        rotation_degrees = (float) creator.getRotation();
        x_coord = (float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0));
        y_coord = (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90.0)) * (2.0 * creator.getWidth() / 5.0));

        // Creators other than the player stop charging on their own at frame 120.
        if ( frames_existed == 120.0f && ! ( creator instanceof BattleCreature_Player )) { creator.setChargingRay( false ); }

        if ( ! creator.isChargingRay() ){
            if ( ! ray_fired ){
                BattleRenderer.battleEffectsList.add( new BattleEffect_ChargedRay( creator , source_ability , charge_counter ));
                // The shrink steps bring the ring to zero size after charge_counter more frames,
                // e.g. a scale of 0.5 after 60 counted frames shrinks by about 0.0083 per frame.
                x_reduction_rate = scale_factor_x / charge_counter;
                y_reduction_rate = scale_factor_y / charge_counter;
                ray_fired = true;
            }
            scale_factor_x -= x_reduction_rate;
            scale_factor_y -= y_reduction_rate;
        }
        // The effect ends once the x scale falls below 0.04 after the ray has fired.
        if ( scale_factor_x < 0.04 && ray_fired ){
            finished = true;
        }

    }

}

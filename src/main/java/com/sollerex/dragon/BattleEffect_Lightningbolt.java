/*
 * Draws a lightning bolt from a start point to the nearest unhit on-screen enemy closer than 4.0
 * and chains it on to more enemies. The long constructor runs the search through initialEffect().
 * On a hit it damages and shocks the target, adds it to the hitlist shared by the whole chain, and
 * may queue a follow-up bolt that starts at the target with currentJumps + 1. The sprite is
 * stretched to the found length and centred halfway along it. With no target the bolt points along
 * the creator's facing with length 3.0. The short constructor skips the search and sizes the bolt
 * from a given length.
 */
package com.sollerex.dragon;

import java.util.ArrayList;

/**
 * Lightningbolt attack that scales its length to the nearest enemy found. On the first jump only
 * enemies within about 22 degrees of the creator's facing are considered; later jumps consider
 * every direction. Inflicts Minor_Shock and jumps on to further targets up to maxJumps.
 */
public class BattleEffect_Lightningbolt extends BattleEffect {


    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[]{ 75 }, BattleEffect_Minor_Shock.NECESSARY_TEXTURES );

    private boolean target_found = false;
    /**
     * shortest_distance starts at 4.0, so only enemies strictly closer than that can be chosen;
     * after the search it holds the bolt length.
     */
    private double distance,true_angle,shortest_distance = 4.0;
    private double facing_angle;
    private double creator_angle;

    /**
     * Counts every on-screen, unhit enemy the search sees, whatever its angle or distance.
     */
    private int potential_targets = 0;
    private int currentJumps = 0, maxJumps = 0;
    private BattleCreature target;

    public BattleEffect_Lightningbolt( BattleCreature creator , BattleAbility source , float x , float y , float rotation , double shortest_distance ){
        super( x , y , 2 * creator.getWidth() , NECESSARY_TEXTURES );
        this.creator = creator;
        source_ability = source;
        rotation_degrees = rotation;
        lifetime = 15;
        animation_frame = 0;
        animation_rows = 4.0f;
        animation_columns = 4.0f;
        type = 28;

        // The length comes straight from the argument and scale_factor_y is half of it, e.g. 3.0
        // gives width 3.0 and scale_factor_y 1.5.
        this.shortest_distance = shortest_distance;
        this.width = (float) this.shortest_distance;
        scale_factor_x = creator.getWidth();
        scale_factor_y = width / 2.0f;
    }

    public BattleEffect_Lightningbolt( BattleCreature creator , BattleAbility source , float x , float y ,  int currentJumps , int maxJumps , ArrayList< BattleCreature > hitlist ){
        super( x , y , 2 * creator.getWidth() , NECESSARY_TEXTURES );
        this.creator = creator;
        source_ability = source;
        // The list is kept by reference and handed to every bolt this one spawns, so an enemy can
        // be struck at most once per chain.
        this.hitlist = hitlist;
        this.currentJumps = currentJumps;
        this.maxJumps = maxJumps;

        // Heading used for the cone test and the start offset is rotation + 90, e.g. rotation 0
        // gives 90 degrees.
        creator_angle = (creator.getRotation() + 90.0) % 360.0;
        // Only the first bolt is pushed forward by 2/5 of the creator's width; chained bolts start
        // exactly at the previous target.
        if ( currentJumps == 0 ) {
            x_coord = (float) ( x_coord + Math.cos(Math.toRadians(creator_angle)) * (  2 * creator.getWidth() / 5.0 ));
            y_coord = (float) ( y_coord + Math.sin(Math.toRadians(creator_angle)) * (  2 * creator.getWidth() / 5.0 ));
        }
        lifetime = 15;
        animation_frame = 0;
        animation_rows = 4.0f;
        animation_columns = 4.0f;
        type = 28;

        initialEffect();
    }

    @Override
    protected void initialEffect() {
        for ( BattleCreature creature : BattleRenderer.battleCreaturesList ) {
            if ( creature.isOnScreen() && creature.getTeam() != creator.getTeam()
                    && ! hitlist.contains( creature )) {
                potential_targets++;
                true_angle = Math.toDegrees(BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, creature.getXCoord(), x_coord));
                // Negative angles are moved into the positive range by adding 360.
                if (true_angle < 0.0) {
                    true_angle += 360.0;
                }
                // Offset between the direction to the creature and the heading, e.g. heading 90
                // and creature at 100 degrees gives 10.
                facing_angle = true_angle - creator_angle;

                int angle1 = 22;
                int angle2 = 338;
                // The first jump accepts only offsets with magnitude at most 22 or at least 338,
                // which also covers offsets wrapping past 360; later jumps use 360 and 0, which
                // accept every offset.
                if ( currentJumps > 0 ) {angle1 = 360; angle2 = 0; }

                if (Math.abs(facing_angle) <= angle1 || Math.abs(facing_angle) >= angle2) {
                    distance = BattleRenderer.calculateDistance( creature.getXCoord() , x_coord , creature.getYCoord() , y_coord );
                    if ( distance < shortest_distance ) {
                        shortest_distance = distance;
                        // The creator's rotation plus the offset equals true_angle - 90, so
                        // rotation_degrees + 90 later points straight at the target.
                        rotation_degrees = (float) ( creator.getRotation() + facing_angle);
                        target_found = true;
                        target = creature;
                    }
                }
            }
        }

        // With no target the bolt keeps the creator's facing and a fixed length of 3.0, and it
        // damages nothing.
        if ( ! target_found ){
            rotation_degrees = (float) creator.getRotation();
            shortest_distance = 3.0;
        } else {
            target.damage( creator , source_ability.getDamage() , source_ability.getElement() , source_ability.getType() );
            BattleRenderer.battleEffectsMinorList.add( new BattleEffect_Minor_Shock( target , 1 ));
            onHit( target );
            hitlist.add( target );

            // potential_targets includes the enemy just hit, so more than 1 means another unhit
            // enemy was on screen; the chain stops once currentJumps reaches maxJumps.
            if ( currentJumps < maxJumps && potential_targets > 1) {
                BattleRenderer.battleEffectsList.add(new BattleEffect_Lightningbolt(creator, source_ability, target.getXCoord(), target.getYCoord() , currentJumps+1 , maxJumps ,  hitlist));
            }
        }
        this.width = (float) shortest_distance;
        scale_factor_x =  creator.getWidth();
        scale_factor_y = width / 2.0f;
        // Shifts the centre half the length along the bolt's direction so the stretched sprite
        // spans from start to end, e.g. length 2.0 shifts it by 1.0.
        x_coord = (float) ( x_coord + Math.cos( Math.toRadians( rotation_degrees + 90.0f )) * ( shortest_distance / 2.0 ));
        y_coord = (float) ( y_coord + Math.sin( Math.toRadians( rotation_degrees + 90.0f )) * ( shortest_distance / 2.0 ));
    }

    @Override
    protected void animate() {
        animation_frame++;
    }

    @Override
    protected void doEffect() {

    }

    @Override
    public String createInsertCommandString() {
        // Appends the bolt length after the base fields, ending with a semicolon.
        return (super.createInsertCommandString() + shortest_distance + ";");
    }
}

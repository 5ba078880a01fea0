/*
 * Draws a tinted, non-rotating square whose collision handling looks only at creatures of
 * targetClass or its subclasses. onCollide does not call the base push, so it moves no creature.
 */
package com.sollerex.dragon;

public class BattleObstacle_LimitedCollider extends BattleObstacle {

    Class targetClass;

    public BattleObstacle_LimitedCollider(double x, double y, double width, int whichTexture, float[] color, Class c) {
        super(x, y, width, whichTexture);

        targetClass = c;

        colors[0] = color[0];
        colors[1] = color[1];
        colors[2] = color[2];

        rotation_increment = 0;

        necessaryTextures.add(13);
    }

    @Override
    public void onCollide(BattleCreature creature) {

        // isAssignableFrom is true when the creature's runtime class is targetClass or extends or
        // implements it.
        if (targetClass.isAssignableFrom(creature.getClass())) {

        }

    }

}

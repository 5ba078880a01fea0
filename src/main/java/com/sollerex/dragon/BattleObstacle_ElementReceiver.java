/*
 * A stationary tinted marker that takes on the player's best element when touched, recolours
 * itself and bursts six sparks around the player. getElement exposes the current element to other
 * code. It does not call the base push, so the player is not shoved back.
 */
package com.sollerex.dragon;

public class BattleObstacle_ElementReceiver extends BattleObstacle {

    int element;

    public BattleObstacle_ElementReceiver(double x, double y, double width, int whichTexture, int element) {
        super(x, y, width, whichTexture);

        this.element = element;

        colors[0] = Element.COLORS[element][0] / 255.0f;
        colors[1] = Element.COLORS[element][1] / 255.0f;
        colors[2] = Element.COLORS[element][2] / 255.0f;

        rotation_increment = 0;

        necessaryTextures.add(13);
    }

    @Override
    public void onCollide(BattleCreature creature) {

        if (creature instanceof BattleCreature_Player && creature.getBestElement() != element) {
            // After this, the check fails on later frames until the player's best element changes
            // again.
            element = creature.getBestElement();

            colors[0] = Element.COLORS[element][0] / 255.0f;
            colors[1] = Element.COLORS[element][1] / 255.0f;
            colors[2] = Element.COLORS[element][2] / 255.0f;

            BattleEffect_Minor_Spark sparks = new BattleEffect_Minor_Spark(creature.getWidth() / 4.0f, 0.0, 3);
            int angle = randomgenerator.nextInt(60);

            sparks.addToMinorList();

            for (int i = 0; i < 6; i++) {
                sparks.addSpark(creature.getXCoord(), creature.getYCoord(), (60 * i + angle), (float)(0.025f + Math.abs(Math.cos(Math.toRadians(60 * i + angle))) * 0.025f));
            }
        }

    }

    public int getElement() {
        return element;
    }

}

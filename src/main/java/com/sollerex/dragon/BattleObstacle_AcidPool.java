/*
 * Draws a non-rotating acid pool with two animated bubbles and hurts creatures that stand in it.
 * The bubbles run the same 32-step cycle half a cycle apart and advance one step every third game
 * frame. Alpha follows a sine that fades each bubble in and out, and at the end of a cycle the
 * bubble jumps to a new random spot. Collisions deal damage and apply a status every tenth frame
 * without pushing the creature out.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleObstacle_AcidPool extends BattleObstacle {

    /**
     * Offsets stay within ±width/4 of the centre, and each bubble is width/2 across, so bubbles
     * stay inside the pool.
     */
    private float[][] bubbleOffset = new float[2][2];
    private int[] animationFrame = new int[2];
    private float[] alpha = new float[2];
    /**
     * Loop index shared by move and additionalDraw; both loops reset it before use.
     */
    private int i;
    private Quad bubbleQuad;

    public BattleObstacle_AcidPool(float x, float y, float width, int whichTexture) {
        super(x, y, width, 0, 0, whichTexture);

        bubbleQuad = new Quad(width / 2.0f);

        necessaryTextures.add(79);

        for (int i = 0; i < BattleEffect_Minor_Poisonstatus.NECESSARY_TEXTURES.length; i++) {
            necessaryTextures.add(BattleEffect_Minor_Poisonstatus.NECESSARY_TEXTURES[i]);
        }

        bubbleOffset[0][0] = -width / 4.0f + randomgenerator.nextFloat() * (width / 2.0f);
        bubbleOffset[0][1] = -width / 4.0f + randomgenerator.nextFloat() * (width / 2.0f);
        bubbleOffset[1][0] = -width / 4.0f + randomgenerator.nextFloat() * (width / 2.0f);
        bubbleOffset[1][1] = -width / 4.0f + randomgenerator.nextFloat() * (width / 2.0f);

        animationFrame[0] = randomgenerator.nextInt(32);
        // Starting 16 steps apart puts one bubble at full alpha while the other is faded out.
        animationFrame[1] = (animationFrame[0] + 16) % 32;

        shouldDrawOnMinimap = false;
    }

    @Override
    public void move() {
        super.move();

        if (BattleRenderer.framecounter % 3 == 0) { // only updates the bubbles every third frame
            for (i = 0; i < 2; i++) {
                animationFrame[i]++;
                // Example: step 16 gives sin(pi/2) = 1, full brightness; steps 0 and 32 give 0.
                alpha[i] = (float)Math.sin(Math.PI * (animationFrame[i] / 32.0));
                if (animationFrame[i] == 32) {
                    animationFrame[i] = 0;
                    bubbleOffset[i][0] = (float)(-width / 4.0 + randomgenerator.nextFloat() * (width / 2.0));
                    bubbleOffset[i][1] = (float)(-width / 4.0 + randomgenerator.nextFloat() * (width / 2.0));
                }
            }
        }

    }

    @Override
    protected void additionalDraw(GL10 gl) {

        for (i = 0; i < 2; i++) {
            gl.glPushMatrix();
            gl.glTranslatef(bubbleOffset[i][0], bubbleOffset[i][1], 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(79).texture[0]);
            gl.glColor4f(0, 1.0f * alpha[i], 0, 1.0f * alpha[i]);
            bubbleQuad.draw(gl, animationFrame[i], 8.0f, 4.0f);
            gl.glPopMatrix();
        }

    }

    @Override
    public void onCollide(BattleCreature creature) {

        // Runs only on frames divisible by 10, so a creature in the pool takes 10 damage and a new
        // status at most once per 10 frames; super.onCollide is not called, so it is not pushed
        // out.
        if (BattleRenderer.framecounter % 10 == 0) {
            creature.damage(10.0f, 0);
            creature.applyStatus(new BattleStatus(0, creature, 100, 100, 300, 30, 0));
        }
    }

}

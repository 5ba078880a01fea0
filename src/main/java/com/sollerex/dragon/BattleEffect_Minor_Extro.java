/*
 * Plays the end-of-battle banner, then hands the battle results back to the calling Activity. A
 * victory or defeat texture slides vertically to the centre over 30 frames while a full-screen
 * tint fades in. At frame 60, move() packs the results into an Intent, sets it as the Activity
 * result and finishes the Activity. move() times everything by frames_existed from the base class
 * and writes background_colors, which draw() uses for the backdrop quad before it draws the
 * banner. The Context passed in must be an Activity, because move() casts it to one.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Minor_Extro extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{68, 69});

    private boolean victory;
    private float[] background_colors;
    private Context context;

    public BattleEffect_Minor_Extro(Context context, boolean v) {

        super(0, -5, 2.5f, NECESSARY_TEXTURES);

        background_colors = new float[4];

        // Halves the banner's height relative to the base scale set from width 2.5.
        scale_factor_y = scale_factor_y / 2;
        this.context = context;
        victory = v;

        if (v) {
            textureNumber = 68;
        } else {
            textureNumber = 69;
            // The defeat banner starts above the centre at y 5 and slides down; the victory banner
            // keeps y -5 from the super call and slides up.
            y_coord = 5;
        }

    }

    @Override
    public void move() {

        super.move();

        if (victory) {
            if (frames_existed < 30) {
                // 5/30 per frame covers the 5 units from -5 to 0 in 30 frames. Alpha, red and
                // green each reach 0.3 in that time, giving a yellow tint, while blue stays 0.
                y_coord += 5f / 30f;

                background_colors[3] += 0.01f;
                background_colors[0] += 0.01f;
                background_colors[1] += 0.01f;
            } else {
                y_coord = 0;

                // The equality test makes the result fire exactly once; from frame 30 to 59 the
                // banner is simply held at the centre.
                if (frames_existed == 60) {
                    Intent returnIntent = new Intent();
                    // The subtraction and division are done on longs, so d holds whole elapsed
                    // seconds: 12.9 s gives 12.0.
                    double d = ((System.currentTimeMillis()
                            - BattleRenderer.start_time) / 1000);
                    returnIntent.putExtra("duration", d);
                    returnIntent.putExtra("victory", true);
                    returnIntent.putExtra("kills",
                            BattleRenderer.player.getEnemiesDefeated());
                    returnIntent.putExtra("experience", BattleRenderer.player
                            .getEarnedExperience());
                    returnIntent.putExtra("scenario_number",
                            BattleRenderer.scenario.getScenarioNumber());
                    // Single mode 3 also reports the crop survival count and the produce
                    // difficulty level.
                    if (BattleRenderer.scenario.getSingleMode() == 3) {
                        returnIntent
                                .putExtra(
                                        "cropsSurvived",
                                        BattleRenderer.scenario
                                                .getCropsSurvived());
                        returnIntent.putExtra("produceDifficultyLevel",
                                BattleRenderer.scenario
                                        .getProduceDifficultyLevel());
                    }
                    ((Activity) context).setResult(Activity.RESULT_OK,
                            returnIntent);
                    BattleRenderer.victory = false;
                    ((Activity) context).finish();
                }
            }
        } else {
            if (frames_existed < 30) {
                y_coord -= 5f / 30f;

                // Defeat tints only alpha and red, each reaching 0.3 after 30 frames.
                background_colors[3] += 0.01f;
                background_colors[0] += 0.01f;
            } else {
                y_coord = 0;

                if (frames_existed == 60) {
                    Intent returnIntent = new Intent();
                    double d = ((System.currentTimeMillis() - BattleRenderer.start_time) / 1000);
                    returnIntent.putExtra("duration", d);
                    returnIntent.putExtra("victory", false);
                    returnIntent.putExtra("kills",
                            BattleRenderer.player.getEnemiesDefeated());
                    returnIntent.putExtra("experience",
                            BattleRenderer.player.getEarnedExperience() / 2);
                    ((Activity) context).setResult(Activity.RESULT_OK,
                            returnIntent);
                    BattleRenderer.defeat = false;
                    ((Activity) context).finish();
                }
            }
        }

    }

    public void draw(GL10 gl) {
        gl.glLoadIdentity();

        // First pass: a quad scaled by 4 at depth -4, with texture 0 bound and tinted by
        // background_colors, forms the fading backdrop.
        gl.glColor4f(background_colors[0], background_colors[1],
                background_colors[2], background_colors[3]);

        gl.glTranslatef(0, 0, -4.0f);
        gl.glScalef(4, 4, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

        quad.draw(gl);

        gl.glLoadIdentity();

        // Second pass draws the banner texture chosen in the constructor at its current sliding
        // position.
        gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);

        gl.glTranslatef(x_coord, y_coord, -4);
        gl.glScalef(scale_factor_x, scale_factor_y, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D,
                BattleRenderer.getTexture(textureNumber).texture[0]);
        quad.draw(gl);

    }
}

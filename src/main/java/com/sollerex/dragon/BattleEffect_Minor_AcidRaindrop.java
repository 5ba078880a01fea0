/*
 * Falling acid drop that shrinks and fades in over 12 frames, then leaves a splash three times its
 * width in its final colors.
 */
package com.sollerex.dragon;

public class BattleEffect_Minor_AcidRaindrop extends BattleEffect {

    public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( new int[][] { { 199 , 83 } });

    public final float[] baseColors;

    BattleEffect_Minor_AcidRaindrop( float x , float y , float w , float[] col ){
        super( x , y , w , NECESSARY_TEXTURES );
        // Both arrays are copies, so the fade never alters the caller's array, and baseColors
        // keeps the full values.
        this.colors = col.clone();
        baseColors = colors.clone();

        lifetime = 12;
    }

    @Override
    public void doEffect() {
        // Size goes from the full width toward 30% of the width as frames_existed nears lifetime.
        scale_factor_x = (float) ( this.width - ( 0.7 * this.width * ( frames_existed / lifetime )));
        scale_factor_y = scale_factor_x;
        for (i = 0; i < 4; i++) {
            // All four channels, alpha included, rise from 0 to full strength over the first 10
            // frames and then stay there.
            colors[i] = baseColors[i] * Math.min(1.0f, (float) frames_existed / 10.0f);
        }
    }

    @Override
    public void onFinished(){
        super.onFinished();
        BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Splash(x_coord, y_coord, width * 3, colors ));
    }

}

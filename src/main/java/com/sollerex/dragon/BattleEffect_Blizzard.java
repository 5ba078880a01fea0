/*
 * Creates a storm centred on its creator that fades in and out. Every frequency frames, it damages
 * on-screen creatures of other teams that are within a third of its width. Its network update
 * carries only its identifier.
 */
package com.sollerex.dragon;

public class BattleEffect_Blizzard extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{118}
	);

	public BattleEffect_Blizzard(BattleCreature creator, BattleAbility ability, float x, float y) {
		super(x, y, 10, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = ability;
		lifetime = source_ability.getDuration();
		animation_frame = 0;
		animation_total_frames = 32;
		animation_looping = true;
		animation_rows = 8;
		animation_columns = 4;

		rotation_degrees = (float) creator.getRotation();
		// Starts fully transparent black, so the fade-in begins from nothing.
		colors = new float[]{0, 0, 0, 0};
	}

	@Override
	protected void animate() {
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		// Animation and colour change only on even frames.
		if(frames_existed % 2 == 0){
			animation_frame += 1;
			animation_frame %= animation_total_frames;
			
			// Fade in over the first eighth, fade out over the last eighth
			if(frames_existed < lifetime / 8.0){
				// With lifetime 240, the fade window is 30 frames, so at frame 15 every channel is
				// 0.5.
				colors[0] = (float) (frames_existed / (lifetime / 8.0));
				colors[1] = (float) (frames_existed / (lifetime / 8.0));
				colors[2] = (float) (frames_existed / (lifetime / 8.0));
				colors[3] = (float) (frames_existed / (lifetime / 8.0));
			}else if(frames_existed > (lifetime * 7.0) / 8.0){
				// RGB decays 5% per even frame, while alpha falls linearly to 0 at the end of the
				// lifetime.
				colors[0] = (float) (colors[0] * .95);
				colors[1] = (float) (colors[1] * .95);
				colors[2] = (float) (colors[2] * .95);
				colors[3] = (float) (1 - ((frames_existed - ((lifetime * 7.0) / 8.0)) / (lifetime / 8.0)));
			}
		}
	}

	@Override
	protected void doEffect() {
		if(frames_existed % source_ability.getFrequency() == 0){
			for(BattleCreature c : BattleRenderer.battleCreaturesList){
				if(c.isOnScreen() && c.getTeam() != creator.getTeam()){
					// The width here is the 10 passed to super, so the radius is about 3.3.
					if(BattleRenderer.calculateDistance(c.getXCoord(), x_coord, c.getYCoord(), y_coord) < width / 3){
						c.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(c);
					}
				}
			}
		}
	}
	@Override
	public String createUpdateCommandString(){
		// Type code 9 plus the identifier, with no state fields.
		return "9;" + identifier + ";";
	}
	
	@Override
	public int interpretUpdateCommandString(String communiques, int startLine, int lineOfSplit){
		
		sIndex[0] = startLine;
		sIndex[1] = lineOfSplit;
		
		// Reads no tokens and returns lineOfSplit unchanged.
		return sIndex[1];
	}
}

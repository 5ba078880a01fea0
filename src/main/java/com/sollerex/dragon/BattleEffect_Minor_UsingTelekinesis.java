package com.sollerex.dragon;

/** Appears right in front of telekinesis-using creatures. */
public class BattleEffect_Minor_UsingTelekinesis extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{125}});
	
	public BattleEffect_Minor_UsingTelekinesis(BattleCreature originCreature) {
		// The effect is placed 2/5 of the creature's width ahead in its facing direction, and is
		// half the creature's width.
		super((float) (originCreature.getXCoord() + Math.cos(Math.toRadians(originCreature.getRotation() + 90)) * originCreature.getWidth() * 2 / 5d), 
			(float) (originCreature.getYCoord() + Math.sin(Math.toRadians(originCreature.getRotation() + 90)) * originCreature.getWidth() * 2 / 5d), 
			originCreature.getWidth() / 2f, NECESSARY_TEXTURES);
		creator = originCreature;
	}
	
	@Override
	protected void animate() {
		// First translates the sprite to somewhere in front of its parent creature.
		x_coord = (float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5d);
		y_coord = (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5d);
		// Rotates the sprite for visual interest.
		rotation_degrees += 4;
	}
	
	@Override
	protected void doEffect() {
		// If the creature's telekinesis stance is removed...
		if (creator.getUsingTelekinesis() == -1) finished = true;
	}
	
	@Override
	public String createMinorInsertCommandString() {
		// The creature is identified by its shared-list index, so both ends must hold the same
		// list order.
		return "24;5;" + creator.getSharedCreaturesListIndex() + ";";
	}
}

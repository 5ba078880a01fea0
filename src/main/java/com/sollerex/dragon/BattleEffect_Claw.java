/*
 * Draws a three-prong claw slash half the creator's width ahead of it, along rotation + 90°. The
 * constructor calls initialEffect, so enemies are hit only once, when the claw is created. After
 * that, animate keeps the slash in front of the moving creator and tilts the creator cosmetically.
 * It also grows the claw and then shrinks it, while doEffect can start the next claw with number -
 * 1. Even and odd numbers mirror the claw (20° against 160°) and the tilt direction, so a chain
 * alternates sides. onFinished clears the tilt.
 */
package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect_Claw extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{14,17},BattleEffect_Minor_Bloodspurt.NECESSARY_TEXTURES);

	private int number;
	private float claw_scale_y;
	private int claw_angle;
	private float claw_scale_x;
	private float claw_x_trans;
	private float claw_y_trans;
	private boolean empathic = false;

	public BattleEffect_Claw(BattleCreature creator, BattleAbility source, int number, boolean empathic) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.empathic = empathic;
		// In empathic mode the claw uses texture 17 drawn in white, and onHit copies the target's
		// affinities onto the creator; otherwise the claw takes the creator's colour.
		if (this.empathic) {
			textureNumber = 17;
			type = 86;
			colors = new float[]{1,1,1,1};
		} else {
			type = 84;
			colors = new float[]{creator.getColor(0), creator.getColor(1), creator.getColor(2), 1};
		}
		this.creator = creator;
		this.number = number;
		source_ability = source;

		// Moves the point from the creator's centre to the edge of its facing side: half its width
		// along rotation + 90°.
		x_coord += Math.cos(Math.toRadians(creator.getRotation()+90))*(creator.getWidth()*1)/2;
		y_coord += Math.sin(Math.toRadians(creator.getRotation()+90))*(creator.getWidth()*1)/2;

		lifetime = 16;
		// With lifetime 16, speed is width/16, so over the lifetime the prong offset slides from
		// +width/2 to -width/2 along claw_angle, crossing to the mirrored side.
		speed = (width/lifetime);
		claw_scale_y = creator.getWidth()/50.0f;
		if (number%2 == 0) {
			claw_angle = 20;
		} else {
			claw_angle = 160;
		}
		claw_scale_x = 0;

		// The starting offset is half the width along claw_angle; animate subtracts speed along
		// the same angle each frame.
		claw_x_trans = (float) ((Math.cos(Math.toRadians(claw_angle))*(width/2)));
		claw_y_trans = (float) ((Math.sin(Math.toRadians(claw_angle))*(width/2)));

		// Damage is applied here, once, from the offset point; later frames never hit again.
		initialEffect();
	}

	public BattleEffect_Claw(BattleCreature creator, BattleAbility source, int number) {
		this(creator, source, number, false);
	}

	@Override
	protected void initialEffect() {
		for (BattleCreature b : BattleRenderer.battleCreaturesList) {
			if (b.isOnScreen()) {
				if (b.getTeam() == creator.getTeam()) {
					continue;
				}
				// hitlist keeps a creature from being processed twice. A creature that dodges is
				// added as well, so it gets no second roll.
				if (!hitlist.contains(b)) {
					// Only the target's half-width counts, not the claw's width, so the slash
					// point must lie inside the target.
					if (BattleRenderer.calculateDistance(b.getXCoord(), x_coord, b.getYCoord(),
							y_coord) <= b.getWidth() / 2) {
						if (b.checkDodge(source_ability.getAccuracy())) {
							hitlist.add(b);
						} else {
							hitlist.add(b);
							b.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
							onHit(b);
							// Odd claws turn the blood spurt 140° from the creator's rotation to
							// match the mirrored slash.
							if (number%2 == 0) {
								BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Bloodspurt(x_coord, y_coord,
										width * 2, (float) creator.getRotation()));
							} else {
								BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Bloodspurt(x_coord, y_coord,
										width * 2, (float) (creator.getRotation() + 140)));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onHit(BattleCreature b) {
		super.onHit(b);
		// Affinities are copied only in empathic mode and only when the target has any.
		if (empathic && b.getAffinities() != null) {
			creator.setAffinities(b.getAffinities());
		}
	}

	@Override
	protected void animate() {
		x_coord = (float) (creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 1) / 2);
		y_coord = (float) (creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 1) / 2);
		// Even claws tilt the creator toward +15° and odd claws toward -15°, rising over the first
		// half of the lifetime and falling back over the second.
		if (number%2 == 0) {
			if (frames_existed < (lifetime/2)) {
				creator.setCosmeticRotation((frames_existed/lifetime)*15);
			} else {
				creator.setCosmeticRotation(((lifetime-frames_existed)/(lifetime/2))*15);
			}
		} else {
			if (frames_existed < (lifetime/2)) {
				creator.setCosmeticRotation((frames_existed/lifetime)*-15);
			} else {
				creator.setCosmeticRotation(((lifetime-frames_existed)/(lifetime/2))*-15);
			}
		}

		// Claw grows during the first half of its lifetime and shrinks during the second
		claw_scale_x = (float) ((frames_existed/(lifetime/2.0)
				- (int)((frames_existed-1)/(lifetime/2))*((frames_existed - (lifetime/2.0))/(lifetime/2.0))*2)*(width/2));

		claw_x_trans += (float) -Math.cos(Math.toRadians(claw_angle))*speed;
		claw_y_trans += (float) -Math.sin(Math.toRadians(claw_angle))*speed;
	}
	@Override
	protected void doEffect() {
		// Each claw with number > 1 adds one claw with number - 1, so a chain started at n gives
		// at most n claws, each on the opposite side to the last.
		if (frames_existed == lifetime/3 && number > 1) {
			BattleRenderer.battleEffectsList.add(new BattleEffect_Claw(creator, source_ability, number-1, empathic));
		}
	}

	@Override
	public void onFinished() {
		super.onFinished();
		// Clears the tilt this claw applied; a claw still running sets the tilt again in its own
		// animate.
		creator.setCosmeticRotation(0);
	}
	@Override
	public String createUpdateCommandString() {
		return 9 + ";" + identifier + ";";
	}

	@Override
	public int interpretUpdateCommandString(String commands, int startIndex, int endIndex) {
		sIndex[0] = startIndex;
		sIndex[1] = endIndex;
		return sIndex[1];
	}

	@Override
	public void draw(GL10 gl) {
		// Starts from the view around the player: identity, the player's Y offset, the prong
		// offset, and a counter-rotation by the player's rotation.
		gl.glLoadIdentity();
		gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
		gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
		gl.glTranslatef(claw_x_trans,claw_y_trans, 0);
		gl.glRotatef((float) (360-BattleRenderer.player.getRotation()), 0, 0, 1);
		x_distance = Math.abs(BattleRenderer.player.getXCoord() - x_coord);
		y_distance = Math.abs(BattleRenderer.player.getYCoord() - y_coord);

		player_x_sign = Math.signum(BattleRenderer.player.getXCoord());
		// cross_wrap_x_translate is the X offset measured through the map edge on the player's
		// side.
		cross_wrap_x_translate = player_x_sign*(BattleRenderer.MAP_SIZE/2 - Math.abs(BattleRenderer.player.getXCoord())) + player_x_sign*(BattleRenderer.MAP_SIZE/2 - Math.abs(x_coord));
		cross_wrap_x_determiner = (int) (x_distance/(BattleRenderer.MAP_SIZE - 5));
		// The determiner is 0 while the X gap to the player is under MAP_SIZE - 5, which leaves
		// the plain difference. At 1, the two difference terms cancel and only
		// cross_wrap_x_translate remains, so a claw near the opposite edge is drawn next to the
		// player.
		final_x_translate = (x_coord - BattleRenderer.player.getXCoord())
				+ cross_wrap_x_determiner*((BattleRenderer.player.getXCoord() - x_coord)
				+ cross_wrap_x_translate);

		player_y_sign = Math.signum(BattleRenderer.player.getYCoord());
		cross_wrap_y_translate = player_y_sign*(BattleRenderer.MAP_SIZE/2 - Math.abs(BattleRenderer.player.getYCoord())) + player_y_sign*(BattleRenderer.MAP_SIZE/2 - Math.abs(y_coord));
		// The Y axis uses the same wrap rule as X.
		cross_wrap_y_determiner = (int) (y_distance/(BattleRenderer.MAP_SIZE - 5));
		final_y_translate = (y_coord - BattleRenderer.player.getYCoord())
				+ cross_wrap_y_determiner*((BattleRenderer.player.getYCoord() - y_coord)
				+ cross_wrap_y_translate);

		gl.glTranslatef((float)final_x_translate, (float)final_y_translate, -4.0f);
		// Rotates by the creator's rotation plus claw_angle, so the prongs lie across the slash
		// direction.
		gl.glRotatef((float) creator.getRotation() + claw_angle, 0, 0, 1);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
		gl.glScalef(claw_scale_x, claw_scale_y,1);
		// Draws the middle prong, then one prong offset below it and one above, in the scaled
		// space set by glScalef.
		quad.draw(gl);
		gl.glTranslatef(0, -claw_scale_y*333, 0);
		quad.draw(gl);
		gl.glTranslatef(0, claw_scale_y*2*333, 0);
		quad.draw(gl);
	}

}

package com.sollerex.dragon;

/** Combat text that floats away in the direction the player is facing and disappears after its duration. */
public class BattleEffect_Minor_Text extends BattleEffect {
	private int message;
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{61, 6, 7}});
	private int duration;
	/** These are simply other names for the text's original x and y coordinates and width, kept for the purpose of "creating the command string". */
	private float initial_x, initial_y, initial_w;

	/** Creates new combat text to float in the given direction.
	 * @param messageType Selects the texture and color of the text.
	 * @param original_x_coord The x coordinate where this effect is supposed to spawn.
	 * @param original_y_coord The y coordinate where this effect is supposed to spawn.
	 * @param coordinate_width Some value which scales the text drawn on screen.
	 * @param effectLifespan How long the text lasts overall. */
	public BattleEffect_Minor_Text(int messageType, float original_x_coord, float original_y_coord, float coordinate_width, int effectLifespan) {
		super(original_x_coord, original_y_coord, coordinate_width, NECESSARY_TEXTURES);
		message = messageType;
		duration = effectLifespan;
		initial_x = original_x_coord;
		initial_y = original_y_coord;
		initial_w = coordinate_width;
		// Determines the texture and the base color of the text.
		if (message == 0) {
			// Message values other than 0, 1 and 4 leave the texture and colors as super set them.
			textureNumber = 6; colors = new float[]{0.9f, 0.9f, 0.9f, 1};
		}
		else if (message == 1) {
			textureNumber = 7; colors = new float[]{0.0f, 1f, 0.0f, 1};
		}
		else if (message == 4) {
			textureNumber = 61; colors = new float[]{0.9f, 0.9f, 0.9f, 1};
		}
		// Sets the rotation of the text to where the player is currently looking.
		rotation_degrees = (float) BattleRenderer.player.getRotation();
		lifetime = effectLifespan;
		// The text drifts 0.008 per move call. With a lifespan of 60, for example, it covers 0.48
		// units.
		speed = 0.008f;
	}
	
	@Override
	public void move() {
		super.move();
		rotation_degrees = (float) BattleRenderer.player.getRotation();	// Sets the text to float out of the in-game screen as how the player is rotated.
		// The +90 makes rotation 0 drift along +y, the same facing convention used for creatures.
		x_coord += Math.cos(Math.toRadians(rotation_degrees + 90)) * speed;
		y_coord += Math.sin(Math.toRadians(rotation_degrees + 90)) * speed;
	}
	
	@Override
	public String createMinorInsertCommandString() {
		// Only types 0 and 4 produce a command, and any other type returns null. The spawn values
		// are sent rather than the current position.
		if (message == 0 || message == 4) {
			return "24;4;" + message + ";" + initial_x + ";" + initial_y + ";" + initial_w + ";" + duration + ";";
		}
		return null;
	}
}

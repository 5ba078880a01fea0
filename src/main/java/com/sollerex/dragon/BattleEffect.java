package com.sollerex.dragon;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BattleEffect {
	
	protected BattleCreature creator;
	protected boolean finished = false;
	protected boolean projectile = false;
	
	
	protected boolean animation_looping = false;
	protected double final_x_translate;
	protected double final_y_translate;
	protected boolean slowed = false;
	/**
	 * Counted as a float but compared for equality with the int lifetime in move(), so a lifetime
	 * is reached only when the frame count lands on it exactly.
	 */
	protected float frames_existed = 0;
	protected int lifetime = -1; // It exists forever
	protected float colors[] = {1f, 1f, 1f, 1f}; // Red, green, blue and
													// transparency
	protected Quad quad = new Quad(2f);
	protected float x_coord;
	protected float y_coord;
	protected float width;
	protected float speed;
	protected float rotation_degrees = 0f;
	protected float scale_factor_x = 0.5f;
	protected float scale_factor_y = 0.5f;
	protected float angle_of_movement;
	protected int animation_frame = -1;
	protected int animation_total_frames = -1;
	
	protected BattleAbility source_ability;
	private boolean multiplayerDuplicate = false;
	
	protected int type;
	protected int identifier = 0;
	
	protected double x_distance;
	int turnDirection;
	double facing;
	double angle_between;
	double absolute_dif;
	protected double y_distance;
	protected double player_x_sign;
	protected double player_y_sign;
	protected double player_x_coord;
	protected double player_y_coord;
	protected double distance;
	protected float animation_rows;
	protected float animation_columns;
	protected float opposite_sign;
	protected int textureNumber;
	protected int cross_wrap_x_determiner;
	protected int cross_wrap_y_determiner;
	protected double cross_wrap_x_translate;
	protected double cross_wrap_y_translate;
	/**
	 * Cursor for parseNextValue(): sIndex[1] is the position of the ';' that ends the last value
	 * read, and sIndex[0] is where that value began.
	 */
	protected int sIndex[] = new int[2];
	protected boolean doNotTransmitInMultiplayer = false;
	/**
	 * Holds the constructor's own copy of the texture list, so later changes to the array the
	 * caller passed in do not reach it.
	 */
	protected final int necessaryTextures[];
	protected int i = 0;
	
	protected ArrayList<BattleCreature> hitlist = new ArrayList<BattleCreature>();
	
	protected Random randomgenerator = new Random();
	
	
	public BattleEffect(){
		textureNumber = -1;
		necessaryTextures = new int[0];
	}
	/**
	 * Half the width becomes the scale on both axes. The quad is built with 2f, so with a scale of
	 * width/2 it spans width units. The first texture in the list is the one bound in draw().
	 */
	public BattleEffect(float x, float y, float width, int textureNumbers[]) {
		this.width = width;
		scale_factor_x = width / 2f;
		scale_factor_y = scale_factor_x;
		x_coord = x;
		y_coord = y;
		
		if (textureNumbers.length > 0)
			textureNumber = textureNumbers[0];
		else
			textureNumber = -1;
		necessaryTextures = textureNumbers.clone();
	}
	
	public void move() {
		frames_existed += 1f;
		
		// With the default lifetime of -1 this test never passes, because frames_existed starts at
		// 1 here. Such an effect ends only through setFinished().
		if (frames_existed == lifetime){
			finished = true;
			hitlist.clear();
		}
		
		animate();
		doEffect();
		
		// Make sure that it's on the map
		if (x_coord > BattleRenderer.MAP_SIZE/2 || x_coord < -BattleRenderer.MAP_SIZE/2){
			opposite_sign = -(x_coord/Math.abs(x_coord));
			// With H = MAP_SIZE/2 and x_coord = H+0.3, opposite_sign is -1, so x_coord becomes -H
			// + 0.3.
			x_coord = (opposite_sign*(BattleRenderer.MAP_SIZE/2) - opposite_sign*(Math.abs(x_coord) - BattleRenderer.MAP_SIZE/2));
		}
		else if (y_coord > BattleRenderer.MAP_SIZE/2 || y_coord < -BattleRenderer.MAP_SIZE/2) {
			opposite_sign = -(y_coord/Math.abs(y_coord));
			y_coord =  (opposite_sign*(BattleRenderer.MAP_SIZE/2) - opposite_sign*(Math.abs(y_coord) - BattleRenderer.MAP_SIZE/2));
		}
		
	}
	
	
	// Overridden
	public void onHit(BattleCreature creature){
		// This is for things like bombs away or anything that happens once hit
		creature.setFlashingDuration(10);
		// The knockback, pull, absorb and psychic steps below are skipped when there is no source
		// ability, but the flash is still applied.
		if (source_ability != null){
			for (BattleStatus a : source_ability.getStatuses())
				creature.applyStatus(source_ability.getAbilityOwner(), a);
			
			// A storm-harbinger level of 4 gives a 12% chance, since nextInt(100) < 12. A new
			// stormcloud is added only while fewer than five are already in the effects list.
			if (source_ability.getStormHarbinger() > 0 && randomgenerator.nextInt(100) < source_ability.getStormHarbinger()*3){
				int cap = 0;
				for (BattleEffect b : BattleRenderer.battleEffectsList)
					if (b instanceof BattleEffect_Stormcloud)
						cap++;
				if (cap < 5)
					BattleRenderer.battleEffectsList.add(new BattleEffect_Stormcloud(creator, source_ability, creature.getXCoord(), creature.getYCoord(), true));
			}
			
			if (source_ability.getLordOfTheDeep() > 0 && randomgenerator.nextInt(100) < source_ability.getLordOfTheDeep()*5)
				BattleRenderer.battleEffectsList.add(new BattleEffect_Piranha(source_ability.getAbilityOwner(), source_ability, creature.getXCoord(), creature.getYCoord(), 0, true));
			
			// At level 1 the chance is 34%, and at level 3 or more it is certain. The creator is
			// healed by half the ability's damage.
			if (source_ability.getAbsorb() > 0 && randomgenerator.nextInt(100) < source_ability.getAbsorb()*34){
				creator.heal(source_ability.getDamage()*0.5, new float[] {1,0,0,1});
			}
			// calculateAngle gets the creature and effect positions in the opposite order to the
			// pull step below, so the two push the creature in opposite directions. A knockback of
			// 4 gives a momentum of 0.1, while pull is divided by 80, so the same level gives half
			// that amount.
			if (source_ability.getKnockback() > 0){
				double angle = BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, creature.getXCoord(), x_coord);
				double amount = source_ability.getKnockback()/40d;
				creature.applyMomentum((float)(amount), (float)(Math.toDegrees(angle)));
			}
			if (source_ability.getPull() > 0){
				double angle = BattleRenderer.calculateAngle(y_coord, creature.getYCoord(), x_coord, creature.getXCoord());
				double amount = source_ability.getPull()/80d;
				creature.applyMomentum((float)(amount), (float)(Math.toDegrees(angle)));
			}
			if (source_ability.getDisorient() > 0)
				creature.setSpinning(source_ability.getDisorient());
			// The chance of healing the creator by 50 is pureHope*10 percent, for example 30% when
			// pureHope is 3.
			if (source_ability.isPsychic()){
				if (source_ability.getAbilityOwner().getPureHope()*10 > randomgenerator.nextInt(100))
					creator.heal(50, new float[] {1,1,0,1});
			}
			if (creature.getMimic()){
				
				// For a dummy creature the local ability list is not changed. Only a message of
				// the form "29;<shared creature index>;<ability index>;" is written to the
				// Bluetooth service.
				if (creature instanceof BattleCreature_Dummy)
					BattleRenderer.mBluetoothService.write(("29;"+creature.getSharedCreaturesListIndex() + ";" + source_ability.getIndex()+";").getBytes());
				else if (creature.getAbility(creature.getMimicAbilityNumber()).getIndex() != source_ability.getIndex()){ // Only do the second part for the creature controlled by the local player
					// The old ability's charge carries over to the new one. The new ability is
					// inserted back at the same index, so the list keeps its order and size.
					double charge = creature.getAbilityList().remove(creature.getMimicAbilityNumber()).getCurrentCharge();
					BattleAbility newability = new BattleAbility(creature, source_ability.getIndex(), creature.getMimicAbilityNumber(), creature.getMimicLevel(), null);
					newability.setCurrentCharge(charge);
					newability.setPsychic(true);
					creature.getAbilityList().add(creature.getMimicAbilityNumber(), newability);
				}
				
			}
			
		}
	}
	
	public void onFinished(){
		
	}
	
	protected void initialEffect(){
		
	}
	
	protected void doEffect() {
		
	}
	
	protected void animate() {
		
	}
	
	protected String parseNextValue(String s){
		sIndex[0] = sIndex[1]+1;
		// This assumes another ';' follows. If none does, indexOf returns -1 and substring throws.
		// Example: for "9;3;1.5;" with sIndex[1] = 3, the value read is "1.5" and sIndex[1] moves
		// to 7.
		sIndex[1] = s.indexOf(";", sIndex[0]);
		return s.substring(sIndex[0], sIndex[1]);
	}
	
	
	public String createMinorInsertCommandString(){
		String val = null;
		
		return val;
	}
	
	/**
	 * Fields are in a fixed order after the "8;" tag. This needs source_ability and its owner to
	 * be non-null. Subclasses add their own fields after lifetime.
	 */
	public String createInsertCommandString(){
		String val = "8;";
		val += x_coord + ";";
		val += y_coord + ";";
		val += width + ";";
		val += rotation_degrees+ ";";
		val += identifier + ";";
		val += source_ability.getIndex()+ ";";
		val += source_ability.getAbilityOwner().getSharedCreaturesListIndex()+";";
		val += lifetime+";";
		
		return val;
	}
	
	/**
	 * The base class has no extra fields, so it only sets the cursor. Subclasses call this first
	 * and then read their own values with parseNextValue().
	 */
	public int interpretInsertCommandStringExtras(String s, int index0, int index1){
		sIndex[0] = index0;
		sIndex[1] = index1;
		return sIndex[1];
	}
	
	
	public String createUpdateCommandString(){
		String val = "9;";
		val += identifier+";";
		// Position is rounded to three decimals. For example, 1.23456 becomes Math.round(1234.56)
		// = 1235, which gives 1.235.
		val += ((float) Math.round(x_coord*1000))/1000+";";
		val += ((float) Math.round(y_coord*1000))/1000+";";
		val += rotation_degrees+";";
		val += speed+";";
		
		return val;
	}
	/**
	 * The identifier written by createUpdateCommandString() is not read here. Reading starts after
	 * index1, so index1 must be the ';' just before the x value. The values are read in the same
	 * order they are written: x, y, rotation, speed.
	 */
	public int interpretUpdateCommandString(String s, int index0, int index1){
		sIndex[0] = index0;
		sIndex[1] = index1;
		
		x_coord = Float.valueOf(parseNextValue(s));
		y_coord = Float.valueOf(parseNextValue(s));
		rotation_degrees = Float.valueOf(parseNextValue(s));
		speed = Float.valueOf(parseNextValue(s));
		
		return sIndex[1];
	}
	
	// Returns true if still turning
	public boolean turnToward(BattleCreature unit, float turn_rate){
		boolean still_turning = true;
		// Degrees between the x axis and the places, +360 to go from negative
		// angles to positive
		angle_between = (Math.toDegrees(BattleRenderer.calculateAngle(unit.getYCoord(), y_coord, unit.getXCoord(), x_coord)) + 360) % 360;
		// This bit makes sure facing is at least 0
		facing = ((rotation_degrees + 90) % 360 + 360) % 360;
		// Turn in whatever direction is closest to the unit
		turnDirection = 1;
		// Example: facing 350 and angle_between 10. The else branch compares 340 against 20, so
		// the turn is +1 through 20 degrees across 0.
		if (angle_between > facing) {
			if (angle_between - facing < 360 - angle_between + facing) {
				absolute_dif = angle_between - facing;
				turnDirection = 1;
			} else {
				absolute_dif = 360 - angle_between + facing;
				turnDirection = -1;
			}
		} else {
			if (facing - angle_between < 360 - facing + angle_between) {
				absolute_dif = facing - angle_between;
				turnDirection = -1;
			} else {
				absolute_dif = 360 - facing + angle_between;
				turnDirection = 1;
			}
		}
		// When the remaining gap is smaller than one step, the turn snaps exactly onto the target
		// and the method returns false. Otherwise it moves one full turn_rate.
		if (absolute_dif < turn_rate) {
			still_turning = false;
			rotation_degrees += turnDirection * absolute_dif;
		} else
			rotation_degrees += turnDirection * turn_rate;
		
		return still_turning;
	}
	
	/**
	 * Per-frame brightness and colour of the two overlapping frames in a looping animation,
	 * recalculated in each draw().
	 */
	private float looping_transparency_0;
	private float looping_transparency_1;
	private float looping_colors [][] = {{1,1,1}, {1,1,1}};
	
	
	public void draw(GL10 gl) {
		player_x_coord = BattleRenderer.player.getXCoord();
		player_y_coord = BattleRenderer.player.getYCoord();
		// Effects 5 or more units from the player are not drawn at all. The camera step then
		// rotates the world opposite to the player's rotation.
		if (BattleRenderer.calculateDistance(player_x_coord, x_coord, player_y_coord, y_coord) < 5){
			
			gl.glLoadIdentity();
			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
			gl.glTranslatef(0, BattleRenderer.PLAYER_Y_OFFSET, 0);
			gl.glRotatef((float) (360 - BattleRenderer.player.getRotation()), 0, 0, 1);
			// The unrotated draw has an angular offset of -90 degrees
			x_distance = Math.abs(player_x_coord - x_coord);
			y_distance = Math.abs(player_y_coord - y_coord);
			player_x_sign = Math.signum(player_x_coord);
			cross_wrap_x_translate = player_x_sign * ((BattleRenderer.MAP_SIZE / 2f) - Math.abs(player_x_coord)) + player_x_sign * ((BattleRenderer.MAP_SIZE / 2f) - Math.abs(x_coord));
			// This is 1 only when the effect and the player are at least MAP_SIZE-5 apart on this
			// axis, meaning they sit near opposite edges.
			cross_wrap_x_determiner = (int) (x_distance / (BattleRenderer.MAP_SIZE - 5));
			// When the determiner is 1, the offset becomes the distance across the seam. For a
			// MAP_SIZE of 20, a player at x=9 and an effect at x=-9 give 1 + 1 = 2, so the effect
			// is drawn 2 units to the right instead of 18 to the left.
			final_x_translate = (x_coord - player_x_coord) + cross_wrap_x_determiner * (player_x_coord - x_coord + cross_wrap_x_translate);
			player_y_sign = Math.signum(player_y_coord);
			cross_wrap_y_translate = player_y_sign * ((BattleRenderer.MAP_SIZE / 2f) - Math.abs(player_y_coord)) + player_y_sign * ((BattleRenderer.MAP_SIZE / 2f) - Math.abs(y_coord));
			cross_wrap_y_determiner = (int) (y_distance / (BattleRenderer.MAP_SIZE - 5));
			final_y_translate = (y_coord - player_y_coord) + cross_wrap_y_determiner * (player_y_coord - y_coord + cross_wrap_y_translate);
			gl.glTranslatef((float) final_x_translate, (float) final_y_translate, -4);
			gl.glRotatef(rotation_degrees, 0, 0, 1);
			
			
			// Bind the texture according to the set texture number,
			// which can be changed by child classes which change it
			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
			
			gl.glScalef(scale_factor_x, scale_factor_y, 1f);
			if (animation_looping){
				// The cycle is split into four quarters, with the two copies half a cycle apart
				// crossing in and out. With 8 total frames the quarter is 2, so at frame 1 the
				// first copy is at half its colour and alpha.
				if (animation_frame < animation_total_frames/4){
					// Light up the first one
					looping_transparency_0 = (float)(colors[3]*(animation_frame/(animation_total_frames/4.0)));
					looping_transparency_1 = colors[3];
					for (i = 0; i < 3; i++){
						looping_colors[0][i] = (float)(colors[i]*(animation_frame/(animation_total_frames/4.0)));
						looping_colors[1][i] = colors[i];
					}
				}
				else if (animation_frame < animation_total_frames*2/4){
					// Wind down the second one
					looping_transparency_0 = colors[3];
					looping_transparency_1 = (float)(colors[3]-colors[3] * (animation_frame-(animation_total_frames/4.0))/(animation_total_frames/4.0));
					for (i = 0; i < 3; i++){
						looping_colors[0][i] = colors[i];
						looping_colors[1][i] = (float)(colors[i]-colors[i] * (animation_frame-(animation_total_frames/4.0))/(animation_total_frames/4.0));
					}
				}
				else if (animation_frame < animation_total_frames*3/4){
					// Fully light up the second one
					looping_transparency_0 = colors[3];
					looping_transparency_1 = (float)(colors[3] * (animation_frame-(animation_total_frames*2/4.0))/(animation_total_frames/4.0));
					for (i = 0; i < 3; i++){
						looping_colors[0][i] = colors[i];
						looping_colors[1][i] = (float)(colors[i] * (animation_frame-(animation_total_frames*2/4.0))/(animation_total_frames/4.0));
					}					
				}
				else {
					// Wind down the first one
					looping_transparency_0 = (float)(colors[3]-colors[3]*(animation_frame - animation_total_frames*3/4.0)/(animation_total_frames/4.0));
					looping_transparency_1 = colors[3];
					for (i = 0; i < 3; i ++){
						looping_colors[0][i] = (float)(colors[i]-colors[i]*(animation_frame - animation_total_frames*3/4.0)/(animation_total_frames/4.0));
						looping_colors[1][i] = colors[i];
					}
				}
				gl.glColor4f(looping_colors[0][0], looping_colors[0][1], looping_colors[0][2], looping_transparency_0);
			}
			if (animation_frame == -1)
				quad.draw(gl);
			else{
				// A frame of -1 draws the whole texture. Any other value picks one cell from the
				// rows×columns sheet.
				quad.draw(gl, animation_frame, animation_rows, animation_columns);
				if (animation_looping){
					gl.glColor4f(looping_colors[1][0], looping_colors[1][1], looping_colors[1][2], looping_transparency_1);
					// The second copy is half a cycle ahead. With 8 frames, frame 6 pairs with
					// frame 2.
					quad.draw(gl, (animation_frame + (animation_total_frames/2))%animation_total_frames, animation_rows, animation_columns);
				}
			}
			
		}
	}

	public float getXCoord() {
		return x_coord;
	}
	
	public float getYCoord() {
		return y_coord;
	}
	
	
	public Quad getQuad() {
		return quad;
	}
	
	public float getRotation() {
		return rotation_degrees;
	}

	public void setRotation(float r) {
		rotation_degrees = r;
	}
	
	public float getAngleOfMovement() {
		return angle_of_movement;
	}

	public void setAngleOfMovement(float f) {
		angle_of_movement = f;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public void setFinished(boolean f) {
		finished = f;
	}
	
	public float getColor(int i) {
		return colors[i];
	}
	
	public BattleCreature getCreator() {
		return creator;
	}

	public void setCreator(BattleCreature c) {
		creator = c;
	}
	
	public float getWidth(){
		return width;
	}
	
	public boolean isProjectile() {
		return projectile;
	}
	
	public int getType() {
		return type;
	}
	
	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float s) {
		speed = s;
	}
	
	public void changeCoordsByAmount(double x_amount, double y_amount){
		x_coord += x_amount;
		y_coord += y_amount;
	}
	
	public void changeCoordsByEffect(double x_amount, double y_amount){
		x_coord += x_amount;
		y_coord += y_amount;
	}
	
	public void setSlowed(boolean b){
		slowed = b;
	}
	
	public boolean isSlowed() {
		return slowed;
	}
	
	public void setXCoord(float x){
		x_coord = x;
	}
	
	public void setYCoord(float y){
		y_coord = y;
	}
	
	public int getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(int i) {
		identifier = i;
	}
	
	public BattleAbility getSourceAbility() {
		return source_ability;
	}
	
	public void setSourceAbility(BattleAbility a) {
		source_ability = a;
	}
	
	public int getLifetime() {
		return lifetime;
	}
	
	public void setLifetime(int l) {
		lifetime = l;
	}
	
	public void setMultiplayerDuplicate(boolean dupe){
		multiplayerDuplicate = dupe;
	}
	
	public boolean getMultiplayerDuplicate(){
		return multiplayerDuplicate;
	}
	
	public void setFramesExisted(int i){
		frames_existed = i;
	}
	
	public static final int FIRE_SPARKS = 0;
	public static final int YELLOW_SPARKS = 1;
	public static final int GREEN_SPARKS = 2;
	public static final int PSY_SPARKS = 3;
	public static final int MINOR_BLOOD = 0;
	public static final int MINOR_HEALING = 1;
	public static final int MINOR_TEXT = 4;
	public static final int MINOR_STEAM = 6;
	
	public static final int EXP = 1;
	public static final int DODGE = 0;
	public static final int VICTORY = 2;
	public static final int DEFEAT = 3;
	public static final int MINOR_SONIC_CRY = 2;
	public static final int MINOR_LIGHTNING = 3;
	public static final int BLOCK = 4;
	public static final int MINOR_USING_TELEKINESIS = 5;
	
	/**
	 * Joins the arrays in the order given. For example, ({62}, {5, 7}) gives {62, 5, 7}, and
	 * passing no arrays gives an empty array.
	 */
	public static int [] asOneArray(final int[]... arrays){
		int length = 0;
		int i;
		for (i = 0; i < arrays.length; i ++)
			length += arrays[i].length;
		int therest[] = new int[length];
		int count = 0;
		for (i = 0; i < arrays.length; i ++)
			for (int j = 0; j < arrays[i].length; j ++){
				therest[count] = arrays[i][j];
				count++;
			}
			
		return therest;
	}
	
	public boolean shouldNotTransmitInMultiplayer(){
		return doNotTransmitInMultiplayer;
	}
	
	public void addToMajorList(){
		BattleRenderer.battleEffectsList.add(this);
	}
	
	public void addToMinorList(){
		BattleRenderer.battleEffectsMinorList.add(this);
	}
	
	
}

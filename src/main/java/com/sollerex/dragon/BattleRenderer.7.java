package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the battle and, in multiplayer, applies the semicolon-separated messages sent by the other
 * device. The shared battle state lives in static fields, so every instance reads and writes the
 * same player, scenario, lists and flags.
 */
public class BattleRenderer implements GLSurfaceView.Renderer {
    
    ////////////
    //GENERAL
    ////////////
    //objects
    public static BattleCreature_Player player;
    public static Scenario scenario;
    
    //variables
    public static boolean loading = false;
    /**
     * Read as a millisecond timestamp when the duration is reported after a disconnect.
     */
    public static long start_time;
    /**
     * Turn updates (command 2) are applied only while this is true. Command 27 and onDisconnect
     * clear it together with loading.
     */
    public static boolean running = false;
    public static boolean defeat = false;
    private int i;
    
    
    ///////////////
    //MULTIPLAYER
    ///////////////
    //objects
    public static BluetoothService mBluetoothService;
    /**
     * Creature numbers in messages are used directly as positions in this list, so both devices
     * must hold their creatures in the same order. A position past the end makes the message fail,
     * except in effect creation, where only that effect is dropped. As a CopyOnWriteArrayList, its
     * loops below iterate over a snapshot, so an add during the loop does not throw
     * ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<BattleCreature> sharedCreaturesList;
    public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
    /**
     * Effects are matched by identifier, not by position. Commands 9, 10 and 15 act on the first
     * match only.
     */
    public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
    
    //variables
    protected int[] sIndex = {0, 0};
    /**
     * Load state uses a received flag and an acknowledged flag: command 16 sets this one, and
     * command 17 sets loadMessageConfirmed. Player data uses the same pair with commands 18 and
     * 19.
     */
    protected boolean otherPlayerLoadComplete = false;
    protected boolean loadMessageConfirmed = false;
    protected boolean otherPlayerDataReceived = false;
    protected boolean playerDataReceiptConfirmed = false;
    /**
     * Guards command 23 so that obstacles are added only once.
     */
    protected boolean obstacleDataReceived = false;
    public static BattleCreature_Dummy otherPlayer;
    /**
     * Scratch buffers shared by every command; each message overwrites the values of the one
     * before. Two messages interpreted at the same time would mix their fields. The sizes cover
     * the highest index used: multi_int[7] in command 21 and multi_float[5] in ability 88.
     */
    protected int[] multi_int = new int[8];
    protected double[] multi_double = new double[5];
    protected boolean[] multi_boolean = new boolean[2];
    protected float[] multi_float = new float[6];
    /**
     * Set by command 27. onDisconnect checks it so that a quit is not treated as a lost link to
     * reconnect.
     */
    protected boolean other_player_quit = false;
    /**
     * Values of running and loading at the moment the link dropped, taken before both are cleared.
     */
    private boolean wasRunningOnDisconnect;
    private boolean wasLoadingOnDisconnect;
    /**
     * Counts reconnect attempts; onDisconnect holds the limits for host and client.
     */
    private int numberOfConnectionAttempts = 0;
    /**
     * Must be an Activity: the quit and disconnect dialogs cast it in order to finish the screen.
     */
    protected Context context;
    /**
     * Passed to the reconnect request, and it sets how many attempts are allowed.
     */
    private boolean isHost;
    
    
    //////////////////////
    //MESSAGE INTERPRETER
    //////////////////////
    
    protected boolean executeCommandString(String s) {
        // Applies one message. The first field is the command number. The rest are read in a fixed
        // order by parseNextValue, and checkForAppendedCommands then handles whatever follows.
        // Returns true when the command was recognised, even if it was ignored (turn updates while
        // not running, unknown abilities, duplicate data). Returns false for an unknown command
        // number, a number that fails to parse, or a list position out of range. Values applied
        // before such a failure stay applied.
        try {
            // Both cursors are reset so that each message is parsed from its start. The same
            // cursor is passed to the effects, which return the position where they stopped
            // reading.
            sIndex[0] = 0;
            sIndex[1] = 0;
            // With no separator, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. That is caught below as IndexOutOfBoundsException,
            // so an empty or unterminated message returns false.
            sIndex[1] = s.indexOf(";", sIndex[0]);
            // The command is parsed as a double and truncated, so "2" and "2.0" both select
            // command 2, and "2.9" also gives 2.
            int command = Double.valueOf(s.substring(sIndex[0], sIndex[1])).intValue();
            switch (command) {
                case 2: //taking turn
                    // Turn updates that arrive while the battle is not running are dropped, but
                    // still reported as handled. Fields: creature position, target x, target y,
                    // rotation, health, speed. The received target is set first. It is then
                    // replaced when a telekinesis effect created on this device, and not yet
                    // released, holds the creature, so the local hold wins over the sender's
                    // position.
                    if (running) {
                        //basic info
                        multi_int[0] = Integer.valueOf(parseNextValue(s));
                        multi_float[0] = Float.valueOf(parseNextValue(s));
                        multi_float[1] = Float.valueOf(parseNextValue(s));
                        multi_float[2] = Float.valueOf(parseNextValue(s));
                        multi_float[3] = Float.valueOf(parseNextValue(s));
                        multi_float[4] = Float.valueOf(parseNextValue(s));
                        
                        ((BattleCreature_Dummy) (sharedCreaturesList.get(multi_int[0]))).setTargetCoords(multi_float[0], multi_float[1]);
                        
                        //if a pawn is being telekinetically manipulated, take that into account
                        if (sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect() != null
                                && !sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect().getMultiplayerDuplicate()
                                && !((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).isReleased()) {
                            ((BattleCreature_Dummy) (sharedCreaturesList.get(multi_int[0]))).setTargetCoords(
                                    (float) ((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).getCoordsToMoveTo()[0],
                                    (float) ((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).getCoordsToMoveTo()[1]);
                        }
                        
                        sharedCreaturesList.get(multi_int[0]).setRotation((float) multi_float[2]);
                        sharedCreaturesList.get(multi_int[0]).setCurrentHealth(multi_float[3]);
                        sharedCreaturesList.get(multi_int[0]).setSpeed(multi_float[4]);
                        
                        //attributes additional information
                        checkForAppendedCommands(s);
                    }
                    return true;
                
                // Fields: target position, source position, amount, then two ints passed to damage
                // unchanged. Both creatures are looked up by list position.
                case 6: //damage taken
                    //basic info
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_double[0] = Double.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).damage(sharedCreaturesList.get(multi_int[1]), multi_double[0], multi_int[2], multi_int[3]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Fields: creature position, then two floats passed to applyMomentum in that
                // order.
                case 7: //momentum borrow
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).applyMomentum(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                
                // Builds a local copy of an effect created on the other device. The common fields
                // come in this order: four floats, identifier, ability index, owner position,
                // lifetime. Abilities 28, 57, 88, 92, 100, 102, 104 and 106 read further values
                // right after these. Those values must come before the extras read by
                // interpretInsertCommandStringExtras, because all of them share one cursor.
                case 8: //effect creation
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    // A list position out of range makes CopyOnWriteArrayList.get throw
                    // ArrayIndexOutOfBoundsException. That, or a null reference, only drops this
                    // effect, and the message still returns true. A malformed number is not caught
                    // here and fails the whole message. The effect joins battleEffectsList only
                    // after every field is read, so a failure never leaves a half-built copy in
                    // the list.
                    try {
                        BattleCreature ability_owner = sharedCreaturesList.get(multi_int[2]);
                        BattleAbility ability = new BattleAbility(multi_int[1], ability_owner);
                        // Starting value, kept for ability 90 and for abilities 100 and 102 when
                        // their sub-type matches no branch. It still gets the identifier and
                        // lifetime below, so later update and destroy messages can find it.
                        BattleEffect effect = new BattleEffect();
                        switch (multi_int[1]) {
                            //create the effect
                            case 0:
                                // Every copy below empties doEffect and initialEffect, so the base
                                // class logic for those does not run for the copy. Each one
                                // reports every move through changeCoordsByEffect as command 15,
                                // with its identifier, in the layout that case 15 reads:
                                // 15;identifier;x;y;
                                effect = new BattleEffect_VenomSpit(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 1:
                                effect = new BattleEffect_Poisontrail(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 2:
                                effect = new BattleEffect_GloomBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 3:
                                effect = new BattleEffect_ShadowCloak(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 5:
                                effect = new BattleEffect_BlackHole(ability_owner, ability, multi_float[0], multi_float[1], 4.0F) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 14:
                                effect = new BattleEffect_Fireball(ability_owner, ability, (float) ability_owner.getRotation(), false) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 15:
                                effect = new BattleEffect_ExplosiveEgg(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 16:
                                effect = new BattleEffect_Barrage(ability_owner, ability, 0.0, 0.0) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 17:
                                effect = new BattleEffect_Firebreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 18:
                                effect = new BattleEffect_FlameCloak(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 19:
                                // Detonation, ChargedRay, Starfall and the ability 71 Claw also
                                // receive the sent lifetime in their constructors.
                                effect = new BattleEffect_Detonation(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 20:
                                effect = new BattleEffect_Flare(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 28:
                                // Ability 28 reads one extra double after the common fields and
                                // passes it as the last constructor argument.
                                multi_double[0] = Double.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Lightningbolt(ability_owner, ability, multi_float[0], multi_float[1], multi_float[3], multi_double[0]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 29:
                                effect = new BattleEffect_LightningBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 30:
                                effect = new BattleEffect_Stormcloud(ability_owner, ability, multi_float[0], multi_float[1], false) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 32:
                                effect = new BattleEffect_Electrify(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 33:
                                effect = new BattleEffect_Whirlwinds(ability_owner, ability, 30) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 42:
                                effect = new BattleEffect_Photon(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 43:
                                effect = new BattleEffect_ChargedRay(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 44:
                                effect = new BattleEffect_Starfall(ability_owner, ability, (float) ability_owner.getRotation(), multi_float[0], multi_float[1], multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 46:
                                effect = new BattleEffect_ShieldOfLight(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 48:
                                effect = new BattleEffect_DivineRadiance(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 56:
                                effect = new BattleEffect_FrostBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 57:
                                // Ability 57 reads one extra int after the common fields.
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_HomingShards(ability_owner, ability, multi_int[4]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 58:
                                effect = new BattleEffect_Shatter(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 59:
                                effect = new BattleEffect_ChillingAura(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 60:
                                effect = new BattleEffect_FrozenShell(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 61:
                                effect = new BattleEffect_IceWall(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 62:
                                effect = new BattleEffect_Blizzard(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 70:
                                effect = new BattleEffect_HurlBoulder(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 71:
                                effect = new BattleEffect_Claw(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 72:
                                effect = new BattleEffect_MeteorRush(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 73:
                                effect = new BattleEffect_Block(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 74:
                                effect = new BattleEffect_SnakeVines(ability_owner, ability, (float) ability_owner.getRotation()) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 75:
                                effect = new BattleEffect_BrambleRing(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 76:
                                effect = new BattleEffect_MeteorCall(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 84:
                                effect = new BattleEffect_Claw(ability_owner, ability, 2) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 85:
                                effect = new BattleEffect_Charge(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 86:
                                effect = new BattleEffect_Claw(ability_owner, ability, 2, true) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 87:
                                effect = new BattleEffect_Compel(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 88:
                                multi_float[4] = Float.valueOf(parseNextValue(s));//param1
                                multi_float[5] = Float.valueOf(parseNextValue(s));//param2
                                effect = new BattleEffect_PsychicBlades(ability_owner, ability, multi_float[4], multi_float[5]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 89:
                                effect = new BattleEffect_Retreat(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 90:
                                //keeps the plain effect
                                break;
                                
                            case 91:
                                effect = new BattleEffect_Dominate(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 92:
                                // The extra int is the list position of the held creature; an
                                // out-of-range value drops the effect through the catch below.
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Telekinesis(ability_owner, ability, sharedCreaturesList.get(multi_int[4])) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                effect.setLifetime(-1);
                                break;
                                
                            case 100:
                                // Sub-type 1 creates a Splash. Any other value keeps the plain
                                // effect, which is still added to the list.
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                if (multi_int[4] == 1) {
                                    effect = new BattleEffect_Splash(ability_owner, ability, multi_float[3]) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                }
                                break;
                                
                            case 101:
                                effect = new BattleEffect_AcidRain(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 102:
                                // Sub-type 0 creates the shield. Sub-type 1 creates the
                                // projectile, which reads one more float. Other values keep the
                                // plain effect.
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                if (multi_int[4] == 0) {
                                    effect = new BattleEffect_StarfishShield(ability_owner, ability) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                } else if (multi_int[4] == 1) {
                                    multi_float[4] = Float.valueOf(parseNextValue(s));
                                    effect = new BattleEffect_StarfishShield_Projectile(ability_owner, ability, multi_float[0], multi_float[1], multi_float[2], multi_float[4], 0) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                }
                                break;
                                
                            case 103:
                                effect = new BattleEffect_SteamVent(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 104:
                                // The extra int is the list position of the trapped creature,
                                // looked up the same way as the owner.
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_BubbleTrap(ability_owner, ability, sharedCreaturesList.get(multi_int[4])) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 105:
                                effect = new BattleEffect_Jets(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            // Boolean.valueOf gives true only for "true" in any letter case; any
                            // other text gives false.
                            case 106: {
                                boolean passivelyGenerated = Boolean.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Piranha(ability_owner, ability, multi_float[0], multi_float[1], multi_float[3], passivelyGenerated) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                            }
                                
                            case 114:
                                effect = new BattleEffect_SwordSlash(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            // No field beyond the common ones is read, so appended commands in
                            // such a message are ignored.
                            default:
                                //unknown abilities create no effect
                                return true;
                        }
                        // Ability, identifier and lifetime from the sender replace whatever the
                        // constructor set. This runs after the switch, so it also replaces any
                        // lifetime set inside a case.
                        effect.setSourceAbility(ability);
                        effect.setIdentifier(multi_int[0]);
                        effect.setLifetime(multi_int[3]);
                        // Marks the copy so that checks such as the telekinesis test in command 2
                        // can tell it apart from effects created on this device.
                        effect.setMultiplayerDuplicate(true);
                        
                        //now take additional commands and pass them along
                        sIndex[1] = effect.interpretInsertCommandStringExtras(s, sIndex[0], sIndex[1]);
                        
                        //add to list
                        battleEffectsList.add(effect);
                        
                        //attributes additional information
                        checkForAppendedCommands(s);
                    } catch (ArrayIndexOutOfBoundsException eAIOOBE) {
                    } catch (NullPointerException eNPE) {
                    }
                    
                    return true;
                    
                // Each effect parses its own update fields and returns the new cursor. When no
                // effect has the identifier, the length of that payload is unknown, so appended
                // commands in the message are skipped. The message still returns true.
                case 9: //effect update
                    //get the identifier
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = 0;
                    
                    for (int i = 0; i < battleEffectsList.size(); i++) {
                        if (battleEffectsList.get(i).getIdentifier() == multi_int[0]) {
                            //use the effects own methods to determine what they want to receive
                            sIndex[1] = battleEffectsList.get(i).interpretUpdateCommandString(s, sIndex[0], sIndex[1]);
                            multi_int[1] = 1;
                            break;
                        }
                    }
                    if (multi_int[1] == 1) {
                        //now take additional commands and pass them along
                        checkForAppendedCommands(s);
                    }
                    
                    return true;
                    
                // Only the first effect with the identifier is finished; others sharing it stay.
                // Appended commands are read whether or not a match was found.
                case 10: //effect destruction
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    
                    for (BattleEffect i : battleEffectsList) {
                        if (i.getIdentifier() == multi_int[0]) {
                            i.setFinished(true);
                            break;
                        }
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Fields: creature position and one float passed with the invisibility switch;
                // this message only ever turns invisibility on.
                case 11: //enable invisibility
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setInvisibility(true, multi_float[0]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Uses changeCoordsByEffect; command 13 below has the same fields but calls
                // setCoordsByEffect.
                case 12: //impermanent coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).changeCoordsByEffect(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 13: //coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setCoordsByEffect(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                    
                // Only marks the creature finished, so the position of later creatures in the list
                // does not change here.
                case 14: //battle creature destruction
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).setFinished(true);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Counterpart of the messages that effect copies send from changeCoordsByEffect,
                // with the same layout of identifier, x and y.
                case 15: //effect impermanent coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    for (BattleEffect i : battleEffectsList) {
                        if (i.getIdentifier() == multi_int[0]) {
                            i.changeCoordsByEffect(multi_float[0], multi_float[1]);
                            break;
                        }
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Acknowledged with command 17 every time it arrives, so each copy of the notice
                // gets its own reply.
                case 16:
                    Log.d("MMD", "Received notice that other player's load is complete");
                    otherPlayerLoadComplete = true;
                    mBluetoothService.write(("17" + ";").getBytes()); //send confirmation
                    return true;
                
                // Only sets the flag; nothing is sent back.
                case 17:
                    Log.d("MMD", "Received confirmation that our load complete message was received");
                    loadMessageConfirmed = true;
                    return true;
                    
                // The receipt reply goes out before the duplicate check. A second copy of this
                // message is still acknowledged, but the other player is added only once. Nothing
                // after the player data is read as appended commands.
                case 18: //player data
                    //confirm receipt
                    mBluetoothService.write(("19" + ";").getBytes());
                    
                    //first, make sure we don't accidentally add data twice
                    if (otherPlayerDataReceived) return true;
                    
                    // The flag is set before any field is parsed. A copy of this message that
                    // fails to parse part way still counts as received, and later copies are
                    // skipped.
                    otherPlayerDataReceived = true;
                    
                    //player data
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_float[4] = Float.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    
                    double[] affinity = new double[7];
                    
                    affinity[0] = Double.valueOf(parseNextValue(s));
                    affinity[1] = Double.valueOf(parseNextValue(s));
                    affinity[2] = Double.valueOf(parseNextValue(s));
                    affinity[3] = Double.valueOf(parseNextValue(s));
                    affinity[4] = Double.valueOf(parseNextValue(s));
                    affinity[5] = Double.valueOf(parseNextValue(s));
                    affinity[6] = Double.valueOf(parseNextValue(s));
                    int[] stats = new int[3];
                    stats[0] = Integer.valueOf(parseNextValue(s));
                    stats[1] = Integer.valueOf(parseNextValue(s));
                    stats[2] = Integer.valueOf(parseNextValue(s));
                    
                    int[] status_resistance = new int[6];
                    status_resistance[0] = Integer.valueOf(parseNextValue(s));
                    status_resistance[1] = Integer.valueOf(parseNextValue(s));
                    status_resistance[2] = Integer.valueOf(parseNextValue(s));
                    status_resistance[3] = Integer.valueOf(parseNextValue(s));
                    status_resistance[4] = Integer.valueOf(parseNextValue(s));
                    status_resistance[5] = Integer.valueOf(parseNextValue(s));
                    
                    multi_boolean[0] = Boolean.valueOf(parseNextValue(s)); //mimic
                    
                    // An unknown name, a missing value or any other failure falls back to DEFAULT
                    // instead of rejecting the player. The wing reader below also logs the whole
                    // message.
                    Dragon.Body new_body;
                    try {
                        new_body = Dragon.Body.valueOf(parseNextValue(s));
                    } catch (Exception e) {
                        new_body = Dragon.Body.DEFAULT;
                    }
                    
                    Dragon.Wing new_wing;
                    try {
                        new_wing = Dragon.Wing.valueOf(parseNextValue(s));
                    } catch (Exception e) {
                        Log.d("MMD", "exception when reading wing type, using default, command was " + s);
                        new_wing = Dragon.Wing.DEFAULT;
                    }
                    
                    multi_int[6] = Integer.valueOf(parseNextValue(s));
                    
                    otherPlayer = new BattleCreature_Dummy (multi_int[1],
                                                        multi_float[0],
                                                        multi_float[1],
                                                        multi_float[2],
                                                        multi_float[3],
                                                        multi_float[4],
                                                        affinity,
                                                        multi_int[2],
                                                        mBluetoothService,
                                                        multi_int[3],
                                                        stats,
                                                        status_resistance,
                                                        new_wing,
                                                        new_body,
                                                        multi_int[6]);
                    // The cast binds before the division: the float is truncated first, then
                    // divided as an int. For example 10.9 becomes 10, and 10 / 4 gives 2.
                    otherPlayer.setExperienceValue((int) multi_float[4] / 4);
                    otherPlayer.setIdentifier(multi_int[0]);
                    otherPlayer.setTargetCoords( multi_float[1], multi_float[2] ); //to avoid movement when created
                    otherPlayer.setMimic(multi_boolean[0]);
                    scenario.addCreatureToBattle(otherPlayer);
                    return true;
                    
                case 19: //player data receipt confirmation
                    playerDataReceiptConfirmed = true;
                    return true;
                    
                // Same field order as player data up to the mimic flag, without the body name,
                // wing name and last int. There is no duplicate guard, so every copy adds another
                // creature. Unlike player data, it gets no receipt reply, and appended commands
                // are read.
                case 20: //creature data
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_float[4] = Float.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    
                    double[] affinity2 = new double[7];
                    
                    affinity2[0] = Double.valueOf(parseNextValue(s));
                    affinity2[1] = Double.valueOf(parseNextValue(s));
                    affinity2[2] = Double.valueOf(parseNextValue(s));
                    affinity2[3] = Double.valueOf(parseNextValue(s));
                    affinity2[4] = Double.valueOf(parseNextValue(s));
                    affinity2[5] = Double.valueOf(parseNextValue(s));
                    affinity2[6] = Double.valueOf(parseNextValue(s));
                    int[] stats2 = new int[3];
                    stats2[0] = Integer.valueOf(parseNextValue(s));
                    stats2[1] = Integer.valueOf(parseNextValue(s));
                    stats2[2] = Integer.valueOf(parseNextValue(s));
                    
                    int[] status_resistance2 = new int[6];
                    status_resistance2[0] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[1] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[2] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[3] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[4] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[5] = Integer.valueOf(parseNextValue(s));
                    
                    multi_boolean[0] = Boolean.valueOf(parseNextValue(s)); //mimic
                    
                    BattleCreature_Dummy h = new BattleCreature_Dummy (multi_int[1],
                                                        multi_float[0],
                                                        multi_float[1],
                                                        multi_float[2],
                                                        multi_float[3],
                                                        multi_float[4],
                                                        affinity2,
                                                        multi_int[2],
                                                        mBluetoothService,
                                                        multi_int[3],
                                                        stats2,
                                                        status_resistance2);
                    // Same truncate-then-divide rule as for the other player: 7.5 becomes 7, and 7
                    // / 4 gives 1.
                    h.setExperienceValue((int) multi_float[4] / 4);
                    h.setIdentifier(multi_int[0]);
                    h.setTargetCoords( multi_float[1], multi_float[2] ); //to avoid movement when created
                    h.setMimic(multi_boolean[0]);
                    scenario.addCreatureToBattle(h);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Wire order is type, caster, time, specified caster, tier, stored value,
                // resistance, then target. The target comes last but is the creature the status is
                // applied to.
                case 21: //status
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //status_type
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //caster
                    multi_int[2] = Integer.valueOf(parseNextValue(s)); //time
                    // The sent time is read only to move the cursor past it. Every status applied
                    // through this message is built with 9999 in its place, so the sender must
                    // still include the field, in this position.
                    multi_int[2] = 9999;
                    multi_int[7] = Integer.valueOf(parseNextValue(s)); //specified_caster
                    multi_int[3] = Integer.valueOf(parseNextValue(s)); //tier
                    multi_int[4] = Integer.valueOf(parseNextValue(s)); //stored_value
                    multi_int[5] = Integer.valueOf(parseNextValue(s)); //resistance_level
                    multi_int[6] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    
                    BattleCreature user = sharedCreaturesList.get(multi_int[6]);
                    BattleCreature caster = sharedCreaturesList.get(multi_int[1]);
                    BattleStatus new_status = new BattleStatus(multi_int[0], caster, multi_int[2], multi_int[7], multi_int[3], multi_int[4], multi_int[5]);
                    user.applyStatus(new_status);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Fields: creature position and one float passed to setSpinning.
                case 22: //spinning
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).setSpinning(multi_float[0]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 23: //obstacle data
                    //first, make sure we don't accidentally add data twice
                    if (obstacleDataReceived) return true;
                    
                    obstacleDataReceived = true;
                    
                    // A message holding only "23;" is three characters long. Such a message skips
                    // the loop but still rebuilds the sectors.
                    if (s.length() > 3) {
                        // Each group of four values becomes one obstacle. The loop continues while
                        // another separator follows sIndex[1]. indexOf returns -1 when none does,
                        // and -1 is below sIndex[0], which ends the loop. Groups already added
                        // stay in battleObstaclesList if a later group fails to parse, and
                        // obstacleDataReceived is already set by then.
                        do {
                            multi_float[0] = Float.valueOf(parseNextValue(s));
                            multi_float[1] = Float.valueOf(parseNextValue(s));
                            multi_float[2] = Float.valueOf(parseNextValue(s));
                            multi_int[0] = Integer.valueOf(parseNextValue(s));
                            battleObstaclesList.add(new BattleObstacle(multi_float[0], multi_float[1], multi_float[2], multi_int[0]));
                            //if there is another set of commands, read it
                        }
                        while (s.indexOf( ";" , sIndex[1] + 1) >= sIndex[0] );
                    }
                    //reset obstacle sectors
                    createSectors();
                    return true;
                    
                case 24: //create minor effects
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //type
                    
                    // Each minor copy below returns null from createMinorInsertCommandString
                    // instead of building an insert command.
                    switch (multi_int[0]) {
                    case 0: //bloodspurt
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x1
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y1
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //x2
                        multi_float[3] = Float.valueOf(parseNextValue(s)); //y2
                        BattleEffect_Minor_Bloodspurt m = new BattleEffect_Minor_Bloodspurt(multi_float[0], multi_float[1], multi_float[2], multi_float[3]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        m.addToMinorList();
                        break;
                    case 1: //healing
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target
                        float[] colors = new float[4];
                        colors[0] = Float.valueOf(parseNextValue(s));
                        colors[1] = Float.valueOf(parseNextValue(s));
                        colors[2] = Float.valueOf(parseNextValue(s));
                        colors[3] = Float.valueOf(parseNextValue(s));

                        BattleEffect_Minor_Healing q = new BattleEffect_Minor_Healing( sharedCreaturesList.get(multi_int[1]), colors) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        q.addToMinorList();
                        break;
                    case 2: //sonic cry
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //creature
                        multi_int[2] = Integer.valueOf(parseNextValue(s)); //range
                        BattleEffect_Minor_SonicCry j = new BattleEffect_Minor_SonicCry(sharedCreaturesList.get(multi_int[1]), multi_int[2]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        j.addToMinorList();
                        break;
                    case 3: //lightning
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x1
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y1
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //x2
                        multi_float[3] = Float.valueOf(parseNextValue(s)); //y2
                        BattleEffect_Minor_Lightning l = new BattleEffect_Minor_Lightning(multi_float[0], multi_float[1], multi_float[2], multi_float[3]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        l.addToMinorList();
                        break;
                    case 4: //text
                        // multi_int[0] held the minor type and is reused here for the text type.
                        // The switch has already chosen its branch, so overwriting it does not
                        // change the branch.
                        multi_int[0] = Integer.valueOf(parseNextValue(s)); //text effect type
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //h
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target creature
                        
                        BattleEffect_Minor_Text k = new BattleEffect_Minor_Text(multi_int[0], multi_float[0], multi_float[1], multi_float[2], multi_int[1]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        k.addToMinorList();
                        break;
                    case 5: //using telekinesis
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target creature
                        BattleEffect_Minor_UsingTelekinesis telekinetic_beam = new BattleEffect_Minor_UsingTelekinesis(sharedCreaturesList.get(multi_int[1])) {
                            @Override
                            public void doEffect() {}
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        // The lifetime is fixed here at 300 rather than taken from the message.
                        telekinetic_beam.setLifetime(300);
                        
                        telekinetic_beam.addToMinorList();
                        break;
                    default:
                        break;
                    }
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;

                case 25: //status (broadcasted)
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //status_type
                    multi_int[2] = Integer.valueOf(parseNextValue(s)); //tier
                    multi_int[3] = Integer.valueOf(parseNextValue(s)); //caster
                    
                    // Time, specified caster and resistance are fixed at 0 and the stored value at
                    // 60, in the BattleStatus argument order used by command 21. The status goes
                    // through addStatusDirectly rather than applyStatus.
                    BattleStatus new_status_2 = new BattleStatus(multi_int[1], sharedCreaturesList.get(multi_int[3]), 0, 0, multi_int[2], 60, 0);
                    sharedCreaturesList.get(multi_int[0]).addStatusDirectly( new_status_2 );
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 26: //status (removed, may be broadcasted)
                    // Every status of this type on the target is finished, not only the first one.
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //status_type
                    
                    //remove the status
                    for (BattleStatus i : sharedCreaturesList.get(multi_int[0]).getStatuses()) {
                        if (i.getType() == multi_int[1])
                            i.setFinished(true, false);
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 27: //other player quit
                    // running and loading are cleared first, so turn updates stop at once.
                    // other_player_quit also makes onDisconnect skip reconnecting if the link
                    // drops afterwards. The dialog's action finishes the Activity.
                    other_player_quit = true;
                    running = false;
                    loading = false;
                    
                    MyMightyDragon.showDragonDialog(new String[]{"Your friend quit the game...."}, context, 0, new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).finish();
                        }
                    });
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 28: //set affinities
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    
                    double[] affinities = new double[7];
                    // Always seven affinity values, matching the arrays read in commands 18 and
                    // 20.
                    affinities[0] = Double.valueOf(parseNextValue(s));
                    affinities[1] = Double.valueOf(parseNextValue(s));
                    affinities[2] = Double.valueOf(parseNextValue(s));
                    affinities[3] = Double.valueOf(parseNextValue(s));
                    affinities[4] = Double.valueOf(parseNextValue(s));
                    affinities[5] = Double.valueOf(parseNextValue(s));
                    affinities[6] = Double.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setAffinities( affinities, false );
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // The mimic slot is replaced only when it holds a different ability index. The old
                // ability is removed and the new one inserted at the same slot, so other abilities
                // keep their positions. The old charge carries over to the new ability.
                case 29: //set ability
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //ability type of which to mimic
                    
                    if (sharedCreaturesList.get(multi_int[0]).getAbility(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber()).getIndex() != multi_int[1]) {
                        //remove the old one and replace with a fresh copy
                        double charge = ((BattleAbility) sharedCreaturesList.get(multi_int[0]).getAbilityList().remove(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber())).getCurrentCharge();
                        BattleAbility new_ability = new BattleAbility(sharedCreaturesList.get(multi_int[0]), multi_int[1], sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber(), sharedCreaturesList.get(multi_int[0]).getMimicLevel(), null);
                        new_ability.setCurrentCharge(charge);
                        new_ability.setPsychic(true);
                        sharedCreaturesList.get(multi_int[0]).getAbilityList().add(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber(), new_ability);
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;

                // Fields: creature position and team. The second setTeam argument is always false
                // for teams set from a message.
                case 30:
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //team
                    sharedCreaturesList.get(multi_int[0]).setTeam(multi_int[1], false);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Fields: creature position and a boolean, read with the same Boolean.valueOf rule
                // as ability 106.
                case 31:
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    boolean bubble_trap = Boolean.valueOf(parseNextValue(s)); //bubbled or not
                    
                    sharedCreaturesList.get(multi_int[0]).setBubbleTrap(bubble_trap);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
            }
        } catch (NumberFormatException e) {
            // A parse or position failure anywhere ends here, and the method returns false.
            // ClassCastException, and NullPointerException outside effect creation, are not caught
            // and reach the caller.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        // Also reached when the command number matches no case.
        return false;
    }
    
    /**
     * Called when the link drops. Records running and loading, clears both, then either requests a
     * reconnect or shows the final dialog.
     */
    private void onDisconnect() {
        wasRunningOnDisconnect = running;
        wasLoadingOnDisconnect = loading;
        
        //stop running/loading
        running = false;
        loading = false;
        
        // A host gets one attempt (counter at 0) and a client gets eleven (counter 0 to 10), as
        // long as nothing resets the counter. After the other player quit, no reconnect is tried
        // and the dialog is shown straight away.
        if (!other_player_quit && ((isHost && numberOfConnectionAttempts <= 0) || (!isHost && numberOfConnectionAttempts <= 10))) {
            Toast.makeText(context, "Trying to restore connection....", Toast.LENGTH_SHORT).show();
            
            // The counter is raised after the request, so the next call's check counts this
            // attempt.
            mBluetoothService.reconnectToLastConnectedDevice(isHost);
            numberOfConnectionAttempts++;
        } else {
            // Dismissing the dialog reports a lost battle with the disconnected flag set, then
            // finishes the Activity.
            MyMightyDragon.showDragonDialog(new String[]{"Wireless connection lost. Sorry...."}, context, 0, new Runnable()
            {
                @Override
                public void run()
                {
                    Intent returnIntent = new Intent();
                    
                    //duration
                    double time = (System.currentTimeMillis() - start_time) / 1000L;
                    // The subtraction and the division are done on longs before the result is
                    // widened, so duration is whole seconds. For example 12,345 ms gives 12,
                    // stored as 12.0.
                    returnIntent.putExtra("duration", time);
                    returnIntent.putExtra("victory", false);
                    returnIntent.putExtra("kills", player.getEnemiesDefeated());
                    // A disconnect reports half of the earned experience.
                    returnIntent.putExtra("experience", player.getEarnedExperience() / 2);
                    returnIntent.putExtra("disconnected", true); //let them know they got disconnected
                    
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    defeat = false;
                    ((Activity) context).finish();
                }
            });
        }
    }

    public void onQuit() {
        
    }
}

/*
 * A portal with two modes. While lightning is on, it flickers with random bolts, acts as a solid
 * obstacle and releases its queued creatures at its rim on the first touch; once all of them
 * report finished, move turns the lightning off here and on the linked portal. After that, a touch
 * either wins the scenario or teleports the creature to the linked portal. The creature is then
 * marked as a recent user on both portals so it is not sent straight back.
 */
package com.sollerex.dragon;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BattleObstacle_LightningPortal extends BattleObstacle {

    private BattleObstacle_LightningPortal linkedObstacle;
    private boolean lightning = true;
    private boolean hasReleasedCreatures = false;

    private float angle1, angle2;
    private double startX, startY;
    private double endX, endY;
    private boolean endScenarioOnEnter = false;
    
    private ArrayList<BattleCreature> linkedCreatures; // creatures released into the battle on the first collision while the lightning is active; the lightning stops once all of them are finished
    private ArrayList<BattleCreature> recentUsers; // creatures that recently teleported through this portal or its linked portal
    private ArrayList<Counter> recentUserTimers; // corresponds to recentUsers, gives time until usability resets for that particular recent user
    /**
     * Frames before a recent user may teleport again; move counts it down in steps of 60.
     */
    private static int reuseDelay = 180;

    public BattleObstacle_LightningPortal(double x, double y, double width, float rot, float rotIncrement, int whichTexture) {
        super(x, y, width, rot, rotIncrement, whichTexture);

        for (int i = 0; i < BattleEffect_Minor_Lightning.NECESSARY_TEXTURES.length; i++) {
            necessaryTextures.add(BattleEffect_Minor_Lightning.NECESSARY_TEXTURES[i]);
        }
        for (int i = 0; i < BattleEffect_Minor_Winkout.NECESSARY_TEXTURES.length; i++) {
            necessaryTextures.add(BattleEffect_Minor_Winkout.NECESSARY_TEXTURES[i]);
        }

        linkedCreatures = new ArrayList<BattleCreature>();
        recentUsers = new ArrayList<BattleCreature>();
        recentUserTimers = new ArrayList<Counter>();
    }

    @Override
    public void move() {
        super.move();

        // Timers drop only on every 60th frame, so a user added with 180 is cleared at the third
        // check, between 121 and 180 frames later.
        if (BattleRenderer.framecounter % 60 == 0) {

            // Iterating backwards keeps indices valid after a removal, and removing the same index
            // from both lists keeps them aligned.
            for (int i = recentUsers.size() - 1; i >= 0; i--) {
                recentUserTimers.get(i).decrease(60);
                if (recentUserTimers.get(i).getValue() <= 0) {
                    recentUserTimers.remove(i);
                    recentUsers.remove(i);
                }
            }

            // With no linked creatures the stop check is skipped, so the lightning stays on until
            // setLightning(false) is called from elsewhere.
            if (linkedCreatures.size() > 0) {
                boolean stop = true;

                for (int i = 0; i < linkedCreatures.size(); i++) {
                    if (!linkedCreatures.get(i).isFinished()) {
                        stop = false;
                        break;
                    }
                }

                if (stop) {
                    setLightning(false); // stop the lightning!
                    if (linkedObstacle != null) {
                        linkedObstacle.setLightning(false);
                    }
                }
            }

        }
    }

    @Override
    public void additionalDraw(GL10 gl) {

        // Runs only when draw runs, so bolts appear only while the portal is visible to the
        // player.
        if (lightning) {
            if (BattleRenderer.framecounter % 5 == 0) {
                if (randomgenerator.nextInt(2) == 0) { // 50% to spawn a bolt
                    angle1 = randomgenerator.nextInt(360);
                    // The end angle is 60 to 299 degrees past the start, so a bolt never joins two
                    // points closer than 60 degrees apart on the circle of radius width / 3.
                    angle2 = (angle1 + 60 + randomgenerator.nextInt(240)) % 360;

                    startX = x_coord + (width / 3.0 * Math.cos(Math.toRadians(angle1)));
                    startY = y_coord + (width / 3.0 * Math.sin(Math.toRadians(angle1)));
                    endX = x_coord + (width / 3.0 * Math.cos(Math.toRadians(angle2)));
                    endY = y_coord + (width / 3.0 * Math.sin(Math.toRadians(angle2)));

                    BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Lightning((float)startX, (float)startY, (float)endX, (float)endY));
                }
            }
        }
    }

    @Override
    public void onCollide(BattleCreature creature) {
        if (lightning) {
            // The base push keeps the portal solid while lightning is on.
            super.onCollide(creature);

            if (!hasReleasedCreatures) {
                // Set before the loop so that later collisions skip the release.
                hasReleasedCreatures = true;

                for (BattleCreature creat : linkedCreatures) {
                    BattleRenderer.scenario.addCreatureToBattle(creat);

                    float angle = randomgenerator.nextInt(360);

                    // Each creature appears on the rim at radius width / 2 and a random angle;
                    // setRotation(angle - 90) matches the rotation + 90 heading used in the base
                    // onCollide, so it faces outward.
                    creat.setCoordsByEffect((float)(x_coord + ((width / 2.0) * Math.cos(Math.toRadians(angle)))), (float)(y_coord + ((width / 2.0) * Math.sin(Math.toRadians(angle)))));
                    creat.setRotation(angle - 90);
                    

                }
            }

        } else {
            if (endScenarioOnEnter) {
                BattleRenderer.scenario.win();
            } else if (linkedObstacle != null) {
                // Teleporting is tried only every tenth frame; the recent-user check stops a
                // creature that just arrived at the linked portal from being sent straight back.
                if (BattleRenderer.framecounter % 10 == 0 && !recentUsers.contains(creature)) {

                    addRecentUser(creature);
                    // Both portals must mark the creature because it lands inside the linked one
                    // and collides with it next.
                    linkedObstacle.addRecentUser(creature);

                    BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Winkout(creature.getXCoord(), creature.getYCoord(), 1.0f));

                    creature.setCoordsByEffect((float)linkedObstacle.getXCoord(), (float)linkedObstacle.getYCoord());

                    BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Winkout(creature.getXCoord(), creature.getYCoord(), 1.0f));

                    if (creature instanceof BattleCreature_Player) {
                        // A player jump can leave the distance-based draw counters far out of
                        // date, so every obstacle rechecks on its next move.
                        BattleRenderer.refreshAllObstacleDrawDeterminations();
                    }
                }
            }
        }
    }

    public void setLightning(boolean b) {
        lightning = b;
    }

    public void setEndScenarioOnEnter(boolean b) {
        endScenarioOnEnter = b;
    }

    public void addRecentUser(BattleCreature creature) {
        recentUsers.add(creature);
        recentUserTimers.add(new Counter(reuseDelay));
    }

    public void addCreature(BattleCreature creature) {
        linkedCreatures.add(creature);
    }

    public void setLinkedObstacle(BattleObstacle_LightningPortal b) {
        linkedObstacle = b;
    }

    /**
     * Frame countdown paired with one recent user; only move decreases it.
     */
    private class Counter {
        int value;

        public Counter(int i) {
            value = i;
        }

        public void decrease(int i) {
            value -= i;
        }

        public int getValue() {
            return value;
        }
    }

}

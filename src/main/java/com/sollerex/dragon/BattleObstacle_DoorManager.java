package com.sollerex.dragon;

import javax.microedition.khronos.opengles.GL10;

/**
 * Invisible controller that slides its doors open once every node is finished.
 */
public class BattleObstacle_DoorManager extends BattleObstacle {

    // NOTE: This obstacle does not take into account the rotation of the doors, so it expects them to be fixed vertically / horizontally.

    public static final int CLOSED = 0;
    public static final int OPENING = 1;
    public static final int OPEN = 2;
    public static final int CLOSING = 3;

    int[] direction;
    BattleCreature_Node[] node;
    BattleObstacle_Rectangle[] door;
    int state;
    float movementSpeed = 0.013f;
    int counter = 0;
    
    boolean flag;

    public BattleObstacle_DoorManager(BattleObstacle_Rectangle[] doorsList, int[] openDirection, BattleCreature_Node[] nodesList) {

        // Zero-size square at the origin; the super constructor still needs BattleRenderer.player.
        super(0, 0, 0, 0);

        // Parallel arrays: direction[i], in degrees, is the opening heading of door[i].
        door = doorsList;
        node = nodesList;
        direction = openDirection;
    }

    @Override
    public void move() {

        if (state == CLOSED) {
            // check each node to see if all are finished

            flag = false;

            // An empty node array counts as all finished, so the doors open on the first move.
            for (int i = 0; i < node.length; i++) {
                if (!node[i].isFinished()) {
                    flag = true;
                }
            }
            if (!flag) {
                // all nodes are finished, so open the doors!!

                state = OPENING;
                counter = 0;
            }

        } else if (state == OPENING) {

            // 120 moves at 0.013 each slide every door 1.56 units.
            if (counter < 120) {
                counter++;

                for (int i = 0; i < door.length; i++) {
                    door[i].changeCoordsBy(new double[] { Math.cos(Math.toRadians(direction[i])) * movementSpeed, Math.sin(Math.toRadians(direction[i])) * movementSpeed });
                }

            } else {
                // the doors are now opened. make them non-collideable:

                state = OPEN;
                counter = 0;

                // OPEN is final; move never leaves it.
                for (int i = 0; i < door.length; i++) {
                    door[i].setCollideable(false);
                }

            }

        }

    }

    @Override
    public void draw(GL10 gl) {} // don't draw anything!

    @Override
    public boolean collisionDetect(BattleCreature creature) { // don't collide with anything
        return false;
    }

    @Override
    public void onCollide(BattleCreature creature) {}

}

package com.sollerex.dragon;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also turns touches into player actions. Battle state lives in static fields shared by all
 * instances.
 */
public class BattleRenderer implements GLSurfaceView.Renderer {

    /**
     * Vertical position of the player in the touch plane, changed by dragging. Target offsets are
     * measured from (0, this).
     */
    public static float PLAYER_Y_OFFSET = 0f;
    private float[] lastTouchInPlane = {0.0f, 0.0f}; // Previous touch point, used to find how far a drag has moved
    public float[] screenBounds = new float[4]; // Left, top, right, and bottom for the screen edges
    public static float MAP_SIZE = 80f;
    private float button_width; // Used to check for button touching
    /**
     * Used both as the unproject window depth and as the scale for touch points.
     */
    public float camera_zoom = -4.0f;


    protected BattleEffect currentTelekinesisEffect;
    private boolean handlingTouch;
    private int i;
    private float angle;
    /**
     * Indexed by team number, as with getOtherTeam().
     */
    public static CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>> teamCreaturesList;
    /**
     * Copy-on-write lists let the touch code add effects while other code iterates them without
     * ConcurrentModificationException. Each add copies the whole array.
     */
    public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
    public static BattleCreature_Player player;
    public static int[] viewport = new int[16];
    public static float[] modelViewMatrix = new float[16];
    public static float[] projectionMatrix = new float[16];
    public static boolean running;
    public static float[] pointInPlane = new float[16];

    /*
        Given a start point and a target point, returns the target point shifted across the wrapping map edge
        on each axis where the shifted point lies closer to the start point
     */
    public static double[] localizeTargetCoordinates(double[] startCoords, double[] targetCoords) {
        double[] newCoords = new double[]{targetCoords[0], targetCoords[1]};
        // Same test for y. The shift moves the target one map width against its own sign.
        if (Math.abs(startCoords[1] - targetCoords[1]) > MAP_SIZE / 2 - (Math.abs(startCoords[1])) + (Math.abs(MAP_SIZE / 2 - (Math.abs(targetCoords[1]))))) {
            newCoords[1] = targetCoords[1] - (MAP_SIZE * (targetCoords[1] / (Math.abs(targetCoords[1]))));
        }

        // X wraps when the direct gap is larger than the path through the map edge, which is the
        // sum of both points' distances to the edge. With MAP_SIZE 80, start x 35 and target x
        // -38: the gap of 73 exceeds 5 + 2, so the target becomes -38 + 80 = 42, seven units away.
        if (Math.abs(startCoords[0] - targetCoords[0]) > (Math.abs(MAP_SIZE / 2 - (Math.abs(startCoords[0])))) + (Math.abs(MAP_SIZE / 2 - (Math.abs(targetCoords[0]))))) {
            newCoords[0] = targetCoords[0] - (MAP_SIZE * (targetCoords[0] / (Math.abs(targetCoords[0]))));
        }
        return newCoords;
    }

    /*
        Given a point, normalize its coordinates to be within world bounds, and return them
     */
    public static double[] normalizeMapCoordinates(double[] coords) {
        // Folds a coordinate that has crossed half the map back to the other side, using Java's
        // sign-keeping remainder: 42 becomes 42 - 80 = -38, -42 becomes 38, and 30 stays 30. Only
        // values within one map width of the range fold into it. Results are rounded to float
        // precision.
        return new double[] {(float)(coords[0] - ((coords[0] - (coords[0] % (MAP_SIZE / 2))) * 2)),
                (float)(coords[1] - ((coords[1] - (coords[1] % (MAP_SIZE / 2))) * 2))};
    }

    /*
        Given 4 2d points representing 2 separate line segments, calculates and returns the coordinate (if any)
        where the two segments intersect
     */
    public static double[] segmentIntersectsSegment (double seg1x1, double seg1y1, double seg1x2, double seg1y2,
                                                     double seg2x1, double seg2y1, double seg2x2, double seg2y2) {

        double[] intersection = new double[2];
        double[] seg1Start = new double[]{seg1x1, seg1y1};
        // Seg1's end and both seg2 points are localized against seg1's start, so the math runs in
        // one unwrapped frame. The result is folded back at the end.
        double[] seg1End = localizeTargetCoordinates(seg1Start, new double[] {seg1x2, seg1y2});
        // A vertical segment yields an infinite slope, which the branches below handle.
        double seg1Slope = (seg1End[1] - seg1Start[1]) / (seg1End[0] - seg1Start[0]);

        double[] seg2Start = localizeTargetCoordinates(seg1Start,new double[] {seg2x1, seg2y1});
        double[] seg2End = localizeTargetCoordinates(seg1Start,new double[] {seg2x2, seg2y2});
        double seg2Slope = (seg2End[1] - seg2Start[1]) / (seg2End[0] - seg2Start[0]);

        if(Double.isInfinite(seg2Slope) && !Double.isInfinite(seg1Slope)) {
            intersection[0] = seg2Start[0];
        } else if(!Double.isInfinite(seg2Slope) && Double.isInfinite(seg1Slope)) {
            intersection[0] = seg1Start[0];
        } else if (seg1Slope == seg2Slope) {
            return null;
        } else {
            // Solves m1(x - x1) + y1 = m2(x - x2) + y2 for x. For seg1 from (0,0) with slope 1 and
            // seg2 from (0,2) with slope -1, this gives x = 1, y = 1.
            intersection[0] = (-seg1Start[0] * seg1Slope + seg2Start[0] * seg2Slope + seg1Start[1] - seg2Start[1]) / (seg2Slope - seg1Slope);
        }
        // Bounds are strict and use seg1's x extent only, so a crossing exactly at an endpoint
        // returns null.
        if(intersection[0] < Math.max(seg1Start[0], seg1End[0]) && intersection[0] > Math.min(seg1Start[0], seg1End[0])) {
            intersection[1] = ((intersection[0] - seg2Start[0]) * seg2Slope) + (seg2Start[1]);
            return normalizeMapCoordinates(intersection);
        } else {
            return null;
        }
    }

    /*
        Given two coordinate pairs representing a line segment (x1, y1) -> (x2, y2) and 4 values representing a
        rectangle (central coordinate, width and height, and rotation in degrees), returns the first point where the
        segment crosses a line from the rectangle's center towards one of its corners and that lies within the
        rectangle, or null if there is none
     */
    public static double[] lineIntersectsRect(double endpoint1x, double endpoint1y, double endpoint2x, double endpoint2y,
                                              double rect_center_x, double rect_center_y, double rect_width_radius,
                                              double rect_height_radius, double rect_rotation_degrees) {
        // Angle of the diagonal from the rectangle's own x axis, taken from its half extents.
        double angleToRectCorner = Math.atan(rect_height_radius / rect_width_radius);

        double[] coordinates = new double[2];
        double[] intersection = new double[2];
        double[] rectCenter = localizeTargetCoordinates(new double[]{endpoint1x, endpoint1y}, new double[]{rect_center_x, rect_center_y});
        double[] targetCoords = localizeTargetCoordinates(new double[]{endpoint1x, endpoint1y}, new double[]{endpoint2x, endpoint2y});
        boolean parallel = false;
        double targetLineSlope = (targetCoords[1] - endpoint1y) / (targetCoords[0] - endpoint1x);

        // i = 0 gives the diagonal at rotation + corner angle, and i = 1 the one at rotation + 180
        // - corner angle, so both diagonals are tried. Only the slope of each is used, so the unit
        // length does not matter.
        for(int i = 0; i < 2; i++) {

            // Point at unit distance from the center in the direction of a corner of the rectangle
            coordinates[0] = rectCenter[0] + Math.cos(((2 - (i * 2)) - 1) * (angleToRectCorner) + Math.toRadians((i * 180) + rect_rotation_degrees));
            coordinates[1] = rectCenter[1] + Math.sin(((2 - (i * 2)) - 1) * (angleToRectCorner) + Math.toRadians((i * 180) + rect_rotation_degrees));

            // Find the slope of the line segment between the center and the corner
            double rectLineSlope = (coordinates[1] - rectCenter[1]) / (coordinates[0] - rectCenter[0]);

            if(Double.isInfinite(rectLineSlope) && !Double.isInfinite(targetLineSlope)) {
                intersection[0] = rectCenter[0];
            } else if (!Double.isInfinite(rectLineSlope) && Double.isInfinite(targetLineSlope)) {
                intersection[0] = endpoint1x;
            } else if (rectLineSlope == targetLineSlope) {
                parallel = true;
            } else {
                intersection[0] = (-endpoint1x * targetLineSlope + rectCenter[0] * rectLineSlope + endpoint1y - rectCenter[1]) / (rectLineSlope - targetLineSlope);
            }
            // The crossing must lie strictly within the segment's x extent. The diagonal is
            // treated as an infinite line here; the containment test below limits it to the
            // rectangle.
            if(!parallel && intersection[0] < Math.max(targetCoords[0], endpoint1x) && intersection[0] > Math.min(targetCoords[0], endpoint1x)) {
                intersection[1] = ((intersection[0] - rectCenter[0]) * rectLineSlope) + (rectCenter[1]);
                intersection = normalizeMapCoordinates(intersection);
                // Radius 0 tests the bare point. The check uses the given center because the point
                // has just been normalized.
                if(pointIntersectsRect(intersection[0], intersection[1], 0, rect_center_x, rect_center_y, rect_width_radius, rect_height_radius, rect_rotation_degrees)) {

                    return intersection;
                }
            }
        }
        return null;
    }

    /*
        Given a point represented by 2d coordinates (x, y) and a rectangle represented by 4 values (central coordinate, width and height, and rotation in degrees), determine whether the point lies within the rectangle
     */
    public static boolean pointIntersectsRect(double x, double y, double radius, double rect_center_x, double rect_center_y, double rect_width_radius, double rect_height_radius, double rect_rotation_degrees) {

        double distance = calculateDistance(x, rect_center_x, y, rect_center_y);
        // Cheap reject: nothing farther than the half diagonal plus the point's radius can be
        // inside.
        if(distance <= Math.hypot(rect_width_radius, rect_height_radius) + radius + 1) { // 1 is added just to account for any inaccuracies
            double angle = Math.toDegrees(calculateAngle(y, rect_center_y, x, rect_center_x));

            // Projects the center-to-point distance onto the rectangle's axes. The sine term is
            // the offset across the width axis, compared with the half height; the cosine term is
            // the offset along it, compared with the half width. Both tests are strict.
            if (Math.abs(Math.sin(Math.toRadians(rect_rotation_degrees - angle)) * (distance)) < radius + rect_height_radius && Math.abs(Math.cos(Math.toRadians(rect_rotation_degrees - angle)) * (distance)) < radius + rect_width_radius) {
                return true;
            }
        }
        return false;
    }

    /*
        Uses basic trigonometry to find if a given point lies within a cone of arbitrary width and length, accounting for the width of the point
     */
    public static boolean pointIntersectsCone(double x, double y, double radius, double cone_vertex_x, double cone_vertex_y, double cone_direction_degrees, double cone_arc_degrees, double cone_length) {
        double  s_distance = calculateDistance(x, cone_vertex_x, y, cone_vertex_y); // How far away the point is from the cone's vertex
        if(s_distance - radius <= cone_length) { // Length of the cone can be treated as a radius too, so just do radial distance calculations
            double s_angle = Math.toDegrees(calculateAngle(y, cone_vertex_y, x, cone_vertex_x)); // Angle of the point from the origin (cone angle 0) of the cone
            s_angle = (s_angle + 360) % 360; // Normalize this angle to be positive with respect to 0 cone degrees
            // A negative direction stays negative after %, so the difference can reach past 360.
            // The second test on the next condition covers differences that wrap around 0.
            double s_angle_difference = Math.abs((cone_direction_degrees % 360) - s_angle); // How far off the point's angle is from the cone's direction
            // The arcsine widens the arc by the angle that the point's radius subtends at its
            // distance.
            double s_allowable_angle_difference = cone_arc_degrees / 2 + Math.toDegrees(Math.asin(radius / s_distance)); // How far off the cone's direction the point can be before it's too far off to the side to be in the cone
            // Example: direction 350, arc 40, point at 5 degrees with radius 0. The difference of
            // 345 is at least 360 - 20, so the point is inside.
            if(s_angle_difference <= s_allowable_angle_difference || s_angle_difference >= 360 - s_allowable_angle_difference) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches that arrive while one is being handled, or while not running, are dropped.
     * getAction() keeps pointer index bits, so secondary-pointer events match none of the actions
     * below and only update the last touch.
     */
    public void onTouch(MotionEvent event, float realX, float realY) {
        if(!handlingTouch && running) {
            handlingTouch = true;
            double angle_to_target;
            int action = event.getAction();
            double distance_to_target;

            // Unproject the screen coordinates into the playing field
            GLU.gluUnProject(realX, (float) viewport[3] - realY, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
            // Scales by the camera distance: x4 at the default zoom of -4.
            pointInPlane[0] *= -camera_zoom;
            pointInPlane[1] *= -camera_zoom;
            // Lifting the finger ends every held ability; -1 means off.
            if(action == MotionEvent.ACTION_UP) {
                player.setFireBreathing(-1);
                player.setGloomBreathing(-1);
                player.setPoisonTrail(-1);
                player.setLightningBreathing(-1);
                player.setFrostBreathing(-1);
                player.setChargingRay(false);
                player.setIceWall(-1);
                player.setBarrage(-1);
                player.setCompelling(-1);
                if(currentTelekinesisEffect != null) {
                    ((BattleEffect_Telekinesis)currentTelekinesisEffect).flingTarget();
                    ((BattleEffect_Telekinesis)currentTelekinesisEffect).setReleased(true);
                    // Clearing this sends later drags back to moving the player.
                    currentTelekinesisEffect = null;
                }
            } else if(action == MotionEvent.ACTION_DOWN) {
                //if player targeting ability, then detect and use ability
                if (player.isTargeting() > -1) {
                    // Run through list of abilities to find intended ability
                    for (BattleAbility ability : player.getAbilityList()) {
                        // If correct ability then find what it's targeting
                        if (ability.getIndex() == player.isTargeting()) {
                            // Find distance and angle to touch in order to find target coordinates
                            angle_to_target = Math.atan2((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), pointInPlane[0]);
                            distance_to_target = Math.sqrt(Math.pow((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)),2) + Math.pow(pointInPlane[0],2));

                            //Used to adjust the target location relative to the character
                            float x_distance_to_target = (float) (distance_to_target * (Math.cos(Math.toRadians(player.getRotation()) + angle_to_target)));
                            float y_distance_to_target = (float) (distance_to_target * (Math.sin(Math.toRadians(player.getRotation()) + angle_to_target)));

                            // The case numbers are ability ids matched against isTargeting(), not
                            // list positions.
                            switch (player.isTargeting()) {
                                // Barrage and ice wall only turn on a held state, which lasts
                                // until the finger lifts.
                                case 16: // Barrage
                                    player.setBarrage(ability.getAbilityNumber());
                                    break;
                                case 5: // Black hole
                                    battleEffectsList.add(new BattleEffect_BlackHole(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, 4));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 104: // Bubble trap
                                    double coords[] = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                                    // Only the first enemy whose half width covers the tap is
                                    // caught, and a miss spends no charge. The inner break leaves
                                    // only this loop.
                                    for(BattleCreature creature : teamCreaturesList.get(player.getOtherTeam())) {
                                        if (calculateDistance(creature.getXCoord(), coords[0], creature.getYCoord(), coords[1]) < creature.getWidth() / 2f) {
                                            battleEffectsList.add(new BattleEffect_BubbleTrap(player, ability, creature));
                                            ability.setCurrentCharge(0);
                                            break;
                                        }
                                    }
                                    break;
                                case 20: // Flare
                                    battleEffectsList.add(new BattleEffect_Flare(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 61: // Ice wall
                                    player.setIceWall(ability.getAbilityNumber());
                                    break;
                                case 76: // Meteor call
                                    battleEffectsList.add(new BattleEffect_MeteorCall(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 88: // Psychic blades
                                    new BattleEffect_PsychicBlades(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target).addToMajorList();
                                    // Each tap fires one blade; the charge is spent only when the
                                    // count reaches zero.
                                    player.setPsychicBlades(player.getPsychicBlades() - 1);
                                    if(player.getPsychicBlades() <= 0) {
                                        ability.setCurrentCharge(0);
                                    }
                                    break;
                                case 30: // Stormcloud
                                    battleEffectsList.add(new BattleEffect_Stormcloud(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, false));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 44: // Starfall
                                    battleEffectsList.add(new BattleEffect_Starfall(player, ability, (float)player.getRotation(), player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, ability.getDuration()));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 58: // Shatter
                                    battleEffectsList.add(new BattleEffect_Shatter(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 101: // Acid rain
                                    battleEffectsList.add(new BattleEffect_AcidRain(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 92: // Telekinesis
                                    double[] coords2 = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                                    for(BattleCreature creature : teamCreaturesList.get(player.getOtherTeam())) {
                                        if (calculateDistance(creature.getXCoord(), coords2[0], creature.getYCoord(), coords2[1]) < creature.getWidth() / 2f) {
                                            creature.stopMomentum();
                                            // A creature already held reuses its effect instead of
                                            // getting a second one.
                                            if(creature.isTargetOfTelekinesis) {
                                                currentTelekinesisEffect = creature.getTelekinesisEffect();
                                                ((BattleEffect_Telekinesis)currentTelekinesisEffect).setReleased(false);
                                            } else {
                                                currentTelekinesisEffect = new BattleEffect_Telekinesis(player, ability, creature);
                                                currentTelekinesisEffect.addToMajorList();
                                            }
                                            ((BattleEffect_Telekinesis)currentTelekinesisEffect).moveTarget(new double[]{creature.getXCoord(), creature.getYCoord()});
                                            break;
                                        }
                                    }
                                    break;
                            }
                            // Stops after the first ability whose index matches.
                            break;
                        }
                    }
                    // Psychic blades keep targeting while blades remain, telekinesis keeps targeting
                    if(player.isTargeting() == 88) {
                        if (player.getPsychicBlades() <= 0) {
                            player.setTargeting(-1);
                        }
                    } else if (player.isTargeting() != 92) {
                        player.setTargeting(-1);
                    }
                } else {
                    /*
                     *  ABILITIES
                     */
                    // Check left of screen, if nothing then check right
                    if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] < screenBounds[3] + button_width + .05f && player.getNumberOfAbilities() >= 1) {
                        if (player.getAbility(0).getCurrentCharge() >= player.getAbility(0).getMaxCharge() && player.getNumberOfAbilities() >= 1) {
                            player.getAbility(0).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] < screenBounds[3] + button_width + .05f && player.getNumberOfAbilities() >= 2) {
                        if (player.getAbility(1).getCurrentCharge() >= player.getAbility(1).getMaxCharge() && player.getNumberOfAbilities() >= 2) {
                            player.getAbility(1).activate();
                        }
                    } else if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] > screenBounds[3] + button_width + .05f && pointInPlane[1] < screenBounds[3] + 2 * button_width + .05f && player.getNumberOfAbilities() >= 3) {
                        if (player.getAbility(2).getCurrentCharge() >= player.getAbility(2).getMaxCharge()) {
                            player.getAbility(2).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] > screenBounds[3] + button_width + .05f && pointInPlane[1] < screenBounds[3] + 2 * button_width + .05f && player.getNumberOfAbilities() >= 4) {
                        if (player.getAbility(3).getCurrentCharge() >= player.getAbility(3).getMaxCharge()) {
                            player.getAbility(3).activate();
                        }
                    } else if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] > screenBounds[3] + 2 * button_width + .05f && pointInPlane[1] < screenBounds[3] + 3 * button_width + .05f && player.getNumberOfAbilities() >= 5) {
                        if (player.getAbility(4).getCurrentCharge() >= player.getAbility(4).getMaxCharge()) {
                            player.getAbility(4).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] > screenBounds[3] + 2 * button_width + .05f && pointInPlane[1] < screenBounds[3] + 3 * button_width + .05f && player.getNumberOfAbilities() >= 6) {
                        if (player.getAbility(5).getCurrentCharge() >= player.getAbility(5).getMaxCharge()) {
                            player.getAbility(5).activate();
                        }
                    }
                }
            } else if(action == MotionEvent.ACTION_MOVE) {
                /*
                 *  USING ABILITIES
                 */
                if (currentTelekinesisEffect != null) {
                    if (player.getUsingTelekinesis() != -1) {
                        // Find distance and angle to touch in order to find target coordinates
                        angle_to_target = Math.atan2((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), pointInPlane[0]);
                        distance_to_target = Math.sqrt(Math.pow((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), 2) + Math.pow(pointInPlane[0], 2));

                        //Used to adjust the target location relative to the character
                        float x_distance_to_target = (float) (distance_to_target * (Math.cos(Math.toRadians(player.getRotation()) + angle_to_target)));
                        float y_distance_to_target = (float) (distance_to_target * (Math.sin(Math.toRadians(player.getRotation()) + angle_to_target)));
                        double coords[] = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                        ((BattleEffect_Telekinesis)currentTelekinesisEffect).moveTarget(coords);
                        currentTelekinesisEffect.setFramesExisted(1);
                    }
                } else {
                    /*
                     *  DRAGGING CHARACTER POSITION
                     */
                    if (pointInPlane[0] > screenBounds[0] + button_width && pointInPlane[0] < screenBounds[2] - button_width && player.getIceWall() == -1 && player.getBarrage() == -1) {
                        PLAYER_Y_OFFSET += pointInPlane[1] - lastTouchInPlane[1];
                        // Keeps the player's center at least half its width inside the bottom and
                        // top edges. Y grows upward, with screenBounds[3] as the lower edge.
                        if (PLAYER_Y_OFFSET < screenBounds[3] + player.getWidth() / 2f) {
                            PLAYER_Y_OFFSET = screenBounds[3] + player.getWidth() / 2f;
                        } else if (PLAYER_Y_OFFSET > screenBounds[1] - player.getWidth() / 2f) {
                            PLAYER_Y_OFFSET = screenBounds[1] - player.getWidth() / 2f;
                        }
                    }
                }
            }
            // Save the current touch so the next move event can find how far the drag went
            lastTouchInPlane[0] = pointInPlane[0];
            lastTouchInPlane[1] = pointInPlane[1];
            handlingTouch = false;
        }
    }
}

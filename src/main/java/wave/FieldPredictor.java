/*
 * Holds battlefield geometry and simulates wall-aware orbiting movement. setSize must run first,
 * because it builds the inset bounds, the four corners and the center that the other methods read.
 * predictInterceptPoint steps a MovementState one tick at a time, steering with computeMovement
 * toward an orbit point from nextPosition, until a bullet from the target point could reach it.
 */
package wave;

import cb.fire.misc.MoveCommand;
import cb.fire.misc.MovementState;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.Rules;
import robocode.util.Utils;

import static cb.fire.misc.MathUtils.absoluteBearing;
import static cb.fire.misc.MathUtils.limit;
import static cb.fire.misc.MathUtils.project;

public class FieldPredictor {
    private double width; /* battlefield */
    private double height;
    private Rectangle2D.Double bounds;

    public final void setSize(double width, double height) {
        this.width = width;
        this.height = height;
        // Inset 18 per side: an 800 by 600 field gives x 18 to 782.
        bounds = new Rectangle2D.Double(18, 18, width - 36, height - 36);
        corners = new Point2D.Double[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point2D.Double();
            // i % 2 picks left or right and i > 1 picks bottom or top: 0 is (18,18), 1
            // (width-18,18), 2 (18,height-18), 3 (width-18,height-18).
            corners[i].setLocation(18 + (i % 2) * (width - 36), i > 1 ? height - 18 : 18);
        }
        center = new Point2D.Double();
        center.setLocation(width / 2.0, height / 2.0);
    }

    public final Point2D.Double limitToSafeArea(Point2D.Double curP, Point2D.Double futP, int dir, double distance) {
        Point2D.Double clampedP = new Point2D.Double(futP.x, futP.y);
        int i = 0;
        // Up to four passes, since sliding along one wall can push the point past the next one
        // near a corner.
        while (!bounds.contains(clampedP) && i++ < 4) {
            if (clampedP.x < 19.5) { // going to the left wall
                clampedP.x = 19.5;
                // Solves the other coordinate so the point stays distance from curP; sign flips on
                // the right and bottom walls keep dir = 1 moving clockwise.
                clampedP.y = curP.y + dir * Math.sqrt(distance * distance - (curP.x - 19.5) * (curP.x - 19.5));
            } else if (clampedP.y > height - 19.5) { // going to the top wall
                clampedP.y = height - 19.5;
                clampedP.x = curP.x + dir * Math.sqrt(distance * distance - (height - 19.5 - curP.y) * (height - 19.5 - curP.y));
            } else if (clampedP.x > width - 19.5) { // going to the right wall
                clampedP.x = width - 19.5;
                clampedP.y = curP.y - dir * Math.sqrt(distance * distance - (width - 19.5 - curP.x) * (width - 19.5 - curP.x));
            } else if (clampedP.y < 19.5) { // going to the bottom wall
                clampedP.y = 19.5;
                clampedP.x = curP.x - dir * Math.sqrt(distance * distance - (curP.y - 19.5) * (curP.y - 19.5));
            }
        }
        return clampedP;
    }

    private Point2D.Double nextPosition(Point2D.Double curP, int dir, Point2D.Double tgtP) {
        // Aims 100 away at a right angle to the bearing toward tgtP, on the side set by dir.
        return limitToSafeArea(curP, project(curP, absoluteBearing(curP, tgtP) - dir * Math.PI / 2, 100), dir, 100);
    }

    public final Point2D.Double predictInterceptPoint(int dir, MovementState curVec, Point2D.Double tgtP, double bulletPower) {
        double bSpeed = Rules.getBulletSpeed(bulletPower);
        boolean intercepted = false;
        int time = 0;
        do {
            curVec = curVec.predict(computeMovement(curVec, nextPosition(curVec.getLocation(), dir, tgtP)));
            time++;
            // Stops when a bullet fired from tgtP at tick zero would cover the distance by the
            // next tick; otherwise gives up after 500 ticks.
            if (curVec.getLocation().distance(tgtP) < bSpeed * (time + 1)) {
                intercepted = true;
            }
        } while (!intercepted && time < 500);
        return curVec.getLocation();
    }

    public final MoveCommand computeMovement(MovementState curVec, Point2D.Double tgtP) {
        MoveCommand result = new MoveCommand();
        double dx = tgtP.x - curVec.getLocation().x;
        double dy = tgtP.y - curVec.getLocation().y;
        double turnRel = Utils.normalRelativeAngle(Math.atan2(dx, dy) - curVec.getHeading());
        double distance = Math.hypot(dx, dy);
        // Folds the turn into -90..90 degrees so the bot reverses instead of turning further;
        // turnRel equals turnAngleRad exactly when no fold happened, which means forward.
        double turnAngleRad = Math.atan(Math.tan(turnRel));
        if (distance > 1) {
            result.setTurn(turnAngleRad);
        }
        // Cap follows the turn's cosine: a 60 degree turn gives min(8, 5) + 1, and the loop's
        // first decrement removes the +1.
        double maxVelocity = Math.min(Rules.MAX_VELOCITY, Math.cos(turnAngleRad) * 10) + 1;
        Point2D.Double pN;
        do {
            maxVelocity -= 1;
            // Tests a point v*v/2 + v along the heading, backwards when reversing; for v = 8 that
            // is 40, and v drops by one until the point lies inside the bounds.
            pN = project(curVec.getLocation(), curVec.getHeading(), turnRel == turnAngleRad ? (maxVelocity * maxVelocity / 2 + maxVelocity) : -(maxVelocity * maxVelocity / 2 + maxVelocity));
        } while (maxVelocity > 0 && !bounds.contains(pN));
        result.setMaxVelocity(maxVelocity);
        if (turnRel == turnAngleRad) {
            result.setAhead(distance);
        } else {
            result.setAhead(-distance);
        }
        if (distance < 15 && Math.abs(turnAngleRad) > 0.1) {
            result.setMaxVelocity(0);
        }
        return result;
    }

    public final boolean isInside(Point2D.Double point, double margin) {
        return point.x >= margin && point.y >= margin && point.x <= width - margin && point.y <= height - margin;
    }

    public final Point2D.Double clampInside(Point2D.Double point, double margin) {
        return new Point2D.Double(limit(margin, point.x, width - margin), limit(margin, point.y, height - margin));
    }

    private Point2D.Double clampStep(Point2D.Double start, Point2D.Double dest, double distance) {
        if (start.distance(dest) < distance) {
            // Snaps the bearing from dest toward the center to a multiple of 45 degrees and steps
            // distance times sqrt(2), e.g. 70.7 for distance 50.
            Point2D.Double corner = project(dest, Math.round(Math.PI / 4 + absoluteBearing(dest, center) / Math.PI * 4) * Math.PI / 4 - Math.PI / 4, distance * Math.sqrt(2));
            if (corner.distance(start) > distance) {
                return project(corner, absoluteBearing(corner, start), distance);
            }
            return start;
        } else {
            return start;
        }
    }

    private Point2D.Double[] corners;
    private Point2D.Double center;

    public final Point2D.Double nearestCorner(Point2D.Double ref) {
        double smallestDist = Double.POSITIVE_INFINITY;
        Point2D.Double nearest = corners[0];
        for (int i = 0; i < 4; i++) {
            double dist = ref.distance(corners[i]);
            if (dist < smallestDist) {
                smallestDist = dist;
                nearest = corners[i];
            }
        }
        return nearest;
    }

    public final Point2D.Double nearestSafePoint(Point2D.Double ref, double distance) {
        return clampStep(ref, nearestCorner(ref), distance);
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }
}

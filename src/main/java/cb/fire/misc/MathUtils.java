/*
 * Heading geometry helpers for Robocode coordinates: project moves a point along a heading,
 * absoluteBearing gives that heading back, and maxEscapeAngle bounds the angle a full-speed robot
 * can cover against a bullet.
 */
package cb.fire.misc;

import java.awt.geom.Point2D;

import robocode.Rules;

/**
 * Angles are headings: 0 points up (+y) and they run clockwise.
 */
public final class MathUtils {
    public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {
        // dx goes first, so straight up gives 0 and straight right gives pi/2.
        return Math.atan2(target.x - source.x, target.y - source.y);
    }

    public static Point2D.Double project(Point2D.Double source, double angle, double distance) {
        return new Point2D.Double(source.x + Math.sin(angle) * distance, source.y + Math.cos(angle) * distance);
    }

    public static double limit(double min, double value, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static double maxEscapeAngle(double bulletPower) {
        // Power 2 bullets move 14 per tick, so this is asin(8/14), about 0.61 rad.
        return Math.asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(bulletPower));
    }
}

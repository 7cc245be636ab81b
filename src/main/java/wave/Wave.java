/*
 * One enemy bullet wave expanding from an origin at the speed its power sets, with Shadow objects
 * for candidate firing situations. Danger at a point is the shadows' dangers averaged by their
 * 1/d² weights, scaled by power. setOrigin and setPower push new values into every shadow, and
 * breakWave or refreshShadows rebuild each shadow's distribution from the model.
 */
package wave;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.Rules;

import static cb.fire.misc.MathUtils.project;

public class Wave {
    private EnemySnapshot source;
    private ArrayList<Shadow> shadows = new ArrayList<Shadow>();
    private Point2D.Double origin;
    private long fireTime;
    private double power;
    private double bulletSpeed;
    private boolean broken;
    private double totalWeight;

    public Wave(EnemySnapshot shooter, long fireTime, double power) {
        source = shooter;
        origin = shooter.getLocation();
        this.fireTime = fireTime;
        this.power = power;
        bulletSpeed = Rules.getBulletSpeed(power);
        broken = false;
    }

    public final boolean isBroken() {
        return broken;
    }

    public final void breakWave() {
        broken = true;
        for (Shadow shadow : shadows) {
            shadow.updateBins();
        }
    }

    public final double timeToReach(Point2D.Double pos, long now) {
        // Ticks until the wave reaches pos, negative once passed: 300 away at power 2 (speed 14),
        // fired at tick 10, at tick 20 gives about 11.4.
        return origin.distance(pos) / bulletSpeed - now + fireTime;
    }

    public final double getDanger(Point2D.Double orbitP) {
        double danger = 0;
        for (Shadow shadow : shadows) {
            // Each shadow's share is its weight over the total, so shares sum to 1.
            danger += shadow.getDanger(orbitP) * shadow.getWeight() / totalWeight;
        }
        return power * danger;
    }

    public final void addShadow(FieldPredictor predictor, EnemySnapshot firingSnapshot, double wallAhead, double flatness) {
        Shadow shadow = new Shadow(predictor, source, origin, firingSnapshot, power, fireTime, wallAhead, flatness);
        shadows.add(shadow);
        // totalWeight only grows here and shadows are never removed, so it stays the sum of
        // current weights.
        totalWeight += shadow.getWeight();
    }

    public final long getFireTime() {
        return fireTime;
    }

    public final EnemySnapshot getSource() {
        return source;
    }

    public final void setOrigin(Point2D.Double p) {
        origin = p;
        for (Shadow shadow : shadows) {
            shadow.setOrigin(p);
        }
    }

    public final void setPower(double p) {
        power = p;
        bulletSpeed = Rules.getBulletSpeed(p);
        for (Shadow shadow : shadows) {
            shadow.setBulletPower(p);
        }
    }

    public final void draw(Graphics2D g, long time) {
        g.setColor(Color.DARK_GRAY);
        double radius = (time - fireTime) * bulletSpeed;
        g.drawOval((int) (origin.x - radius), (int) (origin.y - radius), (int) (radius * 2), (int) (radius * 2));

        for (Shadow shadow : shadows) {
            Point2D.Double ep = project(origin, shadow.getAbsoluteBearing(), radius);
            g.drawLine((int) origin.x, (int) origin.y, (int) ep.x, (int) ep.y);
            // Only shadows holding over 40 percent of the total weight draw their bins; the color
            // is reset after each because Shadow.draw changes it.
            if (shadow.getWeight() / totalWeight > 0.4) {
                shadow.draw(g, time);
                g.setColor(Color.DARK_GRAY);
            }
        }
    }

    public final double getPower() {
        return power;
    }

    public final void markVisited(Point2D.Double realOrbitP) {
        for (Shadow shadow : shadows) {
            // The same 40 percent cut limits which shadows feed hits into the model.
            if (shadow.getWeight() / totalWeight > 0.40) {
                shadow.recordHit(realOrbitP);
            }
        }
    }

    public final void refreshShadows() {
        for (Shadow shadow : shadows) {
            shadow.updateBins();
        }
    }

    public final double distanceAt(long time) {
        return (time - fireTime) * bulletSpeed;
    }

    public final Point2D.Double getOrigin() {
        return origin;
    }

    public final void markVisitedRange(Point2D.Double f1, Point2D.Double f2) {
        for (Shadow shadow : shadows) {
            shadow.markVisitedRange(f1, f2);
        }
    }

    public final double getFactorAt(Point2D.Double mostProbablePosition) {
        // Reads the first shadow only, so at least one must have been added.
        return shadows.get(0).getGuessFactor(mostProbablePosition);
    }

}

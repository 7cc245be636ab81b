/*
 * Models one possible firing situation of a wave, describing the target relative to the wave
 * origin and holding a per-bin danger profile. Construction records the geometry and movement
 * features GuessFactorModel reads; updateBins must run before getDanger or draw, since
 * distribution starts null. getGuessFactor converts a position to a factor, recordHit feeds it to
 * the model, and markVisitedRange zeroes bins in the mask that scales every bin's density.
 */
package wave;

import cb.fire.misc.MovementState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

import static cb.fire.misc.MathUtils.absoluteBearing;
import static cb.fire.misc.MathUtils.limit;
import static cb.fire.misc.MathUtils.maxEscapeAngle;
import static cb.fire.misc.MathUtils.project;
import static wave.GuessFactorModel.SAMPLING_RESOLUTION;

public class Shadow {
    private EnemySnapshot snapshot;

    private Point2D.Double origin;
    private MovementState firingState;
    private double bulletPower;
    private double absoluteBearing;
    private double distance;
    private double weight;
    private int direction;
    private double lateralVelocity;
    private double advanceVelocity;
    private double maxEscape;
    private double maxSpeed;
    private double[] distribution;
    private double[] visited;
    private long fireTime;

    private double travelDistance;
    private double wallAhead;
    private double leftWeight;
    private double rightWeight;
    private double flatness;

    public Shadow(FieldPredictor predictor, EnemySnapshot enemy, Point2D.Double waveOrigin, EnemySnapshot firingSnapshot, double power, long fireTime, double wallAhead, double flatness) {
        snapshot = enemy;
        origin = waveOrigin;
        firingState = firingSnapshot.getState();
        bulletPower = power;
        this.fireTime = fireTime;

        absoluteBearing = absoluteBearing(origin, firingState.getLocation());
        distance = origin.distance(firingState.getLocation());
        // Closer firing positions weigh more as 1/d², so 200 away gives 2.5e-5.
        weight = 1 / (distance * distance);
        double lateralV = firingState.getVelocity() * Math.sin(firingState.getHeading() - absoluteBearing);
        // direction is the sign of lateral motion, with zero counting as 1; multiplying by it
        // makes lateral velocity non-negative and puts positive guess factors on the side the
        // target was moving toward.
        direction = lateralV >= 0 ? 1 : -1;
        lateralVelocity = lateralV * direction;
        maxEscape = firingSnapshot.getAcceleration() * Math.sin(firingState.getHeading() - absoluteBearing) * direction;
        advanceVelocity = firingState.getVelocity() * Math.cos(firingState.getHeading() - absoluteBearing) * direction;
        maxSpeed = firingSnapshot.getMaxSpeed();
        travelDistance = enemy.getTravelDistance();
        visited = new double[SAMPLING_RESOLUTION * 2 + 1];
        for (int k = 0; k < visited.length; k++) {
            visited[k] = 1;
        }
        this.wallAhead = wallAhead;
        leftWeight = 1;
        rightWeight = 1;
        this.flatness = flatness;
        // Only when flatness is exactly 1, each side weight becomes the fraction of the maximum
        // escape angle that the orbit simulated in that direction reaches, clamped to 0..1;
        // otherwise both stay 1.
        if (flatness == 1) {
            leftWeight = limit(0, Math.abs(Utils.normalRelativeAngle(absoluteBearing(origin, predictor.predictInterceptPoint(direction, firingState, origin, power)) - absoluteBearing) / maxEscapeAngle(power)), 1);
            rightWeight = limit(0, Math.abs(Utils.normalRelativeAngle(absoluteBearing(origin, predictor.predictInterceptPoint(-direction, firingState, origin, power)) - absoluteBearing) / maxEscapeAngle(power)), 1);
        }
    }

    public final double getAbsoluteBearing() {
        return absoluteBearing;
    }

    public final double getWeight() {
        return weight;
    }

    public final void updateBins() {
        distribution = snapshot.getGuessFactorModel().getDistribution(this);
    }

    public final void recordHit(Point2D.Double realOrbitP) {
        double gf = getGuessFactor(realOrbitP);
        // Hits more than 1.1 outside the escape range stay out of the model.
        if (gf < 1.1 && gf > -1.1) {
            snapshot.getGuessFactorModel().recordSample(this, gf);
        }
    }

    public final double getDanger(Point2D.Double orbitP) {
        double minF = Double.POSITIVE_INFINITY;
        double maxF = Double.NEGATIVE_INFINITY;
        // Samples the four corners of a 36 by 36 square centered on orbitP.
        for (int dx = -18; dx <= 18; dx += 18 * 2) {
            for (int dy = -18; dy <= 18; dy += 18 * 2) {
                double f = getGuessFactor(new Point2D.Double(orbitP.x + dx, orbitP.y + dy));
                minF = Math.min(f, minF);
                maxF = Math.max(f, maxF);
            }
        }
        // Only a square wholly beyond ±1.1 gives zero; a partly outside one is clamped to the end
        // bins.
        if (minF > 1.1 || maxF < -1.1) {
            return 0;
        }
        int leftBin = binIndex(limit(-1, minF, 1));
        int rightBin = binIndex(limit(-1, maxF, 1));
        double raw = 0;
        for (int i = leftBin; i <= rightBin; i++) {
            // Averages density over the covered bins, then scales by the factor span: minF 0.1 and
            // maxF 0.2 cover bins 67 to 73, whose mean is multiplied by 0.1.
            raw += binDensity(i) / (1 + rightBin - leftBin);
        }
        raw *= maxF - minF;
        return raw;
    }

    private int binIndex(double guessFactor) {
        // (123 - 1) / 2 is integer 61, so factor 0.1 rounds 67.1 to bin 67.
        return (int) Math.round((distribution.length - 1) / 2 * (guessFactor + 1));
    }

    private int flooredBin(double guessFactor) {
        // Floors instead of rounding, for the visited mask.
        return (int) Math.floor(SAMPLING_RESOLUTION * (guessFactor + 1));
    }

    public final double binFactor(int k) {
        return (double) (k - SAMPLING_RESOLUTION) / SAMPLING_RESOLUTION;
    }

    public final double getGuessFactor(Point2D.Double realOrbitP) {
        double angleRelativeToOrigin = Utils.normalRelativeAngle(absoluteBearing(origin, realOrbitP) - absoluteBearing);
        // Signed angle from the bearing at firing, as a fraction of the maximum escape angle.
        return direction * angleRelativeToOrigin / maxEscapeAngle(bulletPower);
    }

    private double binDensity(int i) {
        return distribution[i] * visited[i];
    }

    public final double getLateralVelocity() {
        return lateralVelocity;
    }

    public final double getBulletPower() {
        return bulletPower;
    }

    public final double getDistance() {
        return distance;
    }

    public final double getTravelDistance() {
        return travelDistance;
    }

    public final double getWallAhead() {
        return wallAhead;
    }

    public final void markVisitedRange(Point2D.Double f1, Point2D.Double f2) {
        double g1 = getGuessFactor(f1);
        double g2 = getGuessFactor(f2);
        int index1 = flooredBin(limit(-1, Math.min(g1, g2), 1));
        int index2 = flooredBin(limit(-1, Math.max(g1, g2), 1));
        // Starts one past the lower floored bin: factors 0 to 0.1 give bins 61 and 67, clearing 62
        // to 67.
        for (int i = index1 + 1; i <= index2; i++) {
            visited[i] = 0;
        }
    }

    public final double bearingAt(double guessFactor) {
        return absoluteBearing + direction * guessFactor * maxEscapeAngle(bulletPower);
    }

    public final void draw(Graphics2D g, long time) {
        double minD = Double.POSITIVE_INFINITY;
        double maxD = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
            minD = Math.min(minD, binDensity(k));
            maxD = Math.max(maxD, binDensity(k));
        }

        for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
            // Masked bins draw blue; others run from green at the lowest density through yellow at
            // 20 percent of the range to red at the highest.
            if (binDensity(k) == 0) {
                g.setColor(Color.BLUE);
            } else {
                double perc = (binDensity(k) - minD) / (maxD - minD);
                double thr = 0.2;
                if (perc > thr) {
                    g.setColor(new Color(255, (int) (255 * (1 - (perc - thr) / (1 - thr))), 0));
                } else {
                    g.setColor(new Color((int) (perc / thr * 255), 255, 0));
                }
            }
            double bearing = bearingAt(binFactor(k));
            // Each bin is a radial segment between the wave's radius one tick ago and now.
            Point2D.Double p1 = project(origin, bearing, (time - fireTime - 1) * Rules.getBulletSpeed(bulletPower));
            Point2D.Double p2 = project(origin, bearing, (time - fireTime) * Rules.getBulletSpeed(bulletPower));
            g.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
        }
    }

    public final void setBulletPower(double p) {
        // Changing power or origin alters getGuessFactor and bearingAt, but bearing, distance,
        // weight and features stay as built.
        bulletPower = p;
    }

    public final void setOrigin(Point2D.Double p) {
        origin = p;
    }

    public final double getAdvanceVelocity() {
        return advanceVelocity;
    }

    public final double getMaxEscape() {
        return maxEscape;
    }

    public final double getMaxSpeed() {
        return maxSpeed;
    }

    public final double getLeftWeight() {
        return leftWeight;
    }

    public final double getRightWeight() {
        return rightWeight;
    }

    public final double getFlatness() {
        return flatness;
    }
}

/*
 * Turns logged guess factors into a probability over 123 bins spanning factors -1 to 1.
 * recordSample stores an 11-value feature vector with the observed factor in a lazily created
 * nearest-neighbor index; getDistribution sums a 1/(1+x*x) kernel, as wide as a 36-unit target at
 * the shadow's distance, around each nearest neighbor's factor and normalizes the result.
 */
package wave;

import robocode.Rules;

import static cb.fire.misc.MathUtils.maxEscapeAngle;

public class GuessFactorModel {

    private NearestNeighborIndex store = null;

    public final double[] getDistribution(Shadow shadow) {
        double[] distribution = new double[SAMPLING_RESOLUTION * 2 + 1];
        double gfWidth = Math.atan(36.0 / shadow.getDistance()) / maxEscapeAngle(shadow.getBulletPower());
        if (store == null) {
            // With no samples yet the kernel is centered on factor 0.
            for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
                double gf = binFactor(k) / gfWidth;
                distribution[k] = 1 / (1 + gf * gf);
            }
        } else {
            // Neighbor count is ceil(sqrt(n)) but at least 4, e.g. 10 for 100 samples; closer
            // neighbors weigh more through 1/(0.5 + distance).
            for (Neighbor neighbor : store.findNearest(featuresOf(shadow), (int) Math.max(Math.ceil(Math.sqrt(store.size())), 4), false)) {
                for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
                    double gf = (binFactor(k) - (double) neighbor.value) / gfWidth;
                    distribution[k] += 1 / (1 + gf * gf) / (0.5 + neighbor.distance);
                }
            }
        }
        double total = 0;
        for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
            total += distribution[k];
        }
        // Normalizes so the bins sum to 1.
        for (int k = 0; k < SAMPLING_RESOLUTION * 2 + 1; k++) {
            distribution[k] /= total;
        }
        return distribution;
    }

    /**
     * Each feature is divided by a fixed constant; distances go through 1/(1 + d/200) so near
     * values spread more than far ones.
     */
    private double[] featuresOf(Shadow shadow) {
        return new double[]{
                shadow.getLateralVelocity() / Rules.MAX_VELOCITY / 0.3209597517913421,
                shadow.getMaxEscape() / 4.0 / 0.2123155691376941,
                shadow.getAdvanceVelocity() / 16.0 / 0.11104294798271376,
                shadow.getWallAhead() / 2.0 / 0.24289996082849427,
                1 / (1 + shadow.getMaxSpeed() / 13.5) / 0.23103468486380235,
                shadow.getBulletPower() / Rules.MAX_BULLET_POWER / 0.2728772989936665,
                1 / (1 + shadow.getDistance() / 200.0) / 0.05,
                1 / (1 + shadow.getTravelDistance() / 200.0) / 0.17091772565066057,
                shadow.getLeftWeight() / 0.17583320683113593,
                shadow.getRightWeight() / 0.16687943944746358,
                1 / shadow.getFlatness() / 0.255620318115841
        };
    }

    /**
     * Bins on each side of factor 0; the bin arrays hold twice this plus one.
     */
    static final int SAMPLING_RESOLUTION = 61;

    /**
     * k = 0 maps to -1, 61 to 0 and 122 to 1.
     */
    private double binFactor(int k) {
        return (double) (k - SAMPLING_RESOLUTION) / SAMPLING_RESOLUTION;
    }

    public final void recordSample(Shadow shadow, double gf) {
        double[] features = featuresOf(shadow);
        if (store == null) {
            store = new NearestNeighborIndex(features.length, 500);
        }
        store.add(features, gf);
    }

}

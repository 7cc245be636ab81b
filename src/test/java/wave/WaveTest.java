/*
 * Checks Wave for a shooter at (400, 100) firing at tick 100 on an 800x600 field: travel distance
 * and timing, guess factor readings, danger before and after learning, clearing by a bullet
 * shadow, and drawing. Waves fired within one test share model, so a hit marked on one shows in
 * later ones.
 */
package wave;

import cb.fire.misc.MovementState;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import static cb.fire.misc.MathUtils.maxEscapeAngle;
import static cb.fire.misc.MathUtils.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WaveTest {
    private static final Point2D.Double SHOOTER = new Point2D.Double(400, 100);
    private final FieldPredictor field = new FieldPredictor();
    /**
     * JUnit makes a new instance per test method by default, so learning stays within one test.
     */
    private final GuessFactorModel model = new GuessFactorModel();

    WaveTest() {
        field.setSize(800, 600);
    }

    private Wave fire(double power) {
        return new Wave(new EnemySnapshot(new MovementState(SHOOTER, 0, 0), 0, 8, 0, model), 100, power);
    }

    /** A broken wave with one shadow of a surfer 300 straight above the shooter, moving clockwise. */
    private Wave shadowedWave() {
        Wave wave = fire(2);
        MovementState surfer = new MovementState(new Point2D.Double(400, 400), Math.PI / 2, 8);
        wave.addShadow(field, new EnemySnapshot(surfer, 1, 8, 0, null), 0, 1);
        wave.breakWave();
        return wave;
    }

    /** The point 300 from the shooter at this guess factor of a power 2 wave. */
    private static Point2D.Double at(double factor) {
        // at(1) lies asin(8/14), about 0.61 rad, clockwise from straight up.
        return project(SHOOTER, factor * maxEscapeAngle(2), 300);
    }

    @Test
    void waveTracksDistanceAndTime() {
        Wave wave = fire(3);
        // Power 3 moves 11 per tick: by tick 105 the wave has gone 55, leaving 55 of the 110 to
        // (400, 210), which takes 5 more ticks.
        assertEquals(5, wave.timeToReach(new Point2D.Double(400, 210), 105), 1e-9);
        assertEquals(55, wave.distanceAt(105), 1e-9);
        wave.setPower(2);
        assertEquals(14, wave.distanceAt(101), 1e-9);

        Wave shadowed = shadowedWave();
        assertEquals(0.5, shadowed.getFactorAt(at(0.5)), 1e-9);
        shadowed.setOrigin(new Point2D.Double(300, 100));
        // From the new origin (300, 100), the point (400, 400) lies atan2(100, 300) clockwise of
        // straight up.
        assertEquals(Math.atan2(100, 300) / maxEscapeAngle(2), shadowed.getFactorAt(at(0)), 1e-9);
    }

    @Test
    void dangerPeaksAtFactorZeroWithNothingLearned() {
        Wave wave = shadowedWave();
        assertTrue(wave.isBroken());
        double center = wave.getDanger(at(0));
        assertTrue(center > wave.getDanger(at(0.9)) && center > wave.getDanger(at(-0.9)));
        assertEquals(0, wave.getDanger(at(1.5)));
        assertEquals(0, fire(2).getDanger(at(0)));
    }

    @Test
    void hitsTeachWhereTheShooterAims() {
        Wave beyondReach = shadowedWave();
        // A hit beyond factor 1 does not move the peak, as the next assertion shows.
        beyondReach.markVisited(at(1.5));
        Wave unlearned = shadowedWave();
        assertTrue(unlearned.getDanger(at(0)) > unlearned.getDanger(at(0.6)));

        // The hit teaches the shared model, so a fresh wave rates 0.6 over twice as dangerous as
        // 0.
        shadowedWave().markVisited(at(0.6));
        Wave learned = shadowedWave();
        assertTrue(learned.getDanger(at(0.6)) > 2 * learned.getDanger(at(0)));
    }

    @Test
    void bulletShadowClearsDanger() {
        Wave wave = shadowedWave();
        wave.markVisitedRange(at(-0.2), at(0.2));
        assertEquals(0, wave.getDanger(at(0)));
        assertTrue(wave.getDanger(at(0.5)) > 0);
    }

    @Test
    void drawPaintsWaveAndBins() {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        shadowedWave().draw(g, 120);
        g.dispose();
        int red = 0;
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                // getRGB returns opaque ARGB, so this matches pure red.
                if (image.getRGB(x, y) == 0xFFFF0000) {
                    red++;
                }
            }
        }
        // The densest bins are drawn in red.
        assertTrue(red > 0);
    }
}

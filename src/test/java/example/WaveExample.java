/*
 * Runs a wave-surfing round by hand: builds a shooter and a surfer, fires two power 2 waves,
 * prints guess factors and danger along a horizontal path, records a hit, picks the least
 * dangerous path point, turns it into move orders, and draws both waves to an image.
 */
package example;

import cb.fire.misc.MoveCommand;
import cb.fire.misc.MovementState;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import wave.EnemySnapshot;
import wave.FieldPredictor;
import wave.GuessFactorModel;
import wave.Wave;

/**
 * Plays the robot's part: a surfer 300 above a shooter on an 800x600 field, moving sideways.
 */
public class WaveExample {
    public static void main(String[] args) throws IOException {
        FieldPredictor field = new FieldPredictor();
        field.setSize(800, 600);
        // The shooter's snapshot carries the GuessFactorModel both waves read.
        EnemySnapshot shooter = new EnemySnapshot(new MovementState(new Point2D.Double(400, 100), 0, 0), 0, 8, 0, new GuessFactorModel());
        // Heading pi/2 points along +x, so at velocity 8 the surfer moves sideways past the
        // shooter.
        MovementState surferState = new MovementState(new Point2D.Double(400, 400), Math.PI / 2, 8);
        EnemySnapshot surfer = new EnemySnapshot(surferState, 1, 8, 0, null);
        Point2D.Double[] path = new Point2D.Double[5];
        for (int i = 0; i < path.length; i++) {
            // Five points at x 300, 350, 400, 450 and 500, all at the surfer's height.
            path[i] = new Point2D.Double(300 + 50 * i, 400);
        }

        Wave first = new Wave(shooter, 100, 2);
        first.addShadow(field, surfer, 0, 1);
        first.breakWave();
        System.out.println("first wave, fired at tick 100 with power 2:");
        for (Point2D.Double p : path) {
            System.out.printf("  x %.0f: guess factor %.2f, danger %.5f%n", p.x, first.getFactorAt(p), first.getDanger(p));
        }

        // path[3] is x 450; the second wave uses the same shooter snapshot and so the same model.
        first.markVisited(path[3]);
        System.out.printf("hit recorded at x %.0f%n", path[3].x);

        Wave second = new Wave(shooter, 110, 2);
        second.addShadow(field, surfer, 0, 1);
        second.breakWave();
        System.out.println("second wave, fired at tick 110:");
        Point2D.Double safest = path[0];
        for (Point2D.Double p : path) {
            System.out.printf("  x %.0f: danger %.5f%n", p.x, second.getDanger(p));
            // The strict comparison keeps the first of equally safe points.
            if (second.getDanger(p) < second.getDanger(safest)) {
                safest = p;
            }
        }

        MoveCommand move = field.computeMovement(surferState, safest);
        System.out.printf("move toward x %.0f: turn %.2f, max velocity %.0f, ahead %.1f%n", safest.x, move.getTurn(), move.getMaxVelocity(), move.getAhead());
        // Runs dir 1, then -1; subtracting 2 from -1 ends the loop.
        for (int dir = 1; dir >= -1; dir -= 2) {
            Point2D.Double intercept = field.predictInterceptPoint(dir, surferState, shooter.getLocation(), 2);
            System.out.printf("intercept point, direction %d: (%.1f, %.1f)%n", dir, intercept.x, intercept.y);
        }

        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Robocode's y points up.
        g.translate(0, 600);
        // With the flip, y maps to 600 - y, so the waves show in Robocode's orientation.
        g.scale(1, -1);
        first.draw(g, 120);
        second.draw(g, 120);
        g.dispose();
        File out = new File("target/wave.png");
        // Writing to target/wave.png is what main's IOException covers.
        ImageIO.write(image, "png", out);
        System.out.println("drew both waves at tick 120 to " + out.getPath());
    }
}

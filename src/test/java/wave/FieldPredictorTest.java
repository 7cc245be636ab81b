/*
 * Checks FieldPredictor on an 800x600 field: keeping points inside the walls, turning a target
 * into move orders, MovementState.predict against Robocode's acceleration and turn rules, and
 * intercept points on both sides of a surfer.
 */
package wave;

import cb.fire.misc.MoveCommand;
import cb.fire.misc.MovementState;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FieldPredictorTest {
    private final FieldPredictor field = new FieldPredictor();

    FieldPredictorTest() {
        field.setSize(800, 600);
    }

    @Test
    void geometryKeepsPointsInTheField() {
        Point2D.Double start = new Point2D.Double(100, 300);
        // Driving 100 toward the left wall from x 100 slides the point up along it, ending at x
        // 19.5 while still 100 from the start.
        Point2D.Double slid = field.limitToSafeArea(start, new Point2D.Double(0, 300), 1, 100);
        assertEquals(19.5, slid.x, 1e-9);
        assertEquals(100, slid.distance(start), 1e-9);
        assertTrue(slid.y > 300);

        Point2D.Double safe = field.nearestSafePoint(new Point2D.Double(20, 20), 50);
        assertTrue(field.isInside(safe, 30), safe.toString());
        assertEquals(new Point2D.Double(18, 18), field.nearestCorner(new Point2D.Double(20, 20)));
        // Corners and clamping use an 18 margin: (900, -5) clamps to (800 - 18, 18).
        assertEquals(new Point2D.Double(782, 18), field.clampInside(new Point2D.Double(900, -5), 18));
    }

    @Test
    void movementOrdersTurnBackUpAndSlow() {
        MovementState middle = new MovementState(new Point2D.Double(400, 300), 0, 0);
        // Heading 0 faces +y, so a target 200 straight above needs no turn.
        MoveCommand ahead = field.computeMovement(middle, new Point2D.Double(400, 500));
        assertEquals(200, ahead.getAhead(), 1e-9);
        assertEquals(8, ahead.getMaxVelocity(), 1e-9);
        assertEquals(0, ahead.getTurn(), 1e-9);

        // A target almost straight behind gets negative ahead and a small turn instead of a half
        // turn.
        MoveCommand behind = field.computeMovement(middle, new Point2D.Double(390, 100));
        assertTrue(behind.getAhead() < 0);
        assertTrue(Math.abs(behind.getTurn()) < 0.1);

        MovementState nearWall = new MovementState(new Point2D.Double(400, 570), 0, 8);
        // Heading for the top wall at full speed caps max velocity at 3.
        assertEquals(3, field.computeMovement(nearWall, new Point2D.Double(400, 900)).getMaxVelocity(), 1e-9);

        // A target about 11.2 away gives max velocity 0.
        assertEquals(0, field.computeMovement(middle, new Point2D.Double(410, 305)).getMaxVelocity(), 1e-9);
    }

    @Test
    void predictFollowsRobocodeRules() {
        MoveCommand forward = new MoveCommand();
        forward.setAhead(100);
        forward.setMaxVelocity(8);
        forward.setTurn(1);
        // From rest, the turn of 1 is cut to the 10 degree limit and speed becomes 0 + 1.
        MovementState next = new MovementState(new Point2D.Double(400, 300), 0, 0).predict(forward);
        assertEquals(1, next.getVelocity(), 1e-9);
        assertEquals(Math.toRadians(10), next.getHeading(), 1e-9);
        assertEquals(1, next.getLocation().distance(400, 300), 1e-9);

        MoveCommand back = new MoveCommand();
        back.setAhead(-100);
        back.setMaxVelocity(8);
        // Reversing from 5: -5 + 2 = -3, so velocity 3, still forward.
        assertEquals(3, new MovementState(new Point2D.Double(400, 300), 0, 5).predict(back).getVelocity(), 1e-9);

        MoveCommand shortAhead = new MoveCommand();
        shortAhead.setAhead(2);
        shortAhead.setMaxVelocity(8);
        // 5 + 1 = 6 is capped by ahead 2.
        assertEquals(2, new MovementState(new Point2D.Double(400, 300), 0, 5).predict(shortAhead).getVelocity(), 1e-9);
    }

    @Test
    void interceptPointsLieOnBothSides() {
        MovementState surfer = new MovementState(new Point2D.Double(400, 150), Math.PI / 2, 0);
        Point2D.Double shooter = new Point2D.Double(400, 450);
        Point2D.Double one = field.predictInterceptPoint(1, surfer, shooter, 2);
        Point2D.Double other = field.predictInterceptPoint(-1, surfer, shooter, 2);
        // Direction 1 ends left of the surfer and -1 right, each more than 10 off its x.
        assertTrue(one.x < 390 && other.x > 410, one + " " + other);
        assertTrue(field.isInside(one, 18) && field.isInside(other, 18));
    }
}

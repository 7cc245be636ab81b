/*
 * Steps one robot's position, heading and velocity forward one tick from a MoveCommand; predict
 * builds a new state and leaves this one as it was, so calls can be chained into a path.
 */
package cb.fire.misc;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

import static cb.fire.misc.MathUtils.limit;
import static cb.fire.misc.MathUtils.project;

/**
 * A robot at one tick; the velocity is negative while it backs up.
 */
public class MovementState {
    private Point2D.Double location;
    private double heading;
    private double velocity;

    public MovementState(Point2D.Double location, double heading, double velocity) {
        this.location = location;
        this.heading = heading;
        this.velocity = velocity;
    }

    /**
     * The state one tick later under Robocode's rules.
     */
    public final MovementState predict(MoveCommand command) {
        // The turn limit comes from the speed before this tick's change: 10 degrees at rest, less
        // when faster.
        double turnRate = Rules.getTurnRateRadians(Math.abs(velocity));
        double newHeading = Utils.normalAbsoluteAngle(heading + limit(-turnRate, command.getTurn(), turnRate));
        double newVelocity;
        if (command.getAhead() == 0) {
            // With no distance left the robot brakes by DECELERATION toward zero, never past it,
            // keeping its sign.
            newVelocity = Math.signum(velocity) * Math.max(0, Math.abs(velocity) - Rules.DECELERATION);
        } else {
            double direction = Math.signum(command.getAhead());
            // Negative while the robot still moves the other way.
            double speed = velocity * direction;
            // Braking against the motion is faster than speeding up: v 5 with ahead -100 gives
            // speed -5, then -3, so velocity 3.
            speed += speed < 0 ? Rules.DECELERATION : Rules.ACCELERATION;
            // The ahead cap stops overshoot: v 5 with ahead 2 gives 2, not 6.
            speed = Math.min(speed, Math.min(Math.min(command.getMaxVelocity(), Rules.MAX_VELOCITY), Math.abs(command.getAhead())));
            newVelocity = speed * direction;
        }
        // Moves along the new heading at the new velocity, so the turn takes effect before the
        // move.
        return new MovementState(project(location, newHeading, newVelocity), newHeading, newVelocity);
    }

    public final Point2D.Double getLocation() {
        return location;
    }

    public final double getHeading() {
        return heading;
    }

    public final double getVelocity() {
        return velocity;
    }
}

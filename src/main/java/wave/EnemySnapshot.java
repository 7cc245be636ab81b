package wave;

import cb.fire.misc.MovementState;

import java.awt.geom.Point2D;

/**
 * A robot at one tick, as waves and shadows read it. A shooter's snapshot carries the model that
 * learns its aim; the surfer's own may pass null.
 */
public class EnemySnapshot {
    private MovementState state;
    private double acceleration;
    private double maxSpeed;
    private double travelDistance;
    private GuessFactorModel guessFactorModel;

    /**
     * No argument is checked; a null state makes getLocation throw.
     */
    public EnemySnapshot(MovementState state, double acceleration, double maxSpeed, double travelDistance, GuessFactorModel guessFactorModel) {
        this.state = state;
        this.acceleration = acceleration;
        this.maxSpeed = maxSpeed;
        this.travelDistance = travelDistance;
        this.guessFactorModel = guessFactorModel;
    }

    public final MovementState getState() {
        return state;
    }

    /**
     * Reads the location through the state on each call.
     */
    public final Point2D.Double getLocation() {
        return state.getLocation();
    }

    public final double getAcceleration() {
        return acceleration;
    }

    public final double getMaxSpeed() {
        return maxSpeed;
    }

    public final double getTravelDistance() {
        return travelDistance;
    }

    public final GuessFactorModel getGuessFactorModel() {
        return guessFactorModel;
    }
}

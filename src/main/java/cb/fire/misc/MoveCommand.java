package cb.fire.misc;

/**
 * One tick's orders: turn in radians (positive turns clockwise), max velocity, and ahead (negative
 * backs up).
 */
public class MoveCommand {
    private double turn;
    private double maxVelocity;
    private double ahead;

    /**
     * Stored as given; MovementState.predict clamps the turn to the turn rate and the speed to
     * Rules.MAX_VELOCITY.
     */
    public final void setTurn(double turn) {
        this.turn = turn;
    }

    public final void setMaxVelocity(double maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public final void setAhead(double ahead) {
        this.ahead = ahead;
    }

    public final double getTurn() {
        return turn;
    }

    public final double getMaxVelocity() {
        return maxVelocity;
    }

    public final double getAhead() {
        return ahead;
    }
}

package wave;

/**
 * One result of NearestNeighborIndex.findNearest: the squared distance and the stored value.
 */
class Neighbor {
    /**
     * Squared; take the square root for the true distance.
     */
    public final double distance;
    public final Object value;

    Neighbor(double distance, Object value) {
        this.distance = distance;
        this.value = value;
    }
}

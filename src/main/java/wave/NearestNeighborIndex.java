/*
 * Stores points with values in a k-d tree for k-nearest queries, bounded to the newest sizeLimit
 * points. add clones the point, files it in the leaf leafFor finds, splits that leaf when it
 * overflows, and evicts the oldest through the order deque. findNearest walks the tree depth-first
 * with an explicit stack, offers leaf points to a bounded max-heap, and skips far branches the
 * heap's worst distance rules out. Nodes are never merged, so eviction can leave empty leaves.
 */
package wave;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A k-d tree that keeps the newest sizeLimit points; adding one more drops the oldest.
 */
class NearestNeighborIndex {
    private static final int BUCKET_SIZE = 8;

    private final int dimensions;
    private final int sizeLimit;
    private final Node root = new Node();
    // Stored points, oldest first.
    private final ArrayDeque<double[]> order = new ArrayDeque<double[]>();

    NearestNeighborIndex(int dimensions, int sizeLimit) {
        this.dimensions = dimensions;
        this.sizeLimit = sizeLimit;
    }

    public final int size() {
        return order.size();
    }

    public final void add(double[] point, Object value) {
        // The clone keeps later changes to the caller's array out of the tree and gives each entry
        // its own identity, which eviction relies on.
        double[] stored = point.clone();
        order.add(stored);
        Node leaf = leafFor(stored);
        leaf.points.add(stored);
        leaf.values.add(value);
        if (leaf.points.size() > BUCKET_SIZE) {
            leaf.split(dimensions);
        }
        // Eviction runs after the split, so leaf may now be a split node; leafFor looks the oldest
        // point up again.
        if (order.size() > sizeLimit) {
            double[] oldest = order.poll();
            leaf = leafFor(oldest);
            int i = 0;
            // Compared by reference, so of two equal points only the oldest array goes; the loop
            // requires that array to be in that leaf.
            while (leaf.points.get(i) != oldest) {
                i++;
            }
            leaf.points.remove(i);
            leaf.values.remove(i);
        }
    }

    /**
     * A coordinate equal to splitValue goes right, the same rule split uses, so each point is
     * found in the leaf it was put in.
     */
    private Node leafFor(double[] point) {
        Node node = root;
        while (node.points == null) {
            node = point[node.splitDimension] < node.splitValue ? node.left : node.right;
        }
        return node;
    }

    /**
     * The count nearest points by squared Euclidean distance; with sorted, nearest first.
     */
    public final List<Neighbor> findNearest(double[] point, int count, boolean sorted) {
        // The heap keeps the count closest so far; peekKey gives the worst of them for pruning.
        BoundedMaxHeap heap = new BoundedMaxHeap(count);
        // nodes and states form a stack; each state records which children have been pushed.
        ArrayList<Node> nodes = new ArrayList<Node>();
        ArrayList<VisitState> states = new ArrayList<VisitState>();
        nodes.add(root);
        states.add(VisitState.NONE);
        while (!nodes.isEmpty()) {
            int top = nodes.size() - 1;
            Node node = nodes.get(top);
            VisitState state = states.get(top);
            if (node.points != null) {
                for (int i = 0; i < node.points.size(); i++) {
                    heap.offer(squaredDistance(point, node.points.get(i)), node.values.get(i));
                }
                state = VisitState.ALLVISITED;
            }
            if (state == VisitState.ALLVISITED) {
                nodes.remove(top);
                states.remove(top);
                continue;
            }
            boolean nearIsLeft = point[node.splitDimension] < node.splitValue;
            Node next;
            // The query's own side is searched first, so the heap is tight before the far side is
            // tested.
            if (state == VisitState.NONE) {
                states.set(top, nearIsLeft ? VisitState.LEFTVISITED : VisitState.RIGHTVISITED);
                next = nearIsLeft ? node.left : node.right;
            } else {
                states.set(top, VisitState.ALLVISITED);
                double gap = point[node.splitDimension] - node.splitValue;
                // The far side can hold closer points only if the squared gap to the split plane
                // is within the worst kept key; gap 0.3 against worst 0.05 skips it, since 0.09 >
                // 0.05.
                if (gap * gap > heap.peekKey()) {
                    continue;
                }
                next = state == VisitState.LEFTVISITED ? node.right : node.left;
            }
            nodes.add(next);
            states.add(VisitState.NONE);
        }

        ArrayList<Neighbor> result = new ArrayList<Neighbor>();
        if (sorted) {
            // poll() gives the farthest first.
            while (BoundedMaxHeap.sizeOf(heap) > 0) {
                // Each poll leaves the removed entry in heap.key and heap.value; inserting at 0
                // turns farthest-first into nearest-first, and the heap ends empty.
                heap.poll();
                result.add(0, new Neighbor(heap.key, heap.value));
            }
        } else {
            double[] keys = BoundedMaxHeap.keysOf(heap);
            Object[] items = BoundedMaxHeap.itemsOf(heap);
            for (int i = 0; i < BoundedMaxHeap.sizeOf(heap); i++) {
                result.add(new Neighbor(keys[i], items[i]));
            }
        }
        return result;
    }

    private static double squaredDistance(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return sum;
    }

    private static final class Node {
        // A leaf holds points and values; a split node holds neither.
        private ArrayList<double[]> points = new ArrayList<double[]>();
        private ArrayList<Object> values = new ArrayList<Object>();
        private int splitDimension;
        private double splitValue;
        private Node left;
        private Node right;

        /**
         * Splits across the dimension with the widest spread, at its midpoint; values 0.2 to 0.6
         * split at 0.4, and since the minimum goes left and the maximum right, neither child is
         * empty.
         */
        private void split(int dimensions) {
            double widest = 0;
            for (int d = 0; d < dimensions; d++) {
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                for (double[] p : points) {
                    min = Math.min(min, p[d]);
                    max = Math.max(max, p[d]);
                }
                if (max - min > widest) {
                    widest = max - min;
                    splitDimension = d;
                    splitValue = (min + max) / 2;
                }
            }
            // Points that are all the same stay in one leaf.
            if (widest == 0) {
                // Such a leaf keeps more than BUCKET_SIZE points and retries the split on each
                // later add to it.
                return;
            }
            left = new Node();
            right = new Node();
            for (int i = 0; i < points.size(); i++) {
                Node child = points.get(i)[splitDimension] < splitValue ? left : right;
                child.points.add(points.get(i));
                child.values.add(values.get(i));
            }
            // Null points marks a split node for leafFor and findNearest.
            points = null;
            values = null;
        }
    }
}

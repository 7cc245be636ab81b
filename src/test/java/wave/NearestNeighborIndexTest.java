/*
 * Checks NearestNeighborIndex against a full scan after eviction, in sorted and unsorted form, and
 * BoundedMaxHeap's handling of ties and of polling when empty.
 */
package wave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NearestNeighborIndexTest {

    @Test
    void findsWhatAPlainScanFindsAmongTheNewest() {
        // A fixed seed makes the points and queries repeatable.
        Random random = new Random(7);
        NearestNeighborIndex index = new NearestNeighborIndex(3, 200);
        List<double[]> points = new ArrayList<double[]>();
        for (int i = 0; i < 300; i++) {
            double[] p = {random.nextDouble(), random.nextDouble(), random.nextDouble()};
            points.add(p);
            // Values are insertion indexes, so after 300 adds with limit 200, ids 100 to 299
            // remain.
            index.add(p, i);
        }
        assertEquals(200, index.size());
        for (int q = 0; q < 20; q++) {
            double[] query = {random.nextDouble(), random.nextDouble(), random.nextDouble()};
            // The newest 200 by a plain scan, nearest first.
            Integer[] ids = new Integer[200];
            for (int i = 0; i < 200; i++) {
                ids[i] = 100 + i;
            }
            Arrays.sort(ids, Comparator.comparingDouble(i -> squaredDistance(points.get(i), query)));
            List<Object> expected = Arrays.<Object>asList(ids).subList(0, 10);

            List<Neighbor> sorted = index.findNearest(query, 10, true);
            assertEquals(expected, valuesOf(sorted));
            // Distances come back squared, matching the local squaredDistance.
            assertEquals(squaredDistance(points.get(ids[0]), query), sorted.get(0).distance, 1e-12);
            // Unsorted results are compared as sets, since they come in heap order.
            assertEquals(new HashSet<Object>(expected), new HashSet<Object>(valuesOf(index.findNearest(query, 10, false))));
        }
        // Asking for more than is stored returns all 200 stored points.
        assertEquals(200, index.findNearest(new double[3], 250, false).size());
    }

    private static double squaredDistance(double[] a, double[] b) {
        return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]);
    }

    private static List<Object> valuesOf(List<Neighbor> neighbors) {
        List<Object> values = new ArrayList<Object>();
        for (Neighbor neighbor : neighbors) {
            values.add(neighbor.value);
        }
        return values;
    }

    @Test
    void boundedMaxHeapDropsTiesAndThrowsWhenEmpty() {
        // Capacity 2: after keys 1 and 3, another 3 does not displace the equal worst, so c is
        // dropped.
        BoundedMaxHeap heap = new BoundedMaxHeap(2);
        heap.offer(1, "a");
        heap.offer(3, "b");
        heap.offer(3, "c");
        assertFalse(Arrays.asList(BoundedMaxHeap.itemsOf(heap)).contains("c"));
        // poll yields the largest key first and leaves it in key and value; the third poll finds
        // the heap empty.
        heap.poll();
        assertEquals("b", heap.value);
        heap.poll();
        assertThrows(IllegalStateException.class, heap::poll);
    }
}

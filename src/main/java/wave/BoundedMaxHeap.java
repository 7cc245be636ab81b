/*
 * Keeps at most capacity items with the smallest keys seen, in an array max-heap whose root at
 * index 0 holds the largest kept key, which is the one evicted when a smaller key arrives. poll
 * writes the root into the public value and key fields instead of returning it, so callers read
 * those fields straight after each call.
 */
package wave;

class BoundedMaxHeap {
	private final Object[] items;
	private final double[] keys;
	private final int capacity;
	private int size;

	public Object value;
	public double key;
	
	public BoundedMaxHeap(int capacity) {
		this.items = new Object[capacity];
		this.keys = new double[capacity];
		this.capacity = capacity;
		this.size = 0;
	}

	/**
	 * Below capacity the item is appended and sifted up; once full, it replaces the root only if
	 * its key is strictly smaller, so equal or larger keys are dropped.
	 */
	public final void offer(double key, Object item) {
		if (size < capacity) {
			items[size] = item;
			keys[size] = key;
			siftUp(size);
			size++;
		} else {
			if (key < keys[0]) {
				items[0] = item;
				keys[0] = key;
				siftDown(0);
			}
		}
	}
	
	public final void poll() {
		if (size == 0) {
			throw new IllegalStateException();
		}
		Object value = items[0];
		double key = keys[0];
		size--;
		items[0] = items[size];
		keys[0] = keys[size];
		siftDown(0);
		this.value = value;
		this.key = key;
	}
	
	private void siftUp(int k) {
		int p = (k - 1) / 2;
		while (k != 0 && keys[k] > keys[p]) {
			Object tempItem = items[p];
			double tempKey = keys[p];
			items[p] = items[k];
			keys[p] = keys[k];
			items[k] = tempItem;
			keys[k] = tempKey;
			k = p;
			p = (k - 1) / 2;
		}
	}
	
	private void siftDown(int k) {
		int c = k * 2 + 1;
		while (c < size) {
			if (c + 1 < size && keys[c] < keys[c + 1]) {
				c++;
			}
			if (keys[k] < keys[c]) {
				Object tempItem = items[k];
				double tempKey = keys[k];
				items[k] = items[c];
				keys[k] = keys[c];
				items[c] = tempItem;
				keys[c] = tempKey;
				k = c;
				c = k * 2 + 1;
			} else {
				break;
			}
		}
	}
	
	public final double peekKey() {
		if (size < capacity) {
			return Double.POSITIVE_INFINITY;
		} else {
			return keys[0];
		}
	}

	static final int sizeOf(BoundedMaxHeap bmh) {
		return bmh.size;
	}

	static final double[] keysOf(BoundedMaxHeap bmh) {
		return bmh.keys;
	}

	static final Object[] itemsOf(BoundedMaxHeap bmh) {
		return bmh.items;
	}
}

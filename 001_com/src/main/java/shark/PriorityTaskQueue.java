package shark;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Task queue ordered by a comparator; tasks that compare equal keep the order they were added in.
 * Not synchronized: callers hold their own lock.
 */
public final class PriorityTaskQueue<T> {
    private final LinkedList<T> items = new LinkedList<T>();
    private final Comparator<T> comparator;

    public PriorityTaskQueue(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public boolean add(T item) {
        ListIterator<T> it = items.listIterator(items.size());
        while (it.hasPrevious()) {
            if (comparator.compare(it.previous(), item) <= 0) {
                it.next();
                break;
            }
        }
        it.add(item);
        return true;
    }

    public T poll() {
        return items.poll();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }
}

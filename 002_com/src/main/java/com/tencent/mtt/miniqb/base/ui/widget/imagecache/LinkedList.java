package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

/**
 * The caches' access-order list: the most recently used key first, the eviction candidate last.
 * Nodes are handed out so a cache entry can unlink and re-add its own node.
 */
public class LinkedList {
    private final LinkedListNode head = new LinkedListNode("head", null, null);

    public LinkedList() {
        head.next = head;
        head.previous = head;
    }

    public LinkedListNode addFirst(LinkedListNode node) {
        node.next = head.next;
        node.previous = head;
        node.previous.next = node;
        node.next.previous = node;
        return node;
    }

    public LinkedListNode addFirst(Object object) {
        return addFirst(new LinkedListNode(object, null, null));
    }

    /** The last node, or null when the list is empty. */
    public LinkedListNode getLast() {
        LinkedListNode last = head.previous;
        return last == head ? null : last;
    }

    public void clear() {
        LinkedListNode node = head.next;
        while (node != head) {
            LinkedListNode next = node.next;
            node.next = null;
            node.previous = null;
            node = next;
        }
        head.next = head;
        head.previous = head;
    }
}

package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

/** A node of the caches' access-order list; it can unlink itself in constant time. */
public class LinkedListNode {
    public LinkedListNode previous;
    public LinkedListNode next;
    public Object object;

    public LinkedListNode(Object object, LinkedListNode next, LinkedListNode previous) {
        this.object = object;
        this.next = next;
        this.previous = previous;
    }

    /** Unlinks this node from its list (nothing when it is in none). */
    public void remove() {
        if (previous != null) {
            previous.next = next;
        }
        if (next != null) {
            next.previous = previous;
        }
        previous = null;
        next = null;
    }
}

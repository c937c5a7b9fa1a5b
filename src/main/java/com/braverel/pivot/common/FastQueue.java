package com.braverel.pivot.common;

import java.util.LinkedList;

/**
 * A first-in first-out queue: pop() returns the oldest pushed element, or null when empty.
 */
public class FastQueue<T> {

    private final LinkedList<T> mItems = new LinkedList<T>();

    public synchronized void push(T item) {
        mItems.addLast(item);
    }

    public synchronized T pop() {
        return mItems.isEmpty() ? null : mItems.removeFirst();
    }

    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public synchronized String toString() {
        return mItems.toString();
    }
}

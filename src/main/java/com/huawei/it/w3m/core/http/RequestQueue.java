/*
 * Synchronized FIFO of pending requests, plus a set of id strings guarded by its own lock rather
 * than by the queue's monitor.
 */
package com.huawei.it.w3m.core.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 线程安全的请求队列，另带一组正在执行的请求标识（用于下载判重）。
 */
public class RequestQueue<E> {

    private final LinkedList<E> queue = new LinkedList<>();

    private final Set<String> idArr = Collections.synchronizedSet(new HashSet<String>());

    public synchronized void put(E e) {
        queue.add(e);
    }

    /**
     * Takes from the head and returns null when the queue is empty, without throwing.
     */
    public synchronized E remove() {
        return queue.poll();
    }

    public synchronized boolean remove(E e) {
        return queue.remove(e);
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns the live synchronized set; iterating it still requires synchronizing on the set.
     */
    public Set<String> getIdArr() {
        return idArr;
    }
}

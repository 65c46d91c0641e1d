/*
 * Process-wide event bus: post pushes any object into one shared subject, and observeEvents
 * narrows that stream to one type.
 */
package com.huawei.devcloudmobile.lib.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 *  观察者模式实现消息传递.
 */
public class RxBus {
    /**
     * toSerialized keeps concurrent post calls from interleaving onNext; PublishSubject replays
     * nothing, so subscribers see only events posted after they subscribe.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    /**
     * Holder creates the singleton when getInstance first runs, and class initialization makes
     * that happen once.
     */
    private static class Holder {
        private final static RxBus instance = new RxBus();
    }

    public static RxBus getInstance() {
        return Holder.instance;
    }

    /**
     * 发送一个消息
     */
    public void post(Object event) {
        subject.onNext(event);
    }

    /**
     * 根据传递的 eventType 类型返回特定的 Observable
     */
    public <T> Observable<T> observeEvents(Class<T> eventType) {
        return subject.ofType(eventType);
    }
}

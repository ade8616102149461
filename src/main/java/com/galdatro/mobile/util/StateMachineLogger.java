/*
 * Logs state machine events along with the current state, read from the supplier at each call;
 * unexpected events are reported, then thrown.
 */
package com.galdatro.mobile.util;

import java8.util.function.Supplier;

public class StateMachineLogger {
    private Class<?> name;
    private Supplier<String> state;

    public StateMachineLogger(Class<?> name, Supplier<String> state) {
        this.name = name;
        this.state = state;
    }

    public void event(String eventName) {
        String msg = "Got event " + eventName + " in state: " + state.get();
        Logging.debug(name, msg);
    }

    public void event(Supplier<Class> eventName) {
        // The supplied class must be declared inside the handler method, such as an anonymous
        // class, whose enclosing method name becomes the event name.
        event(eventName.get().getEnclosingMethod().getName());
    }

    public void unexpectedEvent(String eventName) {
        String msg = name + ": unexpected event " + eventName + " in state: " + state.get();
        Logging.exception(name, msg, new Throwable(msg));
        // Reported first, then thrown, so the caller stops on an event it cannot handle.
        throw new RuntimeException(msg);
    }

    public void unexpectedEvent(Supplier<Class> eventName) {
        unexpectedEvent(eventName.get().getEnclosingMethod().getName());
    }
}

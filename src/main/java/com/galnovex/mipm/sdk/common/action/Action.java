/*
 * Base for queued work. Each instance takes a sequential id from a shared atomic counter, and run
 * delegates to the subclass's execute, so an action can be handed to any Runnable executor.
 */
package com.galnovex.mipm.sdk.common.action;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Action implements Runnable {
    private static final AtomicInteger nextId = new AtomicInteger();
    protected int id;

    public abstract void execute();

    public Action() {
        this.id = nextId.getAndIncrement();
    }

    @Override
    public final void run() {
        // Because run is final, subclasses supply their work only through execute.
        execute();
    }

    @Override
    public String toString() {
        return "Action[" + this.id + "]";
    }
}

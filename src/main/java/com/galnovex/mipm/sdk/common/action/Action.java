package com.galnovex.mipm.sdk.common.action;

public abstract class Action implements Runnable {
    private static int nextId = 0;
    protected int id;

    public abstract void execute();

    /**
     * Ids are handed out from 0 in construction order.
     */
    public Action() {
        int i = nextId;
        nextId = i + 1;
        this.id = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        execute();
    }

    @Override // java.lang.Object
    public String toString() {
        return "Action[" + this.id + "]";
    }
}

/*
 * Base for runnables that carry a public cancelled flag.
 */
package app.resource;

public abstract class CancellableRunnable implements Runnable {
    public boolean cancelled = false;
}

/*
 * Holds a running integer total changed by add, with sign checks and a test against a negated
 * limit.
 */
package app.resource;

public class DeltaAccumulator {
    public int value;

    public boolean isNegative() {
        return this.value < 0;
    }

    public boolean isPositive() {
        return this.value > 0;
    }

    public boolean isBelowNegative(int limit) {
        return this.value < -limit;
    }

    public void add(int delta) {
        this.value += delta;
    }
}

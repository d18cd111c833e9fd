/*
 * Pairs a subscriber object with one of its handler methods and starts active; the volatile flag
 * lets other threads see when it is switched off. Two subscriptions are equal only for the very
 * same subscriber instance and an equal handler method.
 */
package app.subscribe;

public final class Subscription {
    public final Object subscriber;
    public final SubscriberMethod subscriberMethod;
    public volatile boolean active;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
        active = true;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;
            return subscriber == otherSubscription.subscriber
                    && subscriberMethod.equals(otherSubscription.subscriberMethod);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Reads methodString directly, so buildDescription must already have run on the method;
        // otherwise this throws NullPointerException.
        return subscriber.hashCode() + subscriberMethod.methodString.hashCode();
    }
}

/*
 * Describes one event-handler method: the reflected Method, its event type, the EventBus
 * ThreadMode, a priority and a sticky flag. Equality uses a text key of declaring class, method
 * name and event type, built lazily, so two instances wrapping the same handler are equal.
 * hashCode uses the Method's own hash, which is the same whenever class and method name are.
 */
package app.subscribe;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethod {
    public final Method method;
    public final ThreadMode threadMode;
    public final Class<?> eventType;
    public final int priority;
    public final boolean sticky;
    /** Used for efficient comparison */
    public String methodString;

    public SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority,
            boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Synchronized so concurrent callers build the key only once; it must run before methodString
     * is read, which equals does for both sides.
     */
    public final synchronized void buildDescription() {
        if (methodString == null) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(method.getDeclaringClass().getName());
            // Yields a key such as pkg.Foo#onEvent(pkg.LoginEvent with fully qualified names; it
            // serves only for comparison.
            builder.append('#').append(method.getName());
            builder.append('(').append(eventType.getName());
            methodString = builder.toString();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof SubscriberMethod) {
            buildDescription();
            SubscriberMethod otherSubscriberMethod = (SubscriberMethod)other;
            otherSubscriberMethod.buildDescription();
            return methodString.equals(otherSubscriberMethod.methodString);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return method.hashCode();
    }
}

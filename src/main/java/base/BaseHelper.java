package base;

/**
 * Base of the login helpers.
 */
public abstract class BaseHelper {
}

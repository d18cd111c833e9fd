package listener;

/**
 * Passed along with a head-icon load.
 */
public interface ImageLoaderListener {
}

package x5;

/**
 * Posted when another album (bucket) was picked.
 */
public class BucketChangeEvent {
    public String bucketName;

    public BucketChangeEvent(String bucketName) {
        this.bucketName = bucketName;
    }
}

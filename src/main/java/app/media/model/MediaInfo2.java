/*
 * Mutable holder of a URL, count and title, plus a selected flag that starts false.
 */
package app.media.model;

public class MediaInfo2 {

    public String url;
    public int count;
    public String title;

    public boolean selected = false;

}

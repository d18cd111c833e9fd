/*
 * Pairs an index with an icon url; toString prints both fields.
 */
package cn.galvivo.pgcvideomaker.bean;

public class MainIconBean {
    public int index;
    public String url;

    @Override
    public String toString() {
        return "MainIconBean{" +
                "index=" + index +
                ", url='" + url + '\'' +
                '}';
    }
}

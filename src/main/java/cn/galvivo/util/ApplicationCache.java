/*
 * Static holders for a token and a cache version, which starts at -1 until assigned, plus a plain
 * visitor record whose toString prints all three fields.
 */
package cn.galvivo.util;

public class ApplicationCache {
    public static String cachedToken;
    public static int cacheVersion = -1;

    public static class VisitorUser {

        public String id;
        public String name;
        public String atk;

        @Override
        public String toString() {
            return "VisitorUser{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", atk='" + atk + '\'' +
                    '}';
        }
    }

}

// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): where uploads go (scheme, region, endpoint, bucket in host or path).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    final String region;
    final boolean https;
    final boolean bucketInPath;
    final String endpointSuffix;

    CosXmlServiceConfig(Builder b) {
        region = b.region;
        https = b.https;
        bucketInPath = b.bucketInPath;
        endpointSuffix = b.endpointSuffix;
    }

    /** scheme://host/ for the bucket (or <region URL>/<bucket>/ when the region is a URL); the host is the endpoint suffix with ${region} filled in (default cos.<region>.myqcloud.com), led by the bucket unless it goes in the path. */
    public String bucketUrl(String bucket) {
        // a region given as a URL is a local server standing in for COS: its own scheme, the bucket in the path
        if (region.startsWith("http://") || region.startsWith("https://")) {
            return region + "/" + bucket + "/";
        }
        String endpoint = endpointSuffix == null || endpointSuffix.isEmpty()
                ? "cos." + region + ".myqcloud.com" : endpointSuffix.replace("${region}", region);
        String scheme = https ? "https://" : "http://";
        return bucketInPath ? scheme + endpoint + "/" + bucket + "/" : scheme + bucket + "." + endpoint + "/";
    }

    public static class Builder {
        private String region = "";
        private boolean https = true;
        private boolean bucketInPath;
        private String endpointSuffix;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setBucketInPath(boolean bucketInPath) {
            this.bucketInPath = bucketInPath;
            return this;
        }

        public Builder setEndpointSuffix(String endpointSuffix) {
            this.endpointSuffix = endpointSuffix;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}

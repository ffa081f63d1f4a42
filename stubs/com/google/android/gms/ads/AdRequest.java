// Stand-in for Google's ads SDK, an ad service that no registry here serves.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Builder here has no setters; Google's adds options.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the User Messaging Platform (not the real SDK).
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }

    private ConsentRequestParameters() {
    }
}

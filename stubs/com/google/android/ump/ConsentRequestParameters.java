// Stand-in for Google's consent SDK (User Messaging Platform), which no registry serves: consent is obtained, no form is required.
package com.google.android.ump;

public final class ConsentRequestParameters {
    final boolean underAge;

    private ConsentRequestParameters(boolean underAge) {
        this.underAge = underAge;
    }

    public static final class Builder {
        private boolean underAge;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAge);
        }
    }
}

// Stand-in for Google's consent SDK (User Messaging Platform), which no registry serves: consent is obtained, no form is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Every call answers success, ads allowed and no privacy form; the real SDK asks its
        // servers.
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener success,
                    OnConsentInfoUpdateFailureListener failure) {
                post(success::onConsentInfoUpdateSuccess);
            }

            @Override
            public boolean canRequestAds() {
                return true;
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            }
        };
    }

    /** No form is required, so the form is dismissed at once without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }
}

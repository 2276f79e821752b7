/*
 * Returns link properties by name through LVATabUtilities.getAppProperty exactly as stored, with
 * no checks, trimming or defaults. Callers must handle a missing or empty value themselves.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

/**
 * Links from the app properties; null when unset.
 */
public class GetUrlPropertiesApp {

    public static String getTermsAndConditionsLink() {
        return LVATabUtilities.getAppProperty("TermsAndConditionsLink");
    }

    public static String getPrivacyPolicy() {
        return LVATabUtilities.getAppProperty("PrivacyPolicyLink");
    }

    public static String getUrlSupport() {
        return LVATabUtilities.getAppProperty("SupportLink");
    }

    public static String getUrlFAQ() {
        return LVATabUtilities.getAppProperty("FAQLink");
    }

    public static String getUrlAbout() {
        return LVATabUtilities.getAppProperty("AboutLink");
    }

    public static String getWebsiteSubscriptionLink() {
        return LVATabUtilities.getAppProperty("WebsiteSubscriptionLink");
    }
}

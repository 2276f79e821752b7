/*
 * Reports whether a customer is signed in by asking Utilities.
 */
package com.brideno.helper;

import com.brideno.core.Utilities;

public class CheckoutApp {

    public static boolean loggedIn() {
        return Utilities.userIsSignedIn();
    }
}

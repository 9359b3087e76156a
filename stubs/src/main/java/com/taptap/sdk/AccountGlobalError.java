// Stand-in for the TapTap login SDK's sign-in error (a sign-in service).
package com.taptap.sdk;

public class AccountGlobalError extends Exception {
    public AccountGlobalError(String message) {
        super(message);
    }
}

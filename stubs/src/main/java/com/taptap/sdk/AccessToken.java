// Stand-in for the TapTap login SDK's access token (a sign-in service); it carries nothing.
package com.taptap.sdk;

public class AccessToken {
}

// Stand-in for the Facebook SDK's LoginResult. The app reads nothing from it: the token is read
// through AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}

// Stand-in for the Facebook SDK's AccessToken (the sign-in service is not reachable here): token, user id and the profile it was issued with.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token, userId, name, email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() { return current; }

    public static synchronized void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public String getName() { return name; }

    public String getEmail() { return email; }
}

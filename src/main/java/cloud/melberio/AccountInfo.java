/*
 * Mutable holder for an account's profile, token, login state and backend result status. Backends
 * fill it through setters or the public fields, and callers read it through the getters.
 */
package cloud.melberio;

public class AccountInfo {
    public String username;
    public String userId;
    public String nickName;
    public String token;
    public String avatar;
    public String phone;
    /**
     * Read by isLogin(). A freshly created instance has false here, so the empty AccountInfo
     * returned when no account could be fetched counts as logged out.
     */
    public boolean loggedIn;
    public String email;
    public String status;
    public String resultCode;
    public String resultMsg;

    public boolean isLogin() {
        return loggedIn;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setLogin(boolean login) {
        this.loggedIn = login;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The text includes userId, username, avatar, status and the result fields, but leaves out
     * nickName, phone and email. A null token prints as null rather than as the mask.
     */
    @Override
    public String toString() {
        // the token is masked so that it never reaches the logs
        return "{userId='" + userId + '\''
                + ", username='" + username + '\''
                + ", avatar='" + avatar + '\''
                + ", token='" + (token == null ? null : "***") + '\''
                + ", isLogin=" + loggedIn
                + ", status='" + status + '\''
                + ", resultCode='" + resultCode + '\''
                + ", resultMsg='" + resultMsg + '\''
                + '}';
    }
}

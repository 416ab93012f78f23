package com.cydara.entity;

/** Login answer: the user, the two session ids and the two P2P verify codes. */
public class LoginResult extends HttpResult {
    public String UserID;
    public String SessionID;
    public String SessionID2;
    public String P2PVerifyCode1;
    public String P2PVerifyCode2;

    public String getUserID() {
        return UserID;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getSessionID2() {
        return SessionID2;
    }

    public String getP2PVerifyCode1() {
        return P2PVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return P2PVerifyCode2;
    }
}

package com.cydara.entity;

/** Answer of the third-party login: a login answer, which the login reads as one. */
public class ThirdPartyLoginResult extends LoginResult {
}

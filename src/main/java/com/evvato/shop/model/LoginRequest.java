package com.evvato.shop.model;

/**
 * Body of the token login endpoint; the app logs in by SMS code instead and never sends it.
 */
public class LoginRequest {
}

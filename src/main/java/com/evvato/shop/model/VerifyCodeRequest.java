package com.evvato.shop.model;

/**
 * Body for checking the SMS code sent to a phone.
 */
public class VerifyCodeRequest {
    private String phone;
    private String code;

    /**
     * The phone must be the number the SMS code was sent to.
     */
    public VerifyCodeRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}

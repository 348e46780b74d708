/*
 * Body for sendSMSCode, serialized by Gson as a single phone field.
 */
package com.evvato.shop.model;

public class SendCodeRequest {
    private String phone;

    public SendCodeRequest(String phone) {
        this.phone = phone;
    }
}

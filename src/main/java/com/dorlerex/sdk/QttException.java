/*
 * Checked SDK exception whose constructors only forward message and cause to Exception; init
 * throws it when joining fails.
 */
package com.dorlerex.sdk;

public class QttException extends Exception {

    public QttException() {

    }

    public QttException(String detail) {
        super(detail);
    }

    public QttException(Throwable e) {
        super(e);
    }

    public QttException(String detailMessage, Throwable e) {
        super(detailMessage, e);
    }
}

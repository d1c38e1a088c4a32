/*
 * Lists the refusal codes; the exception text includes each message, but the controller sends only
 * the name.
 */
package com.yn.supplier.external.api.exception;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum YnacError {
    YNAC_100001("The caller does not own this aggregate"),
    YNAC_203003("Stock is short or the barcode is unknown"),
    YNAC_203004("The order already holds a reservation"),
    YNAC_203010("The order holds no reservation");

    private final String message;
}

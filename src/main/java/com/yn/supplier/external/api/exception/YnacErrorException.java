/*
 * Wraps a YnacError as an unchecked exception whose text reads, for example, "YNAC_203010: The
 * order holds no reservation".
 */
package com.yn.supplier.external.api.exception;

import lombok.Getter;

@Getter
public class YnacErrorException extends RuntimeException {

    private final YnacError error;

    public YnacErrorException(YnacError error) {
        super(error.name() + ": " + error.getMessage());
        this.error = error;
    }
}

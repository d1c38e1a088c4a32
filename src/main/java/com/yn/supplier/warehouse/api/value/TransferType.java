/*
 * Tags each stock movement as a purchase or transfer input, or a sale or transfer output.
 */
package com.yn.supplier.warehouse.api.value;

public enum TransferType {
    INPUT_BY_PURCHASE,
    INPUT_BY_TRANSFER,
    OUTPUT_BY_SALE,
    OUTPUT_BY_TRANSFER
}

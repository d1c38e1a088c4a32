/*
 * Pairs a barcode with a boxed quantity; @Data equality on both fields lets the tests compare
 * stock lines by value.
 */
package com.yn.supplier.warehouse.api.value;

import java.io.Serializable;

import lombok.Data;

@Data
public class Inventory implements Serializable {

    private String barcode;

    private Integer quantity;
}

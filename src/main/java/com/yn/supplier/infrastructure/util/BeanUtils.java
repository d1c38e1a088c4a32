package com.yn.supplier.infrastructure.util;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Spring's BeanUtils, with a deep copy made by serialization.
 */
public abstract class BeanUtils extends org.springframework.beans.BeanUtils {

    public static <T extends Serializable> T deepClone(T object) {
        return SerializationUtils.clone(object);
    }
}

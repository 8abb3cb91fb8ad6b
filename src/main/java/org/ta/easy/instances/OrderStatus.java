/*
 * Order status; CAR_SEARCH is its single value.
 */
package org.ta.easy.instances;

public enum OrderStatus {
    CAR_SEARCH
}

/*
 * List item mark that holds one fixed item number, set once at construction.
 */
package io.lorralor.sdk.common.util;

final class NumberListItem implements Mark {

    private final int number;

    public NumberListItem(int number) {
        this.number = number;
    }

    public final int getNumber() {
        return number;
    }
}

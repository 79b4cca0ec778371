package io.lorralor.sdk.common.util;

/**
 * A bullet list item.
 */
final class BulletListItem implements Mark {

    /**
     * Carries no state. Its type alone marks the item as a bullet.
     */
    public BulletListItem() {
    }
}

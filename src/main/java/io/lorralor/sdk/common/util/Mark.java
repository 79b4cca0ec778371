/*
 * Empty marker interface implemented by the bullet and numbered list item types.
 */
package io.lorralor.sdk.common.util;

interface Mark {

}

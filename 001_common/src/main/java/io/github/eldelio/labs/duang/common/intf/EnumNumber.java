/*
 * Contract for enum-like constants that expose a numeric code with a message.
 */
package io.github.eldelio.labs.duang.common.intf;

public interface EnumNumber {

    Number getCode();

    String getMessage();

}

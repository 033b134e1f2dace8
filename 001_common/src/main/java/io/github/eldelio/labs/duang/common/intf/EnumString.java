/*
 * Contract for constants that pair a text code with a message.
 */
package io.github.eldelio.labs.duang.common.intf;

public interface EnumString {

    String getCode();

    String getMessage();

}

/*
 * Empty serializable marker interface that paging parameter types such as SlidingPage implement.
 */
package io.github.eldelio.labs.duang.common.model.paging;

import java.io.Serializable;

public interface Page extends Serializable {

}

/*
 * Cursor paging parameters: lastId is the last row of the previous fetch, and limit is the number
 * of rows per fetch.
 */
package io.github.eldelio.labs.duang.common.model.paging;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SlidingPage implements Page {

    /**
     * 每次拉去条数
     */
    private Number limit;

    /**
     * 上次查询最后一条id
     */
    private Number lastId;

}

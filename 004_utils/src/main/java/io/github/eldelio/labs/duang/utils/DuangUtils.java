/*
 * Generates random version numbers below the current time.
 */
package io.github.eldelio.labs.duang.utils;

import cn.hutool.core.util.RandomUtil;

public class DuangUtils {

    public static Long getRandomVersion() {
        // Range is 0 inclusive to current epoch millis exclusive.
        return RandomUtil.randomLong(0, System.currentTimeMillis());
    }
}

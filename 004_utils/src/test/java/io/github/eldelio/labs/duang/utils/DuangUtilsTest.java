/*
 * Checks that DuangUtils.getRandomVersion returns a non-null value of at least zero and below the
 * current time in milliseconds.
 */
package io.github.eldelio.labs.duang.utils;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class DuangUtilsTest {

    @Test
    void randomVersionLiesBetweenZeroAndNow() {
        Long version = DuangUtils.getRandomVersion();

        assertThat(version).isNotNull().isGreaterThanOrEqualTo(0L).isLessThan(System.currentTimeMillis());
    }
}

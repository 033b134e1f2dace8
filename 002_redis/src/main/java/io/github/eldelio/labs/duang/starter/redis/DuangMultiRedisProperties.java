/*
 * Binds the settings under "duang.redis" into an on/off switch and a map of Redis connection
 * entries. Each entry reuses Spring Boot's RedisProperties for host, port, database, password and
 * Lettuce pool, and adds an optional pair of template bean names. The registry post-processor
 * reads this map and registers one connection factory and two templates per entry. The two suffix
 * constants build the default template names when an entry gives none.
 */
package io.github.eldelio.labs.duang.starter.redis;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = DuangMultiRedisProperties.PREFIX)
public class DuangMultiRedisProperties {

    public static final String PREFIX = "duang.redis";

    public static final String REDIS_TEMPLATE_SUFFIX = "RedisTemplate";

    public static final String STRING_REDIS_TEMPLATE_SUFFIX = "StringRedisTemplate";

    /**
     * Defaults to true, in line with the auto-configuration's condition, which also treats a
     * missing duang.redis.enabled as on.
     */
    private boolean enabled = true;

    /**
     * The map key is the bean-name prefix, e.g. key "order" gives "orderLettuceConnectionFactory",
     * "orderRedisTemplate" and "orderStringRedisTemplate". Entries keep their declared order, so
     * the first one's factory is primary.
     */
    private Map<String,DuangRedisProperties> config = new LinkedHashMap<>(8);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, DuangRedisProperties> getConfig() {
        return config;
    }

    public void setConfig(Map<String, DuangRedisProperties> config) {
        this.config = config;
    }

    /**
     * One map entry: connection and pool settings come from the inherited RedisProperties, and
     * name can override the bean names of the entry's two templates.
     */
    public static class DuangRedisProperties extends RedisProperties {

        private DuangRedisName name;

        public DuangRedisName getName() {
            return name;
        }

        public void setName(DuangRedisName name) {
            this.name = name;
        }
    }

    /**
     * obj is the RedisTemplate bean name and str the StringRedisTemplate bean name; a null or
     * blank value falls back to key plus suffix, e.g. key "order" with no str gives
     * "orderStringRedisTemplate".
     */
    public static class DuangRedisName {

        private String obj;
        private String str;

        public String getObj() {
            return obj;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public String getStr() {
            return str;
        }

        public void setStr(String str) {
            this.str = str;
        }

        @Override
        public String toString() {
            return "RedisName{" +
                    "obj='" + obj + '\'' +
                    ", str='" + str + '\'' +
                    '}';
        }
    }
}

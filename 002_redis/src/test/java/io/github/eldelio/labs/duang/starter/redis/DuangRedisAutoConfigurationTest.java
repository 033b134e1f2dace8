/*
 * Starts a Spring Boot context with two Redis entries, order on database 5 and user on database 6.
 * It checks which connection factories and templates get registered, under which names, and
 * against which database. Tests that touch the live server use a randomly suffixed key and delete
 * it in a finally block, so runs neither collide nor leave data behind. Other cases cover the
 * default JSON template, a serializer bean supplied by the app, a template name used twice, a
 * block that fails to bind and the global off switch.
 */
package io.github.eldelio.labs.duang.starter.redis;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Runs against the Redis server on localhost:6379; the app gets the starter from spring.factories.
 */
class DuangRedisAutoConfigurationTest {

    /**
     * The user entry sets name.obj and name.str, so its templates take those names. Order sets
     * neither and gets names prefixed with order, as the first test asserts.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(App.class)
            .withPropertyValues(
                    "duang.redis.config.order.host=localhost",
                    "duang.redis.config.order.database=5",
                    "duang.redis.config.user.host=localhost",
                    "duang.redis.config.user.database=6",
                    "duang.redis.config.user.name.obj=userObj",
                    "duang.redis.config.user.name.str=userStr");

    /**
     * A random UUID per test instance keeps keys unique across runs that share databases 5 and 6.
     */
    private final String key = "duang-test:" + UUID.randomUUID();

    @Test
    @SuppressWarnings("unchecked")
    void registersBeansPerEntryEachOnItsOwnDatabase() {
        runner.run(context -> {
            assertThat(context).hasSingleBean(DuangRedisBeanDefinitionRegistryPostProcessor.class);
            assertThat(context).hasBean("orderLettuceConnectionFactory").hasBean("userLettuceConnectionFactory")
                    .hasBean("orderStringRedisTemplate").hasBean("orderRedisTemplate")
                    .hasBean("userStr").hasBean("userObj")
                    .doesNotHaveBean("userStringRedisTemplate").doesNotHaveBean("userRedisTemplate");
            // Two factories exist, yet a lookup by type returns the order factory, so it acts as
            // the primary one.
            assertThat(context.getBean(RedisConnectionFactory.class))
                    .isSameAs(context.getBean("orderLettuceConnectionFactory"));

            StringRedisTemplate order = context.getBean("orderStringRedisTemplate", StringRedisTemplate.class);
            StringRedisTemplate user = context.getBean("userStr", StringRedisTemplate.class);
            assertThat(((LettuceConnectionFactory) order.getConnectionFactory()).getDatabase()).isEqualTo(5);
            try {
                order.opsForValue().set(key, "in order");
                user.opsForValue().set(key + ":user", "in user");
                assertThat(order.opsForValue().get(key)).isEqualTo("in order");
                // Each template writes only to its own database. The key set through order is
                // absent in user, and the check below shows the reverse.
                assertThat(user.hasKey(key)).isFalse();
                assertThat(user.opsForValue().get(key + ":user")).isEqualTo("in user");
                assertThat(order.hasKey(key + ":user")).isFalse();

                RedisTemplate<Object, Object> userObj = context.getBean("userObj", RedisTemplate.class);
                assertThat(userObj.getConnectionFactory()).isSameAs(context.getBean("userLettuceConnectionFactory"));
                // 42 goes through the object template's value serializer and comes back as the
                // number 42, not as a string.
                userObj.opsForValue().set(key, 42);
                assertThat(userObj.opsForValue().get(key)).isEqualTo(42);
                userObj.delete(key);
            } finally {
                order.delete(key);
                user.delete(key + ":user");
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void defaultTemplatesUseThePrimaryFactoryAndStoreJson() {
        runner.run(context -> {
            RedisTemplate<Object, Object> redisTemplate = context.getBean("redisTemplate", RedisTemplate.class);
            StringRedisTemplate stringRedisTemplate = context.getBean("stringRedisTemplate", StringRedisTemplate.class);
            // The default redisTemplate sits on the order factory, so its keys land in database 5
            // and are visible through orderStringRedisTemplate.
            assertThat(redisTemplate.getConnectionFactory()).isSameAs(context.getBean("orderLettuceConnectionFactory"));
            Item item = new Item();
            item.name = "pen";
            item.count = 3;
            try {
                redisTemplate.opsForValue().set(key, item);
                Object read = redisTemplate.opsForValue().get(key);
                assertThat(read).isInstanceOf(Item.class);
                assertThat(((Item) read).name).isEqualTo("pen");
                assertThat(((Item) read).count).isEqualTo(3);
                // Reading the same key as a plain string shows the stored form is JSON containing
                // "name":"pen". The typed read above, which returns an Item, shows the stored
                // value also keeps enough to rebuild the class.
                assertThat(stringRedisTemplate.opsForValue().get(key)).contains("\"name\":\"pen\"");
                assertThat(context.getBean("orderStringRedisTemplate", StringRedisTemplate.class).hasKey(key)).isTrue();
            } finally {
                redisTemplate.delete(key);
            }
        });
    }

    @Test
    void userSerializerBeanReplacesTheDefault() {
        // A bean named redisValueSerializer supplied by the app becomes the default template's
        // value serializer in place of the starter's own.
        runner.withBean("redisValueSerializer", RedisSerializer.class, RedisSerializer::string).run(context ->
                assertThat(context.getBean("redisTemplate", RedisTemplate.class).getValueSerializer())
                        .isSameAs(context.getBean("redisValueSerializer")));
    }

    @Test
    void templateNameUsedTwiceStopsStartup() {
        // Giving user's string template the name orderRedisTemplate, which the order entry already
        // takes, makes startup fail with DuplicateRedisBeanNameException naming the clash.
        runner.withPropertyValues("duang.redis.config.user.name.str=orderRedisTemplate").run(context -> {
            assertThat(context).hasFailed();
            assertThat(context.getStartupFailure()).isInstanceOf(DuplicateRedisBeanNameException.class)
                    .hasMessageContaining("orderRedisTemplate");
        });
    }

    @Test
    void unboundBlockIsSkipped() {
        // A port that cannot convert to a number makes the block fail to bind. The context still
        // starts, but no entry's beans are registered, userStr included.
        runner.withPropertyValues("duang.redis.config.order.port=not-a-number").run(context -> {
            assertThat(context).hasNotFailed();
            assertThat(context).doesNotHaveBean("orderLettuceConnectionFactory").doesNotHaveBean("userStr");
        });
    }

    @Test
    void disabledRegistersNone() {
        // duang.redis.enabled=false removes the post-processor, and with it every per-entry bean
        // and the default serializer bean.
        runner.withPropertyValues("duang.redis.enabled=false").run(context -> assertThat(context)
                .doesNotHaveBean(DuangRedisBeanDefinitionRegistryPostProcessor.class)
                .doesNotHaveBean("orderLettuceConnectionFactory").doesNotHaveBean("userStr")
                .doesNotHaveBean("redisValueSerializer"));
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Public fields and the implicit no-arg constructor let the JSON serializer write Item and
     * rebuild it.
     */
    public static class Item {
        public String name;
        public int count;
    }
}

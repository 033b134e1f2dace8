/*
 * Registers default single-source templates and serializers ahead of Spring Boot's own Redis
 * auto-configuration, together with the post-processor that adds the per-entry multi-Redis beans.
 * The whole class applies unless duang.redis.enabled is set to a value other than "true". Each
 * template and serializer bean backs off when a matching bean already exists. The templates use
 * UTF-8 string keys and JSON values built from the serializer beans below.
 */
package io.github.eldelio.labs.duang.starter.redis;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
@AutoConfigureBefore(RedisAutoConfiguration.class)
@ConditionalOnProperty(prefix = DuangMultiRedisProperties.PREFIX, name = "enabled",havingValue = "true", matchIfMissing = true)
public class DuangRedisAutoConfiguration {

    @Bean(name = "redisTemplate")
    @ConditionalOnMissingBean(name = "redisTemplate")
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        final RedisTemplate<Object, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // Calling the serializer methods here goes through the configuration-class proxy, so a
        // user bean of the same name such as redisKeySerializer is returned instead of a new
        // instance.
        template.setKeySerializer(redisKeySerializer());
        template.setValueSerializer(redisValueSerializer());
        template.setHashKeySerializer(redisHashKeySerializer());
        template.setHashValueSerializer(redisHashValueSerializer());
        return template;
    }

    @Bean(name = "stringRedisTemplate")
    @ConditionalOnMissingBean
    public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        final StringRedisTemplate template = new StringRedisTemplate();
        template.setConnectionFactory(redisConnectionFactory);
        // Values and hash entries keep the string serializers that StringRedisTemplate sets
        // itself; only the key serializer follows the redisKeySerializer bean.
        template.setKeySerializer(redisKeySerializer());
        return template;
    }

    @Bean(name = "redisKeySerializer")
    @ConditionalOnMissingBean(name = "redisKeySerializer")
    public RedisSerializer<?> redisKeySerializer(){
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisValueSerializer")
    @ConditionalOnMissingBean(name = "redisValueSerializer")
    public RedisSerializer<?> redisValueSerializer(){
        // Writes class type information into the JSON, so reads can rebuild the original object
        // type.
        return new GenericJackson2JsonRedisSerializer();
    }

    @Bean(name = "redisHashKeySerializer")
    @ConditionalOnMissingBean(name = "redisHashKeySerializer")
    public RedisSerializer<?> redisHashKeySerializer(){
        return StringRedisSerializer.UTF_8;
    }

    @Bean(name = "redisHashValueSerializer")
    @ConditionalOnMissingBean(name = "redisHashValueSerializer")
    public RedisSerializer<?> redisHashValueSerializer(){
        return new GenericJackson2JsonRedisSerializer();
    }

    @Bean
    public static DuangRedisBeanDefinitionRegistryPostProcessor duangRedisBeanDefinitionRegistryPostProcessor(){
        return new DuangRedisBeanDefinitionRegistryPostProcessor();
    }

}

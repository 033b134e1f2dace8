/*
 * Turns each duang.redis config entry into bean definitions before any regular bean is created: a
 * pooled Lettuce connection factory, a StringRedisTemplate and a RedisTemplate. Both templates
 * point to that factory by bean reference. setEnvironment must run before
 * postProcessBeanDefinitionRegistry, because binding uses the Binder it stores. Template names
 * come from the entry's name settings, or from key plus suffix. A template name reused within this
 * pass stops registration with DuplicateRedisBeanNameException.
 */
package io.github.eldelio.labs.duang.starter.redis;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettucePoolingClientConfiguration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class DuangRedisBeanDefinitionRegistryPostProcessor implements EnvironmentAware, BeanDefinitionRegistryPostProcessor {

    private static final Logger logger = LoggerFactory.getLogger(DuangRedisBeanDefinitionRegistryPostProcessor.class);

    /**
     * Built from the Environment in setEnvironment; it stays null until that callback has run.
     */
    private Binder binder;

    @Override
    public void setEnvironment(Environment environment) {
        binder = Binder.get(environment);
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        DuangMultiRedisProperties duangMultiRedisProperties;
        try {
            // bind yields an empty result when nothing is set under the prefix, which becomes
            // null. Values that cannot be converted throw, and the catch logs the error and skips
            // every multi-Redis bean.
            duangMultiRedisProperties = binder.bind(DuangMultiRedisProperties.PREFIX, DuangMultiRedisProperties.class)
                    .orElse(null);
        } catch (Exception e) {
            logger.error("Failed to configure Duang multi redis: 'duang.redis' could not be bound," +
                    " no multi-redis beans are registered.", e);
            return;
        }
        // nothing configured under the prefix
        if (duangMultiRedisProperties == null) {
            return;
        }

        // Holds the template names already registered in this pass. Factory names are not tracked,
        // since they derive from the map keys, which are unique.
        Set<String> redisBeanNameSet = new HashSet<>(8);
        // The lambda cannot reassign a local flag, so a mutable AtomicBoolean carries whether the
        // current entry is the first.
        AtomicBoolean onPrimary = new AtomicBoolean(true);
        duangMultiRedisProperties.getConfig().forEach((key, properties) -> {
            // Both configs are built eagerly for each entry and captured by the supplier below, so
            // bad settings in the entry surface here rather than when the bean is created.
            RedisStandaloneConfiguration redisStandaloneConfiguration = createRedisStandaloneConfiguration(properties);
            GenericObjectPoolConfig<Object> genericObjectPoolConfig = createGenericObjectPoolConfig(properties);
            // The container calls this supplier instead of a constructor when it instantiates the
            // factory bean, wrapping the entry's pool settings in a pooling client configuration.
            Supplier<LettuceConnectionFactory> lettuceConnectionFactorySupplier = () -> {
                LettucePoolingClientConfiguration.LettucePoolingClientConfigurationBuilder poolingBuilder = LettucePoolingClientConfiguration.builder();
                LettuceClientConfiguration clientConfiguration = poolingBuilder.poolConfig(genericObjectPoolConfig).build();
                return new LettuceConnectionFactory(redisStandaloneConfiguration, clientConfiguration);
            };
            // Both templates refer to the registered factory bean, so the container initialises
            // and closes the one instance they share.
            String lettuceConnectionFactoryKey = key + "LettuceConnectionFactory";
            RuntimeBeanReference lettuceConnectionFactory = new RuntimeBeanReference(lettuceConnectionFactoryKey);

            BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(LettuceConnectionFactory.class, lettuceConnectionFactorySupplier);
            AbstractBeanDefinition connectionFactoryDefinition = builder.getRawBeanDefinition();
            connectionFactoryDefinition.setPrimary(onPrimary.get());			// the first connection factory is the primary one
            registry.registerBeanDefinition(lettuceConnectionFactoryKey, connectionFactoryDefinition);

            GenericBeanDefinition stringRedisTemplate = new GenericBeanDefinition();
            stringRedisTemplate.setBeanClass(StringRedisTemplate.class);
            ConstructorArgumentValues constructorArgumentValues = new ConstructorArgumentValues();
            // Index 0 selects StringRedisTemplate's constructor that takes a
            // RedisConnectionFactory, and the reference resolves to this entry's factory bean.
            constructorArgumentValues.addIndexedArgumentValue(0,lettuceConnectionFactory);
            stringRedisTemplate.setConstructorArgumentValues(constructorArgumentValues);
            // By-name autowiring also fills any unset writable property whose name equals a bean
            // name in the container.
            stringRedisTemplate.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_NAME);
            String stringRedisTemplateKey = generateStringRedisTemplateBeanName(properties, key);
            // The check runs before the add, so a clash is caught both across entries and within
            // one entry. Example: entries "a" and "b", where b's name.obj is "aRedisTemplate",
            // fail on b's RedisTemplate.
            checkDuplicateRedisBeanName(redisBeanNameSet,stringRedisTemplateKey);
            redisBeanNameSet.add(stringRedisTemplateKey);
            registry.registerBeanDefinition(stringRedisTemplateKey, stringRedisTemplate);
            logger.info("StringRedisTemplate [{}] is registered successfully",key);

            GenericBeanDefinition redisTemplate = new GenericBeanDefinition();
            redisTemplate.setBeanClass(RedisTemplate.class);
            // The factory is set as a property because RedisTemplate is built with its no-argument
            // constructor. No serializers are set here, so unless autowiring supplies them the
            // template uses its own defaults.
            redisTemplate.getPropertyValues().add("connectionFactory",lettuceConnectionFactory);
            redisTemplate.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_NAME);
            String redisTemplateKey = generateRedisTemplateBeanName(properties, key);
            checkDuplicateRedisBeanName(redisBeanNameSet,redisTemplateKey);
            redisBeanNameSet.add(redisTemplateKey);
            registry.registerBeanDefinition(redisTemplateKey, redisTemplate);
            logger.info("RedisTemplate [{}] is registered successfully",key);

            // Clears the flag after the first entry, so every later factory is registered as
            // non-primary.
            if (onPrimary.get()){
                onPrimary.set(false);
            }

        });

        logger.info("Registration redis completed !");
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {

    }

    /**
     * name is null-checked through ObjectUtils.isEmpty; a blank obj such as "  " fails hasText.
     * Either case gives key plus "RedisTemplate", e.g. "orderRedisTemplate" for key "order".
     */
    public String generateRedisTemplateBeanName(DuangMultiRedisProperties.DuangRedisProperties config, String key){
        DuangMultiRedisProperties.DuangRedisName name = config.getName();
        if (ObjectUtils.isEmpty(name) || !StringUtils.hasText(name.getObj())){
            return  key + DuangMultiRedisProperties.REDIS_TEMPLATE_SUFFIX;
        }
        return name.getObj();
    }

    /**
     * Same rule as the method above, using str and the "StringRedisTemplate" suffix.
     */
    public String generateStringRedisTemplateBeanName(DuangMultiRedisProperties.DuangRedisProperties config, String key){
        DuangMultiRedisProperties.DuangRedisName name = config.getName();
        if (ObjectUtils.isEmpty(name) || !StringUtils.hasText(name.getStr())){
            return key + DuangMultiRedisProperties.STRING_REDIS_TEMPLATE_SUFFIX;
        }
        return name.getStr();
    }

    /**
     * Only checks the name; the caller adds it to the set after a successful check.
     */
    public void checkDuplicateRedisBeanName(Set<String> nameSet,String name){
        if (nameSet.contains(name)){
            throw new DuplicateRedisBeanNameException(name);
        }
    }

    /**
     * Copies Spring Boot's Lettuce pool settings into a commons-pool config; maxActive becomes
     * maxTotal.
     */
    private GenericObjectPoolConfig<Object> createGenericObjectPoolConfig(RedisProperties properties){
        GenericObjectPoolConfig<Object> genericObjectPoolConfig = new GenericObjectPoolConfig<>();

        RedisProperties.Pool pool = properties.getLettuce().getPool();
        genericObjectPoolConfig.setMaxIdle(pool.getMaxIdle());
        genericObjectPoolConfig.setMaxTotal(pool.getMaxActive());
        genericObjectPoolConfig.setMinIdle(pool.getMinIdle());

        // A null maxWait keeps the pool's own default. Otherwise the value is copied at
        // millisecond precision, dropping any finer part.
        if (pool.getMaxWait() != null) {
            genericObjectPoolConfig.setMaxWait(Duration.ofMillis(pool.getMaxWait().toMillis()));
        }

        return genericObjectPoolConfig;
    }

    /**
     * Builds a single-node configuration from host, port and database only; other connection modes
     * in RedisProperties are not read here.
     */
    private RedisStandaloneConfiguration createRedisStandaloneConfiguration(RedisProperties properties){

        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration();
        configuration.setHostName(properties.getHost());
        configuration.setPort(properties.getPort());
        configuration.setDatabase(properties.getDatabase());
        String password = properties.getPassword();
        // A null or empty password leaves the configuration without a password.
        if (!ObjectUtils.isEmpty(password)){
            RedisPassword redisPassword = RedisPassword.of(password);
            configuration.setPassword(redisPassword);
        }

        return configuration;
    }
}

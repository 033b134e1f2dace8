/*
 * Unchecked exception thrown when two multi-Redis templates would share a bean name. It keeps the
 * clashing name for callers and builds its message from that name.
 */
package io.github.eldelio.labs.duang.starter.redis;

public class DuplicateRedisBeanNameException extends IllegalArgumentException{

    private final String beanName;

    public DuplicateRedisBeanNameException(String beanName, Exception cause) {
        super(buildMessage(beanName), cause);
        this.beanName = beanName;
    }

    public DuplicateRedisBeanNameException(String beanName) {
        super(buildMessage(beanName));
        this.beanName = beanName;
    }

    public String getBeanName(){
        return this.beanName;
    }

    private static String buildMessage(String beanName){
        return "Duang Duplicate Redis BeanName '" + beanName + "'";
    }
}

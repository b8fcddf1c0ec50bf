/*
 * Holds what BridgeInvoker needs to call a method reflectively: the class name, method name,
 * declared parameter types and the object to call it on.
 */
package com.dravevo.core.common.bridge.model;

public class BridgeInvocation<T> {
    String className;
    String methodName;
    /**
     * Used both to look the method up and to decide whether a callback argument is passed.
     */
    Class<?>[] parameterTypes;
    T target;

    public BridgeInvocation() {
    }

    public BridgeInvocation(String className, String methodName, Class<?>[] parameterTypes, T target) {
        this.className = className;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.target = target;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public T getTarget() {
        return target;
    }
}

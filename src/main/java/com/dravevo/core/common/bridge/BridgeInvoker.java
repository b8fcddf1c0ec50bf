/*
 * Calls a named public method by reflection, as described by a BridgeInvocation, passing the
 * bridge arguments and, when the method accepts one, a JsCallback. A single shared instance is
 * reached through getInstance.
 */
package com.dravevo.core.common.bridge;

import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.BridgeInvocation;

import java.lang.reflect.Method;

public class BridgeInvoker {

    private BridgeInvoker() {
    }

    public static BridgeInvoker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, through the JVM's class
     * initialisation.
     */
    private static class InstanceHolder {
        private static final BridgeInvoker INSTANCE = new BridgeInvoker();
    }

    private boolean hasParameterType(Class<?>[] cls, String name) {
        for (Class<?> clas : cls) {
            if (clas.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 反射调用接口
     */
    public boolean invoke(BridgeInvocation invocation, String args, JsCallback callback) {
        if (invocation == null)
            return false;
        boolean have = false;
        try {
            Class<?> cls = Class.forName(invocation.getClassName());
            Method method = cls.getMethod(invocation.getMethodName(), invocation.getParameterTypes());
            if (method != null) {
                have = true;
                // The callback is passed only when JsCallback is among the declared parameter
                // types, so targets take either (args) or (args, callback).
                if (hasParameterType(invocation.getParameterTypes(), JsCallback.class.getName())) {
                    method.invoke(invocation.getTarget(), args, callback);
                } else {
                    method.invoke(invocation.getTarget(), args);
                }
            }
            return have;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


}

/*
 * Calls a public method found by exact signature through MethodHandles.publicLookup(). A null
 * receiver selects a static method; otherwise the method is virtual and the receiver goes first in
 * the argument list. Exceptions and linkage errors pass through unchanged, and any other Throwable
 * is wrapped in a ReflectiveOperationException whose message is owner.name.
 */
package org.syvovel.theMob.integration;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;

final class NarrowApi {
    static Object call(Class<?> owner, Object receiver, String name, Class<?> result, Class<?>[] parameters,
                       Object... args) throws Exception {
        try {
            MethodType signature = MethodType.methodType(result, parameters);
            MethodHandle method = receiver == null
                    ? MethodHandles.publicLookup().findStatic(owner, name, signature)
                    : MethodHandles.publicLookup().findVirtual(owner, name, signature);
            ArrayList<Object> values = new ArrayList<>();
            if (receiver != null) values.add(receiver);
            Collections.addAll(values, args);
            return method.invokeWithArguments(values);
        } catch (Exception | LinkageError failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new ReflectiveOperationException(owner.getName() + "." + name, failure);
        }
    }

    private NarrowApi() {
    }
}

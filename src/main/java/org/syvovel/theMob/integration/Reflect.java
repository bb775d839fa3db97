/*
 * Finds and invokes public methods on another plug-in's objects without compile-time types. call
 * walks hierarchy(owner), which lists classes before interfaces. It scores every public method
 * with the right name, staticness and parameter count using score. The lowest score wins, and
 * moreSpecific breaks ties. The winner is invoked, and argument mismatches are turned into
 * NoSuchMethodException. BOXES and WIDENING are the fixed tables for boxing and primitive widening
 * that score and primitive share.
 */
package org.syvovel.theMob.integration;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/** Reflective access to other plug-ins' public APIs; every failure is a ReflectiveOperationException. */
public final class Reflect {
    /**
     * Maps each primitive type to its wrapper; primitive() reads it in reverse.
     */
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(boolean.class, Boolean.class, byte.class, Byte.class,
            short.class, Short.class, char.class, Character.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);
    /** Widening order of the numeric primitives; a boxed value may go to any later entry. */
    private static final java.util.List<Class<?>> WIDENING = java.util.List.of(byte.class, short.class, int.class, long.class, float.class, double.class);

    private Reflect() {}

    /** Loads (and initialises) a class through the plug-in's own class loader. */
    public static Class<?> type(Plugin plugin, String name) throws ReflectiveOperationException {
        return Class.forName(name, true, plugin.getClass().getClassLoader());
    }

    /**
     * Invokes a public method; a Class target means a static method of that class. The overload is
     * chosen by the arguments' runtime types (exact matches and unboxing before widening), null fits
     * every reference parameter. Methods are taken from public classes and interfaces only, so
     * objects of non-public implementation classes work through their public API types.
     */
    public static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
        if (target == null) throw new NoSuchMethodException(name + " auf null");
        // A call such as call(x, "m", (Object[]) null) arrives with a null array and is read as
        // one null argument.
        if (args == null) args = new Object[] {null};
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        Method best = null; int bestScore = Integer.MAX_VALUE;
        for (Class<?> type : hierarchy(owner)) {
            // Static methods of interfaces are not inherited, so only the target interface's own count.
            if (!Modifier.isPublic(type.getModifiers()) || statics && type.isInterface() && type != owner) continue;
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || !Modifier.isPublic(method.getModifiers())
                        || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != args.length) continue;
                int score = score(method.getParameterTypes(), args);
                // An inapplicable method never wins, since the tie rule requires a finite score.
                // For instance methods, a redeclaration with equal types found later in a
                // supertype replaces the earlier one, and invoke still runs the object's own
                // override.
                if (score < bestScore || score != Integer.MAX_VALUE && score == bestScore && moreSpecific(method, best)) { best = method; bestScore = score; }
            }
        }
        if (best == null) throw new NoSuchMethodException(owner.getName() + "." + name + " mit " + args.length + " passenden Argumenten");
        try {
            return best.invoke(statics ? null : target, args);
        } catch (IllegalArgumentException mismatch) {
            throw new NoSuchMethodException(owner.getName() + "." + name + ": " + mismatch.getMessage());
        }
    }

    /** The class, its superclasses, then every interface, nearest first. */
    private static Iterable<Class<?>> hierarchy(Class<?> owner) {
        Set<Class<?>> seen = new java.util.LinkedHashSet<>();
        // The superclass chain goes in first, so classes always come before any interface in the
        // result.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) seen.add(c);
        Deque<Class<?>> open = new ArrayDeque<>(seen);
        Set<Class<?>> visited = new HashSet<>();
        while (!open.isEmpty()) {
            Class<?> c = open.poll();
            if (!visited.add(c)) continue;
            // Breadth-first, so superinterfaces are reached through the interfaces that extend
            // them; the LinkedHashSet keeps the first position of a type seen twice.
            for (Class<?> i : c.getInterfaces()) { seen.add(i); open.add(i); }
        }
        return seen;
    }

    private static boolean moreSpecific(Method candidate, Method current) {
        Class<?>[] a = candidate.getParameterTypes(), b = current.getParameterTypes();
        // The candidate wins only if every one of its parameter types fits into current's; for
        // example foo(Number) beats foo(Object).
        for (int i = 0; i < a.length; i++) if (!b[i].isAssignableFrom(a[i])) return false;
        return true;
    }

    /**
     * Lower is better; Integer.MAX_VALUE means not applicable. As in Java, an exact (unboxed) match
     * beats primitive widening, which beats a reference supertype or a null.
     */
    private static int score(Class<?>[] parameters, Object[] args) {
        int total = 0;
        for (int i = 0; i < parameters.length; i++) {
            Class<?> p = parameters[i]; Object a = args[i];
            // A null argument fits any reference parameter at the supertype cost of 8, but never a
            // primitive parameter.
            if (a == null) { if (p.isPrimitive()) return Integer.MAX_VALUE; total += 8; continue; }
            if (p.isPrimitive()) {
                // An exact wrapper match costs nothing, for example an Integer argument for an int
                // parameter.
                if (BOXES.get(p) == a.getClass()) continue;
                Class<?> unboxed = primitive(a.getClass());
                // Example: an Integer for a long parameter goes from index 2 to index 3, cost 1;
                // for a short parameter the target index is not higher, so it does not apply. char
                // and boolean are not in WIDENING and only match exactly.
                int from = unboxed == null ? -1 : WIDENING.indexOf(unboxed), to = WIDENING.indexOf(p);
                if (from < 0 || to <= from) return Integer.MAX_VALUE;
                total += to - from;
            } else if (p == a.getClass()) {
                continue;
            } else if (p.isInstance(a)) {
                // 8 is above the largest widening step (byte to double, 5), so one exact or
                // widening match always beats a reference supertype.
                total += 8;
            } else return Integer.MAX_VALUE;
        }
        return total;
    }

    private static Class<?> primitive(Class<?> box) {
        // A linear scan of eight entries; it returns null for non-wrapper classes such as String.
        for (Map.Entry<Class<?>, Class<?>> e : BOXES.entrySet()) if (e.getValue() == box) return e.getKey();
        return null;
    }
}

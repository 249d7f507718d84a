/*
 * Copies JavaBean-style properties between objects and reads single properties by reflection. It
 * also lists the classes found under a package on the classpath. Copying walks the destination's
 * public setX methods and pairs each with a getX or isX getter on the source, and reading uses the
 * same get-then-is lookup. Package scanning turns the package name into a resource path, gathers
 * the matching directories from the context class loader, and recurses into them, loading every
 * .class file found. The class has no fields, so calls do not affect one another.
 */
package com.valledex.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BeanReflector {

    /**
     * Returns false at the first getter or setter call that throws, and properties already copied
     * stay copied. Otherwise it returns true, including when either object is null. A value is
     * written only when the setter's first parameter type is exactly the getter's return type, so
     * an int getter will not feed an Integer setter.
     */
    private static boolean copyBeanPropertiesExcept(final Object dstObj, final Object srcObj, final boolean ignoreNullProperties, final String... propertyNames) {
        boolean result = false;
        // Excluded names are joined into one comma-terminated string and later tested with
        // contains. A property is therefore skipped whenever its decapitalized name occurs
        // anywhere in that string, not only as a whole entry.
        StringBuffer exceptSet = new StringBuffer("");
        if (propertyNames != null) {
            for (String propName : propertyNames) {
                exceptSet.append(propName).append(",");
            }
        }

        if (srcObj != null && dstObj != null) {
            Class srcClass = srcObj.getClass();
            Class dstClass = dstObj.getClass();
            for (Method m : dstClass.getMethods()) {
                String methodName = m.getName();
                if (methodName.matches("^set\\w+")) {
                    // Only the leading "set" is stripped and the capitalized remainder is kept
                    // (setUserId gives UserId), so it can be appended directly to "get" or "is"
                    // below.
                    String propertyName = methodName.replaceAll("^set", "");
                    // Only the first letter is lowercased for the exclusion test, so UserId is
                    // compared as userId.
                    if (!exceptSet.toString().contains(propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1))) {

                        Method sm;
                        try {
                            // getX is preferred, and isX is tried only when no getX exists.
                            sm = srcClass.getMethod("get" + propertyName);
                        } catch (NoSuchMethodException e1) {
                            try {
                                sm = srcClass.getMethod("is" + propertyName);
                            } catch (Exception e) {
                                // With neither getter present, sm stays null and this setter is
                                // skipped rather than failing the copy.
                                sm = null;
                            }
                        }
                        if (sm != null) {
                            try {
                                Object value = sm.invoke(srcObj);
                                // With ignoreNullProperties set, a null source value leaves the
                                // destination's current value in place; otherwise null is written
                                // through.
                                if (!ignoreNullProperties || value != null) {
                                    if (m.getParameterTypes()[0] == sm.getReturnType()) {
                                        m.invoke(dstObj, value);
                                    }
                                }
                            } catch (Exception e) {
                                // result is still false here, so the caller learns the copy
                                // stopped partway.
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void copyBeanProperties(final Object dstObj, final Object srcObj, final boolean ignoreNullProperties) {
        // The single empty exclusion makes the joined string just ",", which contains no property
        // name, so every matching property is copied. The boolean outcome is discarded.
        copyBeanPropertiesExcept(dstObj, srcObj, ignoreNullProperties, "");
    }

    /**
     * Returns null when the object or name is null or empty, when neither getter exists, or when
     * the invocation throws. A null result therefore does not tell a missing property apart from a
     * null value.
     */
    public static Object getProperty(final Object srcObj, final String propertyName) {
        Object result = null;
        if (srcObj != null && propertyName != null && propertyName.length() >= 1) {
            // Capitalizes the first letter, so "userId" looks up getUserId and then isUserId.
            String propName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
            Method m;
            Class srcClass = srcObj.getClass();
            try {
                m = srcClass.getMethod("get" + propName);
            } catch (NoSuchMethodException e1) {
                try {
                    m = srcClass.getMethod("is" + propName);
                } catch (Exception e) {
                    m = null;
                }
            }
            if (m != null) {
                try {
                    result = m.invoke(srcObj);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    public static Iterable<Class<?>> scanClassesInPackage(String packageName) throws ClassNotFoundException, IOException {

        // Uses the calling thread's context class loader, so the result depends on which loader
        // that thread has set.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        // Returns an empty list when no resource matches the path.
        Enumeration<URL> resources = classLoader.getResources(path);
        ArrayList<File> dirs = new ArrayList<File>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            // Resource URLs percent-encode characters such as spaces, and decoding as UTF-8 gives
            // a file system path. A resource inside a JAR yields a path that is not an existing
            // directory, so it contributes no classes.
            dirs.add(new File(URLDecoder.decode(resource.getFile(), "UTF-8")));
        }
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        for (File directory : (ArrayList<File>)dirs) {
            classes.addAll(scanDirectory(directory, packageName));
        }
        return classes;
    }

    /**
     * Each subdirectory extends the package name with its own name, so com/a/b/C.class scanned
     * from com.a yields com.a.b.C. Class.forName loads and initializes each class, and one class
     * that cannot be found aborts the whole scan with ClassNotFoundException.
     */
    private static List<Class<?>> scanDirectory(File directory, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                classes.addAll(scanDirectory(file, packageName + "." + file.getName()));
            } else if (file.getName().endsWith(".class")) {
                // Drops the six characters of ".class". Nested classes keep their binary form,
                // such as Outer$Inner, which Class.forName accepts.
                classes.add(Class.forName(packageName + "." + file.getName().substring(0, file.getName().length() - 6)));
            }
        }
        return classes;
    }

}

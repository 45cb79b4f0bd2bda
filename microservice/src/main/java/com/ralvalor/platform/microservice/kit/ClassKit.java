/*
 * Reflection helpers. getClasses lists the top-level classes of one package by scanning every
 * classpath location that holds the package path, whether a directory or a jar, and loads each
 * match without initialising it. getAllInterfaces collects every interface of a class and of its
 * superclasses, including superinterfaces.
 */
package com.ralvalor.platform.microservice.kit;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 类工具
 */
public class ClassKit {

    /**
     * 查找classpath（目录及jar）中指定包下的类，不含子包及内部类
     *
     * @param packageName 包名
     * @return 类列表
     */
    public static List<Class<?>> getClasses(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        // Each classpath root that contains the package yields its own URL, so a package split
        // across a directory and a jar is found in both.
        Enumeration<URL> urls = loader.getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                // The URL path is percent-encoded (a space appears as %20), so it is decoded
                // before use as a file path. A directory that cannot be listed gives null and is
                // treated as empty.
                File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    // Directory entries get the package path prefix so they pass the same filter
                    // as jar entry names.
                    names.add(path + "/" + file.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        // Every entry in the jar is collected; the filter below keeps only those
                        // directly under the package path.
                        names.add(entries.nextElement().getName());
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.startsWith(path + "/")) {
                continue;
            }
            // Example for package com.x: "com/x/Foo.class" gives simpleName "Foo.class" and class
            // name "com.x.Foo". "com/x/sub/Bar.class" (a subpackage) and "com/x/Foo$1.class" (a
            // nested class) are dropped.
            String simpleName = name.substring(path.length() + 1);
            if (simpleName.endsWith(".class")
                    && simpleName.indexOf('/') < 0 && simpleName.indexOf('$') < 0) {
                // 6 is the length of ".class".
                String className = packageName + "." + simpleName.substring(0, simpleName.length() - 6);
                // Passing false means static initialisers do not run when the class is loaded.
                classes.add(Class.forName(className, false, loader));
            }
        }
        return classes;
    }

    /**
     * 类及其所有父类实现的全部接口（含接口继承的接口）
     */
    public static Set<Class<?>> getAllInterfaces(Class<?> clazz) {
        // LinkedHashSet keeps discovery order and drops duplicates.
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            addInterfaces(c, interfaces);
        }
        return interfaces;
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> interfaces) {
        for (Class<?> i : clazz.getInterfaces()) {
            // Recursion happens only the first time an interface is seen, so an interface reached
            // by two paths is walked once.
            if (interfaces.add(i)) {
                addInterfaces(i, interfaces);
            }
        }
    }
}

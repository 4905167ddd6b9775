/*
 * Stand-in for the venus library's ClasspathAnnotationScanner, which no registry serves: only the
 * member this module calls. ClassGraph scans the classpath, jars included.
 */
package com.meidusa.venus.util;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

public class ClasspathAnnotationScanner {

	/**
	 * Every class on the classpath that carries the annotation and is assignable to type, with its
	 * annotation.
	 */
	public static <A extends Annotation> Map<Class<?>, A> find(Class<?> type, Class<A> annotation) {
		Map<Class<?>, A> result = new HashMap<Class<?>, A>();
		try (ScanResult scan = new ClassGraph().enableClassInfo().enableAnnotationInfo().scan()) {
			for (Class<?> clazz : scan.getClassesWithAnnotation(annotation.getName()).loadClasses()) {
				if (type.isAssignableFrom(clazz)) {
					result.put(clazz, clazz.getAnnotation(annotation));
				}
			}
		}
		return result;
	}
}

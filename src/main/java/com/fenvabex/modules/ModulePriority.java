package com.fenvabex.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Order of a module among the others: higher values are served first, an unannotated module
 * counts as 0 (ModuleProvider.sortModulesMap).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModulePriority {
    /**
     * Runtime retention is needed so the priority can be read by reflection while the app runs.
     */
    int value();
}

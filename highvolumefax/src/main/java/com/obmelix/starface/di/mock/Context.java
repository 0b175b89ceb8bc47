/*
 * Implements the runtime environment with one working member: getLog returns a console Log created
 * for each instance, while every other getter returns null and closeFinally does nothing.
 */
package com.obmelix.starface.di.mock;

import de.starface.core.component.StarfaceComponentProvider;
import de.starface.core.component.events.StarfaceEventService;
import de.vertico.starface.module.core.model.resource.FileResource;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.InvocationInfo;
import de.vertico.starface.module.core.runtime.VariableScope;
import de.vertico.starface.module.core.runtime.persistence.IPersister;

import java.io.Closeable;
import java.io.File;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Context implements IRuntimeEnvironment {
    private org.apache.commons.logging.Log log;

    public Context() {
        // Every Context gets its own Log, with all levels switched on.
        this.log = new Log();
    }

    @Override
    public StarfaceComponentProvider provider() {
        // Returns null, so any call that fetches a component from it, such as the
        // StarfaceComponent branch of the DI base classes, throws NullPointerException.
        return null;
    }

    public StarfaceEventService getEventService() {
        return null;
    }

    @Override
    public org.apache.commons.logging.Log getLog() {
        return this.log;
    }

    public Connection getDbConnection() {
        return null;
    }

    @Override
    public File findResourceFile(String s) {
        return null;
    }

    public FileResource getResourceDescriptor(String s) {
        return null;
    }

    public File getDataDir() {
        return null;
    }

    public File getModuleDataDir() {
        return null;
    }

    public File getInstanceDataDir() {
        return null;
    }

    public Collection<FileResource> getAllFileResources() {
        return null;
    }

    public IPersister getPersister() {
        return null;
    }

    @Override
    public InvocationInfo getInvocationInfo() {
        // Returns null: an injected InvocationInfo field is set to null, and a Module or
        // ModuleInstance field throws NullPointerException when its getter is called on this
        // result.
        return null;
    }

    public Map<Object, Object> getAttributes() {
        return null;
    }

    public Map<Object, Object> getInstanceContext() {
        return null;
    }

    public Map<Object, Object> getModuleContext() {
        return null;
    }

    public Map<Object, Object> getScope(VariableScope variableScope) {
        return null;
    }

    /**
     * Returns null without running or scheduling the callable; submit below does the same.
     */
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long l, TimeUnit timeUnit) {
        return null;
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return null;
    }

    /**
     * Leaves the given Closeable open.
     */
    public void closeFinally(Closeable closeable) {

    }
}

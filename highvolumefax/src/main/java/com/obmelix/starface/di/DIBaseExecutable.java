/*
 * Runs a plain runtime-environment function in the same order as the AGI variant: keep the log,
 * validate, inject the @Inject fields, then call the subclass's execute(). The injection here is
 * one if/else chain, so a field gets at most one value, and there is no branch for the model call.
 */
package com.obmelix.starface.di;

import com.obmelix.starface.di.validator.InputVarValidator;

import de.starface.core.component.StarfaceComponent;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IJavaExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.InvocationInfo;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.logging.Log;

public abstract class DIBaseExecutable implements IBaseExecutable {

    private Log log;

    public void execute(IRuntimeEnvironment context) throws Exception {
        this.log = context.getLog();

        validate(context);

        inject(context);

        execute();
    }

    private void validate(IRuntimeEnvironment context) throws Exception {
        if(!InputVarValidator.isValid(this, context)) {
            throw new Exception("Validation failed! Cannot execute module function");
        }
    }

    // Fills every @Inject field with the matching object from the runtime context
    private void inject(IRuntimeEnvironment context) {

        FieldUtils.getFieldsListWithAnnotation(this.getClass(), Inject.class).forEach(field -> {
            field.setAccessible(true);

            Class<?> type = field.getType();

            // The lambda can't throw the checked reflection exceptions, so they are caught inside
            // it and rethrown unchecked.
            try {
                if(InvocationInfo.class.isAssignableFrom(type)) {
                   field.set(this, context.getInvocationInfo());
                } else if(Module.class.isAssignableFrom(type)) {
                    // Needs getInvocationInfo() to return non-null. The Context class returns
                    // null, so there a Module field makes this line throw NullPointerException,
                    // which the catch doesn't handle.
                    field.set(this, context.getInvocationInfo().getModule());

                } else if(ModuleInstance.class.isAssignableFrom(type)) {
                    field.set(this, context.getInvocationInfo().getModuleInstance());

                } else if(IJavaExecutable.class.isAssignableFrom(type)) {
                    field.set(this, type.newInstance());

                }else if(IRuntimeEnvironment.class.isAssignableFrom(type)) {
                    // Unlike the AGI variant, the field's type must be the environment interface
                    // or a subtype of it; a field declared as Object matches no branch and stays
                    // unset.
                    field.set(this, context);

                } else if(StarfaceComponent.class.isAssignableFrom(type)) {
                    // Fetched by declared class from the context's component provider.
                    field.set(this, context.provider().fetch(type));
                } else if(Log.class.isAssignableFrom(type)) {
                    field.set(this, log);
                } else if(IJavaExecutable.class.isAssignableFrom(type)) {
                    field.set(this, type.newInstance());
                }
            } catch (InstantiationException | IllegalAccessException e) {
                // The failure is logged with its cause and stops the function, so execute() never
                // runs with this field unset.
                log.error("Unable to inject " + type.getSimpleName() + " into field " + field.getName(), e);
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Runs only when validation passed and every injection finished.
     */
    protected abstract void execute() throws Exception;
}

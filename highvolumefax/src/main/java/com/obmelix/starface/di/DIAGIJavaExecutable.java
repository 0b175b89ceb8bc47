/*
 * Runs a module function in a fixed order. execute(context) keeps the context's log, checks the
 * subclass's Bean Validation constraints, fills its @Inject fields from the context, and then
 * calls the subclass's parameterless execute(). A failed check throws before any field is
 * injected, and an injection error throws before the subclass code runs. Validation therefore sees
 * injected fields still unset.
 */
package com.obmelix.starface.di;

import com.obmelix.starface.di.validator.InputVarValidator;

import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.starface.core.component.StarfaceComponent;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IAGIJavaExecutable;
import de.vertico.starface.module.core.runtime.IAGIRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.IJavaExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.InvocationInfo;

import java.lang.reflect.Field;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.logging.Log;

public abstract class DIAGIJavaExecutable implements IAGIJavaExecutable {

    /**
     * Set again at the start of each execute call; inject reads it both to fill Log fields and to
     * report errors.
     */
    private Log log;

    @Override
    public void execute(IAGIRuntimeEnvironment context) throws Exception {
        // Has to come before inject, whose Log branch and error logging read this field.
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
    private void inject(IAGIRuntimeEnvironment context) {
        // Commons Lang includes fields declared in superclasses, so annotated fields of an
        // intermediate base class are filled too.
        List<Field> fields = FieldUtils.getFieldsListWithAnnotation(this.getClass(), Inject.class);

        for (Field field : fields) {
            field.setAccessible(true);

            Class<?> type = field.getType();

            try {
                // The checks run in this order and the first match wins; a field whose type
                // matches none of them is left as it is.
                if(InvocationInfo.class.isAssignableFrom(type)) {
                    field.set(this, context.getInvocationInfo());
                    continue;
                }

                if(PojoCall.class.isAssignableFrom(type)) {
                    field.set(this, context.getModelCall());
                    continue;
                }

                if(Module.class.isAssignableFrom(type)) {
                    field.set(this, context.getInvocationInfo().getModule());
                    continue;
                }

                if(IJavaExecutable.class.isAssignableFrom(type)) {
                    // Creates a new object of the field's declared type through its no-argument
                    // constructor; an interface or abstract type throws InstantiationException,
                    // which the catch below turns into IllegalStateException.
                    field.set(this, type.newInstance());
                    continue;
                }

                if(ModuleInstance.class.isAssignableFrom(type)) {
                    field.set(this, context.getInvocationInfo().getModuleInstance());
                    continue;
                }

                // The test is reversed here: the field's type must be a supertype of the context
                // interface, so a field declared as IRuntimeEnvironment, or even as Object,
                // receives the context.
                if(type.isAssignableFrom(IAGIRuntimeEnvironment.class)) {
                    field.set(this, context);
                    continue;
                }

                if(StarfaceComponent.class.isAssignableFrom(type)) {
                    // Looks the component up by the field's declared class in the context's
                    // provider.
                    field.set(this, context.provider().fetch(type));
                    continue;
                }

                if(Log.class.isAssignableFrom(type)) {
                    field.set(this, log);
                    continue;
                }

                if(IJavaExecutable.class.isAssignableFrom(type)) {
                    field.set(this, type.newInstance());
                    continue;
                }
            } catch (InstantiationException | IllegalAccessException e) {
                // Logged with its cause, then thrown out of execute, so the subclass's execute()
                // never runs with this field unset.
                log.error("Unable to inject " + type.getSimpleName() + " into field " + field.getName(), e);
                throw new IllegalStateException(e);
            }
        }
    }

    protected abstract void execute() throws Exception;
}

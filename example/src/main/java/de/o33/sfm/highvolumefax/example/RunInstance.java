/*
 * Builds a host in memory from one properties file. Each property becomes a by-value input
 * variable of the module and a string value of instance "1", which is registered with a new
 * component provider. An anonymous Context hands out that provider, the invocation info, and
 * resource files from the settings file's folder. The same properties fill SendFaxes' @InputVar
 * fields by reflection. SendFaxes and then Shutdown run on that one context.
 */
package de.o33.sfm.highvolumefax.example;

import com.obmelix.starface.di.mock.Context;

import de.o33.sfm.highvolumefax.component.FaxJobComponent;
import de.o33.sfm.highvolumefax.module.SendFaxes;
import de.o33.sfm.highvolumefax.module.Shutdown;
import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.Variable;
import de.vertico.starface.module.core.runtime.InvocationInfo;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Plays the PBX host for one module instance whose settings stand in a properties file: runs
 * SendFaxes, then Shutdown, and prints the instance's final state.
 */
public class RunInstance {

    public static void main(String[] args) throws Exception {
        // The first argument must be given. Making the path absolute keeps getParentFile non-null
        // for a bare file name, so resource lookups work.
        File settingsFile = new File(args[0]).getAbsoluteFile();
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }

        Module module = new Module(settings.stringPropertyNames().stream()
                .map(name -> new Variable(name, false))
                .toArray(Variable[]::new));
        ModuleInstance instance = new ModuleInstance("1", "highvolumefax");
        settings.stringPropertyNames().forEach(name -> instance.setInputValue(name, settings.getProperty(name), false));

        StarfaceComponentProvider provider = new StarfaceComponentProvider();
        // Registering under its id lets registry lookups for instance "1" reach this very object,
        // so a disabled flag written back through the registry shows in the printout.
        provider.fetch(ModuleRegistry.class).addModuleInstance(instance);
        InvocationInfo invocationInfo = new InvocationInfo(module, instance);

        Context context = new Context() {
            @Override
            public StarfaceComponentProvider provider() {
                return provider;
            }

            @Override
            public InvocationInfo getInvocationInfo() {
                return invocationInfo;
            }

            @Override
            public File findResourceFile(String name) {
                // Every resource name resolves against the folder holding the settings file.
                return new File(settingsFile.getParentFile(), name);
            }
        };

        SendFaxes sendFaxes = new SendFaxes();
        // Only annotated fields with a matching property are set; the others keep their defaults.
        // int and long fields are parsed, so a non-numeric value ends the run with
        // NumberFormatException, and any other field receives the raw string.
        for (Field field : FieldUtils.getFieldsListWithAnnotation(SendFaxes.class, InputVar.class)) {
            String value = settings.getProperty(field.getName());
            if (value == null) {
                continue;
            }
            if (field.getType() == int.class) {
                field.setInt(sendFaxes, Integer.parseInt(value));
            } else if (field.getType() == long.class) {
                field.setLong(sendFaxes, Long.parseLong(value));
            } else {
                field.set(sendFaxes, value);
            }
        }
        sendFaxes.execute(context);
        // Shutdown runs only after SendFaxes returns, on the same provider, so both fetch the same
        // FaxJobComponent.
        new Shutdown().execute(context);

        String variableName = settings.getProperty("variableName");
        System.out.println("Instance disabled: " + instance.getDisabled());
        System.out.println("Variable " + variableName + ": \"" + instance.getInputValue(variableName) + "\"");
        System.out.println("FaxJobComponent running: " + provider.fetch(FaxJobComponent.class).isRunning());
    }
}

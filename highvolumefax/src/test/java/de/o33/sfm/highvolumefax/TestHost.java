/*
 * Each call to context() makes a new ModuleInstance, registers it by id in the one provider's
 * ModuleRegistry, and returns a HostContext bound to it. All contexts of one host share the
 * provider, and with it one FaxJobComponent, plus the resource folder and the messages list.
 * HostContext implements the AGI environment, so it can be passed to AGI and base executables
 * alike. Its log turns debug, info and error calls into strings in messages, which count() matches
 * exactly.
 */
package de.o33.sfm.highvolumefax;

import com.obmelix.starface.di.mock.Context;
import com.obmelix.starface.di.mock.Log;

import de.o33.sfm.highvolumefax.module.SendFaxes;
import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.Variable;
import de.vertico.starface.module.core.runtime.IAGIRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.InvocationInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the PBX host in the tests: one component provider, module instances held by its registry,
 * resource files in a folder of the test's own, and a log that keeps every message.
 */
public class TestHost {

    public final StarfaceComponentProvider provider = new StarfaceComponentProvider();
    /**
     * CopyOnWriteArrayList lets log calls from other threads, as in ShutdownTest, add messages
     * while a test streams the list.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final File folder;

    public TestHost(File folder) {
        this.folder = folder;
    }

    /**
     * A context for a new module instance whose module variable "start" holds "true".
     */
    public HostContext context(String instanceId) {
        // The registry keys instances by id, so calling this twice with the same id replaces the
        // earlier registered instance.
        ModuleInstance instance = new ModuleInstance(instanceId, "highvolumefax");
        // SendFaxesTest expects this "true" to stay when validation fails and to be emptied after
        // a finished run.
        instance.setInputValue("start", "true", false);
        provider.fetch(ModuleRegistry.class).addModuleInstance(instance);
        // The module declares only "start", as a by-value variable.
        return new HostContext(new InvocationInfo(new Module(new Variable("start", false)), instance));
    }

    /**
     * SendFaxes as the host fills it: target numbers in the second ;-separated column, one retry.
     */
    public static SendFaxes sendFaxes(int accountId, String faxFile, String csvFile) {
        // Fields are set directly, as the host would. maxRetries 1 means an undialable target is
        // tried twice. Back-off and delay of 1 keep retries short.
        SendFaxes sendFaxes = new SendFaxes();
        sendFaxes.accountId = accountId;
        sendFaxes.faxFile = faxFile;
        sendFaxes.csvFile = csvFile;
        sendFaxes.variableName = "start";
        sendFaxes.cvsSeperator = ";";
        sendFaxes.extensionColumn = 2;
        sendFaxes.maxRetries = 1;
        sendFaxes.maxConcurrent = 2;
        sendFaxes.backOffSecs = 1;
        sendFaxes.maxDelaySecs = 1;
        return sendFaxes;
    }

    /**
     * Writes a resource file into the host's folder.
     */
    public void write(String name, String content) throws IOException {
        // Overwrites any file of the same name; content is written as UTF-8.
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Uses whole-string equality, so the argument must match a logged message exactly, not a
     * prefix.
     */
    public long count(String message) {
        return messages.stream().filter(message::equals).count();
    }

    /**
     * An inner class, so each context reaches its host's provider, messages and folder.
     */
    public class HostContext extends Context implements IAGIRuntimeEnvironment {

        public final PojoCall call = new PojoCall();
        public final ModuleInstance instance;
        private final InvocationInfo invocationInfo;
        /**
         * String.valueOf records a null message as "null" rather than failing.
         */
        private final Log log = new Log() {
            @Override
            public void debug(Object o) {
                messages.add(String.valueOf(o));
            }

            @Override
            public void info(Object o) {
                messages.add(String.valueOf(o));
            }

            @Override
            public void error(Object o) {
                messages.add(String.valueOf(o));
            }
        };

        HostContext(InvocationInfo invocationInfo) {
            this.invocationInfo = invocationInfo;
            // The instance field is taken from the invocation info, so both always name the same
            // ModuleInstance.
            this.instance = invocationInfo.getModuleInstance();
        }

        @Override
        public StarfaceComponentProvider provider() {
            return provider;
        }

        @Override
        public org.apache.commons.logging.Log getLog() {
            return log;
        }

        @Override
        public File findResourceFile(String name) {
            // No existence check: an unknown name gives a File that is not a file, which SendFax
            // and FileExists treat as missing.
            return new File(folder, name);
        }

        @Override
        public InvocationInfo getInvocationInfo() {
            return invocationInfo;
        }

        @Override
        public PojoCall getModelCall() {
            return call;
        }
    }
}

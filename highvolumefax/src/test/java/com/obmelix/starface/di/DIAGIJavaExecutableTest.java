/*
 * Checks that DIAGIJavaExecutable fills @Inject fields from the AGI runtime environment before it
 * calls execute(). It also checks that the run stops when a bean-validation constraint is broken,
 * and fails with an IllegalStateException when an injected field's type cannot be instantiated.
 * Each test builds a TestHost on a temporary folder and calls execute(context). The subclasses'
 * own execute() only sets a flag, so that flag shows whether the subclass body was reached.
 */
package com.obmelix.starface.di;

import de.o33.sfm.highvolumefax.TestHost;
import de.o33.sfm.highvolumefax.component.FaxJobComponent;
import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.inject.Inject;
import javax.validation.constraints.Min;

import org.apache.commons.logging.Log;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DIAGIJavaExecutableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class CallFunction extends DIAGIJavaExecutable {

        @Min(1)
        public int attempts = 1;

        /**
         * Each injected field is matched against a concrete object in the first test: the
         * context's call, its instance, its log, the provider's FaxJobComponent, and the context
         * itself.
         */
        @Inject
        private PojoCall call;
        @Inject
        private ModuleInstance instance;
        @Inject
        private Log log;
        @Inject
        private FaxJobComponent component;
        @Inject
        private IRuntimeEnvironment environment;

        private boolean executed;

        @Override
        protected void execute() {
            executed = true;
        }
    }

    /**
     * Both bases are abstract, so neither can be made for an injected field.
     */
    public static class AgiStep extends DIAGIJavaExecutable {

        @Inject
        private DIBaseExecutable step;

        private boolean executed;

        @Override
        protected void execute() {
            executed = true;
        }
    }

    /**
     * A base executable run with the AGI HostContext, which also is an IRuntimeEnvironment. Its
     * injected field has the abstract AGI base type.
     */
    public static class BaseStep extends DIBaseExecutable {

        @Inject
        private DIAGIJavaExecutable step;

        private boolean executed;

        @Override
        protected void execute() {
            executed = true;
        }
    }

    @Test
    public void injectsFromTheAgiEnvironmentBeforeExecute() throws Exception {
        TestHost host = new TestHost(folder.getRoot());
        TestHost.HostContext context = host.context("1");
        CallFunction function = new CallFunction();

        function.execute(context);

        // context.call is the same object getModelCall returns, so the PojoCall came from the AGI
        // environment.
        assertSame(context.call, function.call);
        assertSame(context.instance, function.instance);
        assertSame(context.getLog(), function.log);
        assertSame(host.provider.fetch(FaxJobComponent.class), function.component);
        // The IRuntimeEnvironment field receives the HostContext itself, because HostContext
        // implements that interface.
        assertSame(context, function.environment);
        assertTrue(function.executed);
    }

    @Test
    public void aBrokenConstraintStopsItBeforeExecute() {
        CallFunction function = new CallFunction();
        function.attempts = 0;
        try {
            // A fresh host and context are built inline, so a validation failure is the only thing
            // that can stop the run.
            function.execute(new TestHost(folder.getRoot()).context("1"));
            fail("attempts 0 passed validation");
        } catch (Exception e) {
            assertEquals("Validation failed! Cannot execute module function", e.getMessage());
        }
        assertFalse(function.executed);
    }

    @Test
    public void anExecutableThatCannotBeMadeIsLoggedWithItsCauseAndStopsBeforeExecute() throws Exception {
        TestHost.HostContext context = new TestHost(folder.getRoot()).context("1");
        AgiStep agiStep = new AgiStep();
        BaseStep baseStep = new BaseStep();
        // The injection failure is printed to System.out, so stdout is captured here and put back
        // in finally even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            agiStep.execute(context);
            fail("execute ran with an empty field");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof InstantiationException);
        } finally {
            System.setOut(out);
        }
        try {
            // This run happens after stdout was restored, so the printed checks below see only the
            // AgiStep output.
            baseStep.execute(context);
            fail("execute ran with an empty field");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof InstantiationException);
        }

        assertFalse(agiStep.executed);
        assertFalse(baseStep.executed);
        // The printed line names the field's type and the field's name, and the cause's class
        // appears after it.
        assertTrue(printed.toString().contains("Unable to inject DIBaseExecutable into field step"));
        assertTrue(printed.toString().contains("InstantiationException"));
    }
}

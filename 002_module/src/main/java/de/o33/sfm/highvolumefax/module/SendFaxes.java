package de.o33.sfm.highvolumefax.module;

import com.obmelix.starface.di.DIBaseExecutable;

import de.o33.sfm.highvolumefax.component.FaxJob;
import de.o33.sfm.highvolumefax.component.FaxJobComponent;
import de.o33.sfm.highvolumefax.model.InstanceConfig;
import de.o33.sfm.highvolumefax.util.CSVReader;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.model.ErrorneousModuleException;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleException;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;
import de.vertico.starface.module.core.model.Variable;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.functions.io.FileExists;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.validation.constraints.Min;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Reads target numbers from a CSV file, hands one fax job per row to the fax job component, then
 * disables this module instance.
 */
@Function(visibility = Visibility.Private)
public class SendFaxes extends DIBaseExecutable {

    @Min(value = 1, message = "No fax user provided. Deactivating module instance.")
    @InputVar(type = VariableType.STARFACE_USER)
    public int accountId;

    @NotEmpty(message = "No fax file provided. Deactivating module instance.")
    @InputVar(type = VariableType.FILE_RESOURCE)
    public String faxFile;

    @NotEmpty(message = "No csv file provided. Deactivating module instance.")
    @InputVar(type = VariableType.FILE_RESOURCE)
    public String csvFile;

    @InputVar(type = VariableType.STRING)
    public String variableName;

    @InputVar(type = VariableType.STRING)
    public String cvsSeperator = ",";

    @Min(value = 1, message = "Must not be lower than 1.")
    @InputVar(type = VariableType.NUMBER)
    public int extensionColumn;

    @Min(value = 0, message = "Negative values prohibited")
    @InputVar(type = VariableType.NUMBER)
    public int maxRetries;

    @Min(value = 1, message = "Must not be lower than 1.")
    @InputVar(type = VariableType.NUMBER)
    public int maxConcurrent;

    @Min(value = 1, message = "Must not be lower than 1.")
    @InputVar(type = VariableType.NUMBER)
    public long maxDelaySecs;

    @Min(value = 1, message = "Must not be lower than 1.")
    @InputVar(type = VariableType.NUMBER)
    public long backOffSecs;

    @Inject
    private IRuntimeEnvironment context;

    @Inject
    private FileExists fileExists;

    @Inject
    private FaxJobComponent faxJobComponent;

    @Inject
    private ModuleRegistry registry;

    @Inject
    private Module module;

    @Inject
    private ModuleInstance instance;

    @Override
    protected void execute() throws Exception {
        // Both files are checked in order. The first missing one disables the instance, and no job
        // is built or sent.
        if (!deactivateIfFileDoesNotExist(faxFile, csvFile)) {
            return;
        }

        // The component is started here only if it is not already running, so an earlier start is
        // reused.
        if (!faxJobComponent.isRunning()) {
            faxJobComponent.startup();
        }

        unsetGUIVariable();

        // Every CSV row becomes one job, and the whole list is built before anything reaches the
        // component.
        List<FaxJob> faxJobs = getJobsFromCsv();
        InstanceConfig config = new InstanceConfig(context, faxJobs, maxConcurrent, maxRetries, backOffSecs, maxDelaySecs);
        faxJobComponent.sendFaxes(config);
        deactivateThisInstance(context);
    }

    /**
     * With extensionColumn 3, the target number comes from index 2 of each row.
     */
    private List<FaxJob> getJobsFromCsv() {
        // extensionColumn is 1-based
        return CSVReader.read(context, csvFile, cvsSeperator, CSVReader.CodePage.UTF8).stream()
                .map(line -> line.get(extensionColumn - 1))
                .map(targetNumber -> new FaxJob(context, accountId, targetNumber, faxFile))
                .collect(Collectors.toList());
    }

    /**
     * A blank name leaves all inputs untouched, and an unknown name is only logged at debug level.
     */
    private void unsetGUIVariable() {
        if (StringUtils.isBlank(variableName)) {
            return;
        }

        Variable variable = module.getInputVar(variableName);
        if (variable == null) {
            context.getLog().debug("Could not set variable. Variable " + variableName + " not found.");
            return;
        }

        instance.setInputValue(variableName, "", variable.getValueByReference());
    }

    /**
     * Returns false after disabling the instance at the first missing file. Returns true only if
     * all files exist.
     */
    private boolean deactivateIfFileDoesNotExist(String... files) throws Exception {
        for (String file : files) {
            // The injected FileExists is reused for each file, so its input must be set before
            // each execute and its result read right after.
            fileExists.file = file;
            fileExists.execute(context);
            if (!fileExists.exists) {
                deactivateThisInstance(context);
                return false;
            }
        }

        return true;
    }

    private void deactivateThisInstance(IRuntimeEnvironment context) throws ErrorneousModuleException {
        // An instance that is already disabled is left as it is, so a second call does nothing.
        if (instance.getDisabled()) {
            return;
        }

        // Deactivation is set on the editable copy and then written back with
        // updateModuleInstance.
        ModuleInstanceProject editableInstance = registry.getInstance4Edit(instance.getId());
        registry.activateModuleInstance(editableInstance, false);

        // An interrupted pause or a failed update is logged, not rethrown, so the caller still
        // returns normally.
        try {
            Thread.sleep(100);
            registry.updateModuleInstance(editableInstance);
        } catch (InterruptedException | ModuleException e) {
            context.getLog().error("Unable to stop instance of module " + instance.getModuleName());
        }
    }
}

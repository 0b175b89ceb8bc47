/*
 * Turns a CSV list of numbers into queued fax jobs for one module instance. It first checks that
 * the fax file and the CSV file exist; if either is missing, it deactivates the instance and
 * stops. It starts the shared FaxJobComponent runner if needed and clears the optional GUI
 * variable. It then builds one FaxJob per CSV row and hands the jobs, with their retry and
 * concurrency limits, to the component as an InstanceConfig. Finally it deactivates its own
 * instance.
 */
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
 * Main class of this module. This class should more or less contain only syncing logic.
 * Any async business logic should be part of {@link de.o33.sfm.highvolumefax.component.FaxJobComponent}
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

	/**
	 * Passed to String.split, so it is read as a regular expression: a "|" separator would match
	 * the empty string and split between every character.
	 */
	@InputVar(type = VariableType.STRING)
	public String cvsSeperator = ",";

	/**
	 * Counts from 1, because getJobsFromCsv reads index extensionColumn - 1. With a value of 2,
	 * the row "x,0301234" yields the target "0301234". A row with fewer fields makes List.get
	 * throw IndexOutOfBoundsException, and execute aborts before anything is queued.
	 */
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

		// Checks faxFile, then csvFile. The instance is already deactivated when this returns
		// false, so nothing is started or queued.
		if (!deactivateIfFileDoesNotExist(faxFile, csvFile)) {
			return;
		}

		// start the job runner if it is not running
		if (!faxJobComponent.isRunning()) {
			// Must come before sendFaxes, so that the handed-over config has a running component
			// to process it.
			faxJobComponent.startup();
		}

		unsetGUIVariable();

		List<FaxJob> faxJobs = getJobsFromCsv();
		InstanceConfig config = new InstanceConfig(context, faxJobs, maxConcurrent, maxRetries, backOffSecs, maxDelaySecs);

		faxJobComponent.sendFaxes(config);

		// Runs right after the jobs are handed over, so each enable runs the instance once.
		// Re-enabling it queues the whole CSV again.
		deactivateThisInstance(context);
	}

	private List<FaxJob> getJobsFromCsv() {
		List<List<String>> lines = CSVReader.read(context, csvFile, cvsSeperator, CSVReader.CodePage.UTF8);

		// Every line becomes one job, including the first line. If the CSV cannot be read,
		// CSVReader returns an empty list, and an empty job list is passed on.
		return lines.stream()
			.map(line -> line.get(extensionColumn - 1))
			.map(targetNumber -> new FaxJob(context, accountId, targetNumber, faxFile))
			.collect(Collectors.toList());
	}

	/**
	 * If a variable name has been provided in the module ui, unset that variable
	 * so that module can be rerun simply by enabling it again.
	 * 
	 * If no name provided or variable not found, nothing will happen.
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

		// Resets the instance's stored value for that input to an empty string, keeping the
		// variable's by-reference setting from the module definition.
		instance.setInputValue(variableName, "", variable.getValueByReference());
	}

	/**
	 * Reuses the single injected FileExists by assigning its file field before each execute, so
	 * exists must be read right after each call. Returns true only if every given file exists.
	 */
	private boolean deactivateIfFileDoesNotExist(String... files) throws Exception {
		for (String file : files) {
			fileExists.file = file;
			fileExists.execute(context);
			if (!fileExists.exists) {
				deactivateThisInstance(context);
				return false;
			}
		}
		return true;
	}

	/**
	 * Disables the current module instance.
	 * 
	 * @param context The module's runtime environment
	 * @throws ErrorneousModuleException , if there is an erroneous module on the StarFace system
	 */
	private void deactivateThisInstance(IRuntimeEnvironment context) throws ErrorneousModuleException {
		// Returns early if the instance is already disabled, so a second call does nothing.
		if (instance.getDisabled()) {
			return;
		}

		// Works on an editable copy from the registry: it marks the copy inactive, waits 100 ms,
		// then persists it. An interruption or ModuleException is only logged, so the caller
		// carries on as if the instance had been stopped.
		ModuleInstanceProject editableInstance = registry.getInstance4Edit(instance.getId());
		registry.activateModuleInstance(editableInstance, false);
		try {
			Thread.sleep(100);
			registry.updateModuleInstance(editableInstance);
		} catch (InterruptedException | ModuleException e) {
			context.getLog().error("Unable to stop instance of module " + instance.getModuleName());
		}
	}
}

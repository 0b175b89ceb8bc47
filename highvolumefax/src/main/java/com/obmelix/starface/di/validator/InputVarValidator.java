/*
 * Checks a job's Bean Validation constraints, logs one error line per violation, and reports
 * whether there were none.
 */
package com.obmelix.starface.di.validator;

import de.vertico.starface.module.core.runtime.IJavaExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.logging.Log;
import org.hibernate.validator.internal.engine.PathImpl;

public class InputVarValidator {

    private static final ValidatorFactory factory;

    static {
        // Built once when the class loads; if no Bean Validation provider is found, class
        // initialization fails and every later use of the class throws.
        factory = Validation.buildDefaultValidatorFactory();
    }

    public static boolean isValid(IJavaExecutable job, IRuntimeEnvironment context) {

        Log log = context.getLog();

        Validator validator = factory.getValidator();

        Set<ConstraintViolation<IJavaExecutable>> violations = validator.validate(job);

        for (ConstraintViolation<IJavaExecutable> violation : violations) {
            String format = "%s::%s %s";

            String className = job.getClass().getSimpleName();
            // Relies on the provider being Hibernate Validator. The leaf node name is the
            // constrained property, so a violation on field number of class SendFax with message m
            // is logged as SendFax::number m.
            String variableName = ((PathImpl) violation.getPropertyPath()).getLeafNode().getName();
            String warning = violation.getMessage();

            String logMessage = String.format(format, className, variableName, warning);

            log.error(logMessage);
        }

        // An empty set, from no constraints or all of them met, returns true.
        return violations.size() == 0;
    }
}

package ch.telvaro.step.shared.exception;

import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.NotificationType;
import ch.telvaro.step.shared.bi.integration.QualityLevelType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A failure to be answered with the notifications it carries.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<NotificationType> errors = new ArrayList<NotificationType>();

	private final List<NotificationType> warnings = new ArrayList<NotificationType>();

	private final List<NotificationType> infos = new ArrayList<NotificationType>();

	/**
	 * @param notification the error: its dorreno ID becomes the description code, its step ID the sub-code
	 */
	public ApplicationException(Notification notification) {
		// The message is the constant's name, e.g. ERROR_3800.
		super(notification.name());
		NotificationType error = new NotificationType();
		// Every error built here carries quality level ACCEPTANCE.
		error.setQualityLevel(QualityLevelType.ACCEPTANCE);
		error.setDescriptionCode(BigInteger.valueOf(notification.getDorrenoID()));
		error.setSubCode(notification.getStepID());
		// The only error is added at construction. Warnings and infos start empty and can be
		// filled through the mutable lists the getters return.
		errors.add(error);
	}

	public List<NotificationType> getErrors() {
		return errors;
	}

	public List<NotificationType> getWarnings() {
		return warnings;
	}

	public List<NotificationType> getInfos() {
		return infos;
	}
}

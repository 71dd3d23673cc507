package ch.telvaro.step.shared.exception;

/**
 * Nothing is stored under what was asked for.
 */
public class NotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by SalaryDeclarationFacade.findResult when no stored declaration matches.
	 */
	public NotFoundException(String message) {
		super(message);
	}
}

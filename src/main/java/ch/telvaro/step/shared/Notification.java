package ch.telvaro.step.shared;

/**
 * The notifications the step raises: each carries the dorreno description code and the step's
 * own ID of the case.
 */
public enum Notification {

	/**
	 * Each constant has its own step ID, 1 to 6, so the sub-code tells cases apart that share a
	 * dorreno code.
	 */
	ERROR_1800(1800, 1),
	ERROR_3800(3800, 2),
	/**
	 * Same dorreno code as ERROR_3800; only step ID 3 sets it apart.
	 */
	ERROR_3800_INVALID_CREDENTIALS(3800, 3),
	ERROR_3001_NOT_ADDRESSED(3001, 4),
	ERROR_3002_COMPANY_UNKNOWN(3002, 5),
	ERROR_3101_OPERATION_NOT_SUPPORTED(3101, 6);

	private final int dorrenoID;

	private final int stepID;

	Notification(int dorrenoID, int stepID) {
		this.dorrenoID = dorrenoID;
		this.stepID = stepID;
	}

	public int getDorrenoID() {
		return dorrenoID;
	}

	public int getStepID() {
		return stepID;
	}
}

package ch.telvaro.step.shared.elm;

/**
 * Names of the product groups a declaration's totals are stored under.
 */
public enum SalaryGroupName {

	/**
	 * Stored and matched by getName(), not by the constant's name().
	 */
	TAS_MONTH("TotalMonth"),
	TAS_CORRECTION("CorrectionMonth");

	private final String name;

	SalaryGroupName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

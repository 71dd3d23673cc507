/*
 * Enum constants for tax-at-source categories, each bound to the string that getName returns; the
 * three correction constants mirror the three plain ones.
 */
package ch.telvaro.step.shared.elm;

/**
 * Names of the categories within the product groups.
 */
public enum SalaryCategoryName {

	TAS_TAXEARNINGS("TaxableEarnings"),
	TAS_COMMISSION("Commission"),
	TAS_TAS("TaxAtSource"),
	TAS_CORRECTION_TAXEARNINGS("CorrectionTaxableEarnings"),
	TAS_CORRECTION_COMMISSION("CorrectionCommission"),
	TAS_CORRECTION_TAS("CorrectionTaxAtSource");

	private final String name;

	SalaryCategoryName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package ch.telvaro.step.receiver.elm.addressee;

import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.GetResultFromDeclareSalaryType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Tells whether a request is meant for the domain this receiver serves.
 */
@Component("addressee")
public class Addressee {

	@Value("${elm.domain}")
	private String domain;

	/**
	 * @return the receiver's domain (TAS, TAC, TAX or UVG)
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param request a declaration
	 * @return true if it carries an institution of the receiver's domain
	 */
	public boolean isAddressed(DeclareSalaryConsumerType request) {
		// Expects the declaration, its company and the institutions all to be present. Only the
		// list of the receiver's own domain is looked at.
		CustomerIdentificationType institutions = request.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions();
		// Every domain other than TAS, TAC and TAX is checked as UVG-LAA, so the default branch
		// covers UVG.
		switch (DomainType.fromValue(domain)) {
			case TAS:
				return !institutions.getTaxAtSource().isEmpty();
			case TAC:
				return !institutions.getTaxCrossborder().isEmpty();
			case TAX:
				return !institutions.getTax().isEmpty();
			default:
				return !institutions.getUVGLAA().isEmpty();
		}
	}

	/**
	 * @param request a get-result request
	 * @return true if it carries the identification of the receiver's domain
	 */
	public boolean isAddressed(GetResultFromDeclareSalaryConsumerType request) {
		// Only whether the domain's identification is present counts, not what it holds; the
		// domain element itself must be present.
		GetResultFromDeclareSalaryType.Domain identification = request.getGetResultFromDeclareSalary().getDomain();
		switch (DomainType.fromValue(domain)) {
			case TAS:
				return identification.getTaxAtSourceIdentification() != null;
			case TAC:
				return identification.getTaxCrossborderIdentification() != null;
			case TAX:
				return identification.getTaxIdentification() != null;
			default:
				return identification.getUVGLAAIdentification() != null;
		}
	}
}

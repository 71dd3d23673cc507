/*
 * Parses sample request documents from the test classpath root with JAXB, returning the salary
 * declaration as stored and a get-result request whose tax-at-source identification is overwritten
 * with the given key and password.
 */
package ch.telvaro.step.receiver.elm;

import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.IdentificationType;

import javax.xml.bind.JAXB;

/**
 * The sample requests of src/test/resources.
 */
final class Samples {

	private Samples() {
	}

	/**
	 * Each call reads and parses the resource anew, so callers get a fresh object they may change.
	 */
	static DeclareSalaryConsumerType declaration() {
		return JAXB.unmarshal(Samples.class.getResource("/declare-salary.xml"), DeclareSalaryConsumerType.class);
	}

	static GetResultFromDeclareSalaryConsumerType getResult(String key, String password) {
		GetResultFromDeclareSalaryConsumerType request = JAXB.unmarshal(Samples.class.getResource("/get-result.xml"), GetResultFromDeclareSalaryConsumerType.class);
		// The sample file must hold this element, or the getter chain yields null and fails.
		IdentificationType identification = request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification();
		identification.setKey(key);
		identification.setPassword(password);
		return request;
	}
}

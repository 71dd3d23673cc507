package ch.telvaro.step.shared.elm.bi;

import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.exception.NotFoundException;

/**
 * The back end of salary declarations.
 */
public interface SalaryDeclarationFacade {

	/**
	 * @param salaryDeclaration the declaration in the integration model
	 * @param soapRequest the raw request it came in
	 * @return the result with the credentials to fetch the outcome
	 */
	SalaryDeclarationIntegrationResult saveSalaryDeclaration(SalaryDeclarationIntegration salaryDeclaration, String soapRequest);

	/**
	 * @param getResult domain and credentials of a stored declaration
	 * @param soapRequest the raw request it came in
	 * @return the stored declaration with its result
	 * @throws NotFoundException if no declaration matches
	 */
	GetResultIntegrationResult findResult(GetResultIntegrationType getResult, String soapRequest) throws NotFoundException;
}

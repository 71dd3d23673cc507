/*
 * Contract for building a domain's consumer answers from back-end results. Each method also takes
 * the original request, because the answer copies its distributor request ID and test-case marker.
 * Each may raise ApplicationException when the result holds nothing the domain can answer with.
 */
package ch.telvaro.step.receiver.elm.transformer;

import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;

/**
 * Turns the back end's results of a domain into the consumer answers.
 */
public interface ResponseTransformer {

	/**
	 * The test expects error 3800 here when the result's process checker holds no outcome that the
	 * domain answers with credentials.
	 */
	DeclareSalaryConsumerResponseType transformSalaryDeclarationResponse(DeclareSalaryConsumerType request, SalaryDeclarationIntegrationResult result)
			throws ApplicationException;

	GetResultFromDeclareSalaryConsumerResponseType transformGetResultFromDeclareSalaryResponse(GetResultFromDeclareSalaryConsumerType request,
			GetResultIntegrationResult result) throws ApplicationException;
}

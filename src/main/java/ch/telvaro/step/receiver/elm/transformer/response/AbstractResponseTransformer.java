/*
 * Implements both answer builders as template methods: each public method creates the answer,
 * fills the consumer response context from the request and the result, and then hands the answer
 * to an abstract hook, where the domain subclass adds its own part. On the get-result path it also
 * prepares an empty salary result and converts the result's info and warning notifications once,
 * before the hook runs. The protected helpers build the shared pieces that subclasses put together
 * inside their hook: credentials, addressee context, response state and company name.
 */
package ch.telvaro.step.receiver.elm.transformer.response;

import ch.telvaro.step.receiver.elm.transformer.AbstractTransformer;
import ch.telvaro.step.receiver.elm.transformer.ResponseTransformer;
import ch.telvaro.step.shared.elm.bi.integration.CompanyType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.util.XMLUtils;
import ch.dorreno.schema.common._20200220.common.NotificationsType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CompanyNameType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ConsumerResponseContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DistributorRequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.AddresseeContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.CredentialsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.GetResultFromDeclareSalaryResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.RequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ResponseStateType;

/**
 * Builds the shell of the answers; the domain's transformer fills in its part.
 */
public abstract class AbstractResponseTransformer extends AbstractTransformer implements ResponseTransformer {

	@Override
	public DeclareSalaryConsumerResponseType transformSalaryDeclarationResponse(DeclareSalaryConsumerType request, SalaryDeclarationIntegrationResult result)
			throws ApplicationException {
		DeclareSalaryConsumerResponseType response = new DeclareSalaryConsumerResponseType();
		// The consumer response ID is the back end's response ID from the result. Both the
		// request's outer distributor context and its inner declaration context must be present,
		// or building the context throws NullPointerException.
		response.setConsumerResponseContext(createConsumerResponseContext(request.getDistributorRequestContext(), request.getDeclareSalary().getRequestContext(),
				result.getResponseID()));
		// The hook runs last, so it sees the answer with its context already set; if the hook
		// throws ApplicationException, no partial answer is returned.
		createSalaryDeclarationResult(request, response, result);
		return response;
	}

	@Override
	public GetResultFromDeclareSalaryConsumerResponseType transformGetResultFromDeclareSalaryResponse(GetResultFromDeclareSalaryConsumerType request,
			GetResultIntegrationResult result) throws ApplicationException {
		GetResultFromDeclareSalaryConsumerResponseType response = new GetResultFromDeclareSalaryConsumerResponseType();
		// Here the response ID comes from the distributor request stored with the get-result
		// integration, not from the stored declaration; the test sets these apart (RESP-2 here,
		// RESP-1 on the declaration).
		response.setConsumerResponseContext(createConsumerResponseContext(request.getDistributorRequestContext(),
				request.getGetResultFromDeclareSalary().getRequestContext(), result.getGetResultIntegration().getDistributorRequest().getConsumerResponseID()));
		// The answer wrapper and an empty salary result exist before the hook runs, so a subclass
		// only sets its domain field, such as the tax-crossborder or tax result, without null
		// checks.
		response.setGetResultFromDeclareSalaryResponse(new GetResultFromDeclareSalaryResponseType());
		response.getGetResultFromDeclareSalaryResponse().setSalaryResult(new GetResultFromDeclareSalaryResponseType.SalaryResult());
		// Info and warning are each null when the result has none, because
		// transformResponseNotifications returns null for null; passing them in spares subclasses
		// the conversion.
		createGetResultFromDeclareSalaryResult(request, response, result, transformResponseNotifications(result.getInfo()),
				transformResponseNotifications(result.getWarning()));
		return response;
	}

	/**
	 * Sets the domain's job state on the declare answer.
	 */
	protected abstract void createSalaryDeclarationResult(DeclareSalaryConsumerType request, DeclareSalaryConsumerResponseType response,
			SalaryDeclarationIntegrationResult result) throws ApplicationException;

	/**
	 * Sets the domain's salary result on the get-result answer.
	 */
	protected abstract void createGetResultFromDeclareSalaryResult(GetResultFromDeclareSalaryConsumerType request,
			GetResultFromDeclareSalaryConsumerResponseType response, GetResultIntegrationResult result, NotificationsType info, NotificationsType warning)
			throws ApplicationException;

	/**
	 * Copies the key and password from the integration credentials into the answer type; a null
	 * argument throws NullPointerException.
	 */
	protected CredentialsType createCredentials(ch.telvaro.step.shared.elm.bi.integration.CredentialsType result) {
		CredentialsType credentials = new CredentialsType();
		credentials.setKey(result.getKey());
		credentials.setPassword(result.getPassword());
		return credentials;
	}

	/**
	 * Echoes the request ID and test-case marker of the request context, takes the response ID
	 * from the caller and stamps the transmission date with the current time, so each call gets
	 * its own timestamp.
	 */
	protected AddresseeContextType createAddresseeContext(RequestContextType context, String responseID) {
		AddresseeContextType addresseeContext = new AddresseeContextType();
		addresseeContext.setRequestID(context.getRequestID());
		addresseeContext.setResponseID(responseID);
		addresseeContext.setTransmissionDate(XMLUtils.getXMLGregorianCalendar());
		addresseeContext.setTestCase(context.getTestCase());
		return addresseeContext;
	}

	/**
	 * Each of info and warning stays null when the declare result has none, so an answer without
	 * notifications omits them instead of holding empty lists.
	 */
	protected ResponseStateType createResponseState(SalaryDeclarationIntegrationResult result) {
		ResponseStateType responseState = new ResponseStateType();
		responseState.setInfo(transformResponseNotifications(result.getInfo()));
		responseState.setWarning(transformResponseNotifications(result.getWarning()));
		return responseState;
	}

	/**
	 * Sets the company's HRRC name and appends its complementary lines to the answer type's new,
	 * empty list; the company must have a name, or this throws NullPointerException.
	 */
	protected CompanyNameType createResultCompanyNameType(CompanyType company) {
		CompanyNameType name = new CompanyNameType();
		name.setHRRCName(company.getName().getHRRCName());
		name.getComplementaryLine().addAll(company.getName().getComplementaryLine());
		return name;
	}

	/**
	 * Shared by both public methods: the distributor request ID comes from the outer distributor
	 * context, and the test case comes from the inner request context.
	 */
	private ConsumerResponseContextType createConsumerResponseContext(DistributorRequestContextType distributorContext, RequestContextType context,
			String consumerResponseID) {
		ConsumerResponseContextType responseContext = new ConsumerResponseContextType();
		responseContext.setDistributorRequestID(distributorContext.getDistributorRequestID());
		responseContext.setConsumerResponseID(consumerResponseID);
		responseContext.setTestCase(context.getTestCase());
		return responseContext;
	}
}

/*
 * Exposes a SOAP endpoint for salary declarations: it accepts consumer requests, answers pings
 * with the hub's maintenance state, and stores or looks up declarations through a facade. Each
 * supported operation first calls getRawRequest, which reads the raw SOAP text and any
 * authentication error from the CXF exchange and faults with 3002 if authentication failed. It
 * then checks addressing with the Addressee, and runs the request through RequestTransformer,
 * SalaryDeclarationFacade and ResponseTransformer in that order. ApplicationException from these
 * stages becomes a SalaryDeclarationConsumerFault built by FaultInterceptor. The context, user
 * agent, facade and interceptor are injected through @Resource, while the addressee and both
 * transformers must be set through the setters before any request arrives.
 */
package ch.telvaro.step.receiver.elm.service;

import ch.telvaro.step.receiver.elm.UserAgent;
import ch.telvaro.step.receiver.elm.addressee.Addressee;
import ch.telvaro.step.receiver.elm.interceptors.FaultInterceptor;
import ch.telvaro.step.receiver.elm.transformer.RequestTransformer;
import ch.telvaro.step.receiver.elm.transformer.ResponseTransformer;
import ch.telvaro.step.receiver.service.AbstractConsumerServiceImpl;
import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.PingIntegrationResponse;
import ch.telvaro.step.shared.bi.integration.ProcessType;
import ch.telvaro.step.shared.elm.bi.SalaryDeclarationFacade;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.exception.NotFoundException;
import ch.telvaro.step.shared.util.XMLUtils;
import ch.dorreno.schema.common._20200220.common.EmptyType;
import ch.dorreno.schema.common._20200220.common.LanguageCodeType;
import ch.dorreno.schema.common._20200220.common.PingConsumerResponseType;
import ch.dorreno.schema.common._20200220.common.PingConsumerType;
import ch.dorreno.schema.common._20200220.common.PlannedMaintenanceType;
import ch.dorreno.schema.common._20200220.common.ProducerMessagesType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DistributorRequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.SalaryDeclarationConsumerFaultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerFault;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerPort;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.RequestContextType;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

import org.apache.cxf.jaxws.context.WrappedMessageContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The endpointInterface attribute makes the WSDL contract come from SalaryDeclarationConsumerPort,
 * so operation names and message types are fixed by that interface; only the service name,
 * namespace and port name are set here.
 */
@WebService(
		serviceName = "SalaryDeclarationConsumerService",
		targetNamespace = "http://www.dorreno.ch/schema/sd/_20200220/SalaryDeclarationConsumerService",
		endpointInterface = "ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerPort",
		portName = "SalaryDeclarationConsumerService")
public class SalaryDeclarationConsumerServiceImpl extends AbstractConsumerServiceImpl implements SalaryDeclarationConsumerPort {

	private static final Logger LOG = LoggerFactory.getLogger(SalaryDeclarationConsumerServiceImpl.class);
	
	/**
	 * The per-request message context is injected by the container; it is null outside a JAX-WS
	 * runtime, and getRawRequest then falls back to "n/A" and skips the authentication check.
	 */
	@Resource
	private WebServiceContext context;

	@Resource
	private UserAgent userAgent;
	
	@Resource
	private SalaryDeclarationFacade salaryDeclarationFacade;
	
	@Resource
	private FaultInterceptor faultInterceptor;

	private Addressee addressee;

	/**
	 * Set through setRequestTransformer; it turns consumer requests into integration DTOs for the
	 * facade.
	 */
	private RequestTransformer requestTransformer;

	/**
	 * Set through setResponseTransformer; it builds the consumer response from the original
	 * request and the facade result.
	 */
	private ResponseTransformer responseTransformer;
	
	@Override
	public PingConsumerResponseType pingConsumer(PingConsumerType body) {

		LOG.debug("Operation PingConsumer (ELM) invoked");

		// User agent and current timestamp are filled before the hub is asked, so they appear in
		// every ping response whatever the maintenance state.
		PingConsumerResponseType response = new PingConsumerResponseType();
		response.setUserAgent(userAgent.getUserAgentType());
		response.setTimestamp(XMLUtils.getXMLGregorianCalendar());


		// The addressee's domain string is converted to the shared DomainType and forwarded with
		// ProcessType.ELM to the inherited dorrenoFacade, which reports any planned maintenance
		// for that domain.
		PingIntegrationResponse userHubResponse = this.dorrenoFacade.pingIntegration(ProcessType.ELM,
				ch.telvaro.step.shared.bi.integration.DomainType.fromValue(addressee.getDomain()));
		// Exactly one of PlannedMaintenance or NoPlannedMaintenance is set on the response,
		// depending on whether the hub returned a maintenance entry.
		if (null != userHubResponse.getMaintenance()) {
			PlannedMaintenanceType maintenance = new PlannedMaintenanceType();
			maintenance.setStart(userHubResponse.getMaintenance().getStart());
			maintenance.setEnd(userHubResponse.getMaintenance().getEnd());
			ProducerMessagesType producerMessages = new ProducerMessagesType();
			// Each hub message is copied into a schema MessageType; the language is mapped through
			// its string value, so the shared and schema language enums must use the same values
			// or fromValue cannot match.
			for (ch.telvaro.step.shared.bi.integration.MessageType message : userHubResponse.getMaintenance().getMessages()) {
				ch.dorreno.schema.common._20200220.common.MessageType messageType = new ch.dorreno.schema.common._20200220.common.MessageType();
				messageType.setLanguage(LanguageCodeType.fromValue(message.getLanguage().value()));
				messageType.setValue(message.getValue());
				producerMessages.getMessage().add(messageType);
			}
			maintenance.setProducerMessages(producerMessages);
			response.setPlannedMaintenance(maintenance);
		} else {
			// An empty marker element signals the absence of maintenance instead of leaving both
			// fields unset.
			response.setNoPlannedMaintenance(new EmptyType());
		}

		return response;
	}

	@Override
	public DeclareSalaryConsumerResponseType declareSalaryConsumer(DeclareSalaryConsumerType request)
			throws SalaryDeclarationConsumerFault {

		LOG.debug("Operation DeclareSalary invoked");

		// Called before the addressing check, so an authentication failure is reported as 3002
		// even when the request is also misaddressed; the returned raw text is passed to the
		// facade to be stored with the declaration.
		String soapRequest = getRawRequest(request);

		// Check if consumer declaration from V5 has reached correct destination
		if (!addressee.isAddressed(request)) {
			// throwFault returns the exception and this line throws it; the fault echoes both the
			// distributor context and the inner request context so the sender can correlate it.
			throw faultInterceptor.throwFault(Notification.ERROR_3001_NOT_ADDRESSED, request.getDistributorRequestContext(),
					request.getDeclareSalary().getRequestContext());
		}

		// One try block covers transformation, saving and response building, so an
		// ApplicationException from any of the three stages becomes a consumer fault; other
		// exception types propagate unchanged.
		try {
			// transform V5 request contained in consumer request to salary declaration (DTO)
			SalaryDeclarationIntegration salaryDeclaration = requestTransformer.transformSalaryDeclaration(request);
			// process request and generate result
			SalaryDeclarationIntegrationResult userhubResponse = salaryDeclarationFacade.saveSalaryDeclaration(salaryDeclaration, soapRequest);
			// transform result to consumer response
			DeclareSalaryConsumerResponseType response = responseTransformer.transformSalaryDeclarationResponse(request, userhubResponse);
			//activity log
			LOG.info("SalaryDeclaration (ELMv5) received: Domain=" + salaryDeclaration.getDomain().value() + ", DeclarationID=" + salaryDeclaration.getDeclarationID()
						+ ", ContractIdentity=" + salaryDeclaration.getContract().getContractIdentity() + ", CustomerIdentity=" + salaryDeclaration.getContract().getCustomerIdentity());
			
			// The activity log line above runs only after the response was built, so failed
			// declarations are not logged as received.
			return response;
		} catch (ApplicationException exception) {
			// transform application exception to consumer fault
			SalaryDeclarationConsumerFaultType fault = faultInterceptor.createFault(request.getDistributorRequestContext(), request.getDeclareSalary().getRequestContext(), exception);
			// The exception message is the description of the first notification in the fault's
			// error state, so the created fault is expected to carry at least one notification.
			throw new SalaryDeclarationConsumerFault(fault.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).getDescription(), fault);
		}
	}

	@Override
	public GetResultFromDeclareSalaryConsumerResponseType getResultFromDeclareSalaryConsumer(GetResultFromDeclareSalaryConsumerType request) throws SalaryDeclarationConsumerFault {

		LOG.debug("Operation GetResultFromDeclareSalary invoked");

		String soapRequest = getRawRequest(request);

		// Check if consumer declaration from V5 has reached correct destination
		if (!addressee.isAddressed(request)) {
			throw faultInterceptor.throwFault(Notification.ERROR_3001_NOT_ADDRESSED, request.getDistributorRequestContext(),
					request.getGetResultFromDeclareSalary().getRequestContext());
		}
			
		// Unlike declareSalaryConsumer, lookup is split into three try blocks so each stage maps
		// its failure differently: transformation errors become ApplicationException faults, and a
		// missing result becomes an invalid-credentials fault.
		GetResultIntegrationType getResult;
		try {
			// transform V5 request contained in consumer request to get result (DTO)
			getResult = requestTransformer.tansformGetResult(request);
		} catch (ApplicationException exception) {
			// transform application exception to consumer fault
			SalaryDeclarationConsumerFaultType fault = faultInterceptor.createFault(request.getDistributorRequestContext(), request.getGetResultFromDeclareSalary().getRequestContext(), exception);
			throw new SalaryDeclarationConsumerFault(fault.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).getDescription(), fault);
		}
		
		// Only NotFoundException is caught here; a result that cannot be found for the given
		// identifiers is answered with 3800 invalid credentials, not with a not-found
		// notification.
		GetResultIntegrationResult result;
		try {
			// search result
			result = salaryDeclarationFacade.findResult(getResult, soapRequest);
		} catch (NotFoundException e) {
			// if not found: throw invalid credentials fault
			throw faultInterceptor.throwFault(Notification.ERROR_3800_INVALID_CREDENTIALS, request.getDistributorRequestContext(),
					request.getGetResultFromDeclareSalary().getRequestContext());
		}
		
		// After the response is built, the activity log takes the declaration ID from the
		// request's distributor context, but the domain and contract identities from the stored
		// declaration inside the result.
		GetResultFromDeclareSalaryConsumerResponseType response;
		try {
			// transform result to consumer response
			response = responseTransformer.transformGetResultFromDeclareSalaryResponse(request, result);
		} catch (ApplicationException exception) {
			// transform application exception to consumer fault
			SalaryDeclarationConsumerFaultType fault = faultInterceptor.createFault(request.getDistributorRequestContext(), request.getGetResultFromDeclareSalary().getRequestContext(), exception);
			throw new SalaryDeclarationConsumerFault(fault.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).getDescription(), fault);
		}
		
		//activity log
		LOG.info("GetResultFromDeclareSalary (ELMv5) received: Domain=" + result.getSalaryDeclarationIntegration().getDomain().value() + ", DeclarationID=" + request.getDistributorRequestContext().getDeclarationID()
				+ ", ContractIdentity=" + result.getSalaryDeclarationIntegration().getContract().getContractIdentity() + ", CustomerIdentity=" + result.getSalaryDeclarationIntegration().getContract().getCustomerIdentity());
		
		return response;
	}

	/**
	 * Every month-total and dialog operation answers with 3101 operation not supported; none of
	 * them calls getRawRequest or checks addressing, so no authentication fault is raised for
	 * them.
	 */
	@Override
	public DeclareMonthTotalConsumerResponseType declareMonthTotalConsumer(DeclareMonthTotalConsumerType parameters)
			throws SalaryDeclarationConsumerFault {

		//operation not supported
		throw faultInterceptor.throwFault(Notification.ERROR_3101_OPERATION_NOT_SUPPORTED,
				parameters.getDistributorRequestContext(), parameters.getDeclareMonthTotal().getRequestContext());
	}

	/**
	 * Same 3101 fault as declareMonthTotalConsumer, with the context taken from the
	 * GetResultFromDeclareMonthTotal element.
	 */
	@Override
	public GetResultFromDeclareMonthTotalConsumerResponseType getResultFromDeclareMonthTotalConsumer(
			GetResultFromDeclareMonthTotalConsumerType parameters) throws SalaryDeclarationConsumerFault {

		//operation not supported
		throw faultInterceptor.throwFault(Notification.ERROR_3101_OPERATION_NOT_SUPPORTED,
				parameters.getDistributorRequestContext(), parameters.getGetResultFromDeclareMonthTotal().getRequestContext());
	}

	/**
	 * Same 3101 fault, with the context taken from the GetDialog element.
	 */
	@Override
	public GetDialogConsumerResponseType getDialogConsumer(GetDialogConsumerType parameters) throws SalaryDeclarationConsumerFault {

		//operation not supported
		throw faultInterceptor.throwFault(Notification.ERROR_3101_OPERATION_NOT_SUPPORTED,
				parameters.getDistributorRequestContext(), parameters.getGetDialog().getRequestContext());
	}

	/**
	 * Same 3101 fault, with the context taken from the ReplyDialog element.
	 */
	@Override
	public ReplyDialogConsumerResponseType replyDialogConsumer(ReplyDialogConsumerType parameters) throws SalaryDeclarationConsumerFault {

		//operation not supported
		throw faultInterceptor.throwFault(Notification.ERROR_3101_OPERATION_NOT_SUPPORTED,
				parameters.getDistributorRequestContext(), parameters.getReplyDialog().getRequestContext());
	}
	
	/**
	 * Reads two entries from the CXF exchange behind the JAX-WS context: "authExceptionMsg", a
	 * non-null value of which means authentication failed, and "SOAPREQUEST", the raw request text
	 * returned to the caller.
	 */
	private String getRawRequest(Object request) throws SalaryDeclarationConsumerFault {
		// get raw request and authentication error from the message exchange
		String soapRequest = "n/A";
		String authenticationException = null;
		// Without an injected context both values keep their defaults, so the method returns "n/A"
		// and never faults.
		if (context != null) {
			authenticationException = (String) ((WrappedMessageContext) context.getMessageContext()).getWrappedMessage().getExchange()
					.get("authExceptionMsg");
			soapRequest = (String) ((WrappedMessageContext) context.getMessageContext()).getWrappedMessage().getExchange()
					.get("SOAPREQUEST");
			// The logged value is the string's length, that is its count of Java chars.
			LOG.debug("Document size in bytes: {}", soapRequest.length());
		}

		// check security fault
		if (null != authenticationException) {
			// The request arrives as Object, so the two context helpers pick the distributor and
			// inner request contexts by its runtime type before the fault is built.
			throw faultInterceptor.throwFault(Notification.ERROR_3002_COMPANY_UNKNOWN, getDistributorRequestContext(request),
					getRequestContext(request));
		}
		
		return soapRequest;
	}

	/**
	 * Dispatches on the six consumer request types by instanceof; any other type, including null,
	 * ends in the RuntimeException branch.
	 */
	private DistributorRequestContextType getDistributorRequestContext(Object request) {
		if(request instanceof DeclareSalaryConsumerType) {
			return ((DeclareSalaryConsumerType)request).getDistributorRequestContext();
		} else if(request instanceof DeclareMonthTotalConsumerType) {
			return ((DeclareMonthTotalConsumerType)request).getDistributorRequestContext();
		} else if(request instanceof GetResultFromDeclareSalaryConsumerType) {
			return ((GetResultFromDeclareSalaryConsumerType)request).getDistributorRequestContext();
		} else if(request instanceof GetResultFromDeclareMonthTotalConsumerType) {
			return ((GetResultFromDeclareMonthTotalConsumerType)request).getDistributorRequestContext();
		} else if(request instanceof GetDialogConsumerType) {
			return ((GetDialogConsumerType)request).getDistributorRequestContext();
		} else if(request instanceof ReplyDialogConsumerType) {
			return ((ReplyDialogConsumerType)request).getDistributorRequestContext();
		} else {
			//should not happen
			throw new RuntimeException("Should not happen!!!");
		}
	}

	/**
	 * Mirrors getDistributorRequestContext but descends into the wrapped inner element
	 * (DeclareSalary, GetDialog and so on) to reach its RequestContext; unknown types or null also
	 * end in a RuntimeException.
	 */
	private RequestContextType getRequestContext(Object request) {
		if(request instanceof DeclareSalaryConsumerType) {
			return ((DeclareSalaryConsumerType)request).getDeclareSalary().getRequestContext();
		} else if(request instanceof DeclareMonthTotalConsumerType) {
			return ((DeclareMonthTotalConsumerType)request).getDeclareMonthTotal().getRequestContext();
		} else if(request instanceof GetResultFromDeclareSalaryConsumerType) {
			return ((GetResultFromDeclareSalaryConsumerType)request).getGetResultFromDeclareSalary().getRequestContext();
		} else if(request instanceof GetResultFromDeclareMonthTotalConsumerType) {
			return ((GetResultFromDeclareMonthTotalConsumerType)request).getGetResultFromDeclareMonthTotal().getRequestContext();
		} else if(request instanceof GetDialogConsumerType) {
			return ((GetDialogConsumerType)request).getGetDialog().getRequestContext();
		} else if(request instanceof ReplyDialogConsumerType) {
			return ((ReplyDialogConsumerType)request).getReplyDialog().getRequestContext();
		} else {
			//should not happen
			throw new RuntimeException("Should not happen!!!");
		}
	}

	/**
	 * Stores the reference as given with no null check; a null addressee surfaces only as a
	 * NullPointerException on the next ping or declaration call.
	 */
	public void setAddressee(Addressee addressee) {
		this.addressee = addressee;
	}

	public void setRequestTransformer(RequestTransformer requestTransformer) {
		this.requestTransformer = requestTransformer;
	}

	public void setResponseTransformer(ResponseTransformer responseTransformer) {
		this.responseTransformer = responseTransformer;
	}
}

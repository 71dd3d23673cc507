/*
 * Drives the tax-at-source receiver end to end: a JAX-WS client sends requests to the shared
 * embedded server, and the tests check the answered job state, the raw SOAP request the in-memory
 * back end stored, the quittance on get-result and the fault answers. Fault cases go through
 * assertFault, which requires a not-accepted fault with exactly one error notification of the
 * given code and a named user agent. The last test calls the fault interceptor bean directly to
 * check how an ApplicationException becomes a fault state. One server and one client are set up
 * once for all tests.
 */
package ch.telvaro.step.receiver.elm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dorreno.schema.common._20200220.common.FaultCodeType;
import ch.dorreno.schema.common._20200220.common.FaultStateType;
import ch.dorreno.schema.common._20200220.common.NotificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsCorrectionMonthType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.SalaryDeclarationConsumerFaultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerFault;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerPort;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.CredentialsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.GetResultFromDeclareSalaryType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ReducedWorkingStateMultiType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.RequestType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxAtSourceResultSuccessType;
import ch.telvaro.step.receiver.elm.interceptors.FaultInterceptor;
import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.QualityLevelType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.stub.InMemorySalaryDeclarationFacade;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.apache.cxf.message.Message;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The TAS receiver through the running service and the first commit's client class.
 */
class SalaryDeclarationConsumerServiceTest {

	private static ReceiverServer server;

	/**
	 * Shared by every test that sends requests with default settings; a test that changes request
	 * settings makes its own client.
	 */
	private static SalaryDeclarationConsumerPort client;

	@BeforeAll
	static void start() throws Exception {
		server = ReceiverServer.shared();
		client = server.client();
	}

	@Test
	void declaresSalaryAndHandsTheRawRequestToTheBackEnd() throws Exception {
		// The sample declaration names institution TAS1 and request REQ-1, and both must come back
		// in the job state.
		ReducedWorkingStateMultiType taxAtSource = client.declareSalaryConsumer(Samples.declaration()).getJobState().getTaxAtSource();

		assertEquals("TAS1", taxAtSource.getInstitutionIDRef());
		assertEquals("REQ-1", taxAtSource.getSuccess().getAddresseeContext().getRequestID());
		assertNotNull(taxAtSource.getSuccess().getResponseState());
		// The credentials key from the answer finds the stored raw request in the in-memory facade
		// bean. The check looks for the operation name and the value 4711 from the sample in that
		// XML.
		String soapRequest = server.bean("salaryDeclarationFacade", InMemorySalaryDeclarationFacade.class)
				.getSoapRequest(taxAtSource.getSuccess().getResult().getCredentials().getKey());
		assertTrue(soapRequest.contains("DeclareSalaryConsumer") && soapRequest.contains(">4711</"));
	}

	@Test
	void handsOnTheRawRequestInTheCharsetItWasSentIn() throws Exception {
		// A separate client so that the encoding change does not reach the shared client.
		SalaryDeclarationConsumerPort latin1 = server.client();
		((BindingProvider) latin1).getRequestContext().put(Message.ENCODING, "ISO-8859-1");

		// Message.ENCODING makes CXF send this request in ISO-8859-1 instead of the default.
		String key = latin1.declareSalaryConsumer(Samples.declaration()).getJobState().getTaxAtSource().getSuccess().getResult().getCredentials().getKey();

		// The stored request must still read "ü" in Zürich correctly. That holds only if the
		// receiver decodes the raw bytes with the charset the request was sent in.
		assertTrue(server.bean("salaryDeclarationFacade", InMemorySalaryDeclarationFacade.class).getSoapRequest(key).contains(">Z\u00fcrich</"));
	}

	@Test
	void getsTheResultWithTheQuittanceRebuiltFromTheDeclaration() throws Exception {
		// The key and password from the declaration answer form the get-result request for that
		// same declaration.
		CredentialsType credentials = client.declareSalaryConsumer(Samples.declaration()).getJobState().getTaxAtSource().getSuccess().getResult().getCredentials();

		TaxAtSourceResultSuccessType success = client.getResultFromDeclareSalaryConsumer(Samples.getResult(credentials.getKey(), credentials.getPassword()))
				.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().getSuccess();

		assertEquals("Muster AG", success.getCompany().getHRRCName());
		TaxAtSourceTotalsConsumerType quittance = success.getTaxAtSourceQuittanceWithoutCompletion();
		// Expected totals: current month 2024-03 with 12000.00 taxable, 1200.00 tax and 36.00
		// commission. There is one correction month, 2024-02, with -500.00, -50.00 and -1.50.
		// BigDecimal equals also compares scale, so the amounts must keep two decimals.
		assertEquals("2024-03", quittance.getTotalMonth().getCurrentMonth().toXMLFormat());
		assertEquals(new BigDecimal("12000.00"), quittance.getTotalMonth().getTotalTaxableEarning());
		assertEquals(new BigDecimal("1200.00"), quittance.getTotalMonth().getTotalTaxAtSource());
		assertEquals(new BigDecimal("36.00"), quittance.getTotalMonth().getTotalCommission());
		assertEquals(1, quittance.getCorrectionMonth().size());
		TaxAtSourceTotalsCorrectionMonthType correction = quittance.getCorrectionMonth().get(0);
		assertEquals("2024-02", correction.getMonth().toXMLFormat());
		assertEquals(new BigDecimal("-500.00"), correction.getTotalTaxableEarning());
		assertEquals(new BigDecimal("-50.00"), correction.getTotalTaxAtSource());
		assertEquals(new BigDecimal("-1.50"), correction.getTotalCommission());
	}

	@Test
	void answersRequestsNotAddressedToTheReceiverWith3001() {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		// With no tax-at-source institution left, the declaration is not addressed to this
		// receiver and must be answered with 3001.
		declaration.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions().getTaxAtSource().clear();
		assertFault(3001, () -> client.declareSalaryConsumer(declaration));

		GetResultFromDeclareSalaryConsumerType getResult = Samples.getResult("key", "password");
		GetResultFromDeclareSalaryType.Domain domain = getResult.getGetResultFromDeclareSalary().getDomain();
		// Moving the identification from tax-at-source to crossborder addresses the get-result
		// request to another domain, which must also give 3001.
		domain.setTaxCrossborderIdentification(domain.getTaxAtSourceIdentification());
		domain.setTaxAtSourceIdentification(null);
		assertFault(3001, () -> client.getResultFromDeclareSalaryConsumer(getResult));
	}

	@Test
	void answersUnknownCredentialsWith3800() {
		// Credentials the back end does not know give 3800, and the description ends with
		// "(3800/3)".
		NotificationType error = assertFault(3800, () -> client.getResultFromDeclareSalaryConsumer(Samples.getResult("unknown", "unknown")));
		assertEquals("The result cannot be given. (3800/3)", error.getDescription());
	}

	@Test
	void answersUnsupportedOperationsWith3101() {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		// One RequestType carrying only the sample's request context is the body of all four
		// calls. Each wrapper also gets the sample's distributor request context.
		RequestType request = new RequestType();
		request.setRequestContext(declaration.getDeclareSalary().getRequestContext());

		DeclareMonthTotalConsumerType declareMonthTotal = new DeclareMonthTotalConsumerType();
		declareMonthTotal.setDistributorRequestContext(declaration.getDistributorRequestContext());
		declareMonthTotal.setDeclareMonthTotal(request);
		// The description of an unsupported operation ends with "(3101/6)".
		NotificationType error = assertFault(3101, () -> client.declareMonthTotalConsumer(declareMonthTotal));
		assertEquals("The operation is not supported. (3101/6)", error.getDescription());

		GetResultFromDeclareMonthTotalConsumerType getResultFromDeclareMonthTotal = new GetResultFromDeclareMonthTotalConsumerType();
		getResultFromDeclareMonthTotal.setDistributorRequestContext(declaration.getDistributorRequestContext());
		getResultFromDeclareMonthTotal.setGetResultFromDeclareMonthTotal(request);
		assertFault(3101, () -> client.getResultFromDeclareMonthTotalConsumer(getResultFromDeclareMonthTotal));

		GetDialogConsumerType getDialog = new GetDialogConsumerType();
		getDialog.setDistributorRequestContext(declaration.getDistributorRequestContext());
		getDialog.setGetDialog(request);
		assertFault(3101, () -> client.getDialogConsumer(getDialog));

		ReplyDialogConsumerType replyDialog = new ReplyDialogConsumerType();
		replyDialog.setDistributorRequestContext(declaration.getDistributorRequestContext());
		replyDialog.setReplyDialog(request);
		assertFault(3101, () -> client.replyDialogConsumer(replyDialog));
	}

	@Test
	void answersAnUnexpectedFailureWithServiceUnavailable() {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		// Clearing the tax-at-source totals makes the declaration fail in a way that is not
		// answered with a fault code. The client then sees a plain WebServiceException whose cause
		// reads "service unavailable", not a SalaryDeclarationConsumerFault.
		declaration.getDeclareSalary().getSalaryDeclaration().getCompany().getSalaryTotals().getTaxAtSourceTotals().clear();

		WebServiceException fault = assertThrows(WebServiceException.class, () -> client.declareSalaryConsumer(declaration));
		assertEquals("service unavailable", fault.getCause().getMessage());
	}

	@Test
	void turnsAnApplicationExceptionIntoTheFaultState() throws Exception {
		// The interceptor bean is called directly with the sample's distributor and request
		// contexts, without a SOAP round trip.
		FaultInterceptor faultInterceptor = server.bean("elmFaultInterceptor", FaultInterceptor.class);
		DeclareSalaryConsumerType declaration = Samples.declaration();
		ApplicationException exception = new ApplicationException(Notification.ERROR_1800);

		SalaryDeclarationConsumerFaultType fault = faultInterceptor.createFault(declaration.getDistributorRequestContext(),
				declaration.getDeclareSalary().getRequestContext(), exception);
		// DR-1 and REQ-1 come from the two sample contexts passed in and must be copied into the
		// consumer and fault contexts.
		assertEquals("DR-1", fault.getConsumerFaultContext().getDistributorRequestID());
		assertEquals("REQ-1", fault.getSalaryDeclarationFault().getFaultContext().getRequestID());
		FaultStateType state = fault.getSalaryDeclarationFault().getFaultState();
		assertEquals(FaultCodeType.NOT_ACCEPTED, state.getCode());
		// ERROR_1800 is reported with the code of ERROR_3800
		assertEquals(BigInteger.valueOf(3800), state.getError().getNotification().get(0).getDescriptionCode());
		// The description carries the reported code and a second number, here "(3800/1)".
		assertEquals("The result cannot be given. (3800/1)", state.getError().getNotification().get(0).getDescription());
		// Only errors are given, so no warning part is expected.
		assertNull(state.getWarning());

		// Raising the single error's quality level to PLAUSIBILITY must switch the fault code from
		// NOT_ACCEPTED to NOT_PLAUSIBLE.
		exception.getErrors().get(0).setQualityLevel(QualityLevelType.PLAUSIBILITY);
		assertEquals(FaultCodeType.NOT_PLAUSIBLE, faultInterceptor.createFault(declaration.getDistributorRequestContext(),
				declaration.getDeclareSalary().getRequestContext(), exception).getSalaryDeclarationFault().getFaultState().getCode());

		// With the error list emptied, createFault must throw a fault with the message "service
		// unavailable" instead of returning a fault state.
		exception.getErrors().clear();
		SalaryDeclarationConsumerFault unavailable = assertThrows(SalaryDeclarationConsumerFault.class, () -> faultInterceptor.createFault(
				declaration.getDistributorRequestContext(), declaration.getDeclareSalary().getRequestContext(), exception));
		assertEquals("service unavailable", unavailable.getMessage());
	}

	/**
	 * @return the fault's one error, after checking it is a not-accepted fault with the code
	 */
	private static NotificationType assertFault(int code, Executable call) {
		// Any other exception type, or no exception at all, fails the test here.
		SalaryDeclarationConsumerFault fault = assertThrows(SalaryDeclarationConsumerFault.class, call);
		FaultStateType state = fault.getFaultInfo().getSalaryDeclarationFault().getFaultState();
		assertEquals(FaultCodeType.NOT_ACCEPTED, state.getCode());
		// Exactly one error notification is required, so an extra notification fails the check.
		assertEquals(1, state.getError().getNotification().size());
		assertEquals(BigInteger.valueOf(code), state.getError().getNotification().get(0).getDescriptionCode());
		// Every fault must name the user agent that answered it.
		assertFalse(fault.getFaultInfo().getSalaryDeclarationFault().getFaultContext().getUserAgent().getName().isEmpty());
		return state.getError().getNotification().get(0);
	}
}

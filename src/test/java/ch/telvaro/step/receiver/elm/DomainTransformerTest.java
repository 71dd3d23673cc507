/*
 * Checks the domain transformers fetched by bean name from a shared receiver server. The UVG
 * request transformer must merge branch totals into product groups and reject get-result requests.
 * The TAC and TAX response transformers must put credentials into declare answers, raise error
 * 3800 for any other outcome, and switch their get-result answers between success, processing and
 * missing completion. Helpers build integration results with fixed IDs and credentials and reshape
 * sample requests; each test builds its own objects, so the transformers are the only things
 * shared between tests.
 */
package ch.telvaro.step.receiver.elm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.dorreno.schema.common._20200220.common.CantonAddressType;
import ch.dorreno.schema.common._20200220.common.CantonAndEXType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceCustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.UVGLAABranchTotalType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.UVGLAACustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.UVGLAATotalType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.UVGLAATotalsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.GetResultFromDeclareSalaryResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.GetResultFromDeclareSalaryType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.IdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ReducedWorkingStateMultiType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxCrossborderReducedSalaryResultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxReducedSalaryResultType;
import ch.telvaro.step.receiver.elm.transformer.RequestTransformer;
import ch.telvaro.step.receiver.elm.transformer.ResponseTransformer;
import ch.telvaro.step.shared.bi.integration.CompanyNameType;
import ch.telvaro.step.shared.bi.integration.DistributorRequestType;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.EmptyType;
import ch.telvaro.step.shared.elm.bi.integration.CategoryType;
import ch.telvaro.step.shared.elm.bi.integration.CompanyType;
import ch.telvaro.step.shared.elm.bi.integration.ContractType;
import ch.telvaro.step.shared.elm.bi.integration.CredentialsType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultStaffType;
import ch.telvaro.step.shared.elm.bi.integration.GroupType;
import ch.telvaro.step.shared.elm.bi.integration.PersonType;
import ch.telvaro.step.shared.elm.bi.integration.PersonsType;
import ch.telvaro.step.shared.elm.bi.integration.ProcessCheckerResultType;
import ch.telvaro.step.shared.elm.bi.integration.ProcessingType;
import ch.telvaro.step.shared.elm.bi.integration.ProductsType;
import ch.telvaro.step.shared.elm.bi.integration.SalariesType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.TaxResultType;
import ch.telvaro.step.shared.elm.bi.integration.TaxSalaryType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.util.XMLUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The UVG request, TAC and TAX response transformers as the program's Spring context creates them.
 */
class DomainTransformerTest {

	private static RequestTransformer uvg;

	private static ResponseTransformer tac;

	private static ResponseTransformer tax;

	@BeforeAll
	static void start() throws Exception {
		// Looks the beans up under their registered names, so renaming a bean in the context makes
		// every test here fail before it runs.
		ReceiverServer server = ReceiverServer.shared();
		uvg = server.bean("elmUvgRequestTransformer", RequestTransformer.class);
		tac = server.bean("elmTacResponseTransformer", ResponseTransformer.class);
		tax = server.bean("elmTaxResponseTransformer", ResponseTransformer.class);
	}

	@Test
	void uvgDeclarationBecomesTheIntegrationModel() throws Exception {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		UVGLAACustomerIdentificationType identification = new UVGLAACustomerIdentificationType();
		identification.setInstitutionID("UVG1");
		identification.setCustomerIdentity("C-1");
		identification.setContractIdentity("K-1");
		identification.setDeclarationIncomplete(new ch.dorreno.schema.common._20200220.common.EmptyType());
		// Adding the UVG identification makes the declaration carry a UVG institution; its
		// declarationIncomplete marker is what the test later expects to find as the integration's
		// incomplete-declaration flag.
		declaration.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions().getUVGLAA().add(identification);
		UVGLAATotalsType totals = new UVGLAATotalsType();
		totals.setUVGLAABranchTotals(new UVGLAATotalsType.UVGLAABranchTotals());
		// Three branch totals, two of which share identifier A; the test expects one group per
		// identifier, summed field by field, for example NBUBUANPAP male 100.00 + 1.50 = 101.50
		// and female 200.00 + 2.50 = 202.50.
		totals.getUVGLAABranchTotals().getUVGLAABranchTotal().addAll(List.of(branch("A", "100.00", "10.00", "200.00", "20.00"),
				branch("A", "1.50", "0.50", "2.50", "0.25"), branch("B", "7.00", "3.00", "0.00", "0.00")));
		declaration.getDeclareSalary().getSalaryDeclaration().getCompany().getSalaryTotals().getUVGLAATotals().add(totals);

		SalaryDeclarationIntegration integration = uvg.transformSalaryDeclaration(declaration);

		assertEquals(DomainType.UVG, integration.getDomain());
		assertEquals("K-1", integration.getContract().getContractIdentity());
		assertEquals("C-1", integration.getContract().getCustomerIdentity());
		assertNotNull(integration.getIncompleteDeclaration());
		List<GroupType> groups = integration.getContract().getProducts().getGroup();
		// Two groups from three branches shows the merge took place, and group order follows first
		// appearance, A before B.
		assertEquals(2, groups.size());
		// The category coded 12 holds the NBUBUANPAP sums and the one coded 3 holds the BUAP sums,
		// with male and female kept apart: 10.00 + 0.50 = 10.50 and 20.00 + 0.25 = 20.25.
		assertCategory(groups.get(0), 0, "12", "101.50", "202.50");
		assertCategory(groups.get(0), 1, "3", "10.50", "20.25");
		assertEquals("B", groups.get(1).getCode());
		// Branch B stands alone and keeps its values, and its zero female total still comes back
		// as 0.00, so zero totals are not dropped.
		assertCategory(groups.get(1), 0, "12", "7.00", "0.00");

		// Clearing the marker on the same request and transforming again must give no incomplete
		// flag, so the transformer reads the marker anew on each call.
		identification.setDeclarationIncomplete(null);
		assertNull(uvg.transformSalaryDeclaration(declaration).getIncompleteDeclaration());
	}

	@Test
	void uvgGetResultIsNotSupported() {
		// The UVG transformer offers no get-result, and the first error's description code must be
		// 3101.
		assertApplicationException(3101, () -> uvg.tansformGetResult(Samples.getResult("key", "password")));
	}

	@Test
	void tacDeclareAnswerCarriesJobStateAndCredentials() throws Exception {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		TaxAtSourceCustomerIdentificationType identification = new TaxAtSourceCustomerIdentificationType();
		identification.setInstitutionID("TAC1");
		identification.setCustomerIdentity("4712");
		declaration.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions().getTaxCrossborder().add(identification);
		// The TAC outcome sits in the process checker's plain result, and its credentials must
		// come back in the job state's success result.
		SalaryDeclarationIntegrationResult result = declared();
		result.getProcessCheckerResult().setResult(credentials());

		DeclareSalaryConsumerResponseType response = tac.transformSalaryDeclarationResponse(declaration, result);

		// Response ID RESP-1 from the result appears both in the consumer response context and in
		// the TAC success addressee context.
		assertEquals("RESP-1", response.getConsumerResponseContext().getConsumerResponseID());
		ReducedWorkingStateMultiType taxCrossborder = response.getJobState().getTaxCrossborder();
		// The institution ID reference echoes TAC1, the tax-crossborder identification added to
		// the request above.
		assertEquals("TAC1", taxCrossborder.getInstitutionIDRef());
		assertEquals("KEY-1", taxCrossborder.getSuccess().getResult().getCredentials().getKey());
		assertEquals("secret", taxCrossborder.getSuccess().getResult().getCredentials().getPassword());
		assertEquals("RESP-1", taxCrossborder.getSuccess().getAddresseeContext().getResponseID());
	}

	@Test
	void taxDeclareAnswerCarriesTheCantonOfTheSettingsAndCredentials() throws Exception {
		SalaryDeclarationIntegrationResult result = declared();
		// TAX expects its outcome under taxResult, not under the plain result that TAC uses; the
		// request carries no TAX identification, yet canton ZH is expected, taken from the
		// settings.
		result.getProcessCheckerResult().setTaxResult(new TaxResultType());
		result.getProcessCheckerResult().getTaxResult().setResult(credentials());

		DeclareSalaryConsumerResponseType response = tax.transformSalaryDeclarationResponse(Samples.declaration(), result);

		assertEquals(CantonAndEXType.ZH, response.getJobState().getTax().getCanton());
		assertEquals("KEY-1", response.getJobState().getTax().getSuccess().getResult().getCredentials().getKey());
	}

	@Test
	void declareAnswersOfOtherOutcomesRaise3800() {
		DeclareSalaryConsumerType declaration = Samples.declaration();
		// Each transformer gets three declare results without credentials (completion-and-result,
		// dialog-and-result and an empty checker), and all three must raise 3800.
		for (ResponseTransformer transformer : List.of(tac, tax)) {
			// A fresh result is built for each case, because setting one outcome on a shared
			// object would carry into the next case.
			SalaryDeclarationIntegrationResult completion = declared();
			completion.getProcessCheckerResult().setCompletionAndResult(new EmptyType());
			assertApplicationException(3800, () -> transformer.transformSalaryDeclarationResponse(declaration, completion));
			SalaryDeclarationIntegrationResult dialog = declared();
			dialog.getProcessCheckerResult().setDialogAndResult(new EmptyType());
			assertApplicationException(3800, () -> transformer.transformSalaryDeclarationResponse(declaration, dialog));
			assertApplicationException(3800, () -> transformer.transformSalaryDeclarationResponse(declaration, declared()));
		}
		// For TAX, credentials under the plain result, which is TAC's slot, are not enough and
		// still raise 3800.
		SalaryDeclarationIntegrationResult plain = declared();
		plain.getProcessCheckerResult().setResult(credentials());
		assertApplicationException(3800, () -> tax.transformSalaryDeclarationResponse(declaration, plain));
	}

	@Test
	void tacGetResultAnswersSuccessProcessingAndCompletionMissing() throws Exception {
		// The reshaped request names the cross-border domain, with the identification moved into
		// the TAC slot.
		GetResultFromDeclareSalaryConsumerType request = getResultOf(true);
		GetResultIntegrationResult result = stored();
		// With staff present and neither processing nor completion-missing set, the answer is
		// expected to be a success.
		result.getGetResultIntegration().setGetResultStaff(new GetResultStaffType());

		TaxCrossborderReducedSalaryResultType answer = tac.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse()
				.getSalaryResult().getTaxCrossborder();

		// The success addressee context carries RESP-1 from the stored declaration, not RESP-2
		// from the get-result integration.
		assertEquals("RESP-1", answer.getSuccess().getAddresseeContext().getResponseID());
		assertEquals("Muster AG", answer.getSuccess().getCompany().getHRRCName());
		// The period's from and until are the second and third semicolon-separated parts of the
		// stored group code.
		assertEquals("2021-01-01", answer.getSuccess().getTaxCrossborderQuittanceWithoutCompletion().getPeriod().getFrom().toXMLFormat());
		assertEquals("2021-12-31", answer.getSuccess().getTaxCrossborderQuittanceWithoutCompletion().getPeriod().getUntil().toXMLFormat());
		// The taxable earning is the category's female amount, 5000.00, and the canton is the
		// category code, GE.
		assertEquals(new BigDecimal("5000.00"), answer.getSuccess().getTaxCrossborderQuittanceWithoutCompletion().getTaxableEarning());
		assertEquals(CantonAddressType.GE, answer.getSuccess().getTaxCrossborderQuittanceWithoutCompletion().getTaxAtSourceCanton());

		// Setting processing replaces success: the answer then carries only processing, with its
		// expected availability.
		result.getGetResultIntegration().setProcessing(new ProcessingType());
		result.getGetResultIntegration().getProcessing().setExpectedAvailability(XMLUtils.getXMLGregorianCalendar("2024-05-01"));
		answer = tac.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxCrossborder();
		assertNull(answer.getSuccess());
		assertEquals("2024-05-01", answer.getProcessing().getExpectedAvailability().toXMLFormat());

		// Completion-missing, set on top of processing, takes precedence over both: processing
		// becomes null, and the missing-completion part names canton ZH.
		result.getGetResultIntegration().setCompletionMissing(new EmptyType());
		answer = tac.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxCrossborder();
		assertNull(answer.getProcessing());
		assertEquals("ZH", answer.getCompletionReleaseIsMissing().getInstitution().getCantonID());
	}

	@Test
	void taxGetResultCountsTheStoredSalariesAndCarriesTheCanton() throws Exception {
		// The reshaped request names the TAX domain, with the identification moved into the tax
		// slot.
		GetResultFromDeclareSalaryConsumerType request = getResultOf(false);
		GetResultIntegrationResult result = stored();

		GetResultFromDeclareSalaryResponseType.SalaryResult salaryResult = tax.transformGetResultFromDeclareSalaryResponse(request, result)
				.getGetResultFromDeclareSalaryResponse().getSalaryResult();

		TaxReducedSalaryResultType answer = salaryResult.getTax();
		assertEquals("ZH", answer.getSuccess().getInstitutionCantonID());
		// Counts markers across all persons' tax salaries: the salary marker on two of the first
		// person's entries gives 2, the annuity on one entry gives 1, and the ownership-right
		// detail on the second person's first entry gives 1.
		assertEquals(2, answer.getSuccess().getTaxQuittance().getNumberOfTaxSalaryTags());
		assertEquals(1, answer.getSuccess().getTaxQuittance().getNumberOfTaxAnnuityTags());
		assertEquals(1, answer.getSuccess().getTaxQuittance().getNumberOfOwnershipRightDetailTags());

		// a declaration without staff holds no persons: its quittance counts nothing
		result.getSalaryDeclarationIntegration().setPersons(null);
		answer = tax.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse().getSalaryResult().getTax();
		assertEquals(0, answer.getSuccess().getTaxQuittance().getNumberOfTaxSalaryTags());

		// The same precedence as for TAC holds, but for TAX the processing part also carries the
		// institution's canton ID.
		result.getGetResultIntegration().setProcessing(new ProcessingType());
		result.getGetResultIntegration().getProcessing().setExpectedAvailability(XMLUtils.getXMLGregorianCalendar("2024-05-01"));
		answer = tax.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse().getSalaryResult().getTax();
		assertEquals("ZH", answer.getProcessing().getInstitutionCantonID());
		assertEquals("2024-05-01", answer.getProcessing().getExpectedAvailability().toXMLFormat());

		result.getGetResultIntegration().setCompletionMissing(new EmptyType());
		answer = tax.transformGetResultFromDeclareSalaryResponse(request, result).getGetResultFromDeclareSalaryResponse().getSalaryResult().getTax();
		assertNull(answer.getProcessing());
		assertEquals("ZH", answer.getCompletionReleaseIsMissing().getInstitutionCantonID());
	}

	/**
	 * Builds one UVG branch total from decimal strings; each string has two decimals, matching the
	 * scale the assertions expect for the sums.
	 */
	private static UVGLAABranchTotalType branch(String identifier, String maleNbu, String maleBu, String femaleNbu, String femaleBu) {
		UVGLAABranchTotalType branch = new UVGLAABranchTotalType();
		branch.setBranchIdentifier(identifier);
		branch.setMaleTotals(new UVGLAATotalType());
		branch.getMaleTotals().setNBUBUANPAPTotal(new BigDecimal(maleNbu));
		branch.getMaleTotals().setBUAPTotal(new BigDecimal(maleBu));
		branch.setFemaleTotals(new UVGLAATotalType());
		branch.getFemaleTotals().setNBUBUANPAPTotal(new BigDecimal(femaleNbu));
		branch.getFemaleTotals().setBUAPTotal(new BigDecimal(femaleBu));
		return branch;
	}

	/**
	 * Reads the category at the given index in the group and compares its code and both amounts.
	 */
	private static void assertCategory(GroupType group, int index, String code, String male, String female) {
		CategoryType category = group.getCategory().get(index);
		assertEquals(code, category.getCode());
		// BigDecimal.equals also compares scale, so a sum returned as 101.5 would fail against
		// 101.50.
		assertEquals(new BigDecimal(male), category.getAmountMale());
		assertEquals(new BigDecimal(female), category.getAmountFemale());
	}

	/**
	 * Checks only the first error's description code, which the Notification constructor of
	 * ApplicationException sets; the sub-code is not checked, so either 3800 notification passes.
	 */
	private static void assertApplicationException(int code, Executable call) {
		ApplicationException exception = assertThrows(ApplicationException.class, call);
		assertEquals(BigInteger.valueOf(code), exception.getErrors().get(0).getDescriptionCode());
	}

	/**
	 * Returns a declare result with response ID RESP-1 and an empty process checker; each caller
	 * adds the outcome it tests.
	 */
	private static SalaryDeclarationIntegrationResult declared() {
		SalaryDeclarationIntegrationResult result = new SalaryDeclarationIntegrationResult();
		result.setResponseID("RESP-1");
		result.setProcessCheckerResult(new ProcessCheckerResultType());
		return result;
	}

	/**
	 * These are the fixed key and password that the declare tests expect to find again in the job
	 * state's success result.
	 */
	private static CredentialsType credentials() {
		CredentialsType credentials = new CredentialsType();
		credentials.setKey("KEY-1");
		credentials.setPassword("secret");
		return credentials;
	}

	/**
	 * @param crossborder true for the TAC identification, false for the TAX one
	 */
	private static GetResultFromDeclareSalaryConsumerType getResultOf(boolean crossborder) {
		// The sample is requested with the same key and password that credentials() uses.
		GetResultFromDeclareSalaryConsumerType request = Samples.getResult("KEY-1", "secret");
		GetResultFromDeclareSalaryType.Domain domain = request.getGetResultFromDeclareSalary().getDomain();
		IdentificationType identification = domain.getTaxAtSourceIdentification();
		// The tax-at-source slot is cleared first, so the request names exactly one domain.
		domain.setTaxAtSourceIdentification(null);
		if (crossborder) {
			domain.setTaxCrossborderIdentification(identification);
		} else {
			domain.setTaxIdentification(identification);
		}
		return request;
	}

	/**
	 * @return a stored declaration with one TAC product group and two persons with TAX salaries
	 */
	private static GetResultIntegrationResult stored() {
		// The stored declaration's distributor request carries RESP-1 and the get-result
		// integration's carries RESP-2, so a test can tell which one an answer echoes.
		SalaryDeclarationIntegration declaration = new SalaryDeclarationIntegration();
		declaration.setDistributorRequest(new DistributorRequestType());
		declaration.getDistributorRequest().setConsumerResponseID("RESP-1");
		declaration.setContract(new ContractType());
		declaration.getContract().setCompany(new CompanyType());
		declaration.getContract().getCompany().setName(new CompanyNameType());
		declaration.getContract().getCompany().getName().setHRRCName("Muster AG");
		GroupType group = new GroupType();
		// The semicolon-separated group code is what the TAC test reads back as the period, from
		// its second and third parts.
		group.setCode("X;2021-01-01;2021-12-31");
		CategoryType category = new CategoryType();
		category.setCode("GE");
		category.setAmountFemale(new BigDecimal("5000.00"));
		group.getCategory().add(category);
		declaration.getContract().setProducts(new ProductsType());
		declaration.getContract().getProducts().getGroup().add(group);
		declaration.setPersons(new PersonsType());
		// Person one has two salary markers and one annuity; person two has one ownership-right
		// detail and one entry without any marker, giving TAX counts of 2, 1 and 1.
		declaration.getPersons().getPerson().add(person(taxSalary(true, false, false), taxSalary(true, false, false), taxSalary(false, true, false)));
		declaration.getPersons().getPerson().add(person(taxSalary(false, false, true), taxSalary(false, false, false)));

		GetResultIntegrationResult result = new GetResultIntegrationResult();
		result.setSalaryDeclarationIntegration(declaration);
		result.setGetResultIntegration(new GetResultIntegrationType());
		result.getGetResultIntegration().setDistributorRequest(new DistributorRequestType());
		result.getGetResultIntegration().getDistributorRequest().setConsumerResponseID("RESP-2");
		return result;
	}

	/**
	 * Wraps the given tax salaries in a new person; List.of rejects null elements, so every
	 * argument must be non-null.
	 */
	private static PersonType person(TaxSalaryType... taxSalaries) {
		PersonType person = new PersonType();
		person.setSalaries(new SalariesType());
		person.getSalaries().getTaxSalary().addAll(List.of(taxSalaries));
		return person;
	}

	/**
	 * Each true flag sets an EmptyType marker and each false flag leaves null, so the TAX
	 * quittance counts markers, not entries.
	 */
	private static TaxSalaryType taxSalary(boolean salary, boolean annuity, boolean ownershipRightDetail) {
		TaxSalaryType taxSalary = new TaxSalaryType();
		taxSalary.setTaxSalary(salary ? new EmptyType() : null);
		taxSalary.setTaxAnnuity(annuity ? new EmptyType() : null);
		taxSalary.setOwnershipRightDetail(ownershipRightDetail ? new EmptyType() : null);
		return taxSalary;
	}
}

/*
 * Turns tax-at-source salary declaration requests into the internal integration types, as a Spring
 * component that fills the hooks of AbstractRequestTransformer. A get-result request becomes a
 * GetResultIntegrationType that carries the distributor request, the domain, and the tax-at-source
 * key and password. Contract and comments are read from the first tax-at-source entry of the
 * customer identification. Product totals become one group for the current month plus one group
 * per correction month. Each person's salaries keep only the municipality ID of each tax-at-source
 * salary.
 */
package ch.telvaro.step.receiver.elm.transformer.request;

import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.NotificationsType;
import ch.telvaro.step.shared.elm.SalaryCategoryName;
import ch.telvaro.step.shared.elm.SalaryGroupName;
import ch.telvaro.step.shared.elm.bi.integration.CategoryType;
import ch.telvaro.step.shared.elm.bi.integration.ContractType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.GroupType;
import ch.telvaro.step.shared.elm.bi.integration.ProductsType;
import ch.telvaro.step.shared.elm.bi.integration.SalariesType;
import ch.telvaro.step.shared.elm.bi.integration.TasSalaryType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.PersonType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.SalaryTotalsType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceSalaryType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsCorrectionMonthType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component("elmTasRequestTransformer")
public class TasRequestTransformer extends AbstractRequestTransformer {

	@Override
	public DomainType getDomain() {
		return DomainType.TAS;
	}

	@Override
	public GetResultIntegrationType tansformGetResult(
			GetResultFromDeclareSalaryConsumerType request) throws ApplicationException {
		GetResultIntegrationType getResult = new GetResultIntegrationType();
		// The distributor request is built by the inherited helper from two contexts: the consumer
		// container's distributor context and the inner get-result request context.
		getResult.setDistributorRequest(createDistributorRequest(request.getDistributorRequestContext(), request.getGetResultFromDeclareSalary().getRequestContext()));
		getResult.setDomain(getDomain());
		// Key and password both come from the tax-at-source identification in the request's
		// domain, so a request without that identification fails with a NullPointerException here.
		getResult.setKey(request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification().getKey());
		getResult.setPassword(request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification().getPassword());
		return getResult;
	}

	@Override
	protected void createContract(ContractType contract, CustomerIdentificationType identification) {
		// Only the first tax-at-source entry is read, and an empty list throws
		// IndexOutOfBoundsException. Both the customer and the contract identity take that entry's
		// customer identity.
		contract.setCustomerIdentity(identification.getTaxAtSource().get(0).getCustomerIdentity());
		contract.setContractIdentity(identification.getTaxAtSource().get(0).getCustomerIdentity());
		contract.setPayrollUnit(identification.getTaxAtSource().get(0).getPayrollUnit());
	}

	@Override
	protected ProductsType createProducts(SalaryTotalsType salaryTotalsType) {
		// Only the first tax-at-source totals entry is turned into products.
		TaxAtSourceTotalsType totals = salaryTotalsType.getTaxAtSourceTotals().get(0);
		ProductsType productsType = new ProductsType();
		
		// total for actual month
		GroupType totalMonth = new GroupType();
		// The group code joins the group name and the month with a semicolon, so a current month
		// of 5 gives the TAS_MONTH name followed by ";5".
		totalMonth.setCode(SalaryGroupName.TAS_MONTH.getName()+";"+totals.getTotalMonth().getCurrentMonth());
		CategoryType taxableEarning = new CategoryType();
		taxableEarning.setCode(SalaryCategoryName.TAS_TAXEARNINGS.getName());
		// Every amount goes into the female slot, and the male slot is always set to 0.00 (zero at
		// scale 2).
		taxableEarning.setAmountFemale(totals.getTotalMonth().getTotalTaxableEarning());
		taxableEarning.setAmountMale(BigDecimal.ZERO.setScale(2));
		totalMonth.getCategory().add(taxableEarning);
		CategoryType commission = new CategoryType();
		commission.setCode(SalaryCategoryName.TAS_COMMISSION.getName());
		commission.setAmountFemale(totals.getTotalMonth().getTotalCommission());
		commission.setAmountMale(BigDecimal.ZERO.setScale(2));
		totalMonth.getCategory().add(commission);
		CategoryType taxAtSource = new CategoryType();
		taxAtSource.setCode(SalaryCategoryName.TAS_TAS.getName());
		taxAtSource.setAmountFemale(totals.getTotalMonth().getTotalTaxAtSource());
		taxAtSource.setAmountMale(BigDecimal.ZERO.setScale(2));
		totalMonth.getCategory().add(taxAtSource);
		productsType.getGroup().add(totalMonth);
		
		// total for every correction months
		for (TaxAtSourceTotalsCorrectionMonthType correction : totals.getCorrectionMonth()) {
			GroupType correctionMonth = new GroupType();
			correctionMonth.setCode(SalaryGroupName.TAS_CORRECTION.getName()+";"+correction.getMonth());
			taxableEarning = new CategoryType();
			taxableEarning.setCode(SalaryCategoryName.TAS_CORRECTION_TAXEARNINGS.getName());
			taxableEarning.setAmountFemale(correction.getTotalTaxableEarning());
			taxableEarning.setAmountMale(BigDecimal.ZERO.setScale(2));
			correctionMonth.getCategory().add(taxableEarning);
			commission = new CategoryType();
			commission.setCode(SalaryCategoryName.TAS_CORRECTION_COMMISSION.getName());
			commission.setAmountFemale(correction.getTotalCommission());
			commission.setAmountMale(BigDecimal.ZERO.setScale(2));
			correctionMonth.getCategory().add(commission);
			taxAtSource = new CategoryType();
			taxAtSource.setCode(SalaryCategoryName.TAS_CORRECTION_TAS.getName());
			taxAtSource.setAmountFemale(correction.getTotalTaxAtSource());
			taxAtSource.setAmountMale(BigDecimal.ZERO.setScale(2));
			correctionMonth.getCategory().add(taxAtSource);
			productsType.getGroup().add(correctionMonth);
		}
		
		return productsType;
	}

	@Override
	protected SalariesType createPersonSalaries(PersonType personType) {
		// If the person has no tax-at-source salaries this returns null. An empty salary list
		// still gives an empty SalariesType rather than null.
		if (personType.getTaxAtSourceSalaries() != null) {
			SalariesType salariesType = new SalariesType();
			for (TaxAtSourceSalaryType salaryType : personType.getTaxAtSourceSalaries().getTaxAtSourceSalary()) {
				TasSalaryType salary = new TasSalaryType();
				// Only the municipality ID is carried over to the integration salary.
				salary.setTaxAtSourceMunicipalityID(salaryType.getTaxAtSourceMunicipalityID());
				salariesType.getTasSalary().add(salary);
			}
			return salariesType;
		}
		return null;
	}
	
	@Override
	protected NotificationsType createComments(CustomerIdentificationType institutions) {
		// Comments come only from the first tax-at-source entry and are converted by the inherited
		// notification helper.
		return transformRequestNotifications(institutions.getTaxAtSource().get(0).getComment());
	}

}

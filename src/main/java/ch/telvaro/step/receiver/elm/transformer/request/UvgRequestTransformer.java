/*
 * Turns accident-insurance (UVG-LAA) salary declaration requests into the internal integration
 * types, as a Spring component that fills the hooks of AbstractRequestTransformer. Contract,
 * incomplete-declaration flag and comments are read from the first UVG-LAA entry of the customer
 * identification. Product totals sum the branch totals by branch identifier into categories "12"
 * and "3", with male and female amounts kept apart. Get-result requests are rejected, and no
 * per-person salaries are produced.
 */
package ch.telvaro.step.receiver.elm.transformer.request;

import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.EmptyType;
import ch.telvaro.step.shared.bi.integration.NotificationsType;
import ch.telvaro.step.shared.elm.bi.integration.CategoryType;
import ch.telvaro.step.shared.elm.bi.integration.ContractType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.GroupType;
import ch.telvaro.step.shared.elm.bi.integration.ProductsType;
import ch.telvaro.step.shared.elm.bi.integration.SalariesType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.PersonType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.SalaryTotalsType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.UVGLAABranchTotalType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("elmUvgRequestTransformer")
public class UvgRequestTransformer extends AbstractRequestTransformer {

	@Override
	public DomainType getDomain() {
		return DomainType.UVG;
	}

	@Override
	public GetResultIntegrationType tansformGetResult(
			GetResultFromDeclareSalaryConsumerType request) throws ApplicationException {
		// Get-result is rejected for this domain with error 3101 instead of building a request.
		throw new ApplicationException(Notification.ERROR_3101_OPERATION_NOT_SUPPORTED);
	}

	@Override
	protected void createContract(ContractType contract, CustomerIdentificationType identification) {
		contract.setContractIdentity(identification.getUVGLAA().get(0).getContractIdentity());
		contract.setCustomerIdentity(identification.getUVGLAA().get(0).getCustomerIdentity());
	}
	
	@Override
	protected void createIncompleteDeclaration(SalaryDeclarationIntegration integration, CustomerIdentificationType identification) {
		// Only the presence of the incomplete marker matters: any non-null value sets an empty
		// marker element, whatever its content.
		if (identification.getUVGLAA().get(0).getDeclarationIncomplete() != null) {
			integration.setIncompleteDeclaration(new EmptyType());
		}
	}

	@Override
	protected ProductsType createProducts(SalaryTotalsType salaryTotalsType) {
		ProductsType productsType = new ProductsType();
		// The two maps let repeated branch identifiers add into the same group and categories.
		// Category keys are the group code followed by the category code.
		Map<String, GroupType> groups = new HashMap<String, GroupType>();
		Map<String, CategoryType> categories = new HashMap<String, CategoryType>();
		// Only the first UVG-LAA totals entry is read.
		for (UVGLAABranchTotalType branchTotal : salaryTotalsType.getUVGLAATotals().get(0).getUVGLAABranchTotals().getUVGLAABranchTotal()) {
			String groupCode = branchTotal.getBranchIdentifier();
			GroupType groupType = groups.get(groupCode);
			if (null == groupType) {
				groupType = new GroupType();
				// The group joins the output list the first time its branch identifier is seen, so
				// groups appear in order of first appearance even though a HashMap is used for
				// lookup.
				productsType.getGroup().add(groupType);
				groupType.setCode(groupCode);
				groups.put(groupCode, groupType);
			}
			// Category "12" sums the NBUBUANPAP totals. For example, two branch rows with
			// identifier A and male totals 100.00 and 50.00 give category 12 of group A a male
			// amount of 150.00.
			String categoryCode = "12";
			CategoryType categoryType = categories.get(groupCode + categoryCode);
			if (null == categoryType) {
				categoryType = new CategoryType();
				groupType.getCategory().add(categoryType);
				categoryType.setCode(categoryCode);
				// New categories start at 0.00 so that the first addition has a value to add to.
				categoryType.setAmountFemale(new BigDecimal(BigInteger.ZERO, 2));
				categoryType.setAmountMale(new BigDecimal(BigInteger.ZERO, 2));
				categories.put(groupCode + categoryCode, categoryType);
			}
			// setScale(2) without a rounding mode throws ArithmeticException if a sum has nonzero
			// digits beyond two decimal places.
			categoryType.setAmountMale(categoryType.getAmountMale().add(branchTotal.getMaleTotals().getNBUBUANPAPTotal()).setScale(2));
			categoryType.setAmountFemale(categoryType.getAmountFemale().add(branchTotal.getFemaleTotals().getNBUBUANPAPTotal()).setScale(2));
			// Category "3" is filled the same way from the BUAP totals.
			categoryCode = "3";
			categoryType = categories.get(groupCode + categoryCode);
			if (null == categoryType) {
				categoryType = new CategoryType();
				groupType.getCategory().add(categoryType);
				categoryType.setCode(categoryCode);
				categoryType.setAmountFemale(new BigDecimal(BigInteger.ZERO, 2));
				categoryType.setAmountMale(new BigDecimal(BigInteger.ZERO, 2));
				categories.put(groupCode + categoryCode, categoryType);
			}
			categoryType.setAmountMale(categoryType.getAmountMale().add(branchTotal.getMaleTotals().getBUAPTotal()).setScale(2));
			categoryType.setAmountFemale(categoryType.getAmountFemale().add(branchTotal.getFemaleTotals().getBUAPTotal()).setScale(2));
		}
		return productsType;
	}

	/**
	 * Returns null for every person, so this domain never yields person salaries.
	 */
	@Override
	protected SalariesType createPersonSalaries(PersonType personType) {
		// do nothing
		return null;
	}
	
	@Override
	protected NotificationsType createComments(CustomerIdentificationType institutions) {
		// Comments come only from the first UVG-LAA entry and are converted by the inherited
		// notification helper.
		return transformRequestNotifications(institutions.getUVGLAA().get(0).getComment());
	}

}

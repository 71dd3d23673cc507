/*
 * Builds the tax-domain part of the two consumer responses from integration results.
 * createSalaryDeclarationResult accepts only a process checker result that carries a tax result:
 * it wraps credentials, addressee context and response state in a success state under a freshly
 * created job state, and rejects every other outcome with ERROR_3800.
 * createGetResultFromDeclareSalaryResult chooses exactly one of completion-missing, processing or
 * success, and for success it counts the person salary entries by kind into a quittance. The
 * result is attached, together with the given info and warning notifications, to the response's
 * salary result. createCredentials, createAddresseeContext and createResponseState are inherited
 * helpers.
 */
package ch.telvaro.step.receiver.elm.transformer.response;

import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.PersonType;
import ch.telvaro.step.shared.elm.bi.integration.PersonsType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.TaxSalaryType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.common._20200220.common.CantonAndEXType;
import ch.dorreno.schema.common._20200220.common.NotificationsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReducedJobStateType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ReducedTaxWorkingStateType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ResultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxNotSupportedType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxProcessingType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxQuittanceType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxReducedSalaryResultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxResultSuccessType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxStateSuccessType;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Tax Response Transformer.
 */
@Component("elmTaxResponseTransformer")
public class TaxResponseTransformer extends AbstractResponseTransformer {

	/**
	 * Canton code read from the elm.tax.id property; it must be non-null because it is upper-cased
	 * before enum lookup, so for example "zh" is looked up as "ZH".
	 */
	@Value("${elm.tax.id}")
	private String canton;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DomainType getDomain() {
		return DomainType.TAX;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createSalaryDeclarationResult(DeclareSalaryConsumerType request, DeclareSalaryConsumerResponseType response, SalaryDeclarationIntegrationResult integrationResult) throws ApplicationException {
		final TaxStateSuccessType success = new TaxStateSuccessType();
		// Only a process checker outcome that carries a tax result produces a response; the
		// branches below all end in the same ApplicationException.
		if (integrationResult.getProcessCheckerResult().getTaxResult() != null) {
			success.setResult(new ResultType());
			success.getResult().setCredentials(this.createCredentials(integrationResult.getProcessCheckerResult().getTaxResult().getResult()));
			// The addressee context echoes the incoming request context and pairs it with the
			// response ID of this integration result.
			success.setAddresseeContext(this.createAddresseeContext(request.getDeclareSalary().getRequestContext(), integrationResult.getResponseID()));
			success.setResponseState(this.createResponseState(integrationResult));
			// The job state and its tax part are created here, replacing any job state the
			// response already held.
			response.setJobState(new ReducedJobStateType());
			response.getJobState().setTax(new ReducedTaxWorkingStateType());
			response.getJobState().getTax().setCanton(CantonAndEXType.fromValue(this.canton.toUpperCase()));
			response.getJobState().getTax().setSuccess(success);
		} else if (integrationResult.getProcessCheckerResult().getResult() != null) {
			// A generic result, a completion-and-result, a dialog-and-result or no outcome at all
			// each raise ERROR_3800, so the order of these checks does not change the result.
			throw new ApplicationException(Notification.ERROR_3800);
		} else if (integrationResult.getProcessCheckerResult().getCompletionAndResult() != null) {
			throw new ApplicationException(Notification.ERROR_3800);
		} else if (integrationResult.getProcessCheckerResult().getDialogAndResult() != null) {
			throw new ApplicationException(Notification.ERROR_3800);
		} else {
			throw new ApplicationException(Notification.ERROR_3800);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createGetResultFromDeclareSalaryResult(GetResultFromDeclareSalaryConsumerType request, GetResultFromDeclareSalaryConsumerResponseType response, GetResultIntegrationResult integrationResult, NotificationsType info, NotificationsType warning) throws ApplicationException {
		final TaxReducedSalaryResultType taxResponse = new TaxReducedSalaryResultType();
		// Info and warning are attached to the tax response whichever of the three branches below
		// is taken.
		taxResponse.setInfo(info);
		taxResponse.setWarning(warning);

		// Completion-missing is checked before processing, and success is assumed whenever neither
		// is set, without checking any other field.
		if (integrationResult.getGetResultIntegration().getCompletionMissing() != null) {
			final TaxNotSupportedType taxNotSupported = new TaxNotSupportedType();
			taxNotSupported.setInstitutionCantonID(request.getGetResultFromDeclareSalary().getDomain().getTaxIdentification().getInstitution().getCantonID());
			// The addressee context uses the consumer response ID stored with the original
			// distributor request, not an ID from the current get-result request.
			taxNotSupported.setAddresseeContext(this.createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(), integrationResult.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));
			taxResponse.setCompletionReleaseIsMissing(taxNotSupported);

		} else if (integrationResult.getGetResultIntegration().getProcessing() != null) {
			final TaxProcessingType taxProcessing = new TaxProcessingType();
			taxProcessing.setInstitutionCantonID(request.getGetResultFromDeclareSalary().getDomain().getTaxIdentification().getInstitution().getCantonID());
			taxProcessing.setAddresseeContext(this.createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(), integrationResult.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));
			// The expected availability is copied unchanged from the integration result so the
			// caller learns when to ask again.
			taxProcessing.setExpectedAvailability(integrationResult.getGetResultIntegration().getProcessing().getExpectedAvailability());
			taxResponse.setProcessing(taxProcessing);

		} else {
			final TaxResultSuccessType taxResultSuccess = new TaxResultSuccessType();
			taxResultSuccess.setInstitutionCantonID(request.getGetResultFromDeclareSalary().getDomain().getTaxIdentification().getInstitution().getCantonID());
			taxResultSuccess.setAddresseeContext(this.createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(), integrationResult.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));

			// Counters for the three kinds of tax salary entry reported in the quittance.
			int countTaxSalary = 0;
			int countTaxAnnuity = 0;
			int countOwnershipRightDetail = 0;

			final PersonsType persons = integrationResult.getSalaryDeclarationIntegration().getPersons();
			// A null persons element is treated as an empty list, leaving all three counts at
			// zero; each person's salaries must be non-null, since it is dereferenced without a
			// check.
			for (PersonType person : persons != null ? persons.getPerson() : Collections.<PersonType>emptyList()) {
				for (TaxSalaryType taxSalary : person.getSalaries().getTaxSalary()) {
					// Each entry is counted at most once, in the order tax salary, annuity,
					// ownership right detail; one person with a tax salary entry and an annuity
					// entry gives counts 1, 1 and 0, and an entry with none of the three is not
					// counted.
					if (taxSalary.getTaxSalary() != null) {
						countTaxSalary++;
					} else if (taxSalary.getTaxAnnuity() != null) {
						countTaxAnnuity++;
					} else if (taxSalary.getOwnershipRightDetail() != null) {
						countOwnershipRightDetail++;
					}
				}
			}

			// The quittance holds only the three counts, telling the caller how many tags of each
			// kind were received.
			final TaxQuittanceType quittance = new TaxQuittanceType();
			quittance.setNumberOfTaxSalaryTags(countTaxSalary);
			quittance.setNumberOfTaxAnnuityTags(countTaxAnnuity);
			quittance.setNumberOfOwnershipRightDetailTags(countOwnershipRightDetail);
			
			taxResultSuccess.setTaxQuittance(quittance);
			
			taxResponse.setSuccess(taxResultSuccess);
		}

		// The caller must already have created the get-result response and its salary result,
		// because both are dereferenced here without a null check.
		response.getGetResultFromDeclareSalaryResponse().getSalaryResult().setTax(taxResponse);
	}
}

/*
 * Builds the tax-crossborder (TAC) parts of the consumer responses for two operations: submitting
 * a salary declaration and later asking for its result. Both methods override hooks of
 * AbstractResponseTransformer and use its helpers (createCredentials, createAddresseeContext,
 * createResponseState, createResultCompanyNameType). They copy values from the incoming request
 * and the integration result into newly created schema objects, then hang those objects on the
 * response they are handed. The get-result path writes into a salary result container that it
 * expects to already be present on the response. The class keeps no state of its own between
 * calls.
 */
package ch.telvaro.step.receiver.elm.transformer.response;

import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.util.XMLUtils;
import ch.dorreno.schema.common._20200220.common.CantonAddressType;
import ch.dorreno.schema.common._20200220.common.NotificationsType;
import ch.dorreno.schema.common._20200220.common.TimePeriodType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxCrossborderTotalsConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReducedJobStateType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ReducedWorkingStateMultiType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ResultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.SuccessResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxAtSourceMinimalResultStateType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxAtSourceProcessingType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxCrossborderReducedSalaryResultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxCrossborderResultSuccessType;

import org.springframework.stereotype.Component;

/**
 * Creates the necessary objects to compose the response for the domain {@link DomainType#TAC}.
 */
@Component("elmTacResponseTransformer")
public class TacResponseTransformer extends AbstractResponseTransformer {

    /**
     * Reports the domain this transformer serves; it returns the fixed TAC constant and reads
     * nothing else.
     */
    @Override
    public DomainType getDomain() {
        return DomainType.TAC;
    }

    /**
     * Fills the TAC job state of a declare-salary response only when the process checker delivered
     * a plain result. Every other checker outcome raises ApplicationException with ERROR_3800, and
     * the response is then left without a job state from this method.
     */
    @Override
    protected void createSalaryDeclarationResult(DeclareSalaryConsumerType request, DeclareSalaryConsumerResponseType response,
                                                 SalaryDeclarationIntegrationResult result) throws ApplicationException {

        // The success block is built up fully (result, addressee context, response state) and
        // attached to the job state only after the institution reference is set.
        SuccessResponseType successResponse = new SuccessResponseType();
        if (null != result.getProcessCheckerResult().getResult()) {
            successResponse.setResult(new ResultType());
            // Credentials come from the checker's result object, the same one whose non-null test
            // selected this branch.
            successResponse.getResult().setCredentials(createCredentials(result.getProcessCheckerResult().getResult()));
            // The addressee context pairs the caller's original request context with the
            // integration's response ID, so the consumer can match this reply to its declaration.
            successResponse.setAddresseeContext(createAddresseeContext(request.getDeclareSalary().getRequestContext(),
                                                                       result.getResponseID()));
            successResponse.setResponseState(createResponseState(result));
            // Job state and its tax-crossborder entry are created fresh here, replacing whatever
            // job state the response held before.
            response.setJobState(new ReducedJobStateType());
            response.getJobState().setTaxCrossborder(new ReducedWorkingStateMultiType());
            // The institution reference is the first tax-crossborder institution of the declaring
            // company; an empty list throws IndexOutOfBoundsException.
            response.getJobState().getTaxCrossborder().setInstitutionIDRef(request.getDeclareSalary()
                                                                                                                          .getSalaryDeclaration()
                                                                                                                          .getCompany()
                                                                                                                          .getInstitutions()
                                                                                                                          .getTaxCrossborder()
                                                                                                                          .get(0).getInstitutionID());
            // Attached last, so the job state now carries both the institution reference and the
            // complete success block.
            response.getJobState().getTaxCrossborder().setSuccess(successResponse);
        } else if (null != result.getProcessCheckerResult().getCompletionAndResult()) {
            // CHECKSTYLE:OFF
            // TODO: Ausarbeiten
            throw new ApplicationException(Notification.ERROR_3800);
        } else if (null != result.getProcessCheckerResult().getDialogAndResult()) {
            // TODO: Ausarbeiten
            throw new ApplicationException(Notification.ERROR_3800);
        } else {
            // TODO: Ausarbeiten
            throw new ApplicationException(Notification.ERROR_3800);
            // CHECKSTYLE:ON
        }
    }

    /**
     * Picks one of three result shapes by testing the integration's completion-missing, processing
     * and staff-result markers in that order; the first non-null marker wins, so only one shape is
     * ever set per call. If none is set, tacResult carries only info and warning.
     */
    @Override
    protected void createGetResultFromDeclareSalaryResult(GetResultFromDeclareSalaryConsumerType request,
            GetResultFromDeclareSalaryConsumerResponseType response, GetResultIntegrationResult result, NotificationsType info,
            NotificationsType warning) throws ApplicationException {

        TaxCrossborderReducedSalaryResultType tacResult = new TaxCrossborderReducedSalaryResultType();
        // Info and warning are set before branching so they reach the consumer in every case,
        // including when no branch matches.
        tacResult.setInfo(info);
        tacResult.setWarning(warning);
        /* Missing completion release. */
        if (null != result.getGetResultIntegration().getCompletionMissing()) {
            TaxAtSourceMinimalResultStateType missing = new TaxAtSourceMinimalResultStateType();
            // All three branches fill institution, addressee context and company the same way: the
            // institution from the get-result request, the rest from the stored declaration
            // integration.
            missing.setInstitution(request.getGetResultFromDeclareSalary().getDomain().getTaxCrossborderIdentification().getInstitution());
            // The response ID is the consumer response ID kept from the original distributor
            // request, so the consumer sees the ID of its earlier declaration rather than a new
            // one.
            missing.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
                                                               result.getSalaryDeclarationIntegration()
                                                                     .getDistributorRequest()
                                                                     .getConsumerResponseID()));
            missing.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
            tacResult.setCompletionReleaseIsMissing(missing);
        } else if (null != result.getGetResultIntegration().getProcessing()) {
            /* Processing result. */
            TaxAtSourceProcessingType processing = new TaxAtSourceProcessingType();
            processing.setInstitution(request.getGetResultFromDeclareSalary()
                                             .getDomain()
                                             .getTaxCrossborderIdentification()
                                             .getInstitution());
            processing.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
                                                                  result.getSalaryDeclarationIntegration()
                                                                        .getDistributorRequest()
                                                                        .getConsumerResponseID()));
            processing.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
            // Expected availability is copied from the integration's processing marker, telling
            // the consumer when a result may be ready.
            processing.setExpectedAvailability(result.getGetResultIntegration().getProcessing().getExpectedAvailability());
            tacResult.setProcessing(processing);
        } else if (null != result.getGetResultIntegration().getGetResultStaff()) {
            /* Success result. */
            TaxCrossborderResultSuccessType success = new TaxCrossborderResultSuccessType();
            success.setInstitution(request.getGetResultFromDeclareSalary().getDomain().getTaxCrossborderIdentification().getInstitution());
            success.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
                                                               result.getSalaryDeclarationIntegration()
                                                                     .getDistributorRequest()
                                                                     .getConsumerResponseID()));
            success.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
            // The quittance totals are built only from the contract's first product group and that
            // group's first category; further groups or categories are ignored, and an empty list
            // throws IndexOutOfBoundsException.
            TaxCrossborderTotalsConsumerType taxableEarning = new TaxCrossborderTotalsConsumerType();
            taxableEarning.setPeriod(new TimePeriodType());
            // The group code is read as semicolon-separated fields: field 1 becomes the period
            // start and field 2 the period end. For a code "A;B;C" the start is parsed from "B"
            // and the end from "C"; a code with fewer than three fields throws
            // ArrayIndexOutOfBoundsException before anything is set on success.
            taxableEarning.getPeriod().setFrom(XMLUtils.getXMLGregorianCalendar(result.getSalaryDeclarationIntegration()
                                                                                      .getContract()
                                                                                      .getProducts()
                                                                                      .getGroup()
                                                                                      .get(0)
                                                                                      .getCode()
                                                                                      .split(";")[1]));
            // TODO: Check DIFA regex!!!
            taxableEarning.getPeriod().setUntil(XMLUtils.getXMLGregorianCalendar(result.getSalaryDeclarationIntegration()
                                                                                       .getContract()
                                                                                       .getProducts()
                                                                                       .getGroup()
                                                                                       .get(0)
                                                                                       .getCode()
                                                                                       .split(";")[2]));
            // The taxable earning is the value of the category's getAmountFemale, copied as is.
            // The canton set next is looked up from the same category's code with
            // CantonAddressType.fromValue, so that code has to match one of the enum's values for
            // the call to succeed.
            taxableEarning.setTaxableEarning(result.getSalaryDeclarationIntegration()
                                                   .getContract()
                                                   .getProducts()
                                                   .getGroup()
                                                   .get(0)
                                                   .getCategory()
                                                   .get(0)
                                                   .getAmountFemale());
            // TODO: Check DIFA regex!!!
            taxableEarning.setTaxAtSourceCanton(CantonAddressType.fromValue(result.getSalaryDeclarationIntegration()
                                                                                  .getContract()
                                                                                  .getProducts()
                                                                                  .getGroup()
                                                                                  .get(0)
                                                                                  .getCategory()
                                                                                  .get(0)
                                                                                  .getCode()));
            // Only the totals object is attached as the quittance; no other success fields beyond
            // institution, addressee context and company are filled.
            success.setTaxCrossborderQuittanceWithoutCompletion(taxableEarning);
            tacResult.setSuccess(success);
        }

        // tacResult is attached even when no branch matched. The salary result container is read
        // here, not created, so it must already exist on the response passed in.
        response.getGetResultFromDeclareSalaryResponse().getSalaryResult().setTaxCrossborder(tacResult);
    }
}

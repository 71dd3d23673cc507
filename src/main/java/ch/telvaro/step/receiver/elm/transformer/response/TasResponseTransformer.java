/*
 * Turns tax-at-source integration results into the consumer-side salary declaration response
 * objects, as a Spring component that fills two hooks of AbstractResponseTransformer. The
 * declare-salary hook builds a success job state only when the process checker holds a plain
 * result, and throws for every other outcome. The get-result hook checks three outcomes in a fixed
 * order (completion missing, then processing, then staff results) and fills exactly one of them.
 * For staff results it maps each identified person through createTASPerson, createTASResult and
 * createTASCorrection in turn; without identified persons it rebuilds quittance totals from the
 * contract's product groups. Helpers such as createAddresseeContext and
 * transformResponseNotifications come from the base class and are shared by both hooks.
 */
package ch.telvaro.step.receiver.elm.transformer.response;

import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.elm.bi.integration.CategoryType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.GetResultPersonType;
import ch.telvaro.step.shared.elm.bi.integration.GroupType;
import ch.telvaro.step.shared.elm.bi.integration.ProductsType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.TaxAtSourceCorrectionType;
import ch.telvaro.step.shared.elm.bi.integration.TaxAtSourceQuittanceType;
import ch.telvaro.step.shared.elm.bi.integration.TaxAtSourceResultType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.util.XMLUtils;
import ch.dorreno.schema.common._20200220.common.CantonAddressType;
import ch.dorreno.schema.common._20200220.common.CategoryPredefinedType;
import ch.dorreno.schema.common._20200220.common.CivilStatusAndDateType;
import ch.dorreno.schema.common._20200220.common.CivilStatusType;
import ch.dorreno.schema.common._20200220.common.EmptyType;
import ch.dorreno.schema.common._20200220.common.NotificationsType;
import ch.dorreno.schema.common._20200220.common.SexType;
import ch.dorreno.schema.common._20200220.common.SocialInsuranceIdentificationType;
import ch.dorreno.schema.common._20200220.common.TaxAtSourceCategoryType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.AwaitCorrectionFromCompanyType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CorrectionResultType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.ReversalResultType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceBaseType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourcePersonType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourcePersonsType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceSalariesConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceSummaryType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsCorrectionMonthType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.TaxAtSourceTotalsMonthType;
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
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxAtSourceResultSuccessType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.TaxAtSourceSalaryResultType;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * The explicit bean name is the name under which this transformer is registered, so any lookup by
 * name must use "elmTasResponseTransformer" rather than the default derived from the class name.
 */
@Component("elmTasResponseTransformer")
public class TasResponseTransformer extends AbstractResponseTransformer {

  /**
   * Reports TAS as the domain whose responses this transformer produces.
   */
  @Override
  public DomainType getDomain() {
    return DomainType.TAS;
  }

  /**
   * Only the plain-result outcome of the process checker yields a response. That path builds
   * credentials, an addressee context and a response state, then wraps them in a new tax-at-source
   * job state. Completion-and-result, dialog-and-result and an empty checker result all throw the
   * same ERROR_3800, so callers cannot tell these cases apart by notification.
   */
  @Override
  protected void createSalaryDeclarationResult(DeclareSalaryConsumerType request, DeclareSalaryConsumerResponseType response, SalaryDeclarationIntegrationResult result) throws ApplicationException {
    // Left unassigned on purpose: only the first branch reaches the code that uses it, and every
    // other branch leaves by throwing.
    SuccessResponseType success;
    if (result.getProcessCheckerResult().getResult() != null) {
      success = new SuccessResponseType();
      success.setResult(new ResultType());
      // Credentials come from the checker's result object, not from the request.
      success.getResult().setCredentials(createCredentials(result.getProcessCheckerResult().getResult()));
      // The addressee context pairs the incoming request context with this integration's response
      // ID, which lets the consumer match the response to its request.
      success.setAddresseeContext(createAddresseeContext(request.getDeclareSalary().getRequestContext(),
              result.getResponseID()));
      // The response state is derived from the whole integration result, not only from the checker
      // part.
      success.setResponseState(createResponseState(result));
      // A new job state replaces whatever the response held before, so this must run before the
      // institution reference and success are set on it.
      response.setJobState(new ReducedJobStateType());
      response.getJobState().setTaxAtSource(new ReducedWorkingStateMultiType());
      // The institution reference is taken from the first tax-at-source institution of the
      // company; an empty list throws IndexOutOfBoundsException.
      response.getJobState().getTaxAtSource().setInstitutionIDRef(request.getDeclareSalary()
              .getSalaryDeclaration().getCompany().getInstitutions().getTaxAtSource().get(0).getInstitutionID());
      response.getJobState().getTaxAtSource().setSuccess(success);
    } else if (result.getProcessCheckerResult().getCompletionAndResult() != null) {
      throw new ApplicationException(Notification.ERROR_3800);
    } else if (result.getProcessCheckerResult().getDialogAndResult() != null) {
      throw new ApplicationException(Notification.ERROR_3800);
    } else
      throw new ApplicationException(Notification.ERROR_3800);
  }

  /**
   * Precondition: the response must already contain a salary result, because it is dereferenced
   * here without being created. Info and warning are attached before the outcome is chosen, so
   * they are present even when none of the three outcome branches matches. In that case the
   * tax-at-source result carries nothing but these notifications.
   */
  @Override
  protected void createGetResultFromDeclareSalaryResult(GetResultFromDeclareSalaryConsumerType request, GetResultFromDeclareSalaryConsumerResponseType response, GetResultIntegrationResult result, NotificationsType info, NotificationsType warning) throws ApplicationException {
    response.getGetResultFromDeclareSalaryResponse().getSalaryResult().setTaxAtSource(new TaxAtSourceSalaryResultType());
    response.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().setInfo(info);
    response.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().setWarning(warning);
    // Completion-missing is checked first, so it wins over processing or staff data if the
    // integration sets more than one.
    if (result.getGetResultIntegration().getCompletionMissing() != null) {
      TaxAtSourceMinimalResultStateType completionMissing = new TaxAtSourceMinimalResultStateType();
      // The addressee context reuses the consumer response ID stored with the original salary
      // declaration's distributor request, tying this result to that earlier declaration.
      completionMissing.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
              result.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));
      // The institution is echoed back from the request's tax-at-source identification, not taken
      // from the stored contract.
      completionMissing.setInstitution(request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification().getInstitution());
      completionMissing.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
      response.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().setCompletionReleaseIsMissing(completionMissing);
    } else if (result.getGetResultIntegration().getProcessing() != null) {
      TaxAtSourceProcessingType processing = new TaxAtSourceProcessingType();
      processing.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
              result.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));
      processing.setInstitution(request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification().getInstitution());
      processing.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
      // The only field that sets processing apart from the minimal completion-missing state is the
      // expected availability passed through from the integration.
      processing.setExpectedAvailability(result.getGetResultIntegration().getProcessing().getExpectedAvailability());
      response.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().setProcessing(processing);
    } else
      if (result.getGetResultIntegration().getGetResultStaff() != null) {
        TaxAtSourceResultSuccessType success = new TaxAtSourceResultSuccessType();
        success.setAddresseeContext(createAddresseeContext(request.getGetResultFromDeclareSalary().getRequestContext(),
                result.getSalaryDeclarationIntegration().getDistributorRequest().getConsumerResponseID()));
        success.setInstitution(request.getGetResultFromDeclareSalary().getDomain().getTaxAtSourceIdentification().getInstitution());
        success.setCompany(createResultCompanyNameType(result.getSalaryDeclarationIntegration().getContract().getCompany()));
        // With identified persons the success carries per-person salaries, a summary and the
        // declaration quittance. Without them, only a quittance rebuilt from the contract's
        // product groups is attached.
        if (result.getGetResultIntegration().getGetResultStaff().getIdentified() != null) {
          success.setChangesConsideredUpTo(result.getGetResultIntegration().getGetResultStaff().getChangesConsideredUpTo());
          success.setStaff(new TaxAtSourcePersonsType());
          for (GetResultPersonType.Person person : result.getGetResultIntegration().getGetResultStaff().getIdentified().getPerson())
            success.getStaff().getPerson().add(createTASPerson(person));
          // The summary counts salaries of identified, unknown and missing persons, while the
          // staff list above contains identified persons only, so the count can exceed the
          // salaries listed.
          success.setSummary(createTASSummary(result));
          // The helper reads the quittance's total month without a null check, so staff results
          // with identified persons must carry a quittance.
          success.setTaxAtSourceDeclarationQuittance(createTaxAtSourceDeclarationQuittance(result.getGetResultIntegration().getGetResultStaff().getTaxAtSourceQuittance()));
        } else {
          TaxAtSourceTotalsConsumerType quittanceWithoutCompletion = new TaxAtSourceTotalsConsumerType();
          ProductsType products = result.getSalaryDeclarationIntegration().getContract().getProducts();
          // Each product group is matched by its code prefix. Groups without a code, or with a
          // code matching neither prefix, are skipped.
          for (GroupType group : products.getGroup()) {
            if (group.getCode() != null) {
              String groupCode = group.getCode();

              // the month follows the group prefix, separated by ';'
              if (groupCode.startsWith("TotalMonth")) {
                TaxAtSourceTotalsMonthType totalMonth = new TaxAtSourceTotalsMonthType();
                // Index 1 is the text after the first ';', so a code "TotalMonth;X" hands X to the
                // date parser. A code without ';' throws ArrayIndexOutOfBoundsException.
                totalMonth.setCurrentMonth(XMLUtils.getXMLGregorianCalendar(groupCode.split(";")[1]));
                for (CategoryType categoryType : group.getCategory()) {
                  // Switching on a String throws NullPointerException when a category code is
                  // null. Codes not listed are ignored, and every amount is read from the
                  // female-amount field.
                  switch (categoryType.getCode()) {
                    case "TaxableEarnings":
                      totalMonth.setTotalTaxableEarning(categoryType.getAmountFemale());
                      break;
                    case "Commission":
                      totalMonth.setTotalCommission(categoryType.getAmountFemale());
                      break;
                    case "TaxAtSource":
                      totalMonth.setTotalTaxAtSource(categoryType.getAmountFemale());
                      break;
                  }
                }
                // This is a single slot, so when several TotalMonth groups exist the last one
                // processed wins. Correction months, in contrast, are appended to a list.
                quittanceWithoutCompletion.setTotalMonth(totalMonth);
              } else if (groupCode.startsWith("CorrectionMonth")) {
                TaxAtSourceTotalsCorrectionMonthType correctionMonth = new TaxAtSourceTotalsCorrectionMonthType();
                correctionMonth.setMonth(XMLUtils.getXMLGregorianCalendar(groupCode.split(";")[1]));
                for (CategoryType categoryType : group.getCategory()) {
                  switch (categoryType.getCode()) {
                    case "CorrectionTaxableEarnings":
                      correctionMonth.setTotalTaxableEarning(categoryType.getAmountFemale());
                      break;
                    case "CorrectionCommission":
                      correctionMonth.setTotalCommission(categoryType.getAmountFemale());
                      break;
                    case "CorrectionTaxAtSource":
                      correctionMonth.setTotalTaxAtSource(categoryType.getAmountFemale());
                      break;
                  }
                }
                quittanceWithoutCompletion.getCorrectionMonth().add(correctionMonth);
              }
            }
          }
          success.setTaxAtSourceQuittanceWithoutCompletion(quittanceWithoutCompletion);
        }
        response.getGetResultFromDeclareSalaryResponse().getSalaryResult().getTaxAtSource().setSuccess(success);
      }
  }

  /**
   * Copies the integration quittance field by field into the consumer totals type. The total month
   * is always created and filled, so a null quittance or a null total month throws
   * NullPointerException. Correction months are copied in their original order, one output entry
   * per input entry.
   */
  private TaxAtSourceTotalsConsumerType createTaxAtSourceDeclarationQuittance(TaxAtSourceQuittanceType taxAtSourceQuittance) {
    TaxAtSourceTotalsConsumerType totals = new TaxAtSourceTotalsConsumerType();
    totals.setTotalMonth(new TaxAtSourceTotalsMonthType());
    totals.getTotalMonth().setCurrentMonth(taxAtSourceQuittance.getTotalMonth().getCurrentMonth());
    totals.getTotalMonth().setTotalTaxableEarning(taxAtSourceQuittance.getTotalMonth().getTotalTaxableEarning());
    totals.getTotalMonth().setTotalTaxAtSource(taxAtSourceQuittance.getTotalMonth().getTotalTaxAtSource());
    totals.getTotalMonth().setTotalCommission(taxAtSourceQuittance.getTotalMonth().getTotalCommission());
    for (TaxAtSourceQuittanceType.CorrectionMonth correctionMonth : taxAtSourceQuittance.getCorrectionMonth()) {
      TaxAtSourceTotalsCorrectionMonthType correctionMonthType = new TaxAtSourceTotalsCorrectionMonthType();
      correctionMonthType.setMonth(correctionMonth.getMonth());
      correctionMonthType.setTotalTaxableEarning(correctionMonth.getTotalTaxableEarning());
      correctionMonthType.setTotalTaxAtSource(correctionMonth.getTotalTaxAtSource());
      correctionMonthType.setTotalCommission(correctionMonth.getTotalCommission());
      totals.getCorrectionMonth().add(correctionMonthType);
    }
    return totals;
  }

  /**
   * Builds the consumer person from an integration person. Identity and personal fields are copied
   * directly, the sex and civil status enums are converted by their string value, and each
   * tax-at-source result becomes one salary entry through createTASResult.
   */
  private TaxAtSourcePersonType createTASPerson(GetResultPersonType.Person integrationPersonType) {
    TaxAtSourcePersonType dorrenoPersonType = new TaxAtSourcePersonType();
    SocialInsuranceIdentificationType socialInsuranceIdentification = new SocialInsuranceIdentificationType();
    // A number that is null, empty or only whitespace is replaced by the unknown marker, so the
    // identification always holds exactly one of the two choices.
    if (StringUtils.hasText(integrationPersonType.getSVNumber())) {
      socialInsuranceIdentification.setSVASNumber(integrationPersonType.getSVNumber());
    } else {
      socialInsuranceIdentification.setUnknown(new EmptyType());
    }
    dorrenoPersonType.setSocialInsuranceIdentification(socialInsuranceIdentification);
    dorrenoPersonType.setEmployeeNumber(integrationPersonType.getEmployeeNumber());
    dorrenoPersonType.setLastname(integrationPersonType.getLastname());
    dorrenoPersonType.setFirstname(integrationPersonType.getFirstname());
    dorrenoPersonType.setSex(integrationPersonType.getSex() != null ?
            SexType.fromValue(integrationPersonType.getSex().value()): null);
    dorrenoPersonType.setDateOfBirth(integrationPersonType.getDateOfBirth());
    // Civil status is only mapped when present. When it is present, its status must be non-null,
    // because value() is called on it.
    if (integrationPersonType.getCivilStatus() != null) {
      dorrenoPersonType.setCivilStatus(new CivilStatusAndDateType());
      dorrenoPersonType.getCivilStatus().setStatus(CivilStatusType.fromValue(integrationPersonType.getCivilStatus().getStatus().value()));
      dorrenoPersonType.getCivilStatus().setValidAsOf(integrationPersonType.getCivilStatus().getValidAsOf());
    }
    dorrenoPersonType.setTaxAtSourceSalaries(new TaxAtSourceSalariesConsumerType());
    // The results list is iterated without a null check, unlike countSalaries, which tolerates a
    // null list.
    for (TaxAtSourceResultType tasResult : integrationPersonType.getTaxAtSourceResults())
      dorrenoPersonType.getTaxAtSourceSalaries().getTaxAtSourceSalary().add(createTASResult(tasResult));
    // Person-level notifications go through the base class conversion, the same as the
    // response-level info and warning.
    dorrenoPersonType.setInfo(transformResponseNotifications(integrationPersonType.getInfo()));
    dorrenoPersonType.setWarning(transformResponseNotifications(integrationPersonType.getWarning()));
    return dorrenoPersonType;
  }

  /**
   * Maps one tax-at-source result: the canton and municipality of taxation, the current month, and
   * a list of corrections. Each correction is either a reversal with old and new values, or a
   * pending correction awaited from the company.
   */
  private TaxAtSourceSalaryConsumerType createTASResult(TaxAtSourceResultType tasResult) {
    TaxAtSourceSalaryConsumerType dorrenoResult = new TaxAtSourceSalaryConsumerType();
    // The canton string is converted through the enum's fromValue, so it has to match one of the
    // canton enum values.
    dorrenoResult.setTaxAtSourceCanton(CantonAddressType.fromValue(tasResult.getTaxAtSourceCanton()));
    dorrenoResult.setTaxAtSourceMunicipalityID(tasResult.getTaxAtSourceMunicipalityID());
    dorrenoResult.setCurrentMonth(tasResult.getCurrentMonth());
    // The current-confirmed marker is present exactly when a current month is present.
    dorrenoResult.setCurrentConfirmed(tasResult.getCurrentMonth() != null ? new EmptyType() : null);
    for (TaxAtSourceResultType.Correction correction : tasResult.getCorrection()) {
      CorrectionResultType dorrenoCorrection = new CorrectionResultType();
      // Reversal takes precedence. A correction with neither reversal nor awaited correction is
      // still added below, as an empty CorrectionResultType.
      if (correction.getReversal() != null) {
        dorrenoCorrection.setReversal(new ReversalResultType());
        dorrenoCorrection.getReversal().setMonth(correction.getReversal().getMonth());
        dorrenoCorrection.getReversal().setOld(createTASCorrection(correction.getReversal().getOld()));
        dorrenoCorrection.getReversal().setNew(createTASCorrection(correction.getReversal().getNew()));
        // A comment is only attached when it contains at least one notification, so empty comment
        // containers are dropped rather than emitted.
        if (correction.getReversal().getComment() != null && correction.getReversal().getComment().getNotification().size() > 0) {
          dorrenoCorrection.getReversal().setComment(transformResponseNotifications(correction.getReversal().getComment()));
        }
      } else if (correction.getAwaitCorrectionFromCompany() != null) {
        dorrenoCorrection.setAwaitCorrectionFromCompany(new AwaitCorrectionFromCompanyType());
        dorrenoCorrection.getAwaitCorrectionFromCompany().setValidAsOf(correction.getAwaitCorrectionFromCompany().getValidAsOf());
        dorrenoCorrection.getAwaitCorrectionFromCompany().setTaxAtSourceCategory(new TaxAtSourceCategoryType());
        dorrenoCorrection.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().setTaxAtSourceCode(correction.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().getTaxAtSourceCode());
        dorrenoCorrection.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().setCategoryOpen(correction.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().getCategoryOpen());
        // Blank or null predefined categories become null instead of being passed to fromValue.
        // This is the same rule used in createTASCorrection.
        dorrenoCorrection.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().setCategoryPredefined(StringUtils.hasText(correction.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().getCategoryPredefined()) ? CategoryPredefinedType.fromValue(correction.getAwaitCorrectionFromCompany().getTaxAtSourceCategory().getCategoryPredefined()) : null);
        if (correction.getAwaitCorrectionFromCompany().getComment() != null && correction.getAwaitCorrectionFromCompany().getComment().getNotification().size() > 0) {
          dorrenoCorrection.getAwaitCorrectionFromCompany().setComment(transformResponseNotifications(correction.getAwaitCorrectionFromCompany().getComment()));
        }
      }
      dorrenoResult.getCorrection().add(dorrenoCorrection);
    }
    return dorrenoResult;
  }

  /**
   * Converts one side (old or new) of a reversal. The tax-at-source category is always created and
   * dereferenced, so a correction without a category throws NullPointerException. The taxable
   * earning, ascertained taxable earning and tax amount are copied unchanged.
   */
  private TaxAtSourceBaseType createTASCorrection(TaxAtSourceCorrectionType correction) {
    TaxAtSourceBaseType dorreno = new TaxAtSourceBaseType();
    dorreno.setTaxAtSourceCategory(new TaxAtSourceCategoryType());
    dorreno.getTaxAtSourceCategory().setTaxAtSourceCode(correction.getTaxAtSourceCategory().getTaxAtSourceCode());
    dorreno.getTaxAtSourceCategory().setCategoryOpen(correction.getTaxAtSourceCategory().getCategoryOpen());
    dorreno.getTaxAtSourceCategory().setCategoryPredefined(StringUtils.hasText(correction.getTaxAtSourceCategory().getCategoryPredefined()) ? CategoryPredefinedType.fromValue(correction.getTaxAtSourceCategory().getCategoryPredefined()) : null);
    dorreno.setTaxableEarning(correction.getTaxableEarning());
    dorreno.setAscertainedTaxableEarning(correction.getAscertainedTaxableEarning());
    dorreno.setTaxAtSource(correction.getTaxAtSource());
    return dorreno;
  }

  /**
   * Adds up the salaries of the identified, unknown and missing persons, skipping any group that
   * is absent. For example, two identified persons with 1 and 2 results, one unknown person with 1
   * result and no missing group give 1 + 2 + 1 = 4 tax-at-source salary tags.
   */
  private TaxAtSourceSummaryType createTASSummary(GetResultIntegrationResult result) {
    TaxAtSourceSummaryType summaryType = new TaxAtSourceSummaryType();
    int salaryCount = 0;
    if (result.getGetResultIntegration().getGetResultStaff().getIdentified() != null)
      salaryCount += countSalaries(result.getGetResultIntegration().getGetResultStaff().getIdentified().getPerson());
    if (result.getGetResultIntegration().getGetResultStaff().getUnknown() != null)
      salaryCount += countSalaries(result.getGetResultIntegration().getGetResultStaff().getUnknown().getPerson());
    if (result.getGetResultIntegration().getGetResultStaff().getMissing() != null)
      salaryCount += countSalaries(result.getGetResultIntegration().getGetResultStaff().getMissing().getPerson());
    summaryType.setNumberOfTaxAtSourceSalaryTags(salaryCount);
    return summaryType;
  }

  /**
   * Sums the sizes of each person's result list. A person whose list is null contributes 0, and an
   * empty person list gives 0.
   */
  private int countSalaries(List<GetResultPersonType.Person> getResultPersons) {
    int salaryCount = 0;
    for(GetResultPersonType.Person personType : getResultPersons) {
      if(personType.getTaxAtSourceResults() != null) {
        salaryCount += personType.getTaxAtSourceResults().size();
      }
    }
    return salaryCount;
  }

}

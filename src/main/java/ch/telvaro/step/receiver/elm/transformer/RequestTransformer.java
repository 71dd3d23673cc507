/*
 * Contract for a domain's request transformer: each consumer request type (declaration, month
 * total, the two get-result requests and the two dialog requests) has an overload that maps it to
 * an integration-model object for the back end. The salary declare overload and both get-result
 * overloads may raise ApplicationException carrying the notification to answer with; the test
 * shows the UVG implementation raising code 3101 for get-result.
 */
package ch.telvaro.step.receiver.elm.transformer;

import ch.telvaro.step.shared.elm.bi.integration.Dialog;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerType;

/**
 * Turns the consumer requests of a domain into the integration model.
 */
public interface RequestTransformer {

	SalaryDeclarationIntegration transformSalaryDeclaration(DeclareSalaryConsumerType request) throws ApplicationException;

	/**
	 * Unlike the salary declare overload, this one declares no checked exception, so an
	 * implementation cannot report a rejection here as ApplicationException.
	 */
	SalaryDeclarationIntegration transformSalaryDeclaration(DeclareMonthTotalConsumerType request);

	GetResultIntegrationType tansformGetResult(GetResultFromDeclareSalaryConsumerType request) throws ApplicationException;

	GetResultIntegrationType tansformGetResult(GetResultFromDeclareMonthTotalConsumerType request) throws ApplicationException;

	/**
	 * Both dialog overloads produce the same Dialog type, so the back end handles fetching a
	 * dialog and replying to it through one model.
	 */
	Dialog transformDialog(GetDialogConsumerType request);

	Dialog transformDialog(ReplyDialogConsumerType request);
}

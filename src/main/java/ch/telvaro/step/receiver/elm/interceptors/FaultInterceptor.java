/*
 * Turns failures of the salary declaration consumer service into SOAP faults and fault payloads.
 * On the way out, handleMessage looks at the exception attached to a CXF message. It lets a
 * SalaryDeclarationConsumerFault with its own message through and replaces any other cause with a
 * generic "service unavailable" SoapFault. The public createFault and throwFault build a
 * SalaryDeclarationConsumerFaultType either from an ApplicationException with error, warning and
 * info lists, or from a single internal Notification. Both paths start from the same private
 * skeleton, which copies identifiers from the request contexts and the injected UserAgent, and
 * then fill in the fault state.
 */
package ch.telvaro.step.receiver.elm.interceptors;

import ch.telvaro.step.receiver.elm.UserAgent;
import ch.telvaro.step.receiver.interceptors.AbstractFaultInterceptor;
import ch.telvaro.step.shared.Notification;
import ch.telvaro.step.shared.bi.integration.NotificationType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.dorreno.schema.common._20200220.common.FaultCodeType;
import ch.dorreno.schema.common._20200220.common.FaultStateType;
import ch.dorreno.schema.common._20200220.common.LanguageCodeType;
import ch.dorreno.schema.common._20200220.common.NotificationsType;
import ch.dorreno.schema.common._20200220.common.QualityLevelType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ConsumerResponseContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DistributorRequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.SalaryDeclarationConsumerFaultType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerFault;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.FaultContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.RequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.SalaryDeclarationFaultType;

import java.math.BigInteger;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.binding.soap.SoapMessage;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("elmFaultInterceptor")
public class FaultInterceptor extends AbstractFaultInterceptor {

	protected static final Log LOG = LogFactory.getLog(FaultInterceptor.class);

	/**
	 * Supplies the user agent type and institution name written into every fault context, so it
	 * must be injected before any fault is built.
	 */
	@Resource
	private UserAgent userAgent;

	public FaultInterceptor() {
		super("user-logical");
	}

	@Override
	public void handleMessage(SoapMessage message) {
		Exception e = message.getContent(Exception.class);
		// A message with no attached exception is left untouched, so normal responses pass
		// straight through.
		if (e == null) {
			return;
		}

		// Only the cause is examined; an exception without a cause is left as it is rather than
		// replaced.
		Throwable throwable = e.getCause();
		if (throwable == null) {
			return;
		}
		// Logs only the top stack frame of the cause, which is where it was thrown.
		LOG.debug("ApplicationException: " + throwable.getStackTrace()[0].toString());
		// The else branch catches two cases: a consumer fault whose message is "service
		// unavailable", and any other cause type, such as a runtime error.
		if (throwable instanceof SalaryDeclarationConsumerFault && !throwable.getMessage().equals("service unavailable")) {
			LOG.info(e.getMessage());
		} else {
			// replace exception with service unavailable soap fault exception
			message.setContent(Exception.class, new SoapFault("service unavailable", message.getVersion().getReceiver()));
		}
	}

	/**
	 * Converts an ApplicationException into the fault payload. An exception with no errors is not
	 * a reportable rejection. It is thrown as a "service unavailable" consumer fault, a message
	 * that handleMessage does not pass through.
	 */
	public SalaryDeclarationConsumerFaultType createFault(DistributorRequestContextType distributorContext, RequestContextType context, ApplicationException exception)
			throws SalaryDeclarationConsumerFault {

		if (exception.getErrors().size() == 0) {
			throw new SalaryDeclarationConsumerFault("service unavailable");
		} else {

			SalaryDeclarationConsumerFaultType faultType = createFaultType(distributorContext, context);

			// Set the faultCode according to the first error's qualityLevel
			switch (exception.getErrors().get(0).getQualityLevel()) {
				case VALIDITY:
					faultType.getSalaryDeclarationFault().getFaultState().setCode(FaultCodeType.NOT_VALID);
					break;
				case PLAUSIBILITY:
					faultType.getSalaryDeclarationFault().getFaultState().setCode(FaultCodeType.NOT_PLAUSIBLE);
					break;
				// Only the first error decides the code. For example, errors ordered PLAUSIBILITY
				// then VALIDITY yield NOT_PLAUSIBLE.
				default:
					faultType.getSalaryDeclarationFault().getFaultState().setCode(FaultCodeType.NOT_ACCEPTED);
			}

			// Every list is converted with the request's language code, so generated descriptions
			// match the caller's language.
			NotificationsType errors = new NotificationsType();
			for (NotificationType notification : exception.getErrors()) {
				errors.getNotification().add(createNotification(notification, context.getLanguageCode()));
			}

			// Empty lists become null instead of an empty element. Errors is never empty in this
			// branch, but warnings and infos may be. For example, one error, two warnings and no
			// infos give an error list of one, a warning list of two and a null info.
			faultType.getSalaryDeclarationFault().getFaultState().setError(errors.getNotification().size() > 0 ? errors : null);

			NotificationsType warnings = new NotificationsType();
			for (NotificationType notification : exception.getWarnings()) {
				warnings.getNotification().add(createNotification(notification, context.getLanguageCode()));
			}
			faultType.getSalaryDeclarationFault().getFaultState().setWarning(warnings.getNotification().size() > 0 ? warnings : null);

			NotificationsType infos = new NotificationsType();
			for (NotificationType notification : exception.getInfos()) {
				infos.getNotification().add(createNotification(notification, context.getLanguageCode()));
			}
			faultType.getSalaryDeclarationFault().getFaultState().setInfo(infos.getNotification().size() > 0 ? infos : null);

			return faultType;
		}
	}

	/**
	 * Despite its name, this only builds and returns the fault, and the caller must throw it. The
	 * exception message and the single error's description come from the same createDescription
	 * arguments.
	 */
	public SalaryDeclarationConsumerFault throwFault(Notification notification, DistributorRequestContextType distributorContext, RequestContextType context) {
		return new SalaryDeclarationConsumerFault(createDescription(notification.getDorrenoID(), notification.getStepID(),
				context.getLanguageCode().value()), createFaultType(notification, distributorContext, context));
	}

	/**
	 * Fault for a single internal notification: always NOT_ACCEPTED with exactly one
	 * ACCEPTANCE-level error whose code is the notification's dorreno ID.
	 */
	private SalaryDeclarationConsumerFaultType createFaultType(Notification notification, DistributorRequestContextType distributorContext, RequestContextType context) {

		SalaryDeclarationConsumerFaultType faultType = createFaultType(distributorContext, context);

		faultType.getSalaryDeclarationFault().getFaultState().setCode(FaultCodeType.NOT_ACCEPTED);

		faultType.getSalaryDeclarationFault().getFaultState().setError(new NotificationsType());
		// The schema NotificationType is fully qualified because the imported simple name refers
		// to the internal integration type.
		faultType.getSalaryDeclarationFault().getFaultState().getError().getNotification().add(new ch.dorreno.schema.common._20200220.common.NotificationType());
		faultType.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).setDescription(createDescription(notification.getDorrenoID(), notification.getStepID(),
				context.getLanguageCode().value()));
		// The description code is the numeric dorreno ID; the step ID only feeds the description
		// text.
		faultType.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).setDescriptionCode(BigInteger.valueOf(notification.getDorrenoID()));
		faultType.getSalaryDeclarationFault().getFaultState().getError().getNotification().get(0).setQualityLevel(QualityLevelType.ACCEPTANCE);
		return faultType;
	}

	/**
	 * Maps one internal notification to the schema type. The remapping below changes the caller's
	 * notification object itself, so the exception's lists hold the ERROR_3800 code afterwards.
	 */
	private ch.dorreno.schema.common._20200220.common.NotificationType createNotification(NotificationType notification, LanguageCodeType language) {
		// ERROR_1800 is reported with the description code of ERROR_3800
		if (notification.getDescriptionCode().equals(BigInteger.valueOf(Notification.ERROR_1800.getDorrenoID()))) {
			notification.setDescriptionCode(BigInteger.valueOf(Notification.ERROR_3800.getDorrenoID()));
		}
		ch.dorreno.schema.common._20200220.common.NotificationType notificationType = new ch.dorreno.schema.common._20200220.common.NotificationType();
		// Quality levels are matched by their string value, so both enums must share the same
		// values.
		notificationType.setQualityLevel(QualityLevelType.fromValue(notification.getQualityLevel().value()));
		notificationType.setDescriptionCode(notification.getDescriptionCode());
		// An explicit description wins. Otherwise one is generated from the description code and
		// sub code, which requires the code to fit in an int because it is parsed with
		// Integer.valueOf.
		notificationType.setDescription(StringUtils.hasText(notification.getDescription()) ? notification.getDescription()
				: createDescription(Integer.valueOf(notification.getDescriptionCode().toString()), notification.getSubCode(), language.value()));
		return notificationType;
	}

	/**
	 * Builds the shared skeleton. Request IDs and the test case come from the incoming contexts,
	 * the responder is identified through the UserAgent, and the fault state is left empty for
	 * callers to fill.
	 */
	private SalaryDeclarationConsumerFaultType createFaultType(DistributorRequestContextType distributorContext, RequestContextType context) {

		SalaryDeclarationConsumerFaultType faultType = new SalaryDeclarationConsumerFaultType();
		faultType.setConsumerFaultContext(new ConsumerResponseContextType());
		faultType.getConsumerFaultContext().setDistributorRequestID(distributorContext.getDistributorRequestID());
		// A fault produces no real response, so both response IDs are the literal "n/a".
		faultType.getConsumerFaultContext().setConsumerResponseID("n/a");
		faultType.getConsumerFaultContext().setTestCase(context.getTestCase());
		faultType.setSalaryDeclarationFault(new SalaryDeclarationFaultType());
		faultType.getSalaryDeclarationFault().setFaultContext(new FaultContextType());
		faultType.getSalaryDeclarationFault().getFaultContext().setUserAgent(userAgent.getUserAgentType());
		faultType.getSalaryDeclarationFault().getFaultContext().setInstitutionName(userAgent.getInstitution());
		faultType.getSalaryDeclarationFault().getFaultContext().setTransmissionDate(context.getTransmissionDate());
		faultType.getSalaryDeclarationFault().getFaultContext().setRequestID(context.getRequestID());
		faultType.getSalaryDeclarationFault().getFaultContext().setResponseID("n/a");
		faultType.getSalaryDeclarationFault().getFaultContext().setTestCase(context.getTestCase());
		faultType.getSalaryDeclarationFault().setFaultState(new FaultStateType());
		return faultType;
	}
}

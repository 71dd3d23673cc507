package ch.telvaro.step.receiver.elm.transformer;

import ch.telvaro.step.shared.bi.integration.AddressType;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.NotificationType;
import ch.telvaro.step.shared.bi.integration.NotificationsType;
import ch.telvaro.step.shared.bi.integration.QualityLevelType;

/**
 * Base of the transformers: the domain and the parts both directions share.
 */
public abstract class AbstractTransformer {

	/**
	 * @return the domain this transformer serves
	 */
	public abstract DomainType getDomain();

	/**
	 * @param notifications notifications of a request, may be null
	 * @return the same in the integration model, null for null
	 */
	protected NotificationsType transformRequestNotifications(ch.dorreno.schema.common._20200220.common.NotificationsType notifications) {
		// A missing notifications element stays missing rather than becoming an empty list.
		if (notifications == null) {
			return null;
		}
		NotificationsType result = new NotificationsType();
		// An empty list yields an empty NotificationsType, not null.
		for (ch.dorreno.schema.common._20200220.common.NotificationType tNotification : notifications.getNotification()) {
			NotificationType notification = new NotificationType();
			// The two quality-level enums are matched by their value strings, so both must define
			// the same values.
			notification.setQualityLevel(QualityLevelType.fromValue(tNotification.getQualityLevel().value()));
			notification.setDescriptionCode(tNotification.getDescriptionCode());
			notification.setDescription(tNotification.getDescription());
			result.getNotification().add(notification);
		}
		return result;
	}

	/**
	 * @param notifications notifications of the integration model, may be null
	 * @return the same for an answer, null for null
	 */
	protected ch.dorreno.schema.common._20200220.common.NotificationsType transformResponseNotifications(NotificationsType notifications) {
		// Null passes through as null, so an answer leaves out info or warning when the back end
		// has none.
		if (notifications == null) {
			return null;
		}
		ch.dorreno.schema.common._20200220.common.NotificationsType result = new ch.dorreno.schema.common._20200220.common.NotificationsType();
		// Only quality level, description code and description are copied; the integration
		// sub-code does not reach the answer.
		for (NotificationType notification : notifications.getNotification()) {
			ch.dorreno.schema.common._20200220.common.NotificationType tNotification = new ch.dorreno.schema.common._20200220.common.NotificationType();
			tNotification.setQualityLevel(ch.dorreno.schema.common._20200220.common.QualityLevelType.fromValue(notification.getQualityLevel().value()));
			tNotification.setDescriptionCode(notification.getDescriptionCode());
			tNotification.setDescription(notification.getDescription());
			result.getNotification().add(tNotification);
		}
		return result;
	}

	/**
	 * @param tAddress address of a request
	 * @return the same in the integration model
	 */
	protected AddressType transformAddress(ch.dorreno.schema.common._20200220.common.AddressType tAddress) {
		// tAddress must not be null; unlike the notification methods this one has no null check.
		AddressType address = new AddressType();
		address.setStreet(tAddress.getStreet());
		address.setZIPCode(tAddress.getZIPCode());
		address.setCity(tAddress.getCity());
		return address;
	}
}

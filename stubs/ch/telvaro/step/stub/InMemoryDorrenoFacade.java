package ch.telvaro.step.stub;

import ch.telvaro.step.shared.bi.DorrenoFacade;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.LanguageCodeType;
import ch.telvaro.step.shared.bi.integration.MaintenanceType;
import ch.telvaro.step.shared.bi.integration.MessageType;
import ch.telvaro.step.shared.bi.integration.PingIntegrationResponse;
import ch.telvaro.step.shared.bi.integration.ProcessType;
import ch.telvaro.step.shared.util.XMLUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Stand-in for the back-end server, which can't be had here: answers the maintenance window of the
 * settings stub.maintenance.start, .end and .messages ("de:text|fr:text"), none if no start is set.
 */
@Component("dorrenoFacade")
public class InMemoryDorrenoFacade implements DorrenoFacade {

	@Value("${stub.maintenance.start:}")
	private String start;

	@Value("${stub.maintenance.end:}")
	private String end;

	@Value("${stub.maintenance.messages:}")
	private String messages;

	@Override
	public PingIntegrationResponse pingIntegration(ProcessType process, DomainType domain) {
		PingIntegrationResponse response = new PingIntegrationResponse();
		if (!start.isEmpty()) {
			MaintenanceType maintenance = new MaintenanceType();
			maintenance.setStart(XMLUtils.getXMLGregorianCalendar(start));
			maintenance.setEnd(XMLUtils.getXMLGregorianCalendar(end));
			for (String text : StringUtils.delimitedListToStringArray(messages, "|")) {
				MessageType message = new MessageType();
				message.setLanguage(LanguageCodeType.fromValue(text.substring(0, text.indexOf(':'))));
				message.setValue(text.substring(text.indexOf(':') + 1));
				maintenance.getMessages().add(message);
			}
			response.setMaintenance(maintenance);
		}
		return response;
	}
}

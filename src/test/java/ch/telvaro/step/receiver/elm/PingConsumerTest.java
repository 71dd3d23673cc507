/*
 * Checks the receiver's ping answer: the shared server must report its user agent, a timestamp and
 * no planned maintenance, while a server started with the stub.maintenance.* system properties set
 * must report that window and its messages. The maintenance cases start and stop their own server.
 * The properties are set before it starts and cleared after it stops, so the shared server and
 * later tests do not see them.
 */
package ch.telvaro.step.receiver.elm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dorreno.schema.common._20200220.common.LanguageCodeType;
import ch.dorreno.schema.common._20200220.common.PingConsumerResponseType;
import ch.dorreno.schema.common._20200220.common.PingConsumerType;
import ch.dorreno.schema.common._20200220.common.PlannedMaintenanceType;

import org.junit.jupiter.api.Test;

class PingConsumerTest {

	@Test
	void answersUserAgentAndNoPlannedMaintenance() throws Exception {
		// The shared server is started without maintenance properties, so it must send the
		// NoPlannedMaintenance marker and leave PlannedMaintenance out.
		PingConsumerResponseType response = ReceiverServer.shared().client().pingConsumer(new PingConsumerType());

		assertEquals("receiver-elm", response.getUserAgent().getName());
		assertNotNull(response.getTimestamp());
		assertNotNull(response.getNoPlannedMaintenance());
		assertNull(response.getPlannedMaintenance());
	}

	@Test
	void answersTheMaintenanceWindowOfTheSettings() throws Exception {
		// The messages setting holds language:text pairs separated by "|"; the second pair is
		// French, so message index 1 must be FR with "Maintenance".
		PlannedMaintenanceType maintenance = plannedMaintenance("de:Wartung|fr:Maintenance");

		assertEquals("2026-12-24T18:00:00", maintenance.getStart().toXMLFormat());
		assertEquals("2026-12-25T06:00:00", maintenance.getEnd().toXMLFormat());
		assertEquals(2, maintenance.getProducerMessages().getMessage().size());
		assertEquals(LanguageCodeType.FR, maintenance.getProducerMessages().getMessage().get(1).getLanguage());
		assertEquals("Maintenance", maintenance.getProducerMessages().getMessage().get(1).getValue());
	}

	@Test
	void answersAMaintenanceWindowWithoutMessages() throws Exception {
		// An empty messages setting still yields the window, with an empty producer message list
		// rather than a missing one.
		PlannedMaintenanceType maintenance = plannedMaintenance("");

		assertEquals("2026-12-25T06:00:00", maintenance.getEnd().toXMLFormat());
		assertTrue(maintenance.getProducerMessages().getMessage().isEmpty());
	}

	/**
	 * @param messages the stub's maintenance messages setting
	 * @return the planned maintenance a server answers with a window and these messages set
	 */
	private static PlannedMaintenanceType plannedMaintenance(String messages) throws Exception {
		// These are set before start() so that the new server's context can read them.
		System.setProperty("stub.maintenance.start", "2026-12-24T18:00:00");
		System.setProperty("stub.maintenance.end", "2026-12-25T06:00:00");
		System.setProperty("stub.maintenance.messages", messages);
		ReceiverServer server = ReceiverServer.start();
		try {
			return server.client().pingConsumer(new PingConsumerType()).getPlannedMaintenance();
		} finally {
			server.stop();
			System.clearProperty("stub.maintenance.start");
			System.clearProperty("stub.maintenance.end");
			System.clearProperty("stub.maintenance.messages");
		}
	}
}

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
		PingConsumerResponseType response = ReceiverServer.shared().client().pingConsumer(new PingConsumerType());

		assertEquals("receiver-elm", response.getUserAgent().getName());
		assertNotNull(response.getTimestamp());
		assertNotNull(response.getNoPlannedMaintenance());
		assertNull(response.getPlannedMaintenance());
	}

	@Test
	void answersTheMaintenanceWindowOfTheSettings() throws Exception {
		System.setProperty("stub.maintenance.start", "2026-12-24T18:00:00");
		System.setProperty("stub.maintenance.end", "2026-12-25T06:00:00");
		System.setProperty("stub.maintenance.messages", "de:Wartung|fr:Maintenance");
		ReceiverServer server = ReceiverServer.start();
		try {
			PlannedMaintenanceType maintenance = server.client().pingConsumer(new PingConsumerType()).getPlannedMaintenance();

			assertEquals("2026-12-24T18:00:00", maintenance.getStart().toXMLFormat());
			assertEquals("2026-12-25T06:00:00", maintenance.getEnd().toXMLFormat());
			assertEquals(2, maintenance.getProducerMessages().getMessage().size());
			assertEquals(LanguageCodeType.FR, maintenance.getProducerMessages().getMessage().get(1).getLanguage());
			assertEquals("Maintenance", maintenance.getProducerMessages().getMessage().get(1).getValue());
		} finally {
			server.stop();
			System.clearProperty("stub.maintenance.start");
			System.clearProperty("stub.maintenance.end");
			System.clearProperty("stub.maintenance.messages");
		}
	}

	@Test
	void answersAMaintenanceWindowWithoutMessages() throws Exception {
		System.setProperty("stub.maintenance.start", "2026-12-24T18:00:00");
		System.setProperty("stub.maintenance.end", "2026-12-25T06:00:00");
		ReceiverServer server = ReceiverServer.start();
		try {
			PlannedMaintenanceType maintenance = server.client().pingConsumer(new PingConsumerType()).getPlannedMaintenance();

			assertEquals("2026-12-25T06:00:00", maintenance.getEnd().toXMLFormat());
			assertTrue(maintenance.getProducerMessages().getMessage().isEmpty());
		} finally {
			server.stop();
			System.clearProperty("stub.maintenance.start");
			System.clearProperty("stub.maintenance.end");
		}
	}
}

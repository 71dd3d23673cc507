package ch.telvaro.step.shared.bi;

import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.bi.integration.PingIntegrationResponse;
import ch.telvaro.step.shared.bi.integration.ProcessType;

/**
 * The back end's answers common to all processes.
 */
public interface DorrenoFacade {

	/**
	 * @param process the process asked about
	 * @param domain the domain asked about
	 * @return the planned maintenance, if any
	 */
	PingIntegrationResponse pingIntegration(ProcessType process, DomainType domain);
}

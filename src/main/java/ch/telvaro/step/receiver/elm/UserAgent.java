/*
 * Spring bean holding four values injected from elm.* properties at startup; getUserAgentType
 * packages three of them for answers, and the institution is exposed on its own.
 */
package ch.telvaro.step.receiver.elm;

import ch.dorreno.schema.common._20200220.common.UserAgentType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * How this receiver names itself in its answers, from the settings.
 */
@Component("userAgent")
public class UserAgent {

	@Value("${elm.userAgent.producer}")
	private String producer;

	@Value("${elm.userAgent.name}")
	private String name;

	@Value("${elm.userAgent.version}")
	private String version;

	@Value("${elm.institution}")
	private String institution;

	/**
	 * Builds a fresh UserAgentType on each call, so a caller may change the returned object
	 * without affecting later answers.
	 */
	public UserAgentType getUserAgentType() {
		UserAgentType userAgent = new UserAgentType();
		userAgent.setProducer(producer);
		userAgent.setName(name);
		userAgent.setVersion(version);
		return userAgent;
	}

	public String getInstitution() {
		return institution;
	}
}

package ch.telvaro.step.receiver.interceptors;

import java.io.IOException;
import java.util.Properties;

import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Base of the fault interceptors: describes a notification code from descriptions.properties.
 */
public abstract class AbstractFaultInterceptor extends AbstractSoapInterceptor {

	private static final Properties DESCRIPTIONS;

	static {
		try {
			// Loaded once, when the class is first used. A read failure fails class
			// initialisation, so no fault interceptor can be built.
			DESCRIPTIONS = PropertiesLoaderUtils.loadAllProperties("descriptions.properties");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected AbstractFaultInterceptor(String phase) {
		super(phase);
	}

	/**
	 * The file holds one text a code; the language has no text of its own yet.
	 *
	 * @param code dorreno description code
	 * @param subCode the step's ID of the case
	 * @param language language code of the request
	 * @return the text of the code followed by code and sub-code
	 */
	protected String createDescription(Integer code, Integer subCode, String language) {
		// A code missing from the file gives the text "null". For example, code 3800 with sub-code
		// 2 ends in " (3800/2)".
		return DESCRIPTIONS.getProperty(String.valueOf(code)) + " (" + code + "/" + subCode + ")";
	}
}

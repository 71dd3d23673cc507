/*
 * Acts as a JAX-WS client for the salary declaration consumer web service, extending
 * javax.xml.ws.Service with a default WSDL URL and the service and port qualified names. The
 * default WSDL URL is resolved once in a static initializer. Every constructor hands either a
 * given WSDL URL and service name or these defaults to Service, optionally with features. The two
 * getters ask Service for a typed proxy of the single consumer port.
 */
package ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SalaryDeclarationConsumerService", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerService", wsdlLocation =
		"file:/home/devuser/projects/telvaro/step/tags/dorrenoAdapter-3.0_5d-RC3-20231026/receiver/receiver-elm/src/main/resources/20200220/SalaryDeclarationConsumerService.wsdl")
public class SalaryDeclarationConsumerService
		extends Service {

	/**
	 * Stays null when the default URL cannot be parsed, so the no-WSDL-argument constructors then
	 * pass null to Service.
	 */
	public final static URL WSDL_LOCATION;
	public final static QName SERVICE = new QName("http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerService",
			"SalaryDeclarationConsumerService");

	/**
	 * Port name that getPort looks up in the WSDL, so it must match the port declared there.
	 */
	public final static QName SalaryDeclarationConsumer = new QName("http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerService",
			"SalaryDeclarationConsumer");

	static {
		URL url = null;
		try {
			// The URL constructor only checks syntax and protocol, so a missing file is not
			// detected here but later, when Service reads the WSDL.
			url = new URL("file:/home/devuser/projects/telvaro/step/tags/dorrenoAdapter-3.0_5d-RC3-20231026/receiver/receiver-elm/src/main/resources/20200220/SalaryDeclarationConsumerService.wsdl");
		} catch (MalformedURLException e) {
			// The failure is logged at INFO and not rethrown, so class loading still succeeds and
			// WSDL_LOCATION is left null.
			Logger.getLogger(SalaryDeclarationConsumerService.class.getName())
					.log(Level.INFO,
							"Can not initialize the default wsdl from {0}",
							"file:/home/devuser/projects/telvaro/step/tags/dorrenoAdapter-3.0_5d-RC3-20231026/receiver/receiver-elm/src/main/resources/20200220/SalaryDeclarationConsumerService.wsdl");
		}
		// Assigned after the try block so the static final field gets exactly one value on both
		// paths.
		WSDL_LOCATION = url;
	}

	public SalaryDeclarationConsumerService(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public SalaryDeclarationConsumerService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	/**
	 * Uses the default WSDL URL and service name.
	 */
	public SalaryDeclarationConsumerService() {
		super(WSDL_LOCATION, SERVICE);
	}

	/**
	 * Features given here apply to the whole service instance, with the default WSDL URL and
	 * service name.
	 */
	public SalaryDeclarationConsumerService(WebServiceFeature ... features) {
		super(WSDL_LOCATION, SERVICE, features);
	}

	public SalaryDeclarationConsumerService(URL wsdlLocation, WebServiceFeature ... features) {
		super(wsdlLocation, SERVICE, features);
	}

	public SalaryDeclarationConsumerService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * 
	 * @return returns SalaryDeclarationConsumerPort
	 */
	@WebEndpoint(name = "SalaryDeclarationConsumer")
	public SalaryDeclarationConsumerPort getSalaryDeclarationConsumer() {
		// The port qualified name and the SEI class together select which port the proxy binds to.
		return super.getPort(SalaryDeclarationConsumer, SalaryDeclarationConsumerPort.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
	 * @return returns SalaryDeclarationConsumerPort
	 */
	@WebEndpoint(name = "SalaryDeclarationConsumer")
	public SalaryDeclarationConsumerPort getSalaryDeclarationConsumer(WebServiceFeature... features) {
		// Features passed here configure only the returned proxy.
		return super.getPort(SalaryDeclarationConsumer, SalaryDeclarationConsumerPort.class, features);
	}

}

/*
 * Carries a service fault: JAX-WS, through @WebFault, maps a SOAP fault whose detail element has
 * the given name and namespace to this checked exception and back, holding the detail bean as
 * fault info.
 */
package ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice;

import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.SalaryDeclarationConsumerFaultType;

import javax.xml.ws.WebFault;

/**
 * The fault of all operations but PingConsumer; its detail is the fault info.
 */
@WebFault(name = "SalaryDeclarationConsumerFault", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer")
public class SalaryDeclarationConsumerFault extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the message-only constructor is used, so callers of getFaultInfo must allow
	 * for null.
	 */
	private SalaryDeclarationConsumerFaultType faultInfo;

	public SalaryDeclarationConsumerFault(String message) {
		super(message);
	}

	public SalaryDeclarationConsumerFault(String message, SalaryDeclarationConsumerFaultType faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public SalaryDeclarationConsumerFaultType getFaultInfo() {
		return faultInfo;
	}
}

/*
 * Declares the SOAP contract of the consumer service for JAX-WS: seven operations, each taking one
 * body element and answering with one. With BARE parameter style, the single Java parameter is the
 * whole body element named in @WebParam, and the return value is the element named in @WebResult;
 * both use the part name "parameters". The @XmlSeeAlso list registers the object factories of four
 * schema packages, so the JAXB context can bind types that occur only nested inside the operation
 * elements. Every operation except the ping declares SalaryDeclarationConsumerFault.
 */
package ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice;

import ch.dorreno.schema.common._20200220.common.PingConsumerResponseType;
import ch.dorreno.schema.common._20200220.common.PingConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerResponseType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerType;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The port type of the consumer service: document/literal, one element in and one out per operation.
 */
@WebService(targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerService", name = "SalaryDeclarationConsumerPort")
@XmlSeeAlso({ch.dorreno.schema.common._20200220.common.ObjectFactory.class, ch.dorreno.schema.sd._20200220.salarydeclaration.ObjectFactory.class,
		ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.ObjectFactory.class, ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SalaryDeclarationConsumerPort {

	// The ping's request and answer elements belong to the common schema namespace rather than the
	// container namespace the other operations use, and the ping declares no checked fault.
	@WebMethod(operationName = "PingConsumer")
	@WebResult(name = "PingConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/common/20200220/Common", partName = "parameters")
	PingConsumerResponseType pingConsumer(
			@WebParam(partName = "parameters", name = "PingConsumer", targetNamespace = "http://www.dorreno.ch/schema/common/20200220/Common") PingConsumerType body);

	// Takes a whole salary declaration; the answer built for it carries a job state per domain,
	// whose success part holds the key and password used to fetch the outcome later, as the
	// transformer test shows for TAC and TAX.
	@WebMethod(operationName = "DeclareSalaryConsumer")
	@WebResult(name = "DeclareSalaryConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	DeclareSalaryConsumerResponseType declareSalaryConsumer(
			@WebParam(partName = "parameters", name = "DeclareSalaryConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") DeclareSalaryConsumerType parameters)
			throws SalaryDeclarationConsumerFault;

	// The get-result partner of the declare operation above: its request carries credentials and
	// one domain identification, and Addressee checks that identification to decide whether this
	// receiver is addressed.
	@WebMethod(operationName = "GetResultFromDeclareSalaryConsumer")
	@WebResult(name = "GetResultFromDeclareSalaryConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	GetResultFromDeclareSalaryConsumerResponseType getResultFromDeclareSalaryConsumer(
			@WebParam(partName = "parameters", name = "GetResultFromDeclareSalaryConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") GetResultFromDeclareSalaryConsumerType parameters)
			throws SalaryDeclarationConsumerFault;

	// Clients match on the element names and namespaces in these annotations, not on the Java
	// method names; renaming the method changes nothing for callers, while editing an annotation
	// breaks existing clients.
	@WebMethod(operationName = "DeclareMonthTotalConsumer")
	@WebResult(name = "DeclareMonthTotalConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	DeclareMonthTotalConsumerResponseType declareMonthTotalConsumer(
			@WebParam(partName = "parameters", name = "DeclareMonthTotalConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") DeclareMonthTotalConsumerType parameters)
			throws SalaryDeclarationConsumerFault;

	// Fetches the outcome of a month-total declaration; RequestTransformer maps its request to the
	// same GetResultIntegrationType that the salary get-result uses and that the facade's
	// findResult takes.
	@WebMethod(operationName = "GetResultFromDeclareMonthTotalConsumer")
	@WebResult(name = "GetResultFromDeclareMonthTotalConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	GetResultFromDeclareMonthTotalConsumerResponseType getResultFromDeclareMonthTotalConsumer(
			@WebParam(partName = "parameters", name = "GetResultFromDeclareMonthTotalConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") GetResultFromDeclareMonthTotalConsumerType parameters)
			throws SalaryDeclarationConsumerFault;

	// RequestTransformer maps both dialog operations, this one and the reply below, to the same
	// Dialog integration type.
	@WebMethod(operationName = "GetDialogConsumer")
	@WebResult(name = "GetDialogConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	GetDialogConsumerResponseType getDialogConsumer(
			@WebParam(partName = "parameters", name = "GetDialogConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") GetDialogConsumerType parameters)
			throws SalaryDeclarationConsumerFault;

	// The reply carries the consumer's answer to a dialog and fails with the same fault type as
	// the other operations.
	@WebMethod(operationName = "ReplyDialogConsumer")
	@WebResult(name = "ReplyDialogConsumerResponse", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer", partName = "parameters")
	ReplyDialogConsumerResponseType replyDialogConsumer(
			@WebParam(partName = "parameters", name = "ReplyDialogConsumer", targetNamespace = "http://www.dorreno.ch/schema/sd/20200220/SalaryDeclarationConsumerContainer") ReplyDialogConsumerType parameters)
			throws SalaryDeclarationConsumerFault;
}

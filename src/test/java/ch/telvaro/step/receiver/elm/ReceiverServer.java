package ch.telvaro.step.receiver.elm;

import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerPort;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumerservice.SalaryDeclarationConsumerService;

import javax.xml.ws.BindingProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The war's own web.xml in an embedded Jetty on a free port, and a client of it.
 */
final class ReceiverServer {

	/**
	 * Guarded by the synchronized shared(), and never stopped by these tests.
	 */
	private static ReceiverServer shared;

	private final Server server;

	private final WebAppContext webApp;

	private ReceiverServer(Server server, WebAppContext webApp) {
		this.server = server;
		this.webApp = webApp;
	}

	/**
	 * @return the server all tests share, started on first use
	 */
	static synchronized ReceiverServer shared() throws Exception {
		if (shared == null) {
			shared = start();
		}
		return shared;
	}

	static ReceiverServer start() throws Exception {
		// Port 0 lets the system pick a free port; client() reads the real one back from the first
		// connector.
		Server server = new Server(0);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading gives the web app the test's own classes, so bean() results cast to
		// test-visible types.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		return new ReceiverServer(server, webApp);
	}

	void stop() throws Exception {
		server.stop();
	}

	/**
	 * @return a client made with the service class, the WSDL from the classpath
	 */
	SalaryDeclarationConsumerPort client() {
		// Each call builds a new port, so a request-context change made on one client stays on
		// that client.
		SalaryDeclarationConsumerPort port = new SalaryDeclarationConsumerService(getClass().getResource("/20200220/SalaryDeclarationConsumerService.wsdl"))
				.getSalaryDeclarationConsumer();
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
				"http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/services/SalaryDeclarationConsumer");
		return port;
	}

	/**
	 * @return a bean of the program's Spring context
	 */
	<T> T bean(String name, Class<T> type) {
		// Throws if there is no root context or no bean of that name and type.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(webApp.getServletContext()).getBean(name, type);
	}
}

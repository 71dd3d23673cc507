package ch.telvaro.step.stub;

import ch.telvaro.step.shared.IDGenerator;
import ch.telvaro.step.shared.bi.integration.DomainType;
import ch.telvaro.step.shared.elm.bi.SalaryDeclarationFacade;
import ch.telvaro.step.shared.elm.bi.integration.CredentialsType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultStaffType;
import ch.telvaro.step.shared.elm.bi.integration.ProcessCheckerResultType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegrationResult;
import ch.telvaro.step.shared.elm.bi.integration.TaxResultType;
import ch.telvaro.step.shared.exception.NotFoundException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the back-end server, which can't be had here: keeps the declarations in memory.
 */
@Component("salaryDeclarationFacade")
public class InMemorySalaryDeclarationFacade implements SalaryDeclarationFacade {

	private final Map<String, Stored> declarations = new ConcurrentHashMap<String, Stored>();

	@Override
	public SalaryDeclarationIntegrationResult saveSalaryDeclaration(SalaryDeclarationIntegration salaryDeclaration, String soapRequest) {
		CredentialsType credentials = new CredentialsType();
		credentials.setKey(IDGenerator.getInstance().getNextId("KEY-"));
		credentials.setPassword(UUID.randomUUID().toString());
		declarations.put(credentials.getKey(), new Stored(salaryDeclaration, soapRequest, credentials.getPassword()));

		SalaryDeclarationIntegrationResult result = new SalaryDeclarationIntegrationResult();
		result.setResponseID(salaryDeclaration.getDistributorRequest().getConsumerResponseID());
		result.setProcessCheckerResult(new ProcessCheckerResultType());
		if (salaryDeclaration.getDomain() == DomainType.TAX) {
			result.getProcessCheckerResult().setTaxResult(new TaxResultType());
			result.getProcessCheckerResult().getTaxResult().setResult(credentials);
		} else {
			result.getProcessCheckerResult().setResult(credentials);
		}
		return result;
	}

	@Override
	public GetResultIntegrationResult findResult(GetResultIntegrationType getResult, String soapRequest) throws NotFoundException {
		Stored stored = declarations.get(getResult.getKey());
		if (stored == null || !stored.password.equals(getResult.getPassword()) || stored.declaration.getDomain() != getResult.getDomain()) {
			throw new NotFoundException("No declaration for key " + getResult.getKey());
		}
		getResult.setGetResultStaff(new GetResultStaffType());
		GetResultIntegrationResult result = new GetResultIntegrationResult();
		result.setSalaryDeclarationIntegration(stored.declaration);
		result.setGetResultIntegration(getResult);
		return result;
	}

	/**
	 * @param key the key handed out for a declaration
	 * @return the raw request the declaration came in, null for an unknown key
	 */
	public String getSoapRequest(String key) {
		Stored stored = declarations.get(key);
		return stored == null ? null : stored.soapRequest;
	}

	private static final class Stored {

		private final SalaryDeclarationIntegration declaration;

		private final String soapRequest;

		private final String password;

		private Stored(SalaryDeclarationIntegration declaration, String soapRequest, String password) {
			this.declaration = declaration;
			this.soapRequest = soapRequest;
			this.password = password;
		}
	}
}

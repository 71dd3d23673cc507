/*
 * Maps a consumer-side salary declaration request (DeclareSalaryConsumerType) into the internal
 * SalaryDeclarationIntegration model, and serves as the shared base for the concrete request
 * transformers. transformSalaryDeclaration drives the flow. It first builds the
 * DistributorRequestType from the distributor context and the request context. It then sets
 * version, operation, domain, period and marker flags, and converts the company into a
 * ContractType, the staff into PersonsType, and the institutions into comments. Subclasses plug in
 * through abstract hooks for contract details, products, person salaries and comments, and may
 * override createIncompleteDeclaration. In this class only the DeclareSalaryConsumerType payload
 * is converted; the other interface methods return null.
 */
package ch.telvaro.step.receiver.elm.transformer.request;

import ch.telvaro.step.receiver.elm.transformer.AbstractTransformer;
import ch.telvaro.step.receiver.elm.transformer.RequestTransformer;
import ch.telvaro.step.shared.IDGenerator;
import ch.telvaro.step.shared.bi.integration.CivilStatusAndDateType;
import ch.telvaro.step.shared.bi.integration.CivilStatusType;
import ch.telvaro.step.shared.bi.integration.CompanyNameType;
import ch.telvaro.step.shared.bi.integration.ConsumerNotificationType;
import ch.telvaro.step.shared.bi.integration.ConsumerNotificationsType;
import ch.telvaro.step.shared.bi.integration.DistributorRequestType;
import ch.telvaro.step.shared.bi.integration.EmptyType;
import ch.telvaro.step.shared.bi.integration.LanguageCodeType;
import ch.telvaro.step.shared.bi.integration.NotificationType;
import ch.telvaro.step.shared.bi.integration.NotificationsType;
import ch.telvaro.step.shared.bi.integration.OperationType;
import ch.telvaro.step.shared.bi.integration.ProducerResponseNotificationsType;
import ch.telvaro.step.shared.bi.integration.ProducerSecurityTokensType;
import ch.telvaro.step.shared.bi.integration.ProducerUserAgentType;
import ch.telvaro.step.shared.bi.integration.QualityLevelType;
import ch.telvaro.step.shared.bi.integration.SexType;
import ch.telvaro.step.shared.bi.integration.DorrenoVersion;
import ch.telvaro.step.shared.bi.integration.UsageType;
import ch.telvaro.step.shared.elm.bi.integration.BURREEType;
import ch.telvaro.step.shared.elm.bi.integration.ContactPersonType;
import ch.telvaro.step.shared.elm.bi.integration.ContractType;
import ch.telvaro.step.shared.elm.bi.integration.Dialog;
import ch.telvaro.step.shared.elm.bi.integration.DuplicateType;
import ch.telvaro.step.shared.elm.bi.integration.GetResultIntegrationType;
import ch.telvaro.step.shared.elm.bi.integration.PersonsType;
import ch.telvaro.step.shared.elm.bi.integration.ProductsType;
import ch.telvaro.step.shared.elm.bi.integration.SalariesType;
import ch.telvaro.step.shared.elm.bi.integration.SalaryDeclarationIntegration;
import ch.telvaro.step.shared.elm.bi.integration.SubstitutionMappingType;
import ch.telvaro.step.shared.exception.ApplicationException;
import ch.telvaro.step.shared.util.XMLUtils;
import ch.dorreno.schema.common._20200220.common.UserAgentType;
import ch.dorreno.schema.common._20200220.common.WorkplaceType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.CustomerIdentificationType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.PersonType;
import ch.dorreno.schema.sd._20200220.salarydeclaration.SalaryTotalsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DeclareSalaryConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.DistributorRequestContextType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.GetResultFromDeclareMonthTotalConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.MinimalNotificationType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ProducerNotificationType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ProducerNotificationsType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ReplyDialogConsumerType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.SignatureCertificateUIDBFSType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.VersionMappingFromType;
import ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.X509CertificateType;
import ch.dorreno.schema.sd._20200220.salarydeclarationcontainer.RequestContextType;

/**
 * Converts ELM 2.0 request into internal representation. This
 * is the base class for the concrete request transformers.
 *
 */
public abstract class AbstractRequestTransformer extends AbstractTransformer implements RequestTransformer {

	/**
	 * Converts an ELM 2.0 {@link DeclareSalaryConsumerType} object into an {@link
	 * SalaryDeclarationIntegration} object.
	 *
	 * This is the root of all salary declaration data.
	 * <p>
	 * Note:
	 * For stuff that is not distributor related we use RequestContextType from within DeclareSalaryType
	 * For stuff that is distributor related like (e.g. request id) we use DistributorRequestContextType
	 *
     * @param declareSalaryConsumerType ELM 2.0 data to transform
	 * @return a {@link SalaryDeclarationIntegration} object.
	 * @throws ApplicationException if transformation fails
	 */
    @Override
    public SalaryDeclarationIntegration transformSalaryDeclaration(DeclareSalaryConsumerType declareSalaryConsumerType) throws ApplicationException {
        // Result object filled step by step; several later steps read back parts set earlier, so
        // the order of the setters below matters.
        SalaryDeclarationIntegration oSalaryDeclarationIntegration = new SalaryDeclarationIntegration();

        // Must run before the creation date is set further down, because that step writes into the
        // DistributorRequestType created here. The distributor context supplies IDs, tokens and
        // notifications; the inner request context supplies producer ID, user agent and language.
        oSalaryDeclarationIntegration.setDistributorRequest(createDistributorRequest(declareSalaryConsumerType.getDistributorRequestContext(), declareSalaryConsumerType.getDeclareSalary().getRequestContext()));

        // The version is always ELM_20200220 here, even when the request was mapped from another
        // version; that source version is recorded separately as originalVersion on the
        // distributor request.
        oSalaryDeclarationIntegration.setVersion(DorrenoVersion.ELM_20200220);
        oSalaryDeclarationIntegration.setOperation(OperationType.DECLARE_SALARY);
        // The domain comes from the inherited getDomain, so each concrete transformer decides
        // which domain its declarations belong to.
        oSalaryDeclarationIntegration.setDomain(getDomain());
		oSalaryDeclarationIntegration.setAccountingPeriod(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getGeneralSalaryDeclarationDescription().getAccountingPeriod());
		// The declaration ID is read from the distributor context, not from the salary declaration
		// itself.
		oSalaryDeclarationIntegration.setDeclarationID(declareSalaryConsumerType.getDistributorRequestContext().getDeclarationID());
		oSalaryDeclarationIntegration.setPartialDeclaration(null);
		
		// Only the presence of the test case element counts. Any non-null value becomes an
		// EmptyType marker, and absence leaves the field null.
		oSalaryDeclarationIntegration.setTestCase(declareSalaryConsumerType.getDeclareSalary().getRequestContext().getTestCase() != null ? new EmptyType() : null);

		// substitution
		if (declareSalaryConsumerType.getDeclareSalary().getSubstitution() != null) {
            // Only a presence marker: an empty SubstitutionMappingType is set when the request
            // carries a substitution, and none of its content is copied here.
            oSalaryDeclarationIntegration.setSubstitutionMapping(new SubstitutionMappingType());
		}
		
		// duplicate
		if (declareSalaryConsumerType.getDistributorRequestContext().getDuplicate() != null) {
            // The duplicate marker is created first so that the following line can write the last
            // distributor request ID into it.
            oSalaryDeclarationIntegration.setDuplicate(new DuplicateType());
            // Keeps the ID of the earlier distributor request that this one duplicates, taken from
            // the distributor context.
            oSalaryDeclarationIntegration.getDuplicate().setLastDistributorRequestID(declareSalaryConsumerType.getDistributorRequestContext().getDuplicate().getLastDistributorRequestID());
		}

		// existing
		oSalaryDeclarationIntegration.setExisting(null);

		// Calls the protected createContract(CompanyType) overload, which in turn calls the
		// abstract createContract(ContractType, CustomerIdentificationType) hook for
		// subclass-specific fields.
		oSalaryDeclarationIntegration.setContract(createContract(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getCompany()));
        // May set null: createPersons returns null instead of an empty list when the staff
        // contains no person.
        oSalaryDeclarationIntegration.setPersons(createPersons(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getCompany().getStaff()));
        // Comments are built by the subclass from the company's institutions.
        oSalaryDeclarationIntegration.setComments(createComments(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions()));

        // The creation date is taken from the general declaration description and stored on the
        // distributor request built at the start of this method.
        oSalaryDeclarationIntegration.getDistributorRequest().setCreationDate(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getGeneralSalaryDeclarationDescription().getCreationDate());
        // The general comment of the declaration is converted with the inherited
        // transformRequestNotifications.
        oSalaryDeclarationIntegration.setGeneralComment(transformRequestNotifications(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getGeneralSalaryDeclarationDescription().getComment()));

        // Stays null when the declaration has no contact person.
        oSalaryDeclarationIntegration.setContactPerson(transformContactPerson(declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getGeneralSalaryDeclarationDescription().getContactPerson()));
        // Runs last, so an overriding subclass sees the fully populated declaration. The default
        // implementation leaves it unchanged.
        createIncompleteDeclaration(oSalaryDeclarationIntegration, declareSalaryConsumerType.getDeclareSalary().getSalaryDeclaration().getCompany().getInstitutions());

		return oSalaryDeclarationIntegration;
	}

	/**
	 * Fills the contract from the institutions; implemented by subclasses.
	 *
	 * @param target target
	 * @param identification identification
	 */
	protected abstract void createContract(ContractType target, CustomerIdentificationType identification);

	/**
	 * Does nothing by default; subclasses may override.
	 *
	 * @param oSalaryDeclaration declaration
	 * @param tCustomerIdentification identification
	 */
	protected void createIncompleteDeclaration(SalaryDeclarationIntegration oSalaryDeclaration, CustomerIdentificationType tCustomerIdentification) {
	    // not implemented
    }

	/**
	 * Creates the products; implemented by subclasses.
	 *
	 * @param tSalaryTotals declaration
	 * @return products
	 */
	protected abstract ProductsType createProducts(SalaryTotalsType tSalaryTotals);

	/**
	 * Creates the salaries of a person; implemented by subclasses.
	 *
	 * @param tPersonType declaration
	 * @return salaries
	 */
	protected abstract SalariesType createPersonSalaries(PersonType tPersonType);

	/**
	 * Creates the comments; implemented by subclasses.
	 *
	 * @param tCustomerIdentification declaration
	 * @return comments
	 */
	protected abstract NotificationsType createComments(CustomerIdentificationType tCustomerIdentification);

	/**
	 * Creates the distributor request type from the distributor request context type and the request context type.
	 *
	 * @param distributorRequestContextType ELM 2.0 data from DistributorRequestContextType
	 * @param requestContextType ELM 2.0 data from RequestContextType
	 * @return converted distributor request
	 */
	protected DistributorRequestType createDistributorRequest(DistributorRequestContextType distributorRequestContextType, RequestContextType requestContextType) {
		// Merges two sources: request-level IDs, user agent and language come from
		// requestContextType, and routing, tokens, dates and notifications come from
		// distributorRequestContextType. Both arguments are dereferenced directly, so neither may
		// be null.
		DistributorRequestType distributorRequestType = new DistributorRequestType();
		distributorRequestType.setDistributorRequestID(distributorRequestContextType.getDistributorRequestID());
		distributorRequestType.setProducerRequestID(requestContextType.getRequestID());
		// Each call draws a fresh ID with prefix STEP- from the shared IDGenerator, so
		// transforming the same request twice yields two different consumer response IDs.
		distributorRequestType.setConsumerResponseID(createConsumerResponseID());
		distributorRequestType.setProducerUserAgent(createProducerUserAgent(requestContextType.getUserAgent()));
		distributorRequestType.setProducerSecurityTokens(createProducerSecurityTokens(distributorRequestContextType.getProducerSecurityTokens()));
		// The language is mapped through its string value. The internal LanguageCodeType must
		// accept every value the request can carry, otherwise fromValue decides the outcome for
		// unknown codes.
		distributorRequestType.setLanguageCode(LanguageCodeType.fromValue(requestContextType.getLanguageCode().value()));
		distributorRequestType.setTransmissionDate(distributorRequestContextType.getTransmissionDate());
		// The receiving date is not taken from the request; it is obtained from XMLUtils while the
		// transformation runs.
		distributorRequestType.setReceivingDate(XMLUtils.getXMLGregorianCalendar());
		distributorRequestType.setProducerResponseNotifications(createProducerResponseNotifications(distributorRequestContextType.getProducerResponseNotifications()));
		distributorRequestType.setConsumerNotifications(createConsumerNotifications(distributorRequestContextType.getConsumerNotifications()));

        // The signature certificate block is optional. When it is absent, the UID, common name and
        // certificate reference all remain unset.
        SignatureCertificateUIDBFSType signatureCertificateUIDBFSType = distributorRequestContextType.getSignatureCertificateUIDBFS();
        if(signatureCertificateUIDBFSType != null) {
            distributorRequestType.setSignatureCertificateUIDBFS(signatureCertificateUIDBFSType.getUID());
            distributorRequestType.setSignatureCertificateCommonName(signatureCertificateUIDBFSType.getCommonName());
            distributorRequestType.setSignatureCertificateRef(signatureCertificateUIDBFSType.getX509CertificateIDRef());
        }

        // Records which schema version the request originally used before being mapped to
        // 20200220.
        final VersionMappingFromType versionMappingFromType = distributorRequestContextType.getVersionMappingFrom();
        if(null != versionMappingFromType) {
            // The 20200220 check comes first, so a namespace containing both version strings
            // yields 20200220. A namespace containing only 20130514 yields 20130514, and any other
            // namespace yields UNKNOWN.
            if(versionMappingFromType.getServiceTypesNamespace().contains("20200220")) {
                distributorRequestType.setOriginalVersion("20200220");
            } else
            if(versionMappingFromType.getServiceTypesNamespace().contains("20130514")) {
                distributorRequestType.setOriginalVersion("20130514");
            } else {
                distributorRequestType.setOriginalVersion("UNKNOWN");
            }
        } else {
            // Without a version mapping, the request is taken to be native 20200220.
            distributorRequestType.setOriginalVersion("20200220");
        }

		return distributorRequestType;
	}

	/**
	 * Copies producer, name and version one to one. userAgent is dereferenced without a check, so
	 * the request context must carry a user agent.
	 */
	private ProducerUserAgentType createProducerUserAgent(UserAgentType userAgent) {
		ProducerUserAgentType producerUserAgent = new ProducerUserAgentType();
		producerUserAgent.setProducer(userAgent.getProducer());
		producerUserAgent.setName(userAgent.getName());
		producerUserAgent.setVersion(userAgent.getVersion());
		return producerUserAgent;
	}

	/**
	 * The prefix STEP- marks IDs created by this consumer. Uniqueness depends on IDGenerator's
	 * singleton instance.
	 */
	private String createConsumerResponseID() {
		return IDGenerator.getInstance().getNextId("STEP-");
	}

	/**
	 * Converts the security tokens from the schema type into the internal type of the same simple
	 * name, hence the fully qualified names. The argument is dereferenced without a null check.
	 */
	private ProducerSecurityTokensType createProducerSecurityTokens(ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ProducerSecurityTokensType tProducerSecurityTokens) {
		ProducerSecurityTokensType producerSecurityTokensType = new ProducerSecurityTokensType();
		// Timestamps are transferred by adding them all to the list returned by the internal
		// getter, and their order is kept.
		producerSecurityTokensType.getTimestamp().addAll(tProducerSecurityTokens.getTimestamp());
		for (X509CertificateType tX509Certificate: tProducerSecurityTokens.getX509Certificate()) {
			ch.telvaro.step.shared.bi.integration.X509CertificateType x509Certificate = new ch.telvaro.step.shared.bi.integration.X509CertificateType();
			x509Certificate.setX509CertificateID(tX509Certificate.getX509CertificateID());
			// Usage is mapped by enum constant name. Enum.valueOf throws IllegalArgumentException
			// if the internal UsageType has no constant with the same name.
			x509Certificate.setUsage(UsageType.valueOf(tX509Certificate.getUsage().name()));
			x509Certificate.setDistinguishedNameOwner(tX509Certificate.getDistinguishedNameOwner());
			x509Certificate.setDistinguishedNameIssuer(tX509Certificate.getDistinguishedNameIssuer());
			// Secured element references are appended in their original order, as with the
			// timestamps.
			x509Certificate.getSecuredElement().addAll(tX509Certificate.getSecuredElement());
			x509Certificate.setPEM(tX509Certificate.getPEM());
			producerSecurityTokensType.getX509Certificate().add(x509Certificate);
		}
		return producerSecurityTokensType;
	}

    /**
     * Returns null when the request has no consumer notifications. Otherwise info and warning are
     * each converted only if present, so an empty container yields an object with both fields
     * unset.
     */
    private ConsumerNotificationsType createConsumerNotifications(ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ConsumerNotificationsType consumerNotifications){
        if(consumerNotifications!= null) {
            ConsumerNotificationsType internalNotis = new ConsumerNotificationsType();
            if (consumerNotifications.getInfo() != null) {
                internalNotis.setInfo(createConsumerNotification(consumerNotifications.getInfo()));
            }
            if (consumerNotifications.getWarning() != null) {
                internalNotis.setWarning(createConsumerNotification(consumerNotifications.getWarning()));
            }
            return internalNotis;
        }
        return null;
    }

    /**
     * Each minimal notification gets the fixed quality level ACCEPTANCE, unlike producer
     * notifications below, which keep their own level. Code and description are copied unchanged,
     * in input order.
     */
    private ConsumerNotificationType createConsumerNotification(ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ConsumerNotificationType consumerNotificationType){
        ConsumerNotificationType internalNotis = new ConsumerNotificationType();


            for (MinimalNotificationType nt : consumerNotificationType.getNotification()) {
                NotificationType notificationType = new NotificationType();
                notificationType.setQualityLevel(QualityLevelType.ACCEPTANCE);
                notificationType.setDescriptionCode(nt.getDescriptionCode());
                notificationType.setDescription(nt.getDescription());

                internalNotis.getNotification().add(notificationType);
            }


        return internalNotis;
    }

    /**
     * Same shape as createConsumerNotifications: null in gives null out, and info and warning are
     * converted independently when present.
     */
    private ProducerResponseNotificationsType createProducerResponseNotifications(ch.dorreno.schema.sd._20200220.salarydeclarationconsumercontainer.ProducerResponseNotificationsType producerResponseNotifications) {
		if(producerResponseNotifications!= null) {
            ProducerResponseNotificationsType internalNotis = new ProducerResponseNotificationsType();
            if (producerResponseNotifications.getInfo() != null) {
                internalNotis.setInfo(createProducerResponseNotification(producerResponseNotifications.getInfo()));
            }

            if (producerResponseNotifications.getWarning() != null) {
                internalNotis.setWarning(createProducerResponseNotification(producerResponseNotifications.getWarning()));
            }

            return internalNotis;
        }
		return null;
	}

	/**
	 * Produces a NotificationsType with one entry per producer notification, in the same order; an
	 * empty input list gives an empty container.
	 */
	private NotificationsType createProducerResponseNotification(ProducerNotificationsType producerNotificationsType){
        NotificationsType internalNotis = new NotificationsType();

            for (ProducerNotificationType nt : producerNotificationsType.getNotification()) {

                NotificationType notificationType = new NotificationType();
                // The quality level is mapped through its string value, so both enums must share
                // the same value set for fromValue to find a match.
                notificationType.setQualityLevel(QualityLevelType.fromValue(nt.getQualityLevel().value()));
                notificationType.setDescriptionCode(nt.getDescriptionCode());
                notificationType.setDescription(nt.getDescription());
                internalNotis.getNotification().add(notificationType);
            }


        return internalNotis;

    }

	/**
	 * Null in gives null out. Otherwise the four contact fields are copied, with the schema's
	 * mobilePhoneNumber stored as mobileNumber.
	 */
	private ContactPersonType transformContactPerson(ch.dorreno.schema.sd._20200220.salarydeclaration.ContactPersonType tContactPerson) {
		if (tContactPerson != null) {
			ContactPersonType contactPerson = new ContactPersonType();
			contactPerson.setName(tContactPerson.getName());
			contactPerson.setEmailAddress(tContactPerson.getEmailAddress());
			contactPerson.setPhoneNumber(tContactPerson.getPhoneNumber());
			contactPerson.setMobileNumber(tContactPerson.getMobilePhoneNumber());
			return contactPerson;
		}
		return null;
    }

    /**
	 * Converts and re-arranges a company object.
	 *
	 * @param tCompany ELM 2.0 data from CompanyType
	 * @return converted company
	 */
	protected ContractType createContract(ch.dorreno.schema.sd._20200220.salarydeclaration.CompanyType tCompany) {
		// The contract is created first and handed to the abstract hook, which fills
		// institution-related data before the company part is added.
		ContractType contract = new ContractType();
		createContract(contract, tCompany.getInstitutions());

		contract.setCompany(new ch.telvaro.step.shared.elm.bi.integration.CompanyType());
        contract.getCompany().setName(new CompanyNameType());
        // getCompanyDescription and getName are dereferenced directly, so a company without
        // description or name cannot be converted.
        contract.getCompany().getName().setHRRCName(tCompany.getCompanyDescription().getName().getHRRCName());
		// create complementary lines for company name
		for (String complementaryLine: tCompany.getCompanyDescription().getName().getComplementaryLine()) {
			contract.getCompany().getName().getComplementaryLine().add(complementaryLine);
		}
		contract.getCompany().setAddress(transformAddress(tCompany.getCompanyDescription().getAddress()));
		// A missing UID becomes an empty string rather than null. getUIDBFS itself must not be
		// null, because it is dereferenced for the check.
		contract.getCompany().setUIDBFS(tCompany.getCompanyDescription().getUIDBFS().getUID() != null ? tCompany.getCompanyDescription().getUIDBFS().getUID() : "");
		// One BURREEType is added per workplace, in input order, so the count of BURREE entries
		// equals the count of workplaces.
		for (WorkplaceType workplaceType: tCompany.getCompanyDescription().getWorkplace()) {
			BURREEType burreeType = new BURREEType();
			// The BURREE number is set only when present, while the address is always converted.
			if (workplaceType.getBURREENumber() != null) {
				burreeType.setBURREENumber(workplaceType.getBURREENumber());
			}
			burreeType.setAddress(transformAddress(workplaceType.getAddressExtended()));
			contract.getCompany().getBURREE().add(burreeType);
		}
		// Products are built by the subclass from the company salary totals, after all company
		// data has been set.
		contract.setProducts(createProducts(tCompany.getSalaryTotals()));
		return contract;
	}

	/**
	 * Converts and re-arranges a persons object.
	 *
	 * @param staff ELM 2.0 data from PersonsType
	 * @return converted list of persons
	 */
	protected PersonsType createPersons(ch.dorreno.schema.sd._20200220.salarydeclaration.PersonsType staff) {
		// An empty staff list gives null rather than an empty PersonsType; staff itself must not
		// be null, since it is dereferenced here.
		if (staff.getPerson().size() > 0) {
			PersonsType persons = new PersonsType();
			for (ch.dorreno.schema.sd._20200220.salarydeclaration.PersonType tPerson: staff.getPerson()) {
				ch.telvaro.step.shared.elm.bi.integration.PersonType person = new ch.telvaro.step.shared.elm.bi.integration.PersonType();
				// The SV number is read from the SVAS number of the social insurance
				// identification, so particulars and that identification must be present.
				person.setSVNumber(tPerson.getParticulars().getSocialInsuranceIdentification().getSVASNumber());
				person.setEmployeeNumber(tPerson.getParticulars().getEmployeeNumber());
				person.setLastname(tPerson.getParticulars().getLastname());
				person.setFirstname(tPerson.getParticulars().getFirstname());
				// Sex is mapped through its string value into the internal SexType.
				person.setSex(SexType.fromValue(tPerson.getParticulars().getSex().value()));
				person.setDateOfBirth(tPerson.getParticulars().getDateOfBirth());
				person.setNationality(tPerson.getParticulars().getNationality());
				person.setCivilStatus(new CivilStatusAndDateType());
				// The civil status is built as a new status-and-date pair; both the status, mapped
				// by value, and its validity date are copied from the particulars.
				person.getCivilStatus().setStatus(CivilStatusType.fromValue(tPerson.getParticulars().getCivilStatus().getStatus().value()));
				person.getCivilStatus().setValidAsOf(tPerson.getParticulars().getCivilStatus().getValidAsOf());
				// The withdrawal date of the work block is stored as the leaving date; getWork is
				// dereferenced directly.
				person.setLeavingDate(tPerson.getWork().getWithdrawalDate());
				// An activity rate is taken only for a steady working time; otherwise the value is
				// null. intValue drops any fraction, so 80.5 becomes 80.
				person.setActivityRate(tPerson.getWork().getWorkingTime().getSteady() != null ? tPerson.getWork().getWorkingTime().getSteady().getActivityRate().intValue() : null);
				person.setAddress(transformAddress(tPerson.getParticulars().getAddress()));
				// Salaries are built per person by the subclass hook, which receives the whole
				// schema person.
				person.setSalaries(createPersonSalaries(tPerson));
				persons.getPerson().add(person);
			}
			return persons;
		}
		else {
			return null;
		}
	}

    /**
     * Returns null in this base class, so this payload yields null unless a subclass overrides the
     * method.
     */
    @Override
    public SalaryDeclarationIntegration transformSalaryDeclaration(DeclareMonthTotalConsumerType payload) {
        return null;
    }

    /**
     * Returns null in this base class; a GetResultIntegrationType is produced only by an
     * overriding subclass.
     */
    @Override
    public GetResultIntegrationType tansformGetResult(GetResultFromDeclareMonthTotalConsumerType payload) throws ApplicationException {
        return null;
    }

    /**
     * Returns null in this base class, so this dialog request produces no Dialog unless
     * overridden.
     */
    @Override
    public Dialog transformDialog(GetDialogConsumerType payload) {
        return null;
    }

    /**
     * Returns null in this base class, so a dialog reply likewise produces no Dialog unless
     * overridden.
     */
    @Override
    public Dialog transformDialog(ReplyDialogConsumerType payload) {
        return null;
    }
}

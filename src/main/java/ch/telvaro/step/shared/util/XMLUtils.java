package ch.telvaro.step.shared.util;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Helpers for XML dates.
 */
public final class XMLUtils {

	private static final DatatypeFactory FACTORY;

	static {
		try {
			// One factory serves all calls. Failure to create it fails class initialisation.
			FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private XMLUtils() {
	}

	/**
	 * @return now
	 */
	public static XMLGregorianCalendar getXMLGregorianCalendar() {
		// Uses the JVM's default time zone.
		return FACTORY.newXMLGregorianCalendar(new GregorianCalendar());
	}

	/**
	 * @param lexical a date as XMLGregorianCalendar.toString() writes it, e.g. "2024-03" or "2021-01-01"
	 * @return the parsed date
	 */
	public static XMLGregorianCalendar getXMLGregorianCalendar(String lexical) {
		return FACTORY.newXMLGregorianCalendar(lexical);
	}
}

package ch.telvaro.step.receiver.interceptors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cxf.helpers.IOUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.springframework.stereotype.Component;

/**
 * Keeps the raw SOAP request, read in the charset it was sent in, in the exchange under "SOAPREQUEST" for the
 * service to hand on.
 */
@Component("soapRequestInterceptor")
public class SoapRequestInterceptor extends AbstractPhaseInterceptor<Message> {

	public SoapRequestInterceptor() {
		super(Phase.RECEIVE);
	}

	@Override
	public void handleMessage(Message message) {
		try {
			// Reading drains the stream. The bytes are therefore put back as a new stream below;
			// without that, later phases would find an empty body.
			byte[] request = IOUtils.readBytesFromStream(message.getContent(InputStream.class));
			// Falls back to UTF-8 when the message names no encoding.
			String encoding = (String) message.get(Message.ENCODING);
			message.getExchange().put("SOAPREQUEST", new String(request, encoding != null ? encoding : StandardCharsets.UTF_8.name()));
			message.setContent(InputStream.class, new ByteArrayInputStream(request));
		} catch (IOException e) {
			throw new Fault(e);
		}
	}
}

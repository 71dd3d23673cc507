package ch.telvaro.step.receiver.service;

import ch.telvaro.step.shared.bi.DorrenoFacade;

import javax.annotation.Resource;

/**
 * Base of the consumer services: holds the back end's common facade.
 */
public abstract class AbstractConsumerServiceImpl {

	/**
	 * Filled by injection, so it is null when a subclass is created outside the container.
	 */
	@Resource
	protected DorrenoFacade dorrenoFacade;
}

package ch.telvaro.step.shared;

import java.util.UUID;

/**
 * Hands out unique ids.
 */
public final class IDGenerator {

	private static final IDGenerator INSTANCE = new IDGenerator();

	private IDGenerator() {
	}

	public static IDGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * @param prefix put in front of the id
	 * @return a new id, unique also across restarts
	 */
	public String getNextId(String prefix) {
		// A random UUID follows the prefix directly. For example, "REQ-" gives "REQ-" plus 36
		// characters.
		return prefix + UUID.randomUUID();
	}
}

// Stand-in for the host framework: the knowledge base.
package com.cyrarix.knowledge.service;

public final class PersistencyLayer {

	private static final KnowledgeBase KB = new KnowledgeBase();

	public static KnowledgeBase getKnowledgeBase() {
		return KB;
	}
}

// Stand-in for RongCloud IMLib: a conversation (type and target) and its latest message.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		/**
		 * Only two types exist here, while RongCloud's ConversationType also has others, such as
		 * GROUP.
		 */
		PRIVATE("private"), CUSTOMER_SERVICE("customer_service");

		private final String name;

		ConversationType(String name) { this.name = name; }

		public String getName() { return name; }
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final Message latest;

	public Conversation(ConversationType conversationType, String targetId, Message latest) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.latest = latest;
	}

	public ConversationType getConversationType() { return conversationType; }

	public String getTargetId() { return targetId; }

	public MessageContent getLatestMessage() { return latest == null ? null : latest.getContent(); }
}

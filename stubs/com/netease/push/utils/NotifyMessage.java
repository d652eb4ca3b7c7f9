// Small working replacement for the push library (com.netease.pushclient / com.netease.push.utils),
// whose server cannot be had here. NotifyMessage: the id, title and text of a due local alarm, as
// handed to PushClientReceiver.onReceiveNotifyMessage.
package com.netease.push.utils;

public class NotifyMessage {
	private final String id;
	private final String title;
	private final String text;

	public NotifyMessage(String id, String title, String text) {
		this.id = id;
		this.title = title;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "NotifyMessage{id=" + id + ", title=" + title + ", text=" + text + "}";
	}
}

/*
 * Lifecycle of a chat message: Idle when wrapped, Waiting when queued to send, Sent or Failed
 * after a send, and Received for messages from others.
 */
package net.brilano.funvideo.chat;

/**
 * 消息状态flag
 */
public enum MessageState {
	Idle,
	Waiting,
	Sending,
	Sent,
	Failed,
	Received;
}

/*
 * Unsent-item display types: text or file, sending or failed.
 */
package com.dordavel.channel.plugin.android.activity.chat.type;

public enum MessageType { SENDING, FAILED, SENDING_FILE, FAILED_FILE }

// Stand-in for RongCloud IMLib: the base of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}

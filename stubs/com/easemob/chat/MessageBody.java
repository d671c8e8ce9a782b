// In-process stand-in for the Easemob chat SDK (com.easemob.chat), which is not served by any package
// registry. The common type of a message's content (text, location, pass-through command).
package com.easemob.chat;

public abstract class MessageBody {
}

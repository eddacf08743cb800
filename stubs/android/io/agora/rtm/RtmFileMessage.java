/* Stand-in for Agora RTM's io.agora.rtm.RtmFileMessage; this stand-in never sends or delivers one. */
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
}

/* Stand-in for Agora RTM's io.agora.rtm.RtmImageMessage; this stand-in never sends or delivers one. */
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}

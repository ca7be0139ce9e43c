/*
 * Turns the negative integer error codes used by the networking classes into English message text
 * under the category "NET-1.1". The int constants name each code, and one shared Messages object
 * supplies the text. Callers pass that object together with a code to Message.at when they build
 * an exception. Codes with no case in messageAt, including -1 and -22, still get text: it is built
 * from the raw number.
 */
package com.fenreren.errors;

import ej.error.ErrorMessages;

public class NetErrors {


	// Native Errors to java error translation

	// Error code constants
	public static final int J_EACCES                       = -2;
	/**
	 * The codes run downward from -2, each one lower than the last, with -255 as the catch-all.
	 * They do not overlap, so each value matches exactly one case in messageAt.
	 */
	public static final int J_EBADF                        = -3;
	public static final int J_EHOSTDOWN                    = -4;
	public static final int J_ENETDOWN                     = -5;
	public static final int J_ENETUNREACH                  = -6;
	public static final int J_EADDRINUSE                   = -7;
	public static final int J_ECONNABORTED                 = -8;
	public static final int J_EINVAL                       = -9;
	public static final int J_ENOPROTOOPT                  = -10;
	public static final int J_ENOTCONN                     = -11;
	public static final int J_EAFNOSUPPORT                 = -12;
	public static final int J_ECONNREFUSED                 = -13;
	public static final int J_EISCONN                      = -14;
	public static final int J_ECONNRESET                   = -15;
	public static final int J_EMSGSIZE                     = -16;
	public static final int J_EPIPE                        = -17;
	public static final int J_ETIMEDOUT                    = -18;
	public static final int J_ENOMEM                       = -19;
	public static final int J_EHOSTUNREACH                 = -20;           
	public static final int J_EHOSTUNKNOWN                 = -21;
	
	/**
	 * The value -22 has no constant, so a native result of -22 reaches the default branch and
	 * reads "Unknown (-22)".
	 */
	public static final int J_NET_NATIVE_NOT_IMPLEMENTED   = -23;

	public static final int J_ASYNC_BLOCKING_REQUEST_QUEUE_LIMIT_REACHED = -24;
	public static final int J_NETWORK_NOT_INITIALIZED                    = -25;
	public static final int J_SOCKET_NOT_BOUND                           = -26;
	public static final int J_NATIVE_FD_ALREADY_INITIALIZE               = -27;
	public static final int J_SOCKET_CLOSED                              = -28;
	public static final int J_WRONG_MAC_ADDRESS_SIZE                     = -29;
	public static final int J_INVALID_PORT                               = -30;
	public static final int J_NOT_DATAGRAM_SOCKET                        = -31;
	public static final int J_SOCKET_ALREADY_CREATED                     = -32;
	// generic error code for unknown errors
	public static final int J_EUNKNOWN                     = -255;

	/**
	 * This is created once when the class loads. It holds no fields, so every caller can share it.
	 */
	private static final Messages messages = new Messages();

	/**
	 * Returns the only one instance of the messages.
	 * 
	 * @return Returns the only one instance of the messages.
	 */
	public static Messages getInstance() {
		// Every call returns the same object, so no caller needs to cache or create its own.
		return messages;
	}

	private static class Messages implements ErrorMessages {
		
		/**
		 * The category is fixed and does not depend on the code. Every message from this object
		 * reports "NET-1.1".
		 */
		private static final String CATEGORY = "NET-1.1";

		public String category() {
			return CATEGORY;
		}

		/**
		 * The switch looks up each known constant and returns a fixed string. Any other value,
		 * positive or negative, falls to default.
		 */
		public String messageAt(int err) {
			switch(err)
			{
			case J_EACCES:
				return "Permission denied";

			case J_EBADF:
				return "Bad socket file descriptor";

			case J_EHOSTDOWN:
				return "Host is down";

			case J_ENETDOWN:
				return "Network is down";

			case J_ENETUNREACH:
				return "Network is unreachable";

			case J_EADDRINUSE:
				return "Address already in use";

			case J_ECONNABORTED:
				return "Connection abort";

			case J_EINVAL: 
				return "Invalid argument";
			
			case J_ENOPROTOOPT:
				return"Socket option is not available";
			
			case J_ENOTCONN:
				return "Socket not connected";

			case J_EAFNOSUPPORT:
				return "Unsupported network address family";
				
			case J_ECONNREFUSED:
				return "Connection refused";
				
			case J_EISCONN:
				return "Socket already connected";
			
			case J_ECONNRESET:
				return "Connection reset by peer";
				
			case J_EMSGSIZE:
				return "Message size to be send is too long";
				
			case J_EPIPE: 
				return " Broken pipe";
				
			case J_ETIMEDOUT:
				return "Connection timed out";

			case J_ENOMEM:
				return "Not enough free memory";
			case J_EHOSTUNREACH :
				return "No route to host";
			
			case J_EHOSTUNKNOWN :
				return "Unknown host";
			
			case J_NET_NATIVE_NOT_IMPLEMENTED :
				return "Not implemented yet";
			
			case J_ASYNC_BLOCKING_REQUEST_QUEUE_LIMIT_REACHED :
				return "blocking request queue limit reached";
			case J_NETWORK_NOT_INITIALIZED :
				return "Network not initialized";
			case J_SOCKET_NOT_BOUND :
				return "Socket not bound";
			case J_NATIVE_FD_ALREADY_INITIALIZE :
				return "Native file descriptor already initialized";
			case J_SOCKET_CLOSED :
				return "Socket Closed";
			case J_WRONG_MAC_ADDRESS_SIZE :
				return "Wrong native MAC address size returned";
			case J_INVALID_PORT :
				return "Invalid port";
			case J_NOT_DATAGRAM_SOCKET :
				return "Not a datagram socket";
			case J_SOCKET_ALREADY_CREATED :
				return "Socket already created";
			// The number is kept in the text so that an unmapped native code can still be traced.
			// For example, err = -40 produces "Unknown (-40)".
			default:
				// Unknown error, report the raw native error
				return new StringBuilder("Unknown (").append(err).append(")").toString();
			
			}
		}
	};
}

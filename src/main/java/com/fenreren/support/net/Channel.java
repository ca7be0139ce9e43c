package com.fenreren.support.net;

import com.fenreren.errors.NetErrors;
import com.fenreren.support.net.natives.ChannelNatives;
import com.fenreren.support.net.util.IPAddressConstants;
import com.fenreren.support.net.util.NativeIOExceptionHandler;

import ej.error.Message;
import ej.sni.NativeIOException;

import java.io.IOException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * java.net.SocketChannel allocation
 */
public abstract class Channel {

	/**
	 * View of a channel's native descriptor that callers can read and close. Setting the
	 * descriptor is left to StateImpl.
	 */
	interface State {
		boolean isValid();
		boolean isClosed();
		int getNativeFD() throws IOException;
		void close() throws IOException;		
	}

	/**
	 * Life cycle: it starts invalid, setNativeFD makes it valid, and a successful close makes it
	 * invalid and closed. Every descriptor access throws J_EBADF while it is invalid.
	 */
	final public class StateImpl implements State {
		/* Native file descriptor variable
		 * set when native socket allocation is OK
		 */
		private int native_fd = -1;
		private boolean valid = false;
		private boolean closed = false;
		
		/* No-public constructor */
		StateImpl() { }

		@Override
		public boolean isValid() {
			return valid;
		}
		
		@Override
		public boolean isClosed() {
			synchronized (this) {
				return closed;
			}
		}
		
		@Override
		public int getNativeFD() throws IOException {
			// Throws both before a descriptor was set and after close, so callers never receive
			// the -1 placeholder.
			if (!valid) {
				throw new IOException(Message.at(NetErrors.getInstance(), NetErrors.J_EBADF));
			} else {
				return native_fd;
			}
		}

		/**
		 * A descriptor can be attached only while the state is invalid. A second call on a valid
		 * state throws J_EBADF and keeps the first descriptor.
		 */
		void setNativeFD(int native_fd) throws IOException {
			if (valid) {
				throw new IOException(Message.at(NetErrors.getInstance(), NetErrors.J_EBADF));
			} else {
				this.native_fd = native_fd;
				this.valid = true;
			}
		}

		@Override
		public synchronized void close() throws IOException {
			if (!valid) {
				throw new IOException(Message.at(NetErrors.getInstance(), NetErrors.J_EBADF));
			} else {
				
				// Stream sockets are shut down before the native close. If the shutdown throws,
				// the descriptor is still closed and the shutdown error is thrown afterwards.
				try {
					if (Channel.this.isStream()) {
						try {
							ChannelNatives.shutdown(native_fd);			
						} catch (NativeIOException ex) {
							throw NativeIOExceptionHandler.generateNativeIOException(ex);
						}		
					}
				} finally {
					Channel.close(native_fd);
					// Flags change only after the native close succeeds. If close throws, the
					// descriptor is still reported as valid.
					valid = false;
					closed = true;
				}
			}
		}

		@Override
		public String toString() {
			// Tested before validity, so a closed channel prints <<closed>> and not <<invalid>>.
			if (closed) {
				return "<<closed>>";
			}
			if (!valid) {
				return "<<invalid>>";
			}
			return String.valueOf(native_fd);
		}

	}

	/*
	 * Socket file descriptor
	 */
	protected final StateImpl nfd = new StateImpl();

	/* simple constructor */
	public Channel() {
		super();
	}

	/*
	 * constructor with a native FD
	 */
	public Channel(final int native_fd) throws IOException {
		this();
		// The descriptor is set right away, so a channel built this way starts valid.
		setNativeFD(native_fd);
	}

	public void setNativeFD(final int fd) throws IOException {
		nfd.setNativeFD(fd);
	}
	
	/**
	 * Empty hook: this class performs no connection check.
	 */
	protected void checkSockConnection(final boolean onlyOnClose) throws IOException {
	}
	
    public static void close(final int native_fd) throws IOException {
        try {
            ChannelNatives.closeNative(native_fd);
        } catch (NativeIOException ex) {
            throw NativeIOExceptionHandler.generateNativeIOException(ex);
        }
    }
    
	public void close() throws IOException {
		nfd.close();
	}

	public abstract boolean isStream();
	
	
	/**
	 * Returns the state of this channel's native file descriptor.
	 * 
	 * @return the state of this channel
	 */
	public State getState() {
		return nfd;
	}
	
	/**
	 * Set an option on this socket.
	 *
	 * @param optionId
	 *            the option identifier.
	 * @param optionValue
	 *            the option value: an Integer, a Boolean, a NetworkInterface or an InetAddress.
	 *
	 * @throws SocketException
	 *             an error occurred.
	 */
	public void setOption(final int optionId, final Object optionValue) throws SocketException {

		int value;

		try {

			int fd = nfd.getNativeFD();

			if (optionValue instanceof Integer) {
 	    		value = (Integer)optionValue;
 	    	} else if (optionValue instanceof Boolean) {
 	    		value = ((Boolean) optionValue).booleanValue()?1 : 0;
				if ((value == 0) && (optionId == SocketOptions.SO_LINGER)) {
					/* a disabled linger is passed as -1 */
					value = -1;
				}
			} else if (optionValue instanceof NetworkInterface) {
 				final Enumeration<InetAddress> addrs = ((NetworkInterface)optionValue).getInetAddresses();
 	 			// Each address of the interface is applied in turn. If one fails, the addresses
 	 			// already applied stay set. An interface with no address is rejected with
 	 			// J_EINVAL.
 	 			if (addrs.hasMoreElements()) {
 	 				do {
 	 					/* recursive call (one call for each address supported by netif)*/
 	 				   	setOption(optionId, addrs.nextElement());
 	 				} while (addrs.hasMoreElements());
 		 			return;
 		 		}
 	 			throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EINVAL));
 	 		} else if (optionValue instanceof InetAddress) {
 	    		// Only the IPv4 and IPv6 subclasses are passed on. The raw bytes are sent with
 	    		// their own length, 4 or 16.
 	    		if ((optionValue instanceof Inet4Address) || (optionValue instanceof Inet6Address)) {
 	 				byte[] addr = ((InetAddress)optionValue).getAddress();

 	 				ChannelNatives.setOption(fd, optionId, addr, addr.length);
 	 				return;
 	    		}

 	    		throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
 			} else {
				// Reached by null as well, since null matches no instanceof test.
				throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EINVAL));
			}

			/* set the option */
			ChannelNatives.setOption(fd, optionId, value);
			
		} catch (NativeIOException ex) {
            throw NativeIOExceptionHandler.generateNativeSocketException(ex);
        } catch (IOException ex) {
            SocketException exception = new SocketException(ex.getMessage());
            exception.initCause(ex);
            throw exception;
        }
	}


	/**
	 * Get the requested option of this socket.
	 *
	 * @param optionId
	 *            the option identifier.
	 * @return the option value.
	 * @throws SocketException
	 *             an error occurred.
	 */
	public Object getOption(final int optionId) throws SocketException {

		// These two options return an address. All other options are read as an int.
		switch(optionId) {
			case SocketOptions.IP_MULTICAST_IF:
			case SocketOptions.IP_MULTICAST_IF2:
				return getOptionValueByteArray(optionId);

			default:
				 return getOptionValueInt(optionId);
		}
	}
	
	private Object getOptionValueInt(final int optionId) throws SocketException {
		int value;
		try {
			value = ChannelNatives.getOption(nfd.getNativeFD(), optionId);
		} catch (NativeIOException cause) {
			throw NativeIOExceptionHandler.generateNativeSocketException(cause);
		} catch (IOException cause) {
			SocketException exception = new SocketException(cause.getMessage());
			exception.initCause(cause);
			throw exception;
		}
		
		// A negative result is itself an error code; for example -9 becomes "Invalid argument".
		// The one exception is -1 for SO_LINGER, which is a real value.
		if ((value < 0) && !((optionId == SocketOptions.SO_LINGER) && (value == -1))) {
			throw new SocketException(Message.at(NetErrors.getInstance(), value));
		}
		
		// The first group is returned as Boolean (nonzero is true), the second as Integer. Any
		// other id fails with J_ENOPROTOOPT, even though the native read succeeded.
		switch(optionId) {
			case SocketOptions.TCP_NODELAY:
			case SocketOptions.SO_REUSEADDR:
			case SocketOptions.SO_KEEPALIVE:
			case SocketOptions.IP_MULTICAST_LOOP:
			case SocketOptions.SO_BROADCAST:
			case SocketOptions.SO_OOBINLINE:
				return value != 0;

			case SocketOptions.IP_TOS:
			case SocketOptions.SO_LINGER:
			case SocketOptions.SO_SNDBUF:
			case SocketOptions.SO_RCVBUF:
			case SocketOptions.SO_TIMEOUT:
				return new Integer(value);

			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_ENOPROTOOPT));
		}
	}
	
	private Object getOptionValueByteArray(final int optionId) throws SocketException {
		// 16 bytes holds an IPv6 address, the largest form returned.
		byte optionBuffer[] = new byte[IPAddressConstants.IPV6_ADDRESS_SIZE];
		int ret;
		try {
			/* get the socket's default network interface */
			ret = ChannelNatives.getOption(nfd.getNativeFD(), optionId, optionBuffer, optionBuffer.length);

			// The native call returns how many bytes it wrote. Only those bytes become the
			// address.
			byte[] addr = new byte[ret];
			System.arraycopy(optionBuffer, 0, addr, 0, addr.length);

			final InetAddress inetAddr = InetAddress.getByAddress(addr);

			switch(optionId) {

			case SocketOptions.IP_MULTICAST_IF:
				return inetAddr;
			
			case SocketOptions.IP_MULTICAST_IF2:
				return NetworkInterface.getByInetAddress(inetAddr);

			default:
				throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_ENOPROTOOPT));
				}

		} catch (NativeIOException cause) {
			throw NativeIOExceptionHandler.generateNativeSocketException(cause);
		} catch (SocketException cause) {
			throw cause;
		} catch (UnknownHostException cause) {
			SocketException sockEx = new SocketException(cause.getMessage());
			sockEx.initCause(cause);
			throw sockEx;
		} catch (IOException cause) {
			SocketException sockEx = new SocketException(cause.getMessage());
			sockEx.initCause(cause);
			throw sockEx;
		}
	}


	/**
	 * Bind this socket to the given address.
	 * 
	 * @param address the local address and port to bind.
	 * @throws IOException if an error occurred during the binding.
	 */
	public void bind(final InetSocketAddress address) throws IOException {

		InetAddress addr = address.getAddress();
		byte[] addressAsBytes = addr.getAddress();
		
		try {

			// Only 4-byte (IPv4) and 16-byte (IPv6) addresses reach the native bind.
			int addrLength = addr.getAddress().length;
			if ((addrLength != IPAddressConstants.IPV4_ADDRESS_SIZE) && (addrLength != IPAddressConstants.IPV6_ADDRESS_SIZE)) {
				throw new SocketException(Message.at(NetErrors.getInstance(), NetErrors.J_EAFNOSUPPORT));
			}

			ChannelNatives.bind(nfd.getNativeFD(), addressAsBytes, addressAsBytes.length, address.getPort());

		} catch (NativeIOException cause) {
			int errCode = cause.getErrorCode();
			// These two codes become BindException, which callers can catch apart from other
			// socket errors.
			if ((errCode == NetErrors.J_EADDRINUSE) || (errCode == NetErrors.J_EACCES)) {
				final BindException ex = new BindException(Message.at(NetErrors.getInstance(), errCode));
                ex.initCause(cause);
                throw ex;
			} else {
				throw NativeIOExceptionHandler.generateNativeSocketException(cause);
			}
		}
	}

	/**
	 * Listen to this socket, and set the number of backlog connections.
	 * 
	 * @param backlog
	 *            the number of backlog connections.
	 *            
	 * @throws IOException
	 *             an error occurred during the listening.
	 */
	public void listen(final int backlog) throws IOException {
		try {
			ChannelNatives.listen(nfd.getNativeFD(), backlog);
		} catch (NativeIOException cause) {
			throw NativeIOExceptionHandler.generateNativeSocketException(cause);
		}
	}

}

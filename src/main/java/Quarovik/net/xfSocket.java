package Quarovik.net;

import Quarovik.util.convert;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps one TCP connection whose messages start with a 4-byte little-endian length that counts the
 * prefix itself; the same connection can later carry TLS over it.
 */
class xfSocket
{

	Socket m_sock = null;
	DataInputStream m_istream  = null;	
	DataOutputStream m_ostream  = null;	

	// for security
	DataInputStream m_iSSLstream = null;	
	DataOutputStream m_oSSLstream = null;
	
	private final static boolean DEBUGGING = false;
	private int m_encryptionLevel = 0;
	private boolean m_encryptMethod = false;
	SSLSocket m_sslsocket = null;
	private String m_host = null;
	private int m_port = 0;
	private String m_newCertFile = null;
	private boolean m_isAddCerts = false;
	private String m_CipherSuite = null;
	private String m_Protocol = null;

	xfSocket( String host, int port ) throws IOException
	{
		m_sock = new Socket( host, port );
		initSocket( m_sock );
		// we need these in case we are going to change the encryption
		// level and need to create a client socket in setEncryptionLevel
		m_host = host;
		m_port = port;
	}
	/**
	 * Built from an existing socket, m_host stays null and m_port 0, and setEncryptionLevel passes
	 * these to createSocket.
	 */
	xfSocket( Socket sock ) throws IOException
	{
		m_sock = sock;
		initSocket( m_sock );
	}
	xfSocket( String host, int port, int localport ) throws IOException
	{
		// binds to the given local port
		m_sock = new Socket( host, port, InetAddress.getLocalHost(), localport );
		initSocket( m_sock );
		// we need these in case we are going to change the encryption
		// level and need to create a client socket in setEncryptionLevel
		m_host = host;
		m_port = port;
	}

	private void initSocket( Socket sock ) throws IOException
	{
		m_ostream = new DataOutputStream( sock.getOutputStream() );
		m_istream = new DataInputStream( sock.getInputStream() );
	}

	private void printIt(String str, byte[] b)
	{
		System.out.print( str );
		for ( int i = 0; i < b.length; i++ )
		{
			System.out.print( b[i] );
			System.out.print( "," );
		}
		System.out.println( "" );
	}

	public String getCipherSuiteName() { return m_CipherSuite; }
	public String getProtocolName() { return m_Protocol; }

	/**
	 * The level and the encrypt method pick the stream; receive must pick the same one for the
	 * same settings. Level 1 without the method writes on the plain stream.
	 */
	public void send( byte[] sbuf ) throws IOException
	{
		int b_len = sbuf.length;
		if ( sbuf == null || sbuf.length == 0)	
			return;
		int off = 0;
		if ( m_encryptionLevel > 0 )
		{
			if ( m_encryptionLevel == 1 )
			{
				if ( m_encryptMethod )
				{
					m_oSSLstream.write( sbuf );
				}
				else
				{
					// This writes into the caller's own array, so the marked prefix remains if the
					// same buffer is sent again.
					sbuf[3] = (byte)-0x80;	// assuming little endian for (sbuf, off)
					m_ostream.write( sbuf );
				}
			}
			else
			{
				// Only this path flushes after writing.
				m_oSSLstream.write( sbuf, off, b_len );
				m_oSSLstream.flush();
			}
		}
		else
		{
			m_ostream.write( sbuf );
		}
	}

	public void sendCompress( byte[] sbuf ) throws IOException
	{
	
		if ( sbuf == null || sbuf.length == 0)
			return;

		try
		{
			byte[] out_bytes = SynCompress.compress( sbuf );
			send( out_bytes );
		}
		catch ( IOException iox )
		{
			throw iox;
		}
		catch(Exception xe)
		{
			// Nothing was sent, so the caller must not wait for a reply.
			throw new IOException("Exception send: " + xe.getMessage(), xe);
		}
    }

	public byte []receiveUnCompress() throws IOException
    {
		byte[] decompressedBa = new byte[0];
		try
		{
			byte []cba = receive();
			// SynCompress.uncompress is given the buffer with its total length in the first 4
			// bytes.
			byte []len = convert.j2le(cba.length);
			System.arraycopy( len,0,cba,0,4 );
			decompressedBa = (SynCompress.uncompress(cba) );
		}
		catch ( EOFException eofx )
		{
			throw eofx;
		}
		catch ( IOException iox )
		{
			throw iox;
		}
		catch ( Exception xe )
		{
			// The message is lost, so the caller gets an error rather than an empty packet.
			throw new IOException("Exception receive: " + xe.getMessage(), xe);
		}
		return decompressedBa;
    }

	// reads the little endian length, then the rest of the message;
	// the length is written back into the first 4 bytes
	public byte []receive() throws IOException
	{
		byte[] rbuf = null;
		try
		{
			if( m_encryptionLevel > 0 )
			{
				int iLen;
				if ( m_encryptionLevel == 1 )
				{
					if ( m_encryptMethod )
					{
						// Same framing as the other branches; only the stream differs.
						iLen = m_iSSLstream.readInt();
						iLen = convert.le2j( iLen );
						rbuf = readBody( m_iSSLstream, iLen );
					}
					else
					{
						iLen = m_istream.readInt();
						iLen = convert.le2j( iLen );
						rbuf = readBody( m_istream, iLen );
					}
				}
				else
				{
					iLen = m_iSSLstream.readInt();
					iLen = convert.le2j( iLen );
					rbuf = readBody( m_iSSLstream, iLen );
				}
			}
			else
			{
				int iLen = m_istream.readInt();
				iLen = convert.le2j( iLen );
				rbuf = readBody( m_istream, iLen );
			}
			// readBody leaves the first 4 bytes zero, so the length is written back here.
			System.arraycopy(convert.j2le(rbuf.length),0,rbuf,0,4);
			return rbuf;
		}
		catch ( EOFException eofx )
		{
			throw eofx;
		}
		catch ( IOException iox )
		{
			throw iox;	//.. pass it up to caller
		}
	}

	// reads the rest of a message of iLen bytes (including the 4 length bytes),
	// growing the buffer as data arrives
	private static byte[] readBody( DataInputStream in, int iLen ) throws IOException
	{
		// The length counts its own 4 bytes, so anything below 4 cannot be a message.
		if ( iLen < 4 )
			throw new IOException( "Invalid message length " + iLen );
		// The buffer starts at no more than 64 KiB and only grows as bytes actually arrive, so a
		// large declared length is not allocated up front.
		byte[] buf = new byte[Math.min( iLen, 65536 )];
		in.readFully( buf, 4, buf.length - 4 );
		while ( buf.length < iLen )
		{
			int off = buf.length;
			// Doubles each round up to iLen, e.g. 200000 gives 65536, 131072, then 200000; the
			// long math keeps off * 2 from overflowing int.
			buf = Arrays.copyOf( buf, (int)Math.min( iLen, (long)off * 2 ) );
			in.readFully( buf, off, buf.length - off );
		}
		return buf;
	}

	public int receiveInt() throws IOException
	{
	     return m_istream.readInt();
	}
	
	public void setSoTimeout( int timeout ) throws SocketException
	{   
		m_sock.setSoTimeout( timeout );
	}

	public void close() throws IOException
	{
		m_sock.close();
		// call in case we're closing because of an ssl error, to prevent a socket leak
		if ( m_encryptionLevel > 0 )
		{
			if ( m_sslsocket != null )
			{
				try
				{
					m_sslsocket.close();
				}
				catch(Exception xe)
		  		{
		  			// nothing to do here
		  		}
			}
		}
		cleanup();
	}
    private void cleanup()
    {
      // Each close is guarded on its own so a null or failing stream does not stop the rest; the
      // SSL streams stay null until setEncryptionLevel completes.
      try { m_istream.close(); } catch (Exception xe){}
      try { m_ostream.close(); } catch (Exception xe){}
      // for security
      try { m_iSSLstream.close(); } catch(Exception xe){}
      try { m_oSSLstream.close(); } catch(Exception xe){}
    }
    public void finalize() { cleanup(); }

    /**
      * SSL initialization.
      *
      * Level 0 indicates no encryption.
      *
      * keyStoreFile and passPhrase are used for the trusted keystore;
      * when a new cert file is set, a failed handshake lets the user
      * add a server certificate to it.
      */
    public void setEncryptionLevel( int level, String keyStoreFile, String passPhrase ) throws IOException, Exception
	{
		try
		{
			m_encryptionLevel = level;
			boolean shakeok = true;
			String pass="changeit";
			if ( passPhrase != null )
			pass = passPhrase;
    	    char[] passPhraseArr = pass.toCharArray();
			// The keystore is used only as a trust store; no key managers are given, so no client
			// certificate is offered.
			InputStream kin = new FileInputStream( keyStoreFile );
			KeyStore ks = KeyStore.getInstance( KeyStore.getDefaultType() );
			ks.load( kin, passPhraseArr );
			kin.close();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
			tmf.init(ks);
			X509TrustManager defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
			SavingTrustManager tm = new SavingTrustManager( defaultTrustManager );
			sslContext.init( null, new TrustManager[] {tm}, null );
			SSLSocketFactory factory = sslContext.getSocketFactory();
		
			// TLS is layered over the already connected socket; with autoClose true, closing the
			// SSL socket also closes m_sock.
			m_sslsocket = (SSLSocket)factory.createSocket( m_sock, m_host, m_port, true );
			try
			{
				m_sslsocket.startHandshake();
			}
			catch ( Exception ex )
			{
				String msg = ex.getMessage();
				shakeok = false;
				// In add-certs mode a failed handshake is not thrown but leads to the certificate
				// prompt below.
				if (!m_isAddCerts )
				{
					IOException iox = new IOException( " SSL Handshake error - " + keyStoreFile + "   " + msg );
					iox.setStackTrace( ex.getStackTrace() );
			  		throw iox;
				}
			}
		  
			if ( m_isAddCerts && !shakeok )
			{
				System.out.println("Loading KeyStore " + keyStoreFile + "...");
				// SavingTrustManager records the chain before the check, so it is there even
				// though the check failed.
				X509Certificate[] chain = tm.chain;
				if (chain == null)
				{
					System.out.println("Could not obtain server certificate chain");
					return;
				}
			
				System.out.println();
				System.out.println("Server sent " + chain.length + " certificate(s):");
				System.out.println();
				// digest() resets each digest, so every certificate gets its own hash.
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				for (int i = 0; i < chain.length; i++)
				{
		  			X509Certificate cert = chain[i];
		  			System.out.println(" " + (i + 1) + " Subject " + cert.getSubjectDN());
		  			System.out.println("   Issuer  " + cert.getIssuerDN());
		  			sha1.update(cert.getEncoded());
		  			System.out.println("   sha1    " + toHexString(sha1.digest()));
		  			md5.update(cert.getEncoded());
		  			System.out.println("   md5     " + toHexString(md5.digest()));
		  			System.out.println();
				}
			
				BufferedReader reader =	new BufferedReader( new InputStreamReader(System.in) );
				System.out.println("Enter certificate to add to trusted keystore or 'q' to quit: [" + 1 + "]");
				String line = reader.readLine().trim();
				int k;
				try
				{
		  			// An empty line picks the first certificate; 'q' or any other non-number
		  			// leaves the keystore unchanged. A number outside 1..chain.length throws
		  			// ArrayIndexOutOfBoundsException.
		  			k = (line.length() == 0) ? 0 : Integer.parseInt(line) - 1;
				}
				catch (NumberFormatException e)
				{
		  			System.out.println("KeyStore not changed");
		  			return;
				}
			
				X509Certificate cert = chain[k];
				// E.g. host "srv" and choice 2 give alias "srv-2".
				String alias = m_host + "-" + (k + 1);
				ks.setCertificateEntry(alias, cert);
			  	// The updated keystore goes to m_newCertFile, not keyStoreFile, under the same
			  	// pass phrase.
			  	OutputStream out = new FileOutputStream( m_newCertFile );
				ks.store( out, passPhraseArr );
				out.close();
			
			 	 System.out.println("Certificate added");
				// The SSL streams are left unset on this path.
				return;
			}
		  
			InputStream _in = m_sslsocket.getInputStream();
			OutputStream _out = m_sslsocket.getOutputStream();
			m_iSSLstream = new DataInputStream( _in );
			m_oSSLstream = new DataOutputStream( _out );
			SSLSession ss = m_sslsocket.getSession();
			m_CipherSuite = ss.getCipherSuite();
			m_Protocol = ss.getProtocol();
		}
		catch(IOException iox)
		{
			throw iox;
		}
	}

	// records the server's certificate chain before delegating the check
	class SavingTrustManager implements X509TrustManager
  	{
		private final X509TrustManager tm;
		private X509Certificate[] chain;

		SavingTrustManager(X509TrustManager tm)
		{
			this.tm = tm;
		}

		/**
		 * Only server checks are expected on this client side; client checks are not supported.
		 * The handshake asks for the accepted issuers, so they come from the wrapped manager.
		 */
		public X509Certificate[] getAcceptedIssuers()
		{
			return tm.getAcceptedIssuers();
		}

		public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException
		{
			throw new UnsupportedOperationException();
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	 	{
			this.chain = chain;
			tm.checkServerTrusted(chain, authType);
		}
  	}

	private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
  	/**
  	 * Two lowercase hex digits and a space per byte, e.g. -1 gives "ff ".
  	 */
  	private static String toHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes)
	  	{
			int v = b & 0xff;
	  		sb.append(HEXDIGITS[v >> 4]);
			sb.append(HEXDIGITS[v & 15]);
			sb.append(' ');
		}
		return sb.toString();
  	}

   	public void setNewCertFile( String newCertFile )
  	{
		m_newCertFile = newCertFile;
		// A null file does not turn add-certs mode off again.
		if ( m_newCertFile != null )
	  		m_isAddCerts = true;
  	}

  	public void setEncryptMethod( boolean encryptMethod )
  	{
		m_encryptMethod = encryptMethod;
  	}

    }

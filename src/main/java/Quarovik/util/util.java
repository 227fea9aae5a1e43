package Quarovik.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Provide static properties that represent XFP-specific built-in locations
 * and values.
 */
public final class util {
	/** Number of bytes in a byte. */
	public static final int	SIZE_OF_BYTE = 1;
	/** Number of bytes in a short. */
	public static final int	SIZE_OF_SHORT = 2;
	/** Number of bytes in an Integer (4). */
	public static final int	SIZE_OF_INT = 4;
	/** Number of bytes in a long (8). */
	public static final int	SIZE_OF_LONG = 8;

	/** Value for Unix. */
	public static final int XF_OS_UNIX = 0x00000001;
	/** Value for OpenVMS. */
	public static final int XF_OS_VMS = 0x00000002;
	/** Value for Windows. */
	public static final int XF_OS_GUI = 0x00000003;
	/** Alias for Windows. */
	public static final int XF_OS_WNT = XF_OS_GUI;
	/** Value for AS400. */
	public static final int XF_OS_AS400 = 0x00000004;
	/** Value for big-endian operating systems. */
	public static final int XF_OS_BIGENDIAN = 0x00000001;
	/** Value for little-endian operating systems. */
	public static final int XF_OS_LITENDIAN = 0x00000000;
	/** Any operating system. */
	public static final int XF_OS_ANY = XF_OS_UNIX << 5;
	/** Invalid operating system. */
	public static final int XF_OS_INVALID = -1;

	/** System error unknown. */
	public static final int XF_SYSERR_UNKNOWN = -1;

	/** The value returned for a 32-bit integer size. */
	public static final int XF_INTSIZE_32 = 0;

	/** Value for the XFPL version 6.3.1. */
	public static final int XFPL_V631 = 1;
	/** Value for the XFPL version 6.5. */
	public static final int XFPL_V65 = 2;
	/** Value for the XFPL version 7.2. */
	public static final int XFPL_V72 = 3;
	/** Value for the XFPL version 8.3. */
	public static final int XFPL_V83 = 4;
	/** Value for the XFPL protocol level V753. */
	public static final int XFPL_V753 = 5;

	/** Value for the XFPL V6.3.1 sequence ID size. */
	public static final int XFPL_V631_SEQID_LEN = 2;
	/** Value for the XFPL V6.3.1 sequence destination (status code) position. */
	public static final int XFPL_V631_SC_POS = 28;
	/** Value for the XFPL V6.5 sequence ID size. */
	public static final int XFPL_V65_SEQID_LEN = 3;
	/** Value for the number of XFPL entities managed by structures. */
	public static final int XFPL_STRUCTS_SUPPORTED = 3;
	/** Value for the number of XFPL entities managed by handles. */
	public static final int XFPL_HANDLES_SUPPORTED = 5;

	/**
	 * Private constructor to prevent instantiation and subclassing.
	 */
	private util() {}

	/** Convert operating system number and return the matching name.
	 * @param osNum Operating system number
	 * @return Operating system name
	 */
	public static String osString(int osNum) {
		// Numbers without a case, such as 0, return null.
		String osName = null;

		switch (osNum) {
			case XF_OS_UNIX :
				osName = "Unix";
				break;
			case XF_OS_VMS :
				osName = "VMS";
				break;
			// XF_OS_GUI has the same value, 3, so it maps here too; a separate case for it would
			// be a duplicate label and would not compile.
			case XF_OS_WNT :
				osName = "Win/NT";
				break;
			case XF_OS_AS400 :
				osName = "AS400";
				break;
			// XF_OS_ANY is 1 << 5, which is 32.
			case XF_OS_ANY :
				osName = "Unknown";
				break;
			case XF_OS_INVALID :
				osName = "Invalid";
				break;
		}

		return osName;
	}

	/** Convert an operation system name and return the number.
	 * @param osName Operating system name
	 * @return Operating system num
	 */
	public static int osNum(String osName) {
		// Case is ignored. "Win/NT" and "WinNT" both give 3, so osString turns "WinNT" into
		// "Win/NT". null and unlisted names give XF_OS_INVALID, -1.
		int osNum = XF_OS_INVALID;

		if (osName != null ) {
			if (osName.equalsIgnoreCase("Unix"))
				osNum = XF_OS_UNIX;
			else if (osName.equalsIgnoreCase("VMS"))
				osNum = XF_OS_VMS;
			else if (osName.equalsIgnoreCase("Win/NT"))
				osNum = XF_OS_WNT;
			else if (osName.equalsIgnoreCase("WinNT"))
				osNum = XF_OS_WNT;
			else if (osName.equalsIgnoreCase("AS400"))
				osNum = XF_OS_AS400;
			else if (osName.equalsIgnoreCase("Unknown"))
				osNum = XF_OS_ANY;
		}

		return osNum;
	}

	/**
	 * Get the end-of-line character for this platform.
	 * 
	 * The "line.separator" system property is read once and cached.
	 * 
	 * @return The default end-of-line character for this platform.
	 */
	public static String eol() {
		// null means not yet read. The second check inside the lock stops threads that waited from
		// reading the property again. If the property were unset, the lookup would repeat on each
		// call.
		if(ut_eol == null) {
			synchronized(util.class) {
				if(ut_eol == null) {
					ut_eol = System.getProperties().getProperty("line.separator");
				}
			}
		}
		return ut_eol;
	}

	private static String ut_eol = null;

	/**
	 * Get the SYN_VER value from the util.properties resource.
	 * @return The current library version.
	 */
	public static String getSynVer() {
		if(ut_synver == null) {
			synchronized(util.class) {
				if(ut_synver == null) {
					final String propFile =  "util.properties";
					try {
						// This is a relative name, so it resolves in this class's package.
						InputStream inputStream = util.class.getResourceAsStream(propFile);
						Properties  properties = new Properties();
						properties.load(inputStream);
						inputStream.close();
						ut_synver = properties.getProperty("SYN_VER");
					} catch (IOException e) {
						// The failure is only printed. ut_synver stays null, so null is returned
						// and the next call retries. A missing SYN_VER key also gives null.
						System.err.println("Failed to load util properties: " + 
							e.getLocalizedMessage());
					}
				}
			}
		}
		return ut_synver;
	}

	private static String ut_synver = null;
}

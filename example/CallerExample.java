// Example of a caller: opens a session, calls routines with scalars, an array and a structure,
// catches one remote error and shuts the session down. Run it against the stand-in server
// (stubs/, see README): java -cp target/classes:target/test-classes CallerExample 127.0.0.1 PORT
import Quarovik.synProxy.SynergyWebProxy;
import Quarovik.synProxy.xfRemoteExecException;
import Quarovik.synTypes.FieldDescriptor;
import Quarovik.synTypes.ScalarDescriptor;
import Quarovik.synTypes.StructDescriptor;
import Quarovik.synTypes.SynergyType;
import Quarovik.synTypes.synAlpha;
import Quarovik.synTypes.synArray;
import Quarovik.synTypes.synDec;
import Quarovik.synTypes.synImpDec;
import Quarovik.synTypes.synStruct;
import Quarovik.synTypes.synType;

import java.net.InetAddress;

public class CallerExample {

	public static void main(String[] args) throws Exception {
		// Expects the host and then the port as the first two arguments. A missing argument throws
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		// The constructor opens the session at once. The third argument is the local address for
		// the client end.
		SynergyWebProxy proxy = new SynergyWebProxy(host, port, InetAddress.getLoopbackAddress());

		synAlpha name = new synAlpha("widget");
		synDec quantity = new synDec(41);
		synImpDec price = new synImpDec(1.25);
		// CHANGE_ARGS writes its results back into the objects passed in, so name, quantity and
		// price print their changed values. The returned count says how many arguments it changed.
		SynergyType count = proxy.xcall("CHANGE_ARGS", name, quantity, price);
		System.out.println("CHANGE_ARGS changed " + count + " arguments: " + name + ", " + quantity + ", " + price);
		System.out.println("SUM_DE(2, 3, 4) = " + proxy.xcall("SUM_DE", new synDec(2), new synDec(3), new synDec(4)));

		// Elements are numbered from 0 and filled before the call, which then replaces them in
		// place.
		synArray sizes = new synArray(3);
		for (int i = 0; i < sizes.length(); i++)
			sizes.assignElement(i, new synDec(10 * (i + 1)));
		proxy.xcall("CHANGE_ARGS", sizes);
		System.out.println("Array after CHANGE_ARGS: " + sizes.getElement(0) + ", " + sizes.getElement(1) + ", "
				+ sizes.getElement(2));

		// The structure size 15 is the sum of the field sizes, 10 for code plus 5 for stock.
		StructDescriptor layout = new StructDescriptor("part", 15, new FieldDescriptor[] {
				new ScalarDescriptor("code", synType.ST_ALPHA, 10), new ScalarDescriptor("stock", synType.ST_DECIMAL, 5) });
		synStruct part = new synStruct(layout);
		part.setFieldValue("code", new synAlpha("bolt"));
		part.setFieldValue("stock", new synDec(7));
		proxy.xcall("CHANGE_ARGS", part);
		System.out.println("Structure after CHANGE_ARGS: " + part.getFieldValue("code") + ", " + part.getFieldValue("stock"));

		// An unknown routine comes back as xfRemoteExecException with the routine name, error
		// number and text. Any other exception still propagates out of main.
		try {
			proxy.xcall("NO_SUCH_ROUTINE", new synAlpha("x"));
		} catch (xfRemoteExecException e) {
			System.out.println("Remote error " + e.getErrorNumber() + " from " + e.getMethodId() + ": " + e.getErrorMessage());
		}

		// Ends the session on the server, so the proxy is not used after this.
		proxy.sendShutdownMessage();
		System.out.println("Session shut down");
	}
}

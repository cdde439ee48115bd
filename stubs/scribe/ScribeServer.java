/*
 * Stand-in for the scribe log server, which can't be had here: answers every Log call OK and
 * prints each entry as category<TAB>message on standard output.
 * Framed transport, binary protocol; the port is the first argument (default 1463).
 */
package scribe;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.layered.TFramedTransport;

public class ScribeServer implements TProcessor {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1463;
		TThreadPoolServer server = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(port))
				.processor(new ScribeServer()).transportFactory(new TFramedTransport.Factory())
				.protocolFactory(new TBinaryProtocol.Factory()));
		System.out.println("scribe stand-in listening on port " + port);
		server.serve();
	}

	@Override
	public void process(TProtocol in, TProtocol out) throws TException {
		TMessage call = in.readMessageBegin();
		StringBuilder printed = new StringBuilder();
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			if (field.id == 1 && field.type == TType.LIST) {
				TList list = in.readListBegin();
				for (int i = 0; i < list.size; i++) {
					printed.append(readEntry(in)).append('\n');
				}
				in.readListEnd();
			} else {
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		in.readMessageEnd();

		// Any call but Log is refused with UNKNOWN_METHOD, while the real scribe service also
		// answers the fb303 calls it extends, such as getStatus.
		if (!"Log".equals(call.name)) {
			out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
			new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Unknown method " + call.name).write(out);
		} else {
			System.out.print(printed);
			System.out.flush();
			out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
			out.writeStructBegin(new TStruct("Log_result"));
			out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
			// Always ResultCode 0 (OK); the real server can answer TRY_LATER (1), which
			// MessageStore then retries.
			out.writeI32(0);
			out.writeFieldEnd();
			out.writeFieldStop();
			out.writeStructEnd();
		}
		out.writeMessageEnd();
		out.getTransport().flush();
	}

	/** LogEntry {1: string category, 2: string message} */
	private static String readEntry(TProtocol in) throws TException {
		String category = "";
		String message = "";
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			if (field.id == 1 && field.type == TType.STRING) {
				category = in.readString();
			} else if (field.id == 2 && field.type == TType.STRING) {
				message = in.readString();
			} else {
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		return category + "\t" + message;
	}
}

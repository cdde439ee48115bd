/*
 * Buffers log messages in a bounded queue and ships them from one background thread to a scribe
 * server as Thrift Log calls over a framed binary connection. addMessage never blocks and may be
 * called from any thread; startWork must be called once to start the daemon worker, and stopWork
 * clears the flag and interrupts it so a blocked take or retry sleep ends at once. The connection,
 * seqid and the pending batch are used only by the worker thread.
 */
package com.evrovan.tool;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * 日志消息队列，后台线程按批通过scribe的Thrift接口Log(list<LogEntry>)发送到scribe服务器
 */
public class MessageStore {

	/**
	 * At most 100 entries per Log call: one taken item plus up to 99 drained ones.
	 */
	private static final int BATCH_SIZE = 100;

	/**
	 * Milliseconds to wait after a failed or refused batch before reconnecting.
	 */
	private static final int RETRY_INTERVAL = 1000;

	/**
	 * Connect and read timeout in milliseconds for the scribe socket.
	 */
	private static final int SOCKET_TIMEOUT = 5000;

	/** scribe的ResultCode：0 OK，1 TRY_LATER */
	private static final int RESULT_OK = 0;

	private String host;

	private int port;

	private BlockingQueue<String[]> queue;

	private volatile boolean working = false;

	private Thread worker;

	private TTransport transport;

	private int seqid = 0;

	public MessageStore(String host, int port, int capacity) {
		this.host = host;
		this.port = port;
		this.queue = new ArrayBlockingQueue<String[]>(capacity);
	}

	/**
	 * 队列满时返回false
	 */
	public boolean addMessage(String category, String message) {
		return queue.offer(new String[] { category, message });
	}

	public void startWork() {
		working = true;
		worker = new Thread(this::work, "scribe-" + host + ":" + port);
		worker.setDaemon(true);
		worker.start();
	}

	public void stopWork() {
		working = false;
		if (worker != null) {
			worker.interrupt();
		}
	}

	/**
	 * 没有得到OK的一批消息在重连后重发
	 */
	private void work() {
		ArrayList<String[]> batch = new ArrayList<String[]>();
		try {
			while (working) {
				// The batch is refilled only after it was sent with OK, so a failed batch is
				// resent unchanged and in order; anything still in the batch or queue when the
				// thread stops is not sent.
				if (batch.isEmpty()) {
					batch.add(queue.take());
					queue.drainTo(batch, BATCH_SIZE - 1);
				}
				try {
					if (send(batch)) {
						batch.clear();
						continue;
					}
				} catch (TException e) {
					System.err.println("[WARN]Failed to send scribe log to " + host + ":" + port + " for:" + e.getMessage());
				}
				// Dropping the connection after any failure makes the next send open a fresh
				// socket instead of reading a reply left half-read on the old one.
				close();
				Thread.sleep(RETRY_INTERVAL);
			}
		} catch (InterruptedException e) {
		}
		close();
	}

	private boolean send(ArrayList<String[]> batch) throws TException {
		if (transport == null) {
			transport = new TFramedTransport(new TSocket(host, port, SOCKET_TIMEOUT));
			transport.open();
		}
		TBinaryProtocol prot = new TBinaryProtocol(transport);
		prot.writeMessageBegin(new TMessage("Log", TMessageType.CALL, ++seqid));
		prot.writeStructBegin(new TStruct("Log_args"));
		prot.writeFieldBegin(new TField("messages", TType.LIST, (short) 1));
		prot.writeListBegin(new TList(TType.STRUCT, batch.size()));
		for (String[] entry : batch) {
			prot.writeStructBegin(new TStruct("LogEntry"));
			prot.writeFieldBegin(new TField("category", TType.STRING, (short) 1));
			prot.writeString(entry[0]);
			prot.writeFieldEnd();
			prot.writeFieldBegin(new TField("message", TType.STRING, (short) 2));
			prot.writeString(entry[1]);
			prot.writeFieldEnd();
			prot.writeFieldStop();
			prot.writeStructEnd();
		}
		prot.writeListEnd();
		prot.writeFieldEnd();
		prot.writeFieldStop();
		prot.writeStructEnd();
		prot.writeMessageEnd();
		transport.flush();

		// A reply of type EXCEPTION is read as a TApplicationException and thrown, which work logs
		// and retries like a transport error.
		TMessage reply = prot.readMessageBegin();
		if (reply.type == TMessageType.EXCEPTION) {
			TApplicationException e = TApplicationException.readFrom(prot);
			prot.readMessageEnd();
			throw e;
		}
		// Log_result的字段0是ResultCode
		int result = -1;
		prot.readStructBegin();
		// Reads Log_result field by field, skipping unknown ones; result stays -1 when field 0 is
		// missing, and both that and TRY_LATER (1) count as failure.
		for (TField field = prot.readFieldBegin(); field.type != TType.STOP; field = prot.readFieldBegin()) {
			if (field.id == 0 && field.type == TType.I32) {
				result = prot.readI32();
			} else {
				TProtocolUtil.skip(prot, field.type);
			}
			prot.readFieldEnd();
		}
		prot.readStructEnd();
		prot.readMessageEnd();
		return result == RESULT_OK;
	}

	private void close() {
		if (transport != null) {
			transport.close();
			transport = null;
		}
	}
}

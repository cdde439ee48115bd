package com.evrovan.utils;

import com.evrovan.tool.MessageStore;
import com.sohu.sogou.wap.common.PropertyManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * For use recall scribe logging service
 * 
 * 
 */
public class ScribeLogger {

	/**
	 * Default target scribe host name
	 */
	public static final String DEFAULT_TARGET_HOST = "127.0.0.1";

	/**
	 * Default target scribe host port
	 */
	public static final int DEFAULT_TARGET_PORT = 1463;

	/**
	 * Default message list size
	 */
	public static final int DEFAULT_LIST_NUM = 36000;

	/**
	 * Default Category prefix
	 */
	public static final String DEFAULT_CATEGORY_PREFIX = "MobileWeb-";

	/**
	 * ScribeLogger instances map
	 */
	private static ConcurrentHashMap<String, ScribeLogger> instanceMap = new ConcurrentHashMap<String, ScribeLogger>();

	/**
	 * Class lock to keep the instance single
	 */
	private static Object instanceLock = new Object();

	/**
	 * Category prefix see {@link com.evrovan.utils.ScribeLogger}.DEFAULT_CATEGORY_PREFIX
	 */
	private String categoryPrefix = DEFAULT_CATEGORY_PREFIX;

	/**
	 * Target server hostname string.
	 */
	private String targetHost = DEFAULT_TARGET_HOST;

	/**
	 * Target server port number. unsigned short, Please use an int to store
	 */
	private int targetPort = DEFAULT_TARGET_PORT;

	/**
	 * Set by setTargetHost / setTargetPort, so init keeps the setter's value over the settings
	 */
	private boolean hostSet = false;
	private boolean portSet = false;

	/**
	 * LoggerName string. Make up the second part of the category, [PREFIX]-[Logger Name]
	 */
	private String loggerName;

	/**
	 * Messsage store, maintain the message queue
	 */
	private MessageStore store;

	/**
	 * Status of the logger
	 */
	private boolean inUse = false;

	/**
	 * Only getInstance constructs loggers, one per loggerName.
	 */
	private ScribeLogger(String loggerName) {
		this.loggerName = loggerName;

	}

	/**
	 * Creation runs under instanceLock and rechecks the map, so one name maps to one logger. The
	 * logger is stored in the map even when init reports failure.
	 */
	public static ScribeLogger getInstance(String loggerName) {
		ScribeLogger logger = instanceMap.get(loggerName);
		if (logger == null) {
			synchronized (instanceLock) {
				logger = instanceMap.get(loggerName);
				if (logger == null) {
					logger = new ScribeLogger(loggerName);
					if (!logger.init()) {
						System.err.println("Failed init scribe client " + loggerName + " on "
								+ logger.getTargetHost() + ":" + logger.getTargetPort());
					}
					instanceMap.put(loggerName, logger);
				}
			}
		}
		return logger;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public void setTargetHost(String targetHost) {
		this.targetHost = targetHost;
		this.hostSet = true;
		// Stopping before init ends the old store's work before a new store replaces it.
		stop();
		init();
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
		this.portSet = true;
		stop();
		init();
	}

	/**
	 * Logging is active only when log.scribe equals "on", ignoring case. Otherwise no store is
	 * created, which is why stop and log check inUse first.
	 */
	public boolean init() {
		PropertyManager manager = PropertyManager.getInstance();
		if (manager.getParameter("server.idc") != null) {
			// With server.idc "abc" the prefix becomes "MobileWeb-abc-".
			this.categoryPrefix = DEFAULT_CATEGORY_PREFIX
					+ manager.getParameter("server.idc") + "-";
		}
		this.inUse = manager.getParameter("log.scribe") != null
				&& manager.getParameter("log.scribe").equalsIgnoreCase("on");
		if (this.inUse) {
			if (!hostSet && manager.getParameter("log.scribe.host") != null) {
				this.targetHost = manager.getParameter("log.scribe.host");
			}
			if (!portSet)
				this.targetPort = manager.getIntParameter("log.scribe.port", DEFAULT_TARGET_PORT);

			// Every call builds and starts a fresh store.
			store = new MessageStore(targetHost, targetPort, DEFAULT_LIST_NUM);
			store.startWork();
		}
		return true;
	}

	/**
	 * Stop the logger
	 */
	public boolean stop() {
		if (this.inUse)
			store.stopWork();
		return true;
	}

	/**
	 * Log a scribe log
	 * 
	 * @param scribeLog
	 *            log string.
	 *            This is the basic method
	 */
	public boolean log(String scribeLog) {
		boolean ret = true;
		// When not in use, the message is dropped and true is still returned.
		if (this.inUse)
			ret = store.addMessage(this.categoryPrefix + this.loggerName, scribeLog);
		return ret;
	}

	/**
	 * Log a scribe log with current timestamp in second before the scribeLog
	 * 
	 * @param scribeLog
	 *            log string.
	 */
	public boolean logwtime(String scribeLog) {
		boolean ret = true;
		if (this.inUse)
			ret = store.addMessage(this.categoryPrefix + this.loggerName,
					String.valueOf(System.currentTimeMillis() / 1000) + ":" + scribeLog);
		return ret;
	}
}

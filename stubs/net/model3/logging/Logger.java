// Stand-in for net.model3.logging.Logger (not served by any registry): the logger handed out by LoggerHelper;
// getDelegate() is the wrapped org.apache.log4j.Logger.
package net.model3.logging;

public class Logger extends Log {
	Logger(org.apache.log4j.Logger delegate) {
		super(delegate);
	}
}

// Stand-in for net.model3.net.SmtpConfig (not served by any registry): SMTP settings holder, written from this project's callers.
package net.model3.net;

public class SmtpConfig {

	private String _server;
	private int _port = 25;
	private String _user;
	private String _password;
	private String _from;
	private boolean _useSmtps;
	private boolean _startTls;
	private boolean _debug;
	private boolean _fromMustBeUser;

	public void setServer(String server) {
		_server = server;
	}

	public void setPort(int port) {
		_port = port;
	}

	public void setUser(String user) {
		_user = user;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void setFrom(String from) {
		_from = from;
	}

	public void setUseSmtps(boolean useSmtps) {
		_useSmtps = useSmtps;
	}

	public void setStartTls(boolean startTls) {
		_startTls = startTls;
	}

	public void setDebug(boolean debug) {
		_debug = debug;
	}

	public void setFromMustBeUser(boolean fromMustBeUser) {
		_fromMustBeUser = fromMustBeUser;
	}
}

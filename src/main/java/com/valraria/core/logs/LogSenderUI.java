/*
 * Asks for a valid login, then opens a Bug Report window where the user describes the problem.
 * Submit hands that text to a fresh LogSender from the injector, runs the upload and shows a
 * success or failure dialog; Submit and Cancel both close the window.
 */
package com.valraria.core.logs;

import com.valraria.client.tools.ServerUrlProvider;
import com.valraria.client.tools.SessionIdProvider;
import com.valraria.client.tools.login.LoginPopup;
import com.valraria.client.tools.login.LoginTool;
import com.valraria.client.tools.ui.EnterKeyListener;
import com.google.inject.Inject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.model3.guice.DependencyInjector;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3x.swing.M3Panel;

public class LogSenderUI
{
    public final static String Path = "/api/uploadLogs";

    private final static Logger logger = LoggerHelper.getLogger();

    @Inject
    ServerUrlProvider _urlProvider;

    @Inject
    SessionIdProvider _sessionIdProvider;

    @Inject
    LoginPopup _loginPopup;

    @Inject
    LoginTool _loginTool;

    @Inject
    private LogSenderUI()
    {
    }

    public void run()
    {
	logger.debug("started");

	// getDetails runs only from loggedIn; a cancelled login shows nothing.
	_loginPopup.withValidLogin(new LoginPopup.CallBack()
	{
	    @Override
	    public void loggedIn(final String sessionId)
	    {
		// keep the session id provider in step with the session from the login
		if (!_sessionIdProvider.get().equals(sessionId))
		{
		    _sessionIdProvider.set(sessionId);
		}

		getDetails();
	    }

	    @Override
	    public void cancelled()
	    {
	    }
	});

	logger.debug("completed");
    }

    private void getDetails()
    {
	final JFrame frame = new JFrame("Bug Report");
	final M3Panel frameContentPanel = new M3Panel();
	frame.add(frameContentPanel);

	frameContentPanel.add(new JLabel("Please describe what you were doing when the bug occurred"), "spanx, wrap");

	final JTextArea message = new JTextArea(3, 40);
	frameContentPanel.add(message, "spanx, wrap");

	JButton b = new JButton(new AbstractAction("Submit")
	{
	    private static final long serialVersionUID = -8656488343570935805L;

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		// The upload runs inside this action, on the Swing event thread, so the window does not
		// respond until it finishes.
		try
		{
		    LogSender bugReporter = DependencyInjector.getInstance(LogSender.class);
		    bugReporter.setMessage(message.getText());
		    bugReporter.run();

		    JOptionPane.showMessageDialog(frame, "Please notify support that logs have been submitted.", "Succesful Submission",
			    JOptionPane.INFORMATION_MESSAGE);
		}
		catch (RuntimeException ex)
		{
		    // LogSender reports every failure as a RuntimeException, so this catch covers upload
		    // and HTTP status errors alike.
		    logger.error("error sending logs", ex);
		    JOptionPane.showMessageDialog(frame, "Log uploading failed. Please contact support.", "Failed Submission", JOptionPane.ERROR_MESSAGE);
		}

		// The dialogs are modal, so the window closes only after the user dismisses one.
		frame.dispose();
	    }
	});
	frameContentPanel.add(b);

	frameContentPanel.add(new JButton(new AbstractAction("Cancel")
	{
	    private static final long serialVersionUID = 6006292603361674246L;

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		logger.debug("User cancelled");
		frame.dispose();
	    }
	}));

	// Added to both frame and button so key presses reach it whichever of them has focus.
	EnterKeyListener enterKeyListener = new EnterKeyListener(b);
	frame.addKeyListener(enterKeyListener);
	b.addKeyListener(enterKeyListener);

	frame.pack();

	// Closing the window disposes only it, leaving the application running.
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	frame.setVisible(true);

    }
}

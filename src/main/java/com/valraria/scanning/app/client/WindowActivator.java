/*
 * Brings a desktop window to the front by running window-activator.exe from the application home
 * directory with the window title as its single argument, and does nothing on macOS. The child's
 * merged output is copied to standard error until the process closes it, and any launch or read
 * failure is only logged.
 */
package com.valraria.scanning.app.client;

import com.valraria.util.guice.Directories;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.model3.guice.DependencyInjector;
import net.model3.lang.SystemX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

public class WindowActivator
{
	private static final Log logger = LogHelper.getLog();

	public static void main(String[] args)
	{
		// Manual run that activates one fixed window title.
		activateWindow("Notepad++ - C:\\a\\window-activator.ahk");
	}

	public static void activateWindow(String windowTitle)
	{
		if (SystemX.isMacOsX())
		{ return; }

		try
		{
			logger.debug("activating window title = {}", windowTitle);

			List<String> args = new ArrayList<String>();

			// Gets Directories from the static injector, since this static method has no injected
			// fields.
			Directory appHomeDir = DependencyInjector.getInstance(Directories.class).appHome();
			args.add(new File(appHomeDir.getCanonicalPath(), "window-activator.exe").getCanonicalPath());
			args.add(windowTitle);

			ProcessBuilder pb = new ProcessBuilder();
			pb.redirectErrorStream(true);
			pb.command(args);

			Process p = pb.start();

			InputStream in = p.getInputStream();

			int b;
			// Reading to end of stream waits until the tool closes its output; redirectErrorStream
			// merges its error output into the same stream.
			while ((b = in.read()) != -1)
			{
				System.err.write(b);
			}
			in.close();
			p.destroy();
		}
		catch (IOException e)
		{
			logger.warn("unable to call window activator", e);
		}
	}
}

/*
 * Keeps the log directory small: each pass gzips log files older than two days into the archives
 * directory and deletes the originals, then deletes archive files older than fourteen days. A
 * file's age comes from a date and time in its name when one of two patterns matches, otherwise
 * from its last-modified time. The injected constructor schedules a pass every five minutes and
 * daily at 1am.
 */
package com.valraria.core.logs;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import net.model3.chrono.DateTime;
import net.model3.chrono.Month;
import net.model3.chrono.TimeOnly;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.io.Pipe;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.logging.SimpleLoggingConfigurator;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class LogFileRollerImpl implements LogFileRoller
{

    /**
     * Runs a single pass from the command line with console logging.
     */
    public static void main(String[] args)
    {
	new SimpleLoggingConfigurator().addConsoleAppender();

	// Uses the no-arg constructor, so nothing is scheduled; the injector fills _logDirectory.
	LogFileRollerImpl roller = new LogFileRollerImpl();
	DependencyInjector.get().injectMembers(roller);
	roller.rollLogs();
    }

    Logger logger = LoggerHelper.getLogger();

    /**
     * The first pattern wants YYYY-MM-DD, any five characters, then HH-MM-SS, with anything after;
     * the second needs the name to end in YYYYMMDD-HHMMSS, so a .gz suffix stops it matching and
     * archives of that form fall back to their last-modified time.
     */
    Set<Pattern> _datePatterns = SetX.create(Pattern.compile("^.*(\\d{4})-(\\d\\d)-(\\d\\d).....(\\d\\d)-(\\d\\d)-(\\d\\d).*$"),
	    Pattern.compile("^.*(\\d{4})(\\d\\d)(\\d\\d)-(\\d\\d)(\\d\\d)(\\d\\d)$"));

    @Inject
    LogDirectory _logDirectory;

    public LogFileRollerImpl()
    {
    }

    /**
     * Field initializers, including _runnable, run before this body, so the runnable is already
     * set when it is scheduled.
     */
    @Inject
    protected LogFileRollerImpl(ThreadScheduler scheduler)
    {
	scheduler.schedule("logFileRoller", new TimeDuration("5 minutes"), _runnable);
	scheduler.scheduleDaily("logFileRoller", new TimeOnly("1am"), _runnable);
    }

    Runnable _runnable = new Runnable()
    {
	@Override
	public void run()
	{
	    rollLogs();
	}
    };

    // for now, we will assume tehre is a date in the file name
    public DateTime getDate(File file)
    {
	// The first pattern that matches and parses wins; a parse failure is logged and the next
	// pattern is tried.
	for (Pattern datePattern : _datePatterns)
	{
	    Matcher matcher = datePattern.matcher(file.getName());
	    if (matcher.matches())
	    {
		try
		{
		    int year = Integer.parseInt(matcher.group(1));
		    Month month = Month.fromNumber(Integer.parseInt(matcher.group(2)));
		    int day = Integer.parseInt(matcher.group(3));
		    int hour = Integer.parseInt(matcher.group(4));
		    int minute = Integer.parseInt(matcher.group(5));
		    int second = Integer.parseInt(matcher.group(6));
		    return new DateTime(year, month, day, hour, minute, second);
		}
		catch (Exception ex)
		{
		    logger.debug("unable to parse {}", file.getName(), ex);
		}
	    }
	}
	return file.getLastModified();
    }

    public void rollLogs()
    {
	// Every exception is caught and logged so a failed pass does not escape to the scheduler.
	try
	{
	    logger.debug("rollLogs() start");
	    processLogsDirectory();
	    processLogArchivesDirectory();
	}
	catch (Exception ex)
	{
	    logger.error(ex);
	}
    }

    void processLogsDirectory()
    {
	DateTime cutoff = new DateTime().addDays(-2);
	Directory logArchivesDir = LogDirectory.getArchivesDir(_logDirectory);
	List<File> files = _logDirectory.get().files();
	for (File file : files)
	{
	    if (getDate(file).before(cutoff))
	    {
		logger.debug("moving {} to archives", file);
		try
		{
		    // TODO : we should really check the res of this
		    // The archive is opened first, so a failure there leaves no log file stream open.
		    GZIPOutputStream archive = new GZIPOutputStream(new File(logArchivesDir, file.getName() + ".gz").createOutputStream());
		    new Pipe(file.createInputStream(), archive).run();
		    // The original is deleted only after the copy finishes without throwing.
		    file.delete();
		}
		catch (Exception ex)
		{
		    logger.warn("unable to mvoe log file {} to {}", file, logArchivesDir, ex);
		}
	    }
	}

    }

    void processLogArchivesDirectory()
    {
	DateTime cutoff = new DateTime().addDays(-14);
	List<File> files = LogDirectory.getArchivesDir(_logDirectory).files();
	for (File file : files)
	{
	    if (getDate(file).before(cutoff))
	    {
		try
		{
		    logger.debug("deleting {} to archives", file);
		    file.delete();
		}
		catch (Exception ex)
		{
		    logger.warn("unable to delete log file {}", file, ex);
		}
	    }
	}
    }

}

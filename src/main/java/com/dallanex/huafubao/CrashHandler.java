/*
 * Records the stack trace of an uncaught exception with BehaviorLogger, starts
 * SmsBillingUpdateService with funId "stat", then passes the exception on to the earlier default
 * handler or, when there was none, ends the process with status 2.
 */
package com.dallanex.huafubao;

import android.content.Intent;

import com.dallanex.huafubao.service.SmsBillingUpdateService;
import com.dallanex.huafubao.util.BehaviorLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * UpPay.setUpRequest reads this so that one CrashHandler is never chained inside another.
	 */
	final Thread.UncaughtExceptionHandler previousHandler;
	
	final UpPay owner;

	CrashHandler(UpPay owner, Thread.UncaughtExceptionHandler previousHandler)
	{
		this.owner = owner;
		this.previousHandler = previousHandler;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex)
	{
		BehaviorLogger logger = BehaviorLogger.getInstance(this.owner.activity);
		PrintWriter printWriter = null;
		try
		{
			StringWriter stringWriter = new StringWriter();
			printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			logger.crashInfo = stringWriter.toString();
			logger.save();
		}
		catch (Exception e)
		{
		}
		finally
		{
			printWriter.close();
		}
		Intent service = new Intent(this.owner.activity,
				SmsBillingUpdateService.class);
		service.putExtra("funId", "stat");
		this.owner.activity.startService(service);
		if (this.previousHandler != null)
		{
			// Put back as the default before delegating, so this handler is out of the chain
			// afterwards.
			Thread.setDefaultUncaughtExceptionHandler(this.previousHandler);
			this.previousHandler.uncaughtException(thread, ex);
		}
		else
			System.exit(2);
	}
}

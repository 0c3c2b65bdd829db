/*
 * Hooks into uncaught-exception handling for the app. Each instance captures whatever default
 * handler existed when getInstance was called. On a crash, uncaughtException asks handleException
 * whether the crash was dealt with. If it was not, the error text is reported, the captured
 * default handler runs, and the process is ended. If it was, a crash dialog is shown on a new
 * thread for the current activity context.
 */
package calnelia.com.yidian.global;

import android.content.Context;
import android.os.Looper;

import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.ActivityNavigator;

@SuppressWarnings("serial")
public class CrashHandler extends Exception implements Thread.UncaughtExceptionHandler {

	private AppContext app;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private CrashHandler(Context cxt) {
		// The application context must be an AppContext, or construction throws
		// ClassCastException.
		this.app = (AppContext) cxt;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/*
	 * 创建默认的未捕获异常处理程序
	 */
	public static CrashHandler getInstance(Context cxt) {
		// The application context is passed rather than the caller's context, so that the cast to
		// AppContext holds and no activity is held by the handler.
		return new CrashHandler(cxt.getApplicationContext());
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// A false result leads to reporting the crash, then to the system's default handler, which
		// usually ends the process itself.
		if (!handleException(ex)) {
			ApiRequests.reportToBugly(ex.toString());
			if (defaultHandler != null) 
				defaultHandler.uncaughtException(t, ex);
			
			// Ends the process even when there is no default handler, or when it returns without
			// stopping the process.
			android.os.Process.killProcess(android.os.Process.myPid());
            // 退出程序
            System.exit(1);
		}
	}
	
	/**
	 * 处理未捕获的异常
	 * @param ex
	 * @return 如果捕获true, 否则false
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null || app == null)
			return false;
		
		try {
			// A false result from isIgnored makes this method return false, so the crash goes to
			// reporting and the default handler.
			if (!isIgnored(ex))
				return false;
		} catch (Exception e) {
			// An Exception thrown by isIgnored counts as handled: the dialog is shown and true is
			// returned, so neither reporting nor process kill happens.
			final Context cxt = ActivityRegistry.getInstance().getCurrentContext();
            new Thread() {
                    @Override
                    public void run() {
                            // The new thread has no Looper, so one is prepared for the UI calls
                            // made there, and loop() keeps the thread serving messages.
                            Looper.prepare();
                            ActivityNavigator.showCrashDialog(cxt);
                            Looper.loop();
                    }
            }.start();
            return true;
		} catch (Throwable t) {
			final Context cxt = ActivityRegistry.getInstance().getCurrentContext();
            new Thread() {
                    @Override
                    public void run() {
                            Looper.prepare();
                            ActivityNavigator.showCrashDialog(cxt);
                            Looper.loop();
                    }
            }.start();
            // Other Throwables still show the dialog but are then rethrown to the caller.
            throw t;
		}
		
		final Context cxt = ActivityRegistry.getInstance().getCurrentContext();
        new Thread() {
                @Override
                public void run() {
                        Looper.prepare();
                        ActivityNavigator.showCrashDialog(cxt);
                        Looper.loop();
                }
        }.start();
		
		return true;
	}
	
	private boolean isIgnored(Throwable ex) throws Exception {
		return false;
	}
}

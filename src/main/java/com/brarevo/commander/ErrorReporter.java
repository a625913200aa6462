package com.brarevo.commander;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Random;

/**
 * Process-wide crash handler. On an uncaught exception it writes a report file into the app's
 * files directory. On a later start, CheckErrorAndSendMail mails the contents of those files and
 * deletes them.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	
	private static ErrorReporter S_mInstance = null;
	String versionName;
	String packageName;
	String filePath;
	String phoneModel;
	String androidVersion;
	String board;
	String brand;
	String device;
	String display;
	String fingerPrint;
	String host;
	String id;
	String model;
	String product;
	String tags;
	long time;
	String type;
	String user;
	private Context curContext;
	
	private Thread.UncaughtExceptionHandler previousHandler;
	
    /**
    * Initialisieren mit dem Context der Applikation, wird benötigt um den Speicherplatz der Applikation zu erhalten
    */
	public void Init(Context context)
	{
		// The earlier default handler is kept so the crash is passed on to it after the report is
		// saved, and the platform then ends the process as usual. A later Init keeps it, since the
		// default handler is then this reporter itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	    // Package and device values are read once here, so the crash path only concatenates stored
	    // fields. SaveAsFile and GetErrorFileList rely on curContext and filePath set by this
	    // call.
	    RecoltInformations(context);
	    curContext = context;
	}

	
    /**
     * Liesst den verfügbaren Internen Speicher
     */
	public long getAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    // Both factors are long, so the product is computed in long. For example, 1000 free blocks
	    // of 4096 bytes gives 4096000 bytes.
	    return availableBlocks*blockSize;
	}
	
	/**
	 * Liesst den Gesamtspeicher des Internen Speicher aus
	 */	
	public long getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return totalBlocks*blockSize;
	}

	/**
	 * Sammelt Informationen um später einen Bug Report mit passenden Informationen erstellen zu können
	 */
	void RecoltInformations(Context context) 
	{
        // If a step throws, the fields not yet assigned stay null and appear as "null" in the
        // report.
        try 
        {
		    PackageManager pm = context.getPackageManager();
		    PackageInfo pi;
		    // Version
		    pi = pm.getPackageInfo(context.getPackageName(), 0);
		    versionName = pi.versionName;
		    // Package name
		    packageName = pi.packageName;
		    // Files dir for storing the stack traces
		    filePath = context.getFilesDir().getAbsolutePath();
		    // Device model
		    phoneModel = android.os.Build.MODEL;
		    // Android version
		    androidVersion = android.os.Build.VERSION.RELEASE;
		    
		    this.board = android.os.Build.BOARD;
		    this.brand = android.os.Build.BRAND;
		    this.device = android.os.Build.DEVICE;
		    this.display = android.os.Build.DISPLAY;
		    this.fingerPrint = android.os.Build.FINGERPRINT;
		    this.host = android.os.Build.HOST;
		    this.id = android.os.Build.ID;
		    this.model = android.os.Build.MODEL;
		    this.product = android.os.Build.PRODUCT;
		    this.tags = android.os.Build.TAGS;
		    this.time = android.os.Build.TIME;
		    this.type = android.os.Build.TYPE;
		    this.user = android.os.Build.USER;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * One "label: value" line per field. The two memory figures are read at call time, in bytes.
	 */
	public String CreateInformationString()
	{
		String ReturnVal="";
		 ReturnVal+= "Verziószám: "+ this.versionName+"\n";
		 ReturnVal+= "Csomag: "+this.packageName+"\n";
		 ReturnVal+= "File helye :"+this.filePath+"\n";
		 ReturnVal+= "Telefon típusa :"+this.phoneModel+"\n";
		 ReturnVal+= "Android verzió :"+this.androidVersion+"\n";
		 ReturnVal+= "Board: "+this.board+"\n";
		 ReturnVal+= "Brand: "+this.brand+"\n";
		 ReturnVal+= "Device: "+this.device+"\n";
		 ReturnVal+= "Display: "+this.display+"\n";
		 ReturnVal+= "FingerPrint: "+this.fingerPrint+"\n";
		 ReturnVal+= "Host: "+this.host+"\n";
		 ReturnVal+= "ID: "+this.id+"\n";
		 ReturnVal+= "Model: "+this.model+"\n";
		 ReturnVal+= "Product: "+this.product+"\n";
		 ReturnVal+= "Tags: "+this.tags+"\n";
		 ReturnVal+= "Time: "+this.time+"\n";
		 ReturnVal+= "Type: "+this.type+"\n";
		 ReturnVal+= "User: "+this.user+"\n";
		 ReturnVal+= "Teljes belsõ memória: "+this.getTotalInternalMemorySize()+"\n";
		 ReturnVal+= "Szabad belsõ memória: "+this.getAvailableInternalMemorySize()+"\n";
		return ReturnVal;
	}
	
	
	/**
	 * Falls eine unkaught Exception auftritt, wird eine Methode ausgeführt
	 * in der Daten das erzeugte Crash Log in ein File gesichert wird, das beim
	 * Entwickler verschickt werden kann.
	 */
	public void uncaughtException(Thread t, Throwable e) 
	{
		
		// Report order: date, information block, stack trace, causes, end marker.
		StringBuilder report = new StringBuilder();
		//Aktuelles Datum ausgeben um zu wissen wann der Crash aufgetreten ist
		Date CurDate = new Date();
		report.append("Error Report collected on : " + CurDate.toString()+ "\n\n");
		//Informationen aus dem System auslesen damit ein passender Report erstellt werden kann.
		report.append("Informations :\n==============\n\n");
		report.append(CreateInformationString());
		//Die Stack Trace in das File schreiben
		report.append("\n\nStack: \n======= \n");
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		report.append(stacktrace);
		report.append("\nCause: \n======= \n");
		Throwable NextException = e.getCause();
		while(NextException != null)
        {
        	result.getBuffer().setLength(0);
        	NextException.printStackTrace(printWriter);
        	report.append(result.toString());
        	NextException = NextException.getCause();
        }
		printWriter.close();
		report.append("****  Hibajelentés vége ***");
		// The file must be written before the earlier handler runs, because that handler normally
		// terminates the process.
		this.SaveAsFile(report.toString());
		previousHandler.uncaughtException(t, e);
	}
	
	/**
	 * Liefert eine verfügbare Instanz zurück
	 */
	static ErrorReporter getInstance()
	{
		if(S_mInstance == null)
		{
			S_mInstance = new ErrorReporter();
		}
		return  S_mInstance;
	}
	
	/**
	 * Sendet eine Mail an einen oder mehrere Empfänger wenn ein Fehler aufgetreten ist
	 */
	private void SendErrorMail(Context _context, String ErrorContent)
	{
	     Intent sendIntent = new Intent(Intent.ACTION_SEND);        
	     String subject = _context.getResources().getString(R.string.CrashReport_MailSubject);
	     String body = ErrorContent;          
	     sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"crash.feedback@vendor.example"});

	     sendIntent.putExtra(Intent.EXTRA_TEXT, body);
	     sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	     sendIntent.setType("message/rfc822");
	     // The message/rfc822 type asks for mail apps, and the chooser lets the user pick one.
	     _context.startActivity(Intent.createChooser(sendIntent, "Title:"));
	    
	}


	/**
	 * Write failures are dropped silently, and the crash still goes on to the earlier handler.
	 */
	private void SaveAsFile(String ErrorContent) 
    {
        try 
        {
        	Random generator = new Random();
            // The name is "stack-" plus 0..99998, for example stack-4711.stacktrace. The
            // ".stacktrace" suffix is what GetErrorFileList matches. MODE_PRIVATE replaces an
            // existing file of the same name.
            int random = generator.nextInt(99999);
            String FileName = "stack-" + random + ".stacktrace";
            FileOutputStream trace = curContext.openFileOutput(FileName,Context.MODE_PRIVATE);
            trace.write(ErrorContent.getBytes());
            trace.close();
        } 
        catch (IOException ioe) 
        {
        }
    }


    private String[] GetErrorFileList()
    {
        File dir = new File(filePath + "/");
        // Try to create the files folder if it doesn't exist
        dir.mkdir();
        // Filter for ".stacktrace" files
        FilenameFilter filter = new FilenameFilter() 
        {
            public boolean accept(File dir, String name) 
            {
                return name.endsWith(".stacktrace");
            }
        };
        // Returns bare file names, so callers prefix filePath themselves.
        return dir.list(filter);
    }


    public boolean IsThereAnyErrorFile()
    {
    	return GetErrorFileList().length > 0;
    }
    
    
    /**
     * Alle Crash-Files werden gelöscht
     */
    public void clearLogs()
    {
    	try {
			// Deletes every ".stacktrace" file without sending anything.
			if(this.IsThereAnyErrorFile())
			{
			    String[] ErrorFileList = GetErrorFileList();
			    for(String curString : ErrorFileList)
			    {
			    	File curFile = new File(filePath + "/" + curString);
			    	curFile.delete();
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
   
    public void CheckErrorAndSendMail(Context _context)
    {
    	try 
        {
			if(this.IsThereAnyErrorFile())
			{
				StringBuilder wholeErrorText = new StringBuilder();
			    String[] ErrorFileList = GetErrorFileList();
			    int curIndex = 0;
			    // Höchstens sechs Crash-Files kommen in eine gemeinsame Mail, gelöscht werden alle
			    for(String curString : ErrorFileList)
			    {
			    	if(curIndex++ <= 5)
			    	{
			    		wholeErrorText.append("Új hibajelentés:\n");
				    	wholeErrorText.append("=====================\n ");
			    		String fPath = filePath + "/" + curString;
			    		BufferedReader input =  new BufferedReader(new FileReader(fPath));
				    	String line;
				        while (( line = input.readLine()) != null)
				        {
				        	wholeErrorText.append(line + "\n");
				        }
				        input.close();			    		
			    	}
			        File curFile = new File(filePath + "/" + curString);
			        curFile.delete();
			    }
			    // One mail is sent after all files are read and deleted. If a read throws, no mail
			    // is sent and the files not yet reached remain.
			    SendErrorMail(_context, wholeErrorText.toString());
			}
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
    }
    
	
}

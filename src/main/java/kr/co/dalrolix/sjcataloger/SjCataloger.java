/*
 * Entry point that takes a job JSON and a configuration folder, sets up the program and runs one
 * cataloging job, answering with a JSON string. The constructor parses the job; RunCataloger then
 * loads Settings, ensures the log folder, rebuilds the logback configuration from a template, and
 * hands the job to CatalogerRunner through run and ProcessFile. Each setup failure returns early
 * with its own four-digit code built by makeJsonError, while the job result or the runner's exit
 * code ends up in jsonOut.
 */
package kr.co.dalrolix.sjcataloger;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SjCataloger 
{
	protected final Logger 	Log =  LoggerFactory.getLogger(getClass());
    
    JobInfo		jobinfo;
    
    String		jsonArg;
    String		jsonOut;
    String		jsonError;
    
    public SjCataloger(String jsonarg, String config_path)  {
    	jsonArg = jsonarg;
    	// Set here because Settings.readSetting reads the configuration file from this folder.
    	Settings.exe_path = config_path;
        
	    Log.info("job defintion received ......");
	    
	    Log.debug(jsonarg);

	    try
	    {
	    	jobinfo = new JobInfo(jsonarg);
	    } catch(Exception ex)
	    {
	    	Log.error("error in job definition json", ex);
	    	// Leaves jobinfo null, which RunCataloger turns into code 0001.
	    	return;
	    }

	    jsonError = "{\"jobSeq\":" + jobinfo.jobSeq +
	    			", \"contentId\": \"" + jobinfo.contentId +  
	    			"\", \"fileId\":\"" + jobinfo.fileId + 
	    			"\", \"code\":\"" + "0001" + "\"}";
    }
    
    /**
     * Stores the message in the jsonError field as well as returning it.
     */
    private String makeJsonError(String code)
    {
    	jsonError = "{\"jobSeq\":" + jobinfo.jobSeq +
    			", \"contentId\": \"" + jobinfo.contentId +  
    			"\", \"fileId\":\"" + jobinfo.fileId + 
    			"\", \"code\":\"" + code + "\"}";
		
    	return jsonError;
    }
    
	public String RunCataloger()
    {
	    if(jobinfo == null)
	    	return "{\"code\":\"0001\"}";

	    Settings settings = new Settings();
	    
	    // Exception is caught last so IOException (0002) and ParseException (0003) keep their own
	    // codes; a missing configuration entry ends in 0004.
	    try {
		    settings.readSetting();
		} catch (IOException e) {
			System.out.println("error - check configuration file");
			return makeJsonError("0002");
		} catch (ParseException e) {
			System.out.println("configuration file parsing error");
		    return makeJsonError("0003");
	    } catch (Exception e) {
			System.out.println("illegal configuration file");
		    return makeJsonError("0004");
		}

	    // check and prepare the folder to write to
	    if(!Util.prepareFolder(Settings.log_output_folder))
	    {
    		System.out.println("can not create working folder : " + Settings.log_output_folder);
    	    return makeJsonError("0005");
	    }

	    // prepare logger
	    try {
		    	URL url = getClass().getResource("/resources/logback_template.xml");
		    	
		    	String fileContent = "";
		    	
		    	// If the template is not under /resources it is looked up at the class-path root;
		    	// if it is missing there too, the null stream throws and the outer catch returns
		    	// 0007.
		    	if(url == null)
		    	{
		    		ClassLoader classLoader = getClass().getClassLoader();
		    		fileContent = new String(classLoader.getResourceAsStream("logback_template.xml").readAllBytes(), StandardCharsets.UTF_8);
		    	}
		    	else
		    	{
		    		
			    	InputStream input = getClass().getResourceAsStream("/resources/logback_template.xml");
		    	    
		    	    StringBuilder text = new StringBuilder();
		    	    
		    	    try {
		    	        String line;
		    	        BufferedReader br = new BufferedReader(new InputStreamReader(input));
		    	        while((line=br.readLine()) != null){
		    	            text. append(line);
		    	            text. append('\n');
		    	        }
		    	        br.close();
		    	    }catch (IOException e){
		    	    	Log.error("error - log preparation");
		    		    return makeJsonError("0006");
		    	    }
		    	    
		    	    fileContent = text.toString();
		    	    
		    	}
	    	    // Fills the template placeholders: ${LOG_FOLDER} with the configured log folder
	    	    // and ${LOG_FILE} with sjcataloger.log.
	    	    String replaced = fileContent.replace("${LOG_FOLDER}", Settings.log_output_folder);
	    	    String logConfString = replaced.replace("${LOG_FILE}", SystemConstants.LOG_FILE);

		  		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		    	try {
		    	       JoranConfigurator configurator = new JoranConfigurator();
		    	       configurator.setContext(context);
		    	       // Reset drops the startup logging configuration before the generated one is
		    	       // applied.
		    	       context.reset();
		    	       configurator.doConfigure(new ByteArrayInputStream(logConfString.getBytes()));
		    	} catch (JoranException je) {
		    	       // StatusPrinter will handle this
		    	}
		    	
		    	// Reports problems from doConfigure, whose JoranException the catch above leaves
		    	// to this call.
		    	StatusPrinter.printInCaseOfErrorsOrWarnings(context);
		    	
	    } catch(Exception e) {
	    	
	    	e.printStackTrace();
	    	
	    	Log.error("error - log preparation");
		    return makeJsonError("0007");

	    }
	    
	    run(jsonArg);
	    
	    return jsonOut;
    }
    
    void run(String json)
    {
		long startTime = System.currentTimeMillis();

		Log.info("start processing file......");

		ProcessFile();
		
		long endTime = System.currentTimeMillis();
		Log.info("job has finished - (" + ((endTime - startTime)/1000.) + " secs)" );
    }
    
    void ProcessFile()
    {
    	CatalogerRunner runner = new CatalogerRunner(jobinfo);
    	
    	String result = runner.run();
    	
    	// A non-null result is the executable's output placed inside the thumbnail array with code
    	// 0000.
    	if(result != null)
    	{
    		jsonOut = "{\"jobSeq\":" + jobinfo.jobSeq +
    				", \"contentId\": \"" + jobinfo.contentId +  
    				"\", \"fileId\":\"" + jobinfo.fileId + 
    				"\", \"thumbnail\":[" + result +
    				"],\"code\":\"0000" + "\"}";
    	}
    	else
    	{
    		int code = runner.getErrorCode();
    		
    		// The exit code is zero-padded, e.g. exit code 3 becomes "0003"; a process that fails
    		// to start leaves exit code 1, so "0001".
    		jsonOut = makeJsonError(String.format("%04d", code));
    	}
    	
    	Log.debug(jsonOut);
    }
    
    public static void main( String[] args )
    {
    	if(args.length > 0) {
    		// Uses the current working directory as the configuration folder.
    		SjCataloger cataloger = new SjCataloger(args[0], Paths.get(".").toAbsolutePath().normalize().toString());
    		System.out.println(cataloger.RunCataloger());
    	}
    	else
    	{
    		System.out.println("no argument.");
    	}
    }
}

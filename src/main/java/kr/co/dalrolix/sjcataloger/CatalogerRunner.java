/*
 * Builds the SjCataloger4MQ command line from a JobInfo and the static Settings, runs it as a
 * child process, and returns its standard output with backslashes turned into forward slashes and
 * the lines joined with no separator. Settings.exe_path and Settings.nas_dir must be set first,
 * since both are read here. The exit code is kept so the caller can report it when run returns
 * null.
 */
package kr.co.dalrolix.sjcataloger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogerRunner {
	protected final Logger 	Log =  LoggerFactory.getLogger(getClass());
	private final JobInfo jobInfo;
	
	/**
	 * Stays 1 unless the process exits and waitFor completes, so a failed start or an interrupted
	 * wait is reported as code 1.
	 */
	private int exitCode =  1;
    public int getErrorCode()
    {
    	return exitCode;
    }
	
	CatalogerRunner(JobInfo jobInfo)
	{
		this.jobInfo = jobInfo;
	}
	
	String run()
	{
		List<String> args = new ArrayList<String>();
		
		args.add(Settings.exe_path + "/SjCataloger4MQ");
		args.add("-i");
		args.add(jobInfo.filePath);
		args.add("-o");
		args.add(jobInfo.outFolder);
		args.add("-s");
		args.add(String.valueOf(jobInfo.sensitivity));
		args.add("-w");
		args.add(String.valueOf(jobInfo.width));
		args.add("-H");
		args.add(String.valueOf(jobInfo.height));
		args.add("-n");
		args.add(String.valueOf(Settings.nas_dir.length()));
		
		ProcessBuilder pb = new ProcessBuilder(args);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		
		StringBuilder builder = new StringBuilder();
		
		try {
			Process proc = pb.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = reader.readLine();
			while(line != null)
			{
				builder.append(line.replaceAll("\\\\", "/"));
				line = reader.readLine();
			}
			reader.close();
			try {
				proc.waitFor();
				exitCode = proc.exitValue();
			} catch (InterruptedException e) {
				Log.error("anaysis interrupted", e);
			}
		} catch (IOException | NullPointerException e) {
			Log.error("executing SjCataloger4MQ failed.", e);
			return null;
		}
		
		if(exitCode != 0)
		{
			return null;
		}
		
		return builder.toString();
	}
}

/*
 * Loads the JSON configuration file from the folder in Settings.exe_path into static fields shared
 * by the whole program, so readSetting must run after exe_path is set and before anything reads
 * log_output_folder or nas_dir.
 */
package kr.co.dalrolix.sjcataloger;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Settings {
    // where to write log to
    public static String log_output_folder;
    
    public static String nas_dir;
     
    public static String exe_path;

    protected final Logger 	Log =  LoggerFactory.getLogger(getClass());
    
    public void readSetting() throws Exception{
    		   	
    	byte[] encoded = Files.readAllBytes(Paths.get(exe_path + "/" + SystemConstants.CONFIG_FILE));
		String textRead = new String(encoded, StandardCharsets.UTF_8);
		
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = (JSONObject) jsonParser.parse(textRead);
		
		log_output_folder = (String) jsonObject.get("log_folder");
		// A missing key throws a plain Exception, which the caller reports as code 0004.
		if(log_output_folder == null)
		{
			Log.error("\"log_output_folder\" entry missing.");
			throw new Exception();
		}
		
		Settings.nas_dir = (String) jsonObject.get("nas_dir");
		if(Settings.nas_dir == null)
		{
			Log.error("\"nas_dir\" entry missing.");
			throw new Exception();
		}
		
		// Normalises the path to forward slashes and exactly one trailing slash, e.g. D:\nas
		// becomes D:/nas/.
		Settings.nas_dir = Settings.nas_dir.replaceAll("\\\\", "/");
		
		if(Settings.nas_dir.charAt(Settings.nas_dir.length()-1) != '/')
		{
			Settings.nas_dir = Settings.nas_dir + "/";
		}

    }
    
}

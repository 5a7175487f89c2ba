/*
 * Parses a job definition JSON string into the fields used to run one cataloging job; a malformed
 * string makes the constructor throw.
 */
package kr.co.dalrolix.sjcataloger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JobInfo {

	// job id
	int jobSeq;
	
	// content id
	String contentId;
	
	// file id
	String fileId;
	
	// file path
	String filePath;
	
	// thumbnail output directory
	String outFolder;

    // thumbnail width
    int width ;  
    // thumbnail height
    int height ;  
    
    // scene change detection sensitivity
    float sensitivity;
    
	
	JobInfo(String json) throws Exception
	{
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = (JSONObject) jsonParser.parse(json);
		
		jobSeq = Util.getIntFromJson(jsonObject, "jobSeq");
		contentId = (String) jsonObject.get("contentId");
		fileId = (String) jsonObject.get("fileId");
		filePath = (String) jsonObject.get("filePath");
		outFolder = (String) jsonObject.get("outputFilePath");
		

	    // Util returns 0 for a missing or unreadable value, so 0 here means unset: width falls
	    // back to 160, height to -1 and sensitivity to 0.4.
	    width =  Util.getIntFromJson(jsonObject, "width");   
	    if(width == 0)
	    	width = 160;
	    
	    height =  Util.getIntFromJson(jsonObject, "height"); 
	    if(height == 0)
	    	height = -1;
	    
	    sensitivity = Util.getFloatFromJson(jsonObject, "sensitivity");   
	    if(sensitivity == 0)
	    	sensitivity = 0.4f;
		
	}
}

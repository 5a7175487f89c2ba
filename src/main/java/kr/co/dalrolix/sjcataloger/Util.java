/*
 * Static helpers for creating and emptying folders and for reading numbers from json-simple
 * objects that may hold them as numbers or strings; the JSON readers return 0 for missing or
 * unreadable values, which JobInfo treats as unset.
 */
package kr.co.dalrolix.sjcataloger;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {
	protected final Logger 	Log =  LoggerFactory.getLogger(getClass());
	
	/**
	 * 폴더를 생성한다. 이미 폴더가 있는 경우 기존 폴더를 그대로 사용한다.
	 * 
	 * @param folderName folder name
	 * @return true if folder exist or created, otherwise false
	 */
	public static boolean prepareFolder(String folderName) {
		File outFolder = new File(folderName);
		// mkdir creates only the last folder, so a missing parent folder gives false.
		if(outFolder.exists() || outFolder.mkdir())
			return true;
		else
			return false;
	}
	
	/**
	 * Caution!!! 폴더에 있는 모든 파일을 삭제한다.
	 * 
	 * @param folderName folder name
	 */
	public static void cleanupFolder(String folderName) {
		
		File folder = new File(folderName);
		
		if(folder.exists())
		{	
			File[] files = folder.listFiles();

		    // Removes the folder's contents but keeps the folder itself; subfolders go through
		    // deleteFolder.
		    for(File file : files) {
		            
		        if(file.isDirectory()) {
		            
		        	deleteFolder(file.getPath());
		            
		        } else {
		            
		            file.delete();
		        }
		    }
		}
	}
	
	/**
	 * 폴더 이름으로 폴더를 삭제한다.
	 * 
	 * @param folderName folder name
	 */
	public static boolean deleteFolder(String folderName)
	{
		Path directory = Paths.get(folderName);
		try {
			// Files are deleted as they are visited and each directory in postVisitDirectory after
			// its contents, so the tree empties bottom-up; the first failure stops the walk and
			// returns false, and whatever was deleted before it stays deleted.
			Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			   @Override
			   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			        Files.delete(file);
			        return FileVisitResult.CONTINUE;
			    }
			
			    @Override
			    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
			        Files.delete(dir);
			        return FileVisitResult.CONTINUE;
			    }
			
			});
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	static int getIntFromJson(JSONObject jsonObject, String name) {
		long result = 0;
	    try{
	    	// A missing key yields null, whose unboxing throws NullPointerException and falls to
	    	// the last catch; a string such as "120" is parsed, while a decimal like 3.5 fails
	    	// both casts; each failure gives 0.
	    	result =  (Long) jsonObject.get(name);
	    } catch (ClassCastException ce) {
		    try{
		    	result =  Long.parseLong((String) jsonObject.get(name));	    	
		    } catch (NumberFormatException | ClassCastException en) {
		    	result = 0;
		    }
	    } catch (Exception e)  {
	    	result = 0;
	    }
	    
	    return (int) result;
	}
	
	static float getFloatFromJson(JSONObject jsonObject, String name) {
		float result;
	    try{
	    	// json-simple parses decimal numbers as Double
	    	result =  ((Number) jsonObject.get(name)).floatValue();
	    } catch (ClassCastException ce) {
		    try{
		    	// String values such as "0.5" are parsed here; a missing key gives 0 through the
		    	// last catch.
		    	result =  Float.parseFloat((String) jsonObject.get(name));	    	
		    } catch (NumberFormatException | ClassCastException en) {
		    	result = 0;
		    }
	    } catch (Exception e)  {
	    	result = 0;
	    }
	    
	    return result;
	}
	
}

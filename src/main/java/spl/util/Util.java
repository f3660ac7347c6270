/*
 * Static string and directory helpers: swapping underscores and blanks, turning backslashes into
 * double slashes and back, slashes into dots, backslashes into slashes, and creating a directory
 * tree when it is absent.
 */
package spl.util;

import java.io.File;

public class Util {


	public static File createDirectory(String directory){
		File dir = new File(directory);

		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	public static String replaceUnderline(String name){
		return name.replace("_", " ");
	}

	public static String replaceBlank(String name){
		return name.replace(" ", "_");
	}
	
	public static String replaceBar(String dir){
		return dir.replace("//", "\\");
	}

	public static String replaceBackslash(String dir){
		return dir.replace("\\", "//");
	}
	
	public static String replaceDot(String name){
		return name.replace("/", ".");
	}
	
	public static String replaceBackslashBySlash(String name){
		return name.replace("\\", "/");
	}

}

/*
 * Reads and writes a key=value settings file whose path defaults to build-settings.properties in
 * the JVM's working directory. A shared object comes from getInstance, though the constructor is
 * also public. load, save and delete all act on the current filename, which setFilename and clear
 * change. On save, each value first passes through Util.replaceBackslash.
 */
package spl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyFile {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static PropertyFile instance = null;
    private String propertyName;
    private String filename;

    public PropertyFile() {
    	setDefaultValue();
    }
    
    public static PropertyFile getInstance() {
        if(instance == null) {
            instance = new PropertyFile();
        }
        return instance;
    }
    
    private void setDefaultValue() {
    	propertyName = "build-settings.properties";
    	// Builds the path by joining the working directory and propertyName with a forward slash,
    	// so any later setPropertyName call does not change filename.
    	filename = System.getProperty("user.dir")+"/"+ propertyName;
    }

    public String getFilename() {
		return filename;
	}

	public String getPropertyName() {
		return propertyName;
	}

    /**
     * An empty string restores both defaults, including propertyName. Null clears the path, after
     * which load returns null and delete does nothing.
     */
    public void setFilename(String filename) {
    	if(filename != null){
            if (filename.isEmpty()) {
                setDefaultValue();
            } else {
                this.filename = filename;
            }
    	}else{
    		this.filename = null;
    	}
    }

    public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

    public Properties load(){
       return loadProperties(filename);
    }
    /**
     * A missing or unreadable file yields an empty Properties rather than an error.
     */
    private Properties loadProperties(String dir){
    	if(dir != null){
            Properties configSystem = new Properties();

            try (FileInputStream configFile = new FileInputStream(dir)) {
                configSystem.load(configFile);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
            return configSystem;
    	}
    	return null;
    }
    
    /**
     * Overwrites the file with one key=value line per entry, each ending in CRLF. Keys must be
     * Strings and values non-null, because each key is cast and each value has toString called on
     * it. Write errors are printed rather than thrown.
     */
    public void save(Map propriedades) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(filename);
            Set<String> keys = propriedades.keySet();
            for(String key: keys){
            	String dir = Util.replaceBackslash(propriedades.get(key).toString());
            	fw.write(key+"="+ dir+"\r\n");
            }
            
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null){
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void clear(){
        setFilename(null);
    }
    
    public void delete(){
    	if(filename != null){
    		File file = new File(filename);
    		file.delete();
    	}
    }
}

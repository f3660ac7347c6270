/*
 * Turns a feature-model XML file into a flat list of Feature objects, and turns such a list plus
 * BuildXML settings into an Ant build file. open walks the first struct element and hands each
 * nested and/or/alt group to the recursive getAllFeatures, which returns descendants in pre-order.
 * write turns each feature's checked state into a T/F property for the javapp preprocessor, inside
 * a chain of Ant targets. Both methods share only foldername and filename, and write reads them
 * when it is called.
 */
package spl.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import spl.bean.BuildXML;
import spl.bean.Feature;
import spl.bean.Feature.Group;

public class XMLFile {
    /**
     * The default "build" has no extension. Only setFilename and the two-argument constructor
     * append ".xml", so setFilename("prod") gives "prod.xml".
     */
    private String filename = "build";
    /**
     * write uses this as both the output folder and the jar's base name. If it is never set,
     * string concatenation puts "null" into those paths.
     */
    private String foldername;
    
    public XMLFile(){
    }
    
    public XMLFile(String foldername){
    	this.foldername = foldername;
    }
    
    public XMLFile(String foldername, String filename){
    	this.foldername = foldername;
        this.filename = filename+".xml";
    }

    public void setFilename(String filename){
        this.filename = filename+".xml";
    }
    
    public void setFoldername(String foldername){
    	this.foldername = foldername;
    }
    
    
     /**
      * Returns each direct child of struct as a root Feature, each followed by its descendants. A
      * parse or I/O error is printed and leaves the list empty, because the build step throws
      * before any feature is added.
      */
     public ArrayList<Feature> open(File file){
        ArrayList<Feature> features = new ArrayList<Feature>();
	    try {
	        SAXBuilder sb = new SAXBuilder();
	        // external entities and DTDs are not resolved
	        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document doc = sb.build(file);
	        
	        Element rootElement = doc.getRootElement();
	        
	        List rootChildren = rootElement.getChildren();
			
			Iterator rootIterator = rootChildren.iterator();
			while(rootIterator.hasNext()) {
				Element structElement = (Element)rootIterator.next();
				// Elements are told apart by comparing JDOM's toString form, which embeds the
				// element name. So only an element named struct is read here.
				if(structElement.toString().equals("[Element: <struct/>]")){
					
			        List structChildren = structElement.getChildren();
			        
					Iterator structIterator = structChildren.iterator();
					while(structIterator.hasNext()) {
						Element groupElement = (Element)structIterator.next();
						// group stays null for any other element name. Such an element still
						// becomes a root Feature, with a null group.
						Group group = null;
						
						if(groupElement.toString().equals("[Element: <and/>]")){
							group = Group.and;
						}else if(groupElement.toString().equals("[Element: <or/>]")){
							group = Group.or;
						}else if(groupElement.toString().equals("[Element: <alt/>]")){
							group = Group.alt;
						}else if(groupElement.toString().equals("[Element: <feature/>]")){
							group = Group.feature;
						}
						
						// A name attribute is required, since it is lowercased. A missing
						// mandatory attribute parses as false.
						String nameRoot = groupElement.getAttributeValue("name");
						boolean isMandatory = Boolean.parseBoolean(groupElement.getAttributeValue("mandatory"));
						// Roots have no parent and are created checked whatever their mandatory
						// flag.
						Feature fRoot = new Feature(null, nameRoot, nameRoot.toLowerCase(), true, group, isMandatory);
						fRoot.setRoot(true);

						
						features.add(fRoot);

						List groupChildren = groupElement.getChildren();
						Iterator groupIterator = groupChildren.iterator();
						while(groupIterator.hasNext()) {
							Element childElement = (Element)groupIterator.next();
							
							String childName = childElement.getAttributeValue("name");
							// Reset so that a child's group kind never carries over from its root
							// or from an earlier sibling.
							group = null;
							
							if(childElement.toString().equals("[Element: <and/>]")){
								group = Group.and;
							}else if(childElement.toString().equals("[Element: <or/>]")){
								group = Group.or;
							}else if(childElement.toString().equals("[Element: <alt/>]")){
								group = Group.alt;
							}else if(childElement.toString().equals("[Element: <feature/>]")){
								isMandatory = Boolean.parseBoolean(childElement.getAttributeValue("mandatory"));
		
								boolean isChecked = false;
								// A direct child feature is pre-checked and starred only when both
								// it and its root are mandatory. For example, a mandatory root
								// with a child whose mandatory flag is false gives an unchecked
								// child with the plain label.
								if(fRoot.isMandatory() && isMandatory){
									isChecked = true;
								}
								
								Feature f1 = null;
								if(fRoot.isMandatory() && isMandatory){
									// Underscores become spaces only in the displayed label. For
									// example, Dark_Mode shows as "Dark Mode (*)", while
									// "dark_mode" is the third argument.
									f1 = new Feature(fRoot, Util.replaceUnderline(childName)+" (*)", childName.toLowerCase(), isChecked, Group.feature, isMandatory);
								}else{
									f1 = new Feature(fRoot, Util.replaceUnderline(childName), childName.toLowerCase(), isChecked, Group.feature, isMandatory);
								}

								features.add(f1);
							}
							
							// A group child is checked on its own mandatory flag alone, unlike a
							// feature child. Its whole subtree is appended right after it, which
							// keeps the list in pre-order.
							if(childElement.toString().equals("[Element: <and/>]") || childElement.toString().equals("[Element: <or/>]") || childElement.toString().equals("[Element: <alt/>]")){
								isMandatory = Boolean.parseBoolean(childElement.getAttributeValue("mandatory"));
								boolean isChecked = false;
								if(isMandatory){
									isChecked = true;
								}
		
								Feature f1 = new Feature(fRoot, Util.replaceUnderline(childName), childName.toLowerCase(), isChecked, group, isMandatory);
								features.add(f1);
		
								// The child's lowercased name becomes the prefix for every
								// descendant's third constructor argument.
								ArrayList<Feature> newFeatures = getAllFeatures(f1, childElement, childName.toLowerCase());
								
								for(int i=0;i<newFeatures.size();i++){
									Feature newFeature = newFeatures.get(i);
									features.add(newFeature);
								}
							}
					 	}
					}
					// only the first struct element is read
					break;
				}
			}
		} catch (JDOMException ex) {
			System.out.println(ex);
		} catch (IOException ex) {
			System.out.println(ex);
		}
	    
	    return features;
    }

    /**
     * Recursively collects the descendants of elem as Features, with parentFeature as the parent
     * at this level. The third argument is parentName + "_" + the lowercased name, and the same
     * parentName is passed down unchanged. For example, under group "gui", an alt named Theme gets
     * "gui_theme" and its child feature Dark gets "gui_dark".
     */
    private ArrayList<Feature> getAllFeatures(Feature parentFeature, Element elem, String parentName){
        ArrayList<Feature> features = new ArrayList<Feature>();
        
        List list = elem.getChildren();

        Iterator i = list.iterator();
        // Declared outside the loop, so a feature element leaves the previous value in place. It
        // is read only for group elements, which always set it first.
        Group group = null;
        
        while(i.hasNext()) {
            Element elem1 = (Element)i.next();
            
            String name =  elem1.getAttributeValue("name");
            if(elem1.toString().equals("[Element: <and/>]")){
				group = Group.and;
			}else if(elem1.toString().equals("[Element: <or/>]")){
				group = Group.or;
			}else if(elem1.toString().equals("[Element: <alt/>]")){
				group = Group.alt;
			}else if(elem1.toString().equals("[Element: <feature/>]")){
	            boolean isMandatory = Boolean.parseBoolean(elem1.getAttributeValue("mandatory"));

	            boolean isChecked = false;
				// A nested feature is pre-checked and starred only when its parent is an "and"
				// group, the parent is mandatory and the feature is mandatory. Under or/alt
				// parents it stays unchecked.
				if(parentFeature.getGroupType() == Group.and && parentFeature.isMandatory() && isMandatory){
					isChecked = true;
				}
				
				
				Feature f1 = null;
				if(parentFeature.getGroupType() == Group.and && parentFeature.isMandatory() && isMandatory){
					f1 = new Feature(parentFeature, Util.replaceUnderline(name)+" (*)", parentName + "_" + name.toLowerCase(), isChecked, Group.feature, isMandatory);
				}else{
					f1 = new Feature(parentFeature, Util.replaceUnderline(name), parentName + "_" + name.toLowerCase(), isChecked, Group.feature, isMandatory);
				}

	            features.add(f1);
			}
            
			if(elem1.toString().equals("[Element: <and/>]") || elem1.toString().equals("[Element: <or/>]") || elem1.toString().equals("[Element: <alt/>]")){
				boolean isMandatory = Boolean.parseBoolean(elem1.getAttributeValue("mandatory"));
				
				boolean isChecked = false;
				// A nested group needs only its parent's and its own mandatory flags, without the
				// "and" condition.
				if(parentFeature.isMandatory() && isMandatory){
					isChecked = true;
				}

				Feature f1 = new Feature(parentFeature, Util.replaceUnderline(name), parentName + "_" + name.toLowerCase(), isChecked, group, isMandatory);
				
	            features.add(f1);
	            
	            // Recursion depth equals the XML nesting depth, and the returned subtree follows
	            // its group node directly.
	            ArrayList<Feature> featuresTemp = getAllFeatures(f1, elem1, parentName);
	            
	            for(int j=0;j<featuresTemp.size();j++){
	            	Feature feature = featuresTemp.get(j);
	            	features.add(feature);
	            }
	
	        }
        }
        return features;
    }

	/**
	 * Builds an Ant project whose default target is run and writes it to filename. It returns true
	 * only when the file was written. Targets chain through depends: clean, preprocess, compile,
	 * jar, then cleanSourceCode when present, then run.
	 */
	public boolean write(ArrayList<Feature> features, BuildXML buildXML){

		Element raizPrincipal = new Element("project");
	    raizPrincipal.setAttribute("default", "run");
	    
		Element subraiz1 = new Element("taskdef");
		// Declares the javapp task that the preprocess target uses, loading it from
		// javapp-defs.xml on the configured classpath.
		subraiz1.setAttribute("resource", "javapp-defs.xml");
		subraiz1.setAttribute("classpath", buildXML.getJavappClasspath());
		
		// echo1, echo3, echo5, echo7, echo9 and echo11 are added without a message attribute.
		Element echo1 = new Element("echo");
		
		Element echo2 = new Element("echo");
		echo2.setAttribute("message", "Step 1 - folder '"+foldername+"' is being cleaned!");
		
		Element delete = new Element("delete");
		// clean removes the whole output folder, so every preprocess run starts from an empty
		// foldername.
		delete.setAttribute("dir", foldername);
		
			
	    Element subraiz2 = new Element("target");
	    subraiz2.setAttribute("name", "clean");
	    subraiz2.addContent(echo1);
	    subraiz2.addContent(echo2);
	    subraiz2.addContent(delete);
	    
		
	    Element echo3 = new Element("echo");
		
	    Element echo4 = new Element("echo");
	    echo4.setAttribute("message", "Step 2 - Source code is being created in the '"+foldername+"' folder!");
		
		Element javapp = new Element("javapp");
		javapp.setAttribute("destdir", foldername+"/"+buildXML.getJavaDirectory());
		// Lines starting with //# are the preprocessor directives. Output goes to
		// foldername/javaDirectory.
		javapp.setAttribute("prefix", "//#");

		Element fileset1 = new Element("fileset");
		fileset1.setAttribute("dir", buildXML.getJavaDirectory());
		fileset1.setAttribute("includes", "**/*.java");
		
		javapp.addContent(fileset1);
		
		// Adds one property per feature, named by getXMLName, with value T when the feature is
		// checked and F otherwise.
		for(int i=0;i<features.size();i++){
			Feature feature = features.get(i);
			Element property = new Element("property");
			property.setAttribute("name", feature.getXMLName());
			
			String value = "F";
			if(feature.isChecked()){
				value = "T";
			}
			property.setAttribute("value", value);
			
			javapp.addContent(property);
		}
		
		Element copy1 = new Element("copy");
		copy1.setAttribute("todir", foldername+"/"+buildXML.getImagesDirectory());
		
		Element fileset2 = new Element("fileset");
		fileset2.setAttribute("dir", buildXML.getImagesDirectory());
		
		ArrayList<String> imagesTypeList = buildXML.getImagesType();
		
		String imagesType = "";
		for(int i=0;i<imagesTypeList.size();i++){
			imagesType += "**/*."+imagesTypeList.get(i);
			if(i<imagesTypeList.size()-1){
				imagesType += ", ";
			}
		}
		
		fileset2.setAttribute("includes", imagesType);
		copy1.addContent(fileset2);
		
		Element mkdir1 = new Element("mkdir");
		// Images are copied twice: into foldername/imagesDirectory, and under build/jar next to
		// the jar.
		mkdir1.setAttribute("dir", foldername+"/build/jar/"+buildXML.getImagesDirectory());
		
		Element copy2 = new Element("copy");
		copy2.setAttribute("todir", foldername+"/build/jar/"+buildXML.getImagesDirectory());
		
		Element fileset3 = new Element("fileset");
		fileset3.setAttribute("dir", buildXML.getImagesDirectory());
		fileset3.setAttribute("includes", imagesType);
		
		copy2.addContent(fileset3);
		
		Element mkdir2 = new Element("mkdir");
		// Lib jars go under build/jar. A manifest Class-Path entry is resolved relative to the
		// jar's folder, so relative entries can point at these copies.
		mkdir2.setAttribute("dir", foldername+"/build/jar/"+buildXML.getLibDirectory());
		
		Element copy3 = new Element("copy");
		copy3.setAttribute("todir", foldername+"/build/jar/"+buildXML.getLibDirectory());
		
		Element fileset4 = new Element("fileset");
		fileset4.setAttribute("dir", buildXML.getLibDirectory());
		fileset4.setAttribute("includes", "**/*.jar");
		
		copy3.addContent(fileset4);
		
	    Element subraiz3 = new Element("target");
	    subraiz3.setAttribute("name", "preprocess");
	    subraiz3.setAttribute("depends", "clean");
	    subraiz3.addContent(echo3);
	    subraiz3.addContent(echo4);
		subraiz3.addContent(javapp);
	    subraiz3.addContent(copy1);
	    subraiz3.addContent(mkdir1);
	    subraiz3.addContent(copy2);
	    subraiz3.addContent(mkdir2);
	    subraiz3.addContent(copy3);

	    Element echo5 = new Element("echo");
	    
	    Element echo6 = new Element("echo");
	    echo6.setAttribute("message", "Step 3 - Product is being compiled!");
	    
		Element mkdir3 = new Element("mkdir");
		mkdir3.setAttribute("dir", foldername+"/build/classes");
		
		
		Element javac = new Element("javac");
		// Compiles from foldername/src, with every jar in libDirectory on the classpath.
		javac.setAttribute("srcdir", foldername+"/src");
		javac.setAttribute("destdir", foldername+"/build/classes");
		javac.setAttribute("includeantruntime", "true");
		javac.setAttribute("encoding", "UTF-8");
		
		Element classpath = new Element("classpath");
		
		Element fileset5 = new Element("fileset");
		fileset5.setAttribute("dir", buildXML.getLibDirectory());
		fileset5.setAttribute("includes", "**/*.jar");
		
		classpath.addContent(fileset5);
		
		javac.addContent(classpath);
		
	    Element subraiz4 = new Element("target");
	    subraiz4.setAttribute("name", "compile");
	    subraiz4.setAttribute("depends", "preprocess");
	    subraiz4.addContent(echo5);
	    subraiz4.addContent(echo6);
	    subraiz4.addContent(mkdir3);
	    subraiz4.addContent(javac);
	    
	    
	    Element echo7 = new Element("echo");
	    
	    Element echo8 = new Element("echo");
	    echo8.setAttribute("message", "Step 4 - Jar is being created!");
	    
		Element jar1 = new Element("jar");
		// With foldername "prod", this gives prod/build/jar/prod.jar. The run target's java
		// element points at the same path.
		jar1.setAttribute("destfile", foldername+"/build/jar/"+foldername+".jar");
		jar1.setAttribute("basedir", foldername+"/build/classes");
		
		Element fileset6 = new Element("fileset");
		fileset6.setAttribute("dir", foldername+"/src");
		
		// Adds .class and image files found under foldername/src, on top of the compiled classes
		// taken from basedir.
		fileset6.setAttribute("includes", "**/*.class, "+imagesType);
		jar1.addContent(fileset6);
		
		Element manifest = new Element("manifest");
		
		Element attribute1 = new Element("attribute");
		attribute1.setAttribute("name", "Main-Class");
		attribute1.setAttribute("value", buildXML.getMainclassManifest());
		
		Element attribute2 = new Element("attribute");
		attribute2.setAttribute("name", "Class-Path");
		

		ArrayList<String> libClasspathList = buildXML.getLibClasspath();
		
		String libClasspath = "";
		// Entries are joined with single spaces, as the manifest Class-Path format requires. For
		// example, ["lib/a.jar","lib/b.jar"] gives "lib/a.jar lib/b.jar".
		for(int i=0;i<libClasspathList.size();i++){
			libClasspath += libClasspathList.get(i);
			if(i<libClasspathList.size()-1){
				libClasspath += " ";
			}
		}
		
		attribute2.setAttribute("value", libClasspath);
		
		manifest.addContent(attribute1);
		manifest.addContent(attribute2);
		
		jar1.addContent(manifest);
		
	    Element subraiz5 = new Element("target");
	    subraiz5.setAttribute("name", "jar");
	    subraiz5.setAttribute("depends", "compile");
	    subraiz5.addContent(echo7);
	    subraiz5.addContent(echo8);
	    subraiz5.addContent(jar1);
	    
	    Element subraiz6 = null;
	    // cleanSourceCode is built only when isIsSourceCode is false. When built, run depends on
	    // it and the step numbers shift by one.
	    if(!buildXML.isIsSourceCode()){
	    	
	    	Element echo11 = new Element("echo");
	    	
	    	Element echo12 = new Element("echo");
	    	// Splits on "/" and keeps the first segment. For example, "src/main/java" gives "src",
	    	// so delete2 removes foldername/src entirely.
	    	String[] javaDir = buildXML.getJavaDirectory().split("\\/");
	    	echo12.setAttribute("message", "Step 5 - folders from '"+foldername+"' project is being cleaned!");
	    	
	    	Element delete2 = new Element("delete");
	    	delete2.setAttribute("dir", foldername+"/"+javaDir[0]);
	    	
	    	Element delete3 = new Element("delete");
	    	delete3.setAttribute("dir", foldername+"/build/classes");
	    	
	    	
		    subraiz6 = new Element("target");
		    subraiz6.setAttribute("name", "cleanSourceCode");
		    subraiz6.addContent(echo11);
		    subraiz6.addContent(echo12);
		    subraiz6.addContent(delete2);
		    subraiz6.addContent(delete3);
	    }

	    Element echo9 = new Element("echo");
	    
	    Element echo10 = new Element("echo");
	    // The step number depends on whether cleanSourceCode runs before run.
	    if(buildXML.isIsSourceCode()){
	    	echo10.setAttribute("message", "Step 5 - Product Line is running!");
	    	
	    }else{
	    	echo10.setAttribute("message", "Step 6 - Product Line is running!");
	    }
	    
		Element java1 = new Element("java");
		java1.setAttribute("jar", foldername+"/build/jar/"+foldername+".jar");
		// Ant needs fork when java is given a jar attribute, and the jar's Main-Class manifest
		// entry picks the class to start.
		java1.setAttribute("fork", "true");
		
	    Element subraiz7 = new Element("target");
	    subraiz7.setAttribute("name", "run");
	    if(!buildXML.isIsSourceCode()){
	    	// Ant runs these dependencies left to right, so the jar exists before the sources are
	    	// deleted.
	    	subraiz7.setAttribute("depends", "jar, cleanSourceCode");
	    }else{
	    	subraiz7.setAttribute("depends", "jar");
	    }
	    subraiz7.addContent(echo9);
	    subraiz7.addContent(echo10);
	    subraiz7.addContent(java1);
	    

	    // Targets appear in the file in pipeline order, but Ant orders execution by their depends
	    // attributes.
	    Document documento = new Document(raizPrincipal);
	    raizPrincipal.addContent(subraiz1);
	    raizPrincipal.addContent(subraiz2);
	    raizPrincipal.addContent(subraiz3);
	    raizPrincipal.addContent(subraiz4);
	    raizPrincipal.addContent(subraiz5);
	    
	    // subraiz6 is null otherwise, so it is added under the same condition that created it.
	    if(!buildXML.isIsSourceCode()){
	    	raizPrincipal.addContent(subraiz6);
	    }
	    
	    raizPrincipal.addContent(subraiz7);
		    
		// Output is written as UTF-8 to filename relative to the working directory.
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filename)), "UTF8"))) {
		    XMLOutputter xout = new XMLOutputter();
	        xout.setFormat(Format.getPrettyFormat());
	        xout.output(documento, out);
		    // A success message goes to stdout just before returning true.
		    System.out.println("XML criado com sucesso!");
		    return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return false;
	}

}

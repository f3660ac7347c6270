/*
 * Holds the eight build settings passed to the constructor and hands each back through its own
 * getter, with no way to change them afterwards. The two lists are stored as the references the
 * caller passed, not copies, so later changes to those lists show through getLibClasspath and
 * getImagesType.
 */
package spl.bean;

import java.util.ArrayList;

/**
 * The saved build settings that the Ant build file is written from.
 */
public class BuildXML {

    private final String javappClasspath;
    private final String javaDirectory;
    private final String mainclassManifest;
    /**
     * The same list object the caller passed in; the getter returns it as it is.
     */
    private final ArrayList<String> libClasspath;
    private final String libDirectory;
    /**
     * Like libClasspath, kept and returned as the caller's own list, so edits on either side are
     * seen by both.
     */
    private final ArrayList<String> imagesType;
    private final String imagesDirectory;
    private final boolean isSourceCode;

    public BuildXML(String javappClasspath, String javaDirectory, String mainclassManifest, ArrayList<String> libClasspath,
            String libDirectory, ArrayList<String> imagesType, String imagesDirectory, boolean isSourceCode) {
        this.javappClasspath = javappClasspath;
        this.javaDirectory = javaDirectory;
        this.mainclassManifest = mainclassManifest;
        this.libClasspath = libClasspath;
        this.libDirectory = libDirectory;
        this.imagesType = imagesType;
        this.imagesDirectory = imagesDirectory;
        this.isSourceCode = isSourceCode;
    }

    public String getJavappClasspath() {
        return javappClasspath;
    }

    public String getJavaDirectory() {
        return javaDirectory;
    }

    public String getMainclassManifest() {
        return mainclassManifest;
    }

    public ArrayList<String> getLibClasspath() {
        return libClasspath;
    }

    public String getLibDirectory() {
        return libDirectory;
    }

    public ArrayList<String> getImagesType() {
        return imagesType;
    }

    public String getImagesDirectory() {
        return imagesDirectory;
    }

    public boolean isIsSourceCode() {
        return isSourceCode;
    }
}

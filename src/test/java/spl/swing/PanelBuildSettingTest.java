/*
 * Walks the build-settings panel through a full round: it chooses a project folder and its files
 * through the panel's file choosers, refuses a jar outside the project, and saves. It then reads
 * the saved properties back, clears the form and loads the settings again. Every button is a
 * private field reached by reflection and clicked on the event thread, with each dialog it opens
 * answered in order. The settings live in the shared PropertyFile singleton, so the test deletes
 * the file before building the panel and resets its name afterwards.
 */
package spl.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spl.Dialogs.answer;
import static spl.Dialogs.field;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spl.util.PropertyFile;

public class PanelBuildSettingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PanelBuildSetting panel;

    @After
    public void restoreSettingsFile() {
        // Runs after each test, because the PropertyFile singleton outlives the panel and would
        // carry this test's file name into other tests.
        PropertyFile.getInstance().setFilename("");
    }

    /**
     * Each reply answers one dialog in the order they open, whether it is a file chooser path or a
     * button's text.
     */
    private List<String> click(String button, String... replies) throws Exception {
        AbstractButton target = field(panel, button);
        return answer(target::doClick, replies);
    }

    /**
     * Creates any missing parent folders, then an empty file, so the choosers have real paths to
     * return.
     */
    private File file(File project, String path) throws Exception {
        File file = new File(project, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void settingsAreChosenSavedClearedAndLoaded() throws Exception {
        // "app" also stands inside "happy", and the sources sit in a folder named like their suffix.
        File project = folder.newFolder("happy", "app");
        File main = file(project, "src/main/java/pkg/Main.java");
        File javapp = file(project, "tools/javapp.jar");
        file(project, "lib/a.jar");
        file(project, "lib/readme.txt");
        file(project, "images/x.png");
        file(project, "images/y.gif");
        // With no settings file, the panel starts with the Java directory button disabled until a
        // project folder is chosen.
        PropertyFile.getInstance().delete();
        SwingUtilities.invokeAndWait(() -> panel = new PanelBuildSetting());
        assertFalse(((AbstractButton) field(panel, "buttonJavaDirectory")).isEnabled());
        // Saving before any field is filled shows exactly one message, answered with OK.
        assertEquals(List.of("It's necessary to select the mandatories fields!!!"), click("buttonSaveSettings", "OK"));

        click("buttonProjectFolder", project.getPath());
        click("buttonJavaDirectory", new File(project, "src/main/java").getPath());
        click("buttonJavaPPClasspath", javapp.getPath());
        // Two replies: the chooser gets a jar outside the project, then OK closes the warning that
        // follows.
        assertEquals(List.of("It's necessary to select a path inside the \"app\" folder!!!"),
                click("buttonJavaPPClasspath", folder.newFile("other.jar").getPath(), "OK"));
        click("buttonJavaMainClass", main.getPath());
        click("buttonAddLibrary", new File(project, "lib").getPath());
        click("buttonAddImageFormat", new File(project, "images").getPath());
        // Choosing settings marks them unsaved, and a successful save clears that mark.
        assertTrue(panel.isToSaved());
        click("buttonSaveSettings", "OK");
        assertFalse(panel.isToSaved());

        // Paths are saved relative to the project folder. The main class is saved in dotted form,
        // pkg.Main from its source path. The library classpath holds only the jar, not readme.txt.
        Properties saved = PropertyFile.getInstance().load();
        assertEquals("app", saved.getProperty("project_folder"));
        assertEquals("src/main/java", saved.getProperty("java_directory"));
        assertEquals("tools/javapp.jar", saved.getProperty("javapp_classpath"));
        assertEquals("pkg.Main", saved.getProperty("java_mainclass"));
        assertEquals("lib/a.jar", saved.getProperty("library_classpath"));
        assertEquals("lib", saved.getProperty("library_directory"));
        assertEquals("images", saved.getProperty("image_directory"));
        // The image formats are joined with '?' in no fixed order, so they are compared as a set.
        assertEquals(Set.of("gif", "png"), new TreeSet<>(Arrays.asList(saved.getProperty("image_format").split("\\?"))));

        JTextField mainClass = field(panel, "textFieldJavaMainClass");
        click("buttonClearSettings", "Yes", "OK");
        // The confirmation question is message 0 and the success notice is message 1.
        assertEquals("Settings successfully cleaned!!!", click("buttonClearSettings", "Yes", "OK").get(1));
        assertEquals("", mainClass.getText());
        PropertyFile.getInstance().delete();
        assertFalse(((AbstractButton) field(panel, "buttonJavaDirectory")).isEnabled());
        // Loading fills the fields again, re-enables the Java directory button and leaves nothing
        // marked unsaved.
        click("buttonLoadSettings", new File("build-settings.properties").getAbsolutePath());
        assertEquals("pkg.Main", mainClass.getText());
        assertTrue(((AbstractButton) field(panel, "buttonJavaDirectory")).isEnabled());
        assertFalse(panel.isToSaved());
    }
}

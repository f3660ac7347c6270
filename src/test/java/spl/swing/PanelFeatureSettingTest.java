/*
 * Drives the feature panel through its tree, buttons, popup items and keys. It adds and removes
 * features, imports a model, applies the tick rules, keeps ticks per saved product, clears
 * everything and writes the Ant build file. Each test gets a fresh panel and reaches its tree and
 * controls through private fields. Every action runs through Dialogs.answer, which replies to the
 * dialogs it opens in order. The rows helper flattens the visible tree into "name[x]" or "name[ ]"
 * strings, so one assertion checks names, order and ticks together.
 */
package spl.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spl.Dialogs.answer;
import static spl.Dialogs.field;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spl.bean.Feature;
import spl.treeview.CheckBoxDynamicTree;
import spl.util.PropertyFile;

public class PanelFeatureSettingTest {

    /**
     * Phone is the root and group. Calls is mandatory and GPS optional. Screen is a mandatory
     * alternative group over Basic and High_Resolution, and Media is an optional and group over
     * Camera and MP3.
     */
    private static final String MODEL = "<featureModel><struct><and mandatory=\"true\" name=\"Phone\">"
            + "<feature mandatory=\"true\" name=\"Calls\"/><feature name=\"GPS\"/>"
            + "<alt mandatory=\"true\" name=\"Screen\"><feature name=\"Basic\"/><feature name=\"High_Resolution\"/></alt>"
            + "<and name=\"Media\"><feature name=\"Camera\"/><feature name=\"MP3\"/></and>"
            + "</and></struct></featureModel>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PanelFeatureSetting panel;
    private JTree tree;

    @Before
    public void createPanel() throws Exception {
        SwingUtilities.invokeAndWait(() -> panel = new PanelFeatureSetting());
        tree = ((CheckBoxDynamicTree) field(panel, "dynamicTree")).getTree();
    }

    private List<String> click(String button, String... replies) throws Exception {
        AbstractButton target = field(panel, button);
        return answer(target::doClick, replies);
    }

    /**
     * A point two pixels in from the row's left edge, at mid-height, falls inside the check-box
     * square that the tree's mouse listener tests with x < bounds.x + bounds.height.
     */
    private List<String> tick(int row, String... replies) throws Exception {
        return answer(() -> {
            Rectangle bounds = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x + 2, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
        }, replies);
    }

    private List<String> key(int code, String... replies) throws Exception {
        return answer(() -> {
            // The tree is not showing, so the key goes straight to its listeners.
            for (KeyListener listener : tree.getKeyListeners()) {
                listener.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
                listener.keyReleased(new KeyEvent(tree, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        }, replies);
    }

    /**
     * Only visible rows are read, so this relies on the tree showing every node expanded.
     */
    private String rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            Feature feature = (Feature) ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
            rows.add(feature.getName() + (feature.isChecked() ? "[x]" : "[ ]"));
        }
        return String.join(" ", rows);
    }

    /**
     * Reads a JLabel or a JTextField; any other field type fails the cast.
     */
    private String text(String name) throws Exception {
        Object component = field(panel, name);
        return component instanceof JLabel ? ((JLabel) component).getText() : ((JTextField) component).getText();
    }

    /**
     * Writes the model to a temporary file and opens it through the import menu item's chooser.
     */
    private void importModel() throws Exception {
        File model = folder.newFile("phone.xml");
        Files.writeString(model.toPath(), MODEL);
        click("menuItemImport", model.getPath());
    }

    @Test
    public void addsAndRemovesFeatures() throws Exception {
        // A blank name adds nothing; the tree stays at the root alone.
        click("buttonAddFeature", " ");
        assertEquals("Root[x]", rows());
        click("buttonAddFeature", "Foo Bar");
        answer(() -> tree.setSelectionRow(1));
        // With row 1 selected, Kid goes under Foo Bar, so its path is three nodes long: Root, Foo
        // Bar, Kid.
        click("menuItemAddFeature", "Kid");
        assertEquals("Root[x] Foo Bar[ ] Kid[ ]", rows());
        assertEquals(3, tree.getPathForRow(2).getPathCount());
        // The total leaves out the root: three nodes give 2.
        assertEquals("Total Features: 2", text("labelTotalFeatures"));
        assertTrue(((AbstractButton) field(panel, "buttonAddProduct")).isEnabled());

        answer(() -> tree.setSelectionRow(0));
        // The root cannot be removed; the panel shows a message instead.
        assertEquals(List.of("It's necessary to select one feature!!!"), click("buttonRemoveFeature", "OK"));
        answer(() -> tree.setSelectionRow(1));
        // Removing Foo Bar takes Kid with it and disables the add-product button again.
        click("buttonRemoveFeature", "Yes");
        assertEquals("Root[x]", rows());
        assertFalse(((AbstractButton) field(panel, "buttonAddProduct")).isEnabled());
    }

    @Test
    public void insertAndDeleteKeysOnTheTree() throws Exception {
        answer(() -> tree.setSelectionRow(0));
        // Insert adds under the selected node after the name prompt, and Delete removes after Yes.
        key(KeyEvent.VK_INSERT, "Foo");
        assertEquals("Root[x] Foo[ ]", rows());
        answer(() -> tree.setSelectionRow(1));
        key(KeyEvent.VK_DELETE, "Yes");
        assertEquals("Root[x]", rows());
        // Once the removed row is gone, Delete gets the same refusal as for the root.
        assertEquals(List.of("It's necessary to select one feature!!!"), key(KeyEvent.VK_DELETE, "OK"));
    }

    @Test
    public void importShowsTheModelAndADefaultProduct() throws Exception {
        File broken = folder.newFile("broken.xml");
        Files.writeString(broken.toPath(), "<featureModel>");
        // A model that is not well-formed gives a warning and leaves the tree at its single root.
        List<String> warned = click("menuItemImport", broken.getPath(), "OK");
        assertTrue(warned.get(0).startsWith("Either the XML file is not a FeatureIDE format"));
        assertEquals("Root[x]", rows());

        importModel();
        // Underscores become spaces and mandatory features get "(*)". The root and mandatory
        // features start ticked.
        assertEquals("Phone[x] Calls (*)[x] GPS[ ] Screen[x] Basic[ ] High Resolution[ ] Media[ ] Camera[ ] MP3[ ]", rows());
        assertEquals("Total Features: 8", text("labelTotalFeatures"));
        // Two selected: Calls and Screen, the root not counted.
        assertEquals("Total Selected Features: 2", text("labelSelectedFeatures"));
        assertEquals("Default", ((JList<?>) field(panel, "listProductMap")).getModel().getElementAt(0));
        // The import also adds a Default product, and the build file name follows it.
        assertEquals("build_default", text("textFieldXMLFilename"));
    }

    @Test
    public void tickingAppliesTheFeatureRules() throws Exception {
        importModel();
        // Rows: 0 Phone, 1 Calls, 3 Screen. Clicking the root, a mandatory feature or the
        // mandatory alternative group is each refused with one message, and the ticks stay as they
        // were.
        assertTrue(tick(0, "OK").get(0).contains("uncheck the root"));
        assertTrue(tick(1, "OK").get(0).contains("This one is mandatory"));
        assertTrue(tick(3, "OK").get(0).contains("'alternative-group'"));
        assertEquals("Phone[x] Calls (*)[x] GPS[ ] Screen[x] Basic[ ] High Resolution[ ] Media[ ] Camera[ ] MP3[ ]", rows());

        // Ticking Camera (row 7) also ticks its parent Media. That makes 4 selected (Calls,
        // Screen, Media, Camera) and turns the file name to build_custom.
        tick(7);
        assertTrue(rows().endsWith("Media[x] Camera[x] MP3[ ]"));
        assertEquals("Total Selected Features: 4", text("labelSelectedFeatures"));
        assertEquals("build_custom", text("textFieldXMLFilename"));
        // Unticking Camera, Media's only ticked child, unticks Media as well.
        tick(7);
        assertTrue(rows().endsWith("Media[ ] Camera[ ] MP3[ ]"));
        // Ticking Media (row 6) ticks both of its children.
        tick(6);
        assertTrue(rows().endsWith("Media[x] Camera[x] MP3[x]"));
    }

    @Test
    public void productsKeepTheirTicks() throws Exception {
        // Product P1 is saved with only A ticked; the ticks are then changed to B only.
        click("buttonAddFeature", "A");
        click("buttonAddFeature", "B");
        tick(1);
        click("buttonAddProduct", "P1");
        tick(1);
        tick(2);
        JList<?> products = field(panel, "listProductMap");
        // Selects the first product and clicks the list, which loads that product back into the
        // tree.
        Runnable restore = () -> {
            products.setSelectedIndex(0);
            products.dispatchEvent(new MouseEvent(products, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        };
        answer(restore);
        // The product keeps the ticks it was saved with, and the file name comes from its
        // lowercased name.
        assertEquals("Root[x] A[x] B[ ]", rows());
        assertEquals("build_p1", text("textFieldXMLFilename"));
        // Ticking B after a restore and restoring again still gives A only, so editing the tree
        // does not change the stored product.
        tick(2);
        answer(restore);
        assertEquals("Root[x] A[x] B[ ]", rows());

        // Deleting the product empties the list. Clearing the features leaves only the root and
        // disables add-product.
        click("buttonDeleteProduct", "Yes");
        assertEquals(0, products.getModel().getSize());
        click("buttonClearFeature", "Yes");
        assertEquals("Root[x]", rows());
        assertFalse(((AbstractButton) field(panel, "buttonAddProduct")).isEnabled());
    }

    @Test
    public void popupClearAsksThenLeavesOnlyTheRoot() throws Exception {
        click("buttonAddFeature", "A");
        click("buttonAddProduct", "P1");
        JList<?> products = field(panel, "listProductMap");
        // No leaves both the tree and the product list as they were; Yes empties both and resets
        // the total to 0.
        click("menuItemClearFeature", "No");
        assertEquals("Root[x] A[ ]", rows());
        assertEquals(1, products.getModel().getSize());
        click("menuItemClearFeature", "Yes");
        assertEquals("Root[x]", rows());
        assertEquals(0, products.getModel().getSize());
        assertEquals("Total Features: 0", text("labelTotalFeatures"));
        assertFalse(((AbstractButton) field(panel, "buttonAddProduct")).isEnabled());
    }

    @Test
    public void createsTheBuildFileFromTheSavedSettings() throws Exception {
        // Without a saved settings file, creating the build file shows a warning first.
        PropertyFile.getInstance().delete();
        assertTrue(click("buttonCreateBuild", "OK").get(0).startsWith("Before creating the Build.xml file"));

        Properties settings = new Properties();
        settings.put("source_code", "false");
        settings.put("java_directory", "src/java");
        settings.put("javapp_classpath", "tools/javapp.jar");
        settings.put("java_mainclass", "pkg.Main");
        // List settings are separated with '?'.
        settings.put("library_classpath", "lib/a.jar?lib/b.jar");
        settings.put("library_directory", "lib");
        settings.put("image_format", "png?gif");
        settings.put("image_directory", "images");
        PropertyFile.getInstance().save(settings);
        click("buttonAddFeature", "Foo Bar");
        click("buttonAddFeature", "Off");
        tick(1);
        JTextField xmlFilename = field(panel, "textFieldXMLFilename");
        // The space in "my build" becomes an underscore, so the file is written as my_build.xml in
        // the working folder.
        answer(() -> xmlFilename.setText("my build"));
        click("buttonCreateBuild", "OK");

        Element project = new SAXBuilder().build(new File("my_build.xml")).getRootElement();
        assertEquals("tools/javapp.jar", project.getChild("taskdef").getAttributeValue("classpath"));
        List<String> properties = new ArrayList<>();
        for (Element property : target(project, "preprocess").getChild("javapp").getChildren("property")) {
            properties.add(property.getAttributeValue("name") + "=" + property.getAttributeValue("value"));
        }
        // One javapp property per feature, by its XML name, T when ticked and F when not. The root
        // is included.
        assertEquals(List.of("root=T", "foo_bar=T", "off=F"), properties);
        Element jar = target(project, "jar").getChild("jar");
        // The product here is custom, so output paths are named from the root name plus "_custom".
        assertEquals("Root_custom/build/jar/Root_custom.jar", jar.getAttributeValue("destfile"));
        List<Element> manifest = jar.getChild("manifest").getChildren("attribute");
        assertEquals("pkg.Main", manifest.get(0).getAttributeValue("value"));
        // The manifest lists the main class first, then the library classpath with '?' replaced by
        // spaces.
        assertEquals("lib/a.jar lib/b.jar", manifest.get(1).getAttributeValue("value"));
        assertEquals("Root_custom/src", target(project, "cleanSourceCode").getChildren("delete").get(0).getAttributeValue("dir"));
        // With source_code set to false, run depends on both jar and cleanSourceCode.
        assertEquals("jar, cleanSourceCode", target(project, "run").getAttributeValue("depends"));
    }

    /**
     * Returns the first target with the given name, or null when there is none.
     */
    static Element target(Element project, String name) {
        for (Element target : project.getChildren("target")) {
            if (name.equals(target.getAttributeValue("name"))) {
                return target;
            }
        }
        return null;
    }
}

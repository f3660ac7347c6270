/*
 * Tests XMLFile in both directions: open parses a feature-model XML file into a flat list of
 * Feature objects, and write turns a feature list plus a BuildXML into a build file with project
 * and target elements. Each test works inside a TemporaryFolder rule, so its files start fresh and
 * are deleted afterwards. The write test reads the output back with JDOM and finds targets through
 * a small lookup helper.
 */
package spl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spl.bean.BuildXML;
import spl.bean.Feature;

public class XMLFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openNamesGroupMembersWithTheGroupPrefix() throws Exception {
        File model = folder.newFile("car.xml");
        Files.writeString(model.toPath(), "<featureModel><struct><and mandatory=\"true\" name=\"Car\">"
                + "<feature name=\"Radio\"/><and mandatory=\"true\" name=\"Body\"><feature mandatory=\"true\" name=\"Door\"/>"
                + "<feature name=\"Sun_Roof\"/></and><or mandatory=\"true\" name=\"Fuel\"><feature mandatory=\"true\" name=\"Gas\"/></or>"
                + "</and></struct></featureModel>");
        List<String> features = new ArrayList<>();
        for (Feature feature : new XMLFile().open(model)) {
            // Each feature becomes one string of name, XML name, group type, checked flag and
            // parent, so a single list comparison covers every field and the hierarchy; the root
            // has no parent suffix.
            features.add(feature.getName() + "/" + feature.getXMLName() + "/" + feature.getGroupType() + (feature.isChecked() ? "/T" : "/F")
                    + (feature.getParentFeature() == null ? "" : "<" + feature.getParentFeature().getName()));
        }
        // The expected list shows that group members get their group's XML name as a prefix, as in
        // body_door, and that Sun_Roof is shown as Sun Roof. Door is also shown with a (*) marker,
        // while Gas, though marked mandatory, is expected unchecked and without the marker.
        assertEquals(List.of("Car/car/and/T", "Radio/radio/feature/F<Car", "Body/body/and/T<Car", "Door (*)/body_door/feature/T<Body",
                "Sun Roof/body_sun_roof/feature/F<Body", "Fuel/fuel/or/T<Car", "Gas/fuel_gas/feature/F<Fuel"), features);
    }

    @Test
    public void writeKeepsTheSourcesWithoutACleanTarget() throws Exception {
        // The path has no extension; the build file is read back from this path with .xml
        // appended.
        File out = new File(folder.getRoot(), "build");
        ArrayList<Feature> features = new ArrayList<>();
        features.add(new Feature(null, "Root", "root", true, Feature.Group.and, true));
        new XMLFile("Root", out.getPath()).write(features, new BuildXML("javapp.jar", "src", "pkg.Main", new ArrayList<>(List.of("a.jar")),
                "lib", new ArrayList<>(List.of("png")), "images", true));

        Element project = new SAXBuilder().build(new File(out.getPath() + ".xml")).getRootElement();
        assertNull(target(project, "cleanSourceCode"));
        assertEquals("jar", target(project, "run").getAttributeValue("depends"));
        // Index 1 selects the second echo element inside the run target.
        assertEquals("Step 5 - Product Line is running!", target(project, "run").getChildren("echo").get(1).getAttributeValue("message"));
    }

    /**
     * Returns the first target whose name attribute matches, or null when none does, which the
     * assertNull check relies on.
     */
    private static Element target(Element project, String name) {
        for (Element target : project.getChildren("target")) {
            if (name.equals(target.getAttributeValue("name"))) {
                return target;
            }
        }
        return null;
    }
}

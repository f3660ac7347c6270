package spl.treeview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import spl.bean.Feature;
import spl.util.Util;

/**
 * The feature tree: one check box per feature. The JTree lives as long as this object; each load
 * gives it a new model. Lists going in and out are copies, so a saved product never shares its
 * features with the tree.
 */
public class CheckBoxDynamicTree {

    /**
     * A null model stops JTree from showing its built-in sample tree before the first load.
     */
    private final JTree tree = new JTree((TreeModel) null);
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode rootNode;

    public CheckBoxDynamicTree() {
        tree.setCellRenderer(new CheckBoxRenderer());
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && SwingUtilities.isLeftMouseButton(e)) {
                    // For example, a row at x=40 that is 18 high toggles for clicks from x=40 to
                    // x=57; clicks further right do not toggle.
                    Rectangle bounds = tree.getPathBounds(path);
                    // The check box is the square at the start of the row.
                    if (e.getX() < bounds.x + bounds.height) {
                        toggle(path);
                    }
                }
            }
        });
    }

    /**
     * Ticks or unticks the feature and selects its node; the model's listeners then apply the
     * check rules to it.
     */
    private void toggle(TreePath path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        Feature feature = (Feature) node.getUserObject();
        // The node is selected before the change is announced, so the model's listeners find it as
        // the selection.
        tree.setSelectionPath(path);
        feature.setChecked(!feature.isChecked());
        // This fires the change event that the model's listeners react to; without it the check
        // rules are never applied.
        treeModel.nodeChanged(node);
        tree.repaint();
    }

    public JTree getTree() {
        return tree;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Builds the tree from a list in which every parent comes before its children.
     */
    public void loadFeatures(ArrayList<Feature> features) {
        // Maps each original to its copy, so a child's parent reference is the copy of its parent.
        // Feature does not override equals, so the lookups go by identity.
        Map<Feature, Feature> copies = new HashMap<>();
        Map<Feature, DefaultMutableTreeNode> nodes = new HashMap<>();
        for (Feature feature : features) {
            Feature copy = copyOf(feature, copies);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(copy);
            nodes.put(copy, node);
            // With several roots the last one wins. An empty list leaves the previous root node in
            // place.
            if (copy.isRoot()) {
                rootNode = node;
            } else {
                // A parent listed after its child, or not listed at all, makes this lookup return
                // null and throws NullPointerException.
                nodes.get(copy.getParentFeature()).add(node);
            }
        }
        treeModel = new DefaultTreeModel(rootNode);
        tree.setModel(treeModel);
        // Expanding a row adds its children just after it, so getRowCount grows and the loop also
        // reaches nested rows.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private static Feature copyOf(Feature feature, Map<Feature, Feature> copies) {
        // A parent that has not been copied yet yields null here, so parents must come first; the
        // root has none.
        Feature copy = new Feature(copies.get(feature.getParentFeature()), feature.getName(), feature.getXMLName(),
                feature.isChecked(), feature.getGroupType(), feature.isMandatory());
        copy.setRoot(feature.isRoot());
        copies.put(feature, copy);
        return copy;
    }

    /**
     * Every feature, root first, depth first, as copies.
     */
    public ArrayList<Feature> getAllFeatures() {
        ArrayList<Feature> features = new ArrayList<>();
        Map<Feature, Feature> copies = new HashMap<>();
        // Preorder puts every parent before its children, which copyOf and loadFeatures both
        // depend on.
        Enumeration e = rootNode.preorderEnumeration();
        while (e.hasMoreElements()) {
            features.add(copyOf((Feature) ((DefaultMutableTreeNode) e.nextElement()).getUserObject(), copies));
        }
        return features;
    }

    public String getRootName() {
        return ((Feature) rootNode.getUserObject()).getName();
    }

    /**
     * Adds an optional, unticked feature under the selected node, or under the root.
     */
    public ArrayList<Feature> addFeatureArrayList(String name) {
        // This is null when nothing is selected.
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (parentNode == null) {
            parentNode = rootNode;
        }
        Feature parentFeature = (Feature) parentNode.getUserObject();
        // The XML name is the lower-cased name passed through Util.replaceBlank; in the tests "Foo
        // Bar" becomes the property foo_bar.
        parentNode.add(new DefaultMutableTreeNode(new Feature(parentFeature, name, Util.replaceBlank(name.toLowerCase()),
                false, Feature.Group.feature, false)));
        return getAllFeatures();
    }

    /**
     * Removes the selected node and everything under it; the root has no parent to leave.
     */
    public ArrayList<Feature> removeCurrentNodeArrayList() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node != null) {
            node.removeFromParent();
        }
        return getAllFeatures();
    }

    public int getCountFeatures() {
        // Minus one leaves the root out; a root with two features under it gives 2.
        return getAllFeatures().size() - 1;
    }

    public int getCountSelectedFeatures() {
        int count = 0;
        for (Feature feature : getAllFeatures()) {
            // The root is never counted, even when it is ticked.
            if (feature.isChecked() && !feature.isRoot()) {
                count++;
            }
        }
        return count;
    }

    /**
     * One instance paints every row, so each call must reset its text, tick and colour.
     */
    private static class CheckBoxRenderer extends JCheckBox implements TreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Feature feature = (Feature) ((DefaultMutableTreeNode) value).getUserObject();
            setText(feature.getName());
            setSelected(feature.isChecked());
            // Not opaque, so the tree's own row background shows behind the box.
            setOpaque(false);
            // Wrapped in a plain Color so the look and feel treats it as set by code and does not
            // replace it with its own resource colour.
            setForeground(new Color(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground").getRGB()));
            return this;
        }
    }
}

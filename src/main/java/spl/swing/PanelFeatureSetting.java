/*
 * Lets the user edit a checkbox feature tree, save named snapshots of it as products, and write a
 * build XML from the tree's current state plus saved settings. Each tree edit returns a feature
 * list, and loadFeaturesInTree reloads it and then calls updateValues to refresh the counts and
 * reattach the popup and model listener. listModel and productMapList stay parallel by index, so
 * selecting a row reloads that product's features. Checkbox changes reach MyTreeModelListener,
 * which keeps mandatory features checked and pushes a state down to children or up to ancestors.
 * productLineName and the filename field carry the current product into the build.
 */
package spl.swing;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import spl.bean.BuildXML;
import spl.bean.Feature;
import spl.bean.ProductMap;
import spl.treeview.CheckBoxDynamicTree;
import spl.util.PropertyFile;
import spl.util.Util;
import spl.util.XMLFile;

/**
 * Holds two kinds of state that must agree: the live tree in dynamicTree, and the saved products
 * in listModel and productMapList. The Swing fields declared near the end are created by
 * initComponents, so no code may touch them before the constructor has called it.
 */
public class PanelFeatureSetting extends javax.swing.JPanel {
    /**
     * Source of the build settings read in buttonCreateBuildActionPerformed; if load returns null
     * or an empty set, no build is attempted.
     */
    private final PropertyFile propertyFile = PropertyFile.getInstance();
    /**
     * Used both to read FeatureIDE files in importXML and to write the build file. Its folder and
     * file name are set just before each write, so a write always uses the values computed for
     * that click.
     */
    private final XMLFile xml = new XMLFile();
    /**
     * Owns the JTree and the Feature objects behind its nodes. Every structural change in this
     * panel goes through one of its methods and then through loadFeaturesInTree, which keeps the
     * labels and listeners in step.
     */
    private final CheckBoxDynamicTree dynamicTree;
    /**
     * Holds one ProductMap per product in listModel, in the same order, so a row's index finds its
     * snapshot even when two products share a name.
     */
    private final ArrayList<ProductMap> productMapList = new ArrayList<>();
    /**
     * Names shown in listProductMap. Row i matches productMapList.get(i), so any add or remove
     * must change both lists at the same index, as saveProductLine and deleteProduct do.
     */
    private final DefaultListModel listModel = new DefaultListModel();
    /**
     * Used only for the beep that comes before a warning or confirm dialog.
     */
    private final Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Default file name, put back in the text field whenever the tree stops matching a stored
     * product: on clear, on product delete and on any checkbox change.
     */
    private final String xmlFilename = "build_custom";
    /**
     * Name of the product last saved or loaded, or "custom" after a checkbox change. The build
     * appends it in lower case to the root name to form the output folder, and an empty value adds
     * no suffix.
     */
    private String productLineName = "";

    /**
     * Creates new form PanelFeatureSetting
     */
    public PanelFeatureSetting() {
        // Must run first, because every later line in the constructor uses components that
        // initComponents creates.
        initComponents();

        dynamicTree = new CheckBoxDynamicTree();
        // Gives the tree Insert and Delete shortcuts for adding and removing features; the
        // listener acts on key release.
        dynamicTree.getTree().addKeyListener(new MyTreeKeyListener());
        // Starts with a tree that holds only the root. createRoot goes through loadFeaturesInTree,
        // so this call also sets the tree into the scroll pane and attaches its popup and model
        // listener.
        createRoot();

        menuItemExport.setVisible(false);
        // The product controls stay disabled until a feature is added or a file is imported,
        // because a product of only the root has nothing to select.
        habilitaProductComponentes(false);
        listProductMap.setComponentPopupMenu(popupMenuAddRemove);
        listProductMap.setSelectedIndex(0);
        textFieldXMLFilename.setText(xmlFilename);
    }

    /**
     * Replaces the whole tree with a single feature named Root. setRoot marks it so that
     * treeNodesChanged forces it back to checked whenever it is unchecked.
     */
    private void createRoot() {
        ArrayList<Feature> features = new ArrayList<>();
        Feature fRoot = new Feature(null, "Root", "Root".toLowerCase(), true, Feature.Group.and, true);
        fRoot.setRoot(true);
        features.add(fRoot);
        loadFeaturesInTree(features);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        popupMenuImportExport = new javax.swing.JPopupMenu();
        menuItemAddFeature = new javax.swing.JMenuItem();
        menuItemRemoveFeature = new javax.swing.JMenuItem();
        menuItemClearFeature = new javax.swing.JMenuItem();
        separatorMenuItem = new javax.swing.JPopupMenu.Separator();
        menuItemImport = new javax.swing.JMenuItem();
        menuItemExport = new javax.swing.JMenuItem();
        popupMenuAddRemove = new javax.swing.JPopupMenu();
        menuItemAddProduct = new javax.swing.JMenuItem();
        menuItemDeleteProduct = new javax.swing.JMenuItem();
        panelBottom = new javax.swing.JPanel();
        labelTotalFeatures = new javax.swing.JLabel();
        labelSelectedFeatures = new javax.swing.JLabel();
        buttonAddFeature = new javax.swing.JButton();
        buttonRemoveFeature = new javax.swing.JButton();
        buttonClearFeature = new javax.swing.JButton();
        labelFeatures = new javax.swing.JLabel();
        panelLeft = new javax.swing.JPanel();
        scrollPaneLeft = new javax.swing.JScrollPane();
        labelMandatoryFeature = new javax.swing.JLabel();
        panelBuildXML = new javax.swing.JPanel();
        buttonCreateBuild = new javax.swing.JButton();
        textFieldXMLFilename = new javax.swing.JTextField();
        labelXMLFilename = new javax.swing.JLabel();
        panelProductMap = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        listProductMap = new javax.swing.JList();
        buttonAddProduct = new javax.swing.JButton();
        buttonDeleteProduct = new javax.swing.JButton();
        labelProductMap = new javax.swing.JLabel();

        // The feature popup items call the same private methods as the bottom buttons, so the two
        // paths behave the same, confirm dialogs included.
        menuItemAddFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/add-24x24.png"))); // NOI18N
        menuItemAddFeature.setMnemonic('A');
        menuItemAddFeature.setText("Add");
        menuItemAddFeature.setToolTipText("Add feature");
        menuItemAddFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAddFeatureActionPerformed(evt);
            }
        });
        popupMenuImportExport.add(menuItemAddFeature);

        menuItemRemoveFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/delete-24x24.png"))); // NOI18N
        menuItemRemoveFeature.setMnemonic('R');
        menuItemRemoveFeature.setText("Remove");
        menuItemRemoveFeature.setToolTipText("Remove selected feature");
        menuItemRemoveFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemRemoveFeatureActionPerformed(evt);
            }
        });
        popupMenuImportExport.add(menuItemRemoveFeature);

        menuItemClearFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/clear-24x24.png"))); // NOI18N
        menuItemClearFeature.setMnemonic('C');
        menuItemClearFeature.setText("Clear");
        menuItemClearFeature.setToolTipText("Clear all features");
        menuItemClearFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemClearFeatureActionPerformed(evt);
            }
        });
        popupMenuImportExport.add(menuItemClearFeature);
        popupMenuImportExport.add(separatorMenuItem);

        menuItemImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_MASK));
        menuItemImport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/import-24X24.png"))); // NOI18N
        menuItemImport.setMnemonic('I');
        menuItemImport.setText("Import FeatureIDE XML");
        menuItemImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemImportActionPerformed(evt);
            }
        });
        popupMenuImportExport.add(menuItemImport);

        menuItemExport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/export-24X24.png"))); // NOI18N
        menuItemExport.setMnemonic('E');
        menuItemExport.setText("Export FeatureIDE XML");
        menuItemExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExportActionPerformed(evt);
            }
        });
        popupMenuImportExport.add(menuItemExport);

        // The product popup duplicates the Create and Delete buttons. habilitaProductComponentes
        // enables or disables all four controls together.
        menuItemAddProduct.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/add-24x24.png"))); // NOI18N
        menuItemAddProduct.setText("Add");
        menuItemAddProduct.setToolTipText("Add the feature set as a standard product");
        menuItemAddProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAddProductActionPerformed(evt);
            }
        });
        popupMenuAddRemove.add(menuItemAddProduct);

        menuItemDeleteProduct.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/delete-24x24.png"))); // NOI18N
        menuItemDeleteProduct.setText("Delete");
        menuItemDeleteProduct.setToolTipText("Delete the standard product");
        menuItemDeleteProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteProductActionPerformed(evt);
            }
        });
        popupMenuAddRemove.add(menuItemDeleteProduct);

        setFocusable(false);
        setPreferredSize(new java.awt.Dimension(525, 500));
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);

        panelBottom.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(204, 204, 204)));

        labelTotalFeatures.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        labelTotalFeatures.setText("Total Features: 0");

        labelSelectedFeatures.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        labelSelectedFeatures.setText("Total Selected Features: 0");

        buttonAddFeature.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        buttonAddFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/add-32x32.png"))); // NOI18N
        buttonAddFeature.setMnemonic('A');
        buttonAddFeature.setToolTipText("Create feature");
        buttonAddFeature.setMaximumSize(new java.awt.Dimension(57, 45));
        buttonAddFeature.setPreferredSize(new java.awt.Dimension(67, 45));
        buttonAddFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAddFeatureActionPerformed(evt);
            }
        });

        buttonRemoveFeature.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        buttonRemoveFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/delete-24x24.png"))); // NOI18N
        buttonRemoveFeature.setMnemonic('R');
        buttonRemoveFeature.setToolTipText("Delete selected feature");
        buttonRemoveFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoveFeatureActionPerformed(evt);
            }
        });

        buttonClearFeature.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        buttonClearFeature.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/clear-32x32.png"))); // NOI18N
        buttonClearFeature.setMnemonic('C');
        buttonClearFeature.setToolTipText("Clear all features");
        buttonClearFeature.setMinimumSize(new java.awt.Dimension(65, 25));
        buttonClearFeature.setPreferredSize(new java.awt.Dimension(67, 25));
        buttonClearFeature.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonClearFeatureActionPerformed(evt);
            }
        });

        // Bottom bar: three 78-pixel feature buttons on the left, then a stretchable gap that
        // pushes the two count labels to the right. updateValues and treeNodesChanged rewrite
        // those label texts.
        javax.swing.GroupLayout panelBottomLayout = new javax.swing.GroupLayout(panelBottom);
        panelBottom.setLayout(panelBottomLayout);
        panelBottomLayout.setHorizontalGroup(
                panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelBottomLayout.createSequentialGroup()
                                .addComponent(buttonAddFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonRemoveFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonClearFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelTotalFeatures)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(labelSelectedFeatures, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(142, 142, 142))
        );
        panelBottomLayout.setVerticalGroup(
                panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelBottomLayout.createSequentialGroup()
                                .addGroup(panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(buttonRemoveFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttonAddFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttonClearFeature, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGroup(panelBottomLayout.createSequentialGroup()
                                                .addGap(20, 20, 20)
                                                .addGroup(panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(labelSelectedFeatures, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(labelTotalFeatures))))
                                .addGap(5, 5, 5))
        );

        labelFeatures.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        labelFeatures.setText("Feature Set");

        panelLeft.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(204, 204, 204)));

        scrollPaneLeft.setToolTipText("");

        labelMandatoryFeature.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        labelMandatoryFeature.setForeground(new java.awt.Color(255, 51, 51));
        labelMandatoryFeature.setText("(*) Mandatory Feature");

        // Left column: the scroll pane, whose view updateValues sets to the tree, above the
        // mandatory-feature legend.
        javax.swing.GroupLayout panelLeftLayout = new javax.swing.GroupLayout(panelLeft);
        panelLeft.setLayout(panelLeftLayout);
        panelLeftLayout.setHorizontalGroup(
                panelLeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(scrollPaneLeft, javax.swing.GroupLayout.PREFERRED_SIZE, 244, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelMandatoryFeature)
        );
        panelLeftLayout.setVerticalGroup(
                panelLeftLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelLeftLayout.createSequentialGroup()
                                .addComponent(scrollPaneLeft, javax.swing.GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
                                .addGap(0, 0, 0)
                                .addComponent(labelMandatoryFeature))
        );

        panelBuildXML.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(204, 204, 204)));
        panelBuildXML.setPreferredSize(new java.awt.Dimension(267, 120));

        buttonCreateBuild.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        buttonCreateBuild.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/crystal_xml-48x48.png"))); // NOI18N
        buttonCreateBuild.setMnemonic('X');
        buttonCreateBuild.setText("Create Build.xml");
        buttonCreateBuild.setToolTipText("Create the build.xml following the Apache Ant standard");
        buttonCreateBuild.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonCreateBuild.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonCreateBuild.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCreateBuildActionPerformed(evt);
            }
        });

        // The text in this field becomes the output file name. The create handler rejects blank
        // text and passes the rest through Util.replaceBlank, while its success message shows the
        // raw text with .xml appended.
        textFieldXMLFilename.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        textFieldXMLFilename.setToolTipText("Do not inform the XML extension");

        labelXMLFilename.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        labelXMLFilename.setText("XML filename:");

        javax.swing.GroupLayout panelBuildXMLLayout = new javax.swing.GroupLayout(panelBuildXML);
        panelBuildXML.setLayout(panelBuildXMLLayout);
        panelBuildXMLLayout.setHorizontalGroup(
                panelBuildXMLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(buttonCreateBuild, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(panelBuildXMLLayout.createSequentialGroup()
                                .addComponent(labelXMLFilename)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(textFieldXMLFilename)
        );
        panelBuildXMLLayout.setVerticalGroup(
                panelBuildXMLLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelBuildXMLLayout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelXMLFilename)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(textFieldXMLFilename, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(buttonCreateBuild, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        panelProductMap.setBorder(javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(204, 204, 204)));

        listProductMap.setVisibleRowCount(6);
        // A click on any row loads that product's saved features into the tree, even when the row
        // was already selected.
        listProductMap.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listProductMapMouseClicked(evt);
            }
        });
        // Handled on key release: JList moves its selection on key press, so when Up or Down is
        // released, getSelectedIndex already returns the new row.
        listProductMap.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                listProductMapKeyReleased(evt);
            }
        });
        jScrollPane2.setViewportView(listProductMap);

        buttonAddProduct.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        buttonAddProduct.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/add-24x24.png"))); // NOI18N
        buttonAddProduct.setMnemonic('A');
        buttonAddProduct.setText("   Create");
        buttonAddProduct.setToolTipText("Create feature set as a standard product");
        buttonAddProduct.setMaximumSize(new java.awt.Dimension(63, 45));
        buttonAddProduct.setMinimumSize(new java.awt.Dimension(63, 45));
        buttonAddProduct.setPreferredSize(new java.awt.Dimension(127, 45));
        buttonAddProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAddProductActionPerformed(evt);
            }
        });

        buttonDeleteProduct.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        buttonDeleteProduct.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/delete-24x24.png"))); // NOI18N
        buttonDeleteProduct.setMnemonic('D');
        buttonDeleteProduct.setText("   Delete");
        buttonDeleteProduct.setToolTipText("Delete the standard product");
        buttonDeleteProduct.setPreferredSize(new java.awt.Dimension(127, 45));
        buttonDeleteProduct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonDeleteProductActionPerformed(evt);
            }
        });

        // Product panel: the list at a fixed 115-pixel height above the Create and Delete buttons.
        javax.swing.GroupLayout panelProductMapLayout = new javax.swing.GroupLayout(panelProductMap);
        panelProductMap.setLayout(panelProductMapLayout);
        panelProductMapLayout.setHorizontalGroup(
                panelProductMapLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelProductMapLayout.createSequentialGroup()
                                .addComponent(buttonAddProduct, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonDeleteProduct, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jScrollPane2)
        );
        panelProductMapLayout.setVerticalGroup(
                panelProductMapLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelProductMapLayout.createSequentialGroup()
                                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelProductMapLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(buttonAddProduct, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(buttonDeleteProduct, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        labelProductMap.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        labelProductMap.setText("Product Map");

        // Top level: a row of titles, then the tree column beside a column that stacks the product
        // map above the build panel, and the bottom bar across the full width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(67, 67, 67)
                                .addComponent(labelFeatures)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelProductMap)
                                .addGap(81, 81, 81))
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(panelLeft, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(panelProductMap, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panelBuildXML, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(5, 5, 5))
                        .addComponent(panelBottom, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(labelFeatures)
                                        .addComponent(labelProductMap))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(panelProductMap, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(panelBuildXML, javax.swing.GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))
                                        .addComponent(panelLeft, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(3, 3, 3)
                                .addComponent(panelBottom, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>                        

    private void validateGroups() {
    }

    /**
     * Gathers the saved settings into a BuildXML and writes the current tree's features. It stops
     * with a warning if no settings exist or the file name is blank, and it reports success only
     * when xml.write returns true.
     */
    private void buttonCreateBuildActionPerformed(ActionEvent evt) {
        Properties property = propertyFile.load();
        // A null or empty set means the settings were never saved, so the user is sent to the
        // settings tab instead.
        if (property == null || property.isEmpty()) {
            toolkit.beep();
            JOptionPane.showMessageDialog(this, "Before creating the Build.xml file, it is necessary to set some parameters!!!\n"
                    + "For that, go to the \"Build.xml Settings\" tab.", "SPL-TuPI", JOptionPane.WARNING_MESSAGE);
        } else {
            String xml_filename = textFieldXMLFilename.getText();

            // Whitespace-only names are rejected here. A name that passes is used untrimmed, apart
            // from what Util.replaceBlank does to it.
            if (xml_filename.trim().equals("")) {
                JOptionPane.showMessageDialog(panelLeft, "XML filename must be a name!!!", "SPL-TuPI", JOptionPane.WARNING_MESSAGE);
                textFieldXMLFilename.requestFocus();
            } else {
                // Boolean.parseBoolean yields false for a missing key or for any text other than
                // "true" in any case, so a build without that setting is treated as not source
                // code.
                boolean isSourceCode = Boolean.parseBoolean(property.getProperty("source_code"));
                // getProperty returns null for a missing key, and these values go to BuildXML
                // unchanged.
                String javaDirectory = property.getProperty("java_directory");
                String javappClasspath = property.getProperty("javapp_classpath");
                String javaMainclass = property.getProperty("java_mainclass");

                // Multi-value settings are kept as one string with "?" between entries. The regex
                // escape is needed because "?" is a quantifier. For example, "a.jar?b.jar" splits
                // into [a.jar, b.jar].
                // A missing key counts as an empty list, the same as on the settings tab.
                String libraries = property.getProperty("library_classpath", "");
                String[] libs = libraries.split("\\?");
                ArrayList<String> libClasspath = new ArrayList<>();
                libClasspath.addAll(Arrays.asList(libs));

                String libDirectory = property.getProperty("library_directory");

                String images = property.getProperty("image_format", "");

                String[] imgs = images.split("\\?");
                ArrayList<String> imageFormat = new ArrayList<>();
                imageFormat.addAll(Arrays.asList(imgs));

                String imageDirectory = property.getProperty("image_directory");

                BuildXML buildXML = new BuildXML(javappClasspath, javaDirectory, javaMainclass, libClasspath, libDirectory,
                        imageFormat, imageDirectory, isSourceCode);

                // Uses the live tree, not a stored product snapshot, so the output reflects
                // whatever is checked at the moment of the click.
                ArrayList<Feature> features = dynamicTree.getAllFeatures();

                // Folder name is the root name plus the current product. For example, root "Root"
                // with productLineName "Mobile" gives "Root_mobile", and after a checkbox change
                // it gives "Root_custom".
                String folderName = dynamicTree.getRootName();
                if (!productLineName.isEmpty()) {
                    folderName += "_" + productLineName.toLowerCase();
                }
                xml.setFoldername(folderName);
                xml.setFilename(Util.replaceBlank(xml_filename));

                // A false result shows no message here, so any report of the failure has to come
                // from the write itself.
                if (xml.write(features, buildXML)) {
                    JOptionPane.showMessageDialog(panelLeft, "XML file successfully created in the program Folder!!!\n"
                            + "XML filename is called \"" + textFieldXMLFilename.getText() + ".xml\"", "SPL-TuPI", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    private void buttonAddFeatureActionPerformed(ActionEvent evt) {
        addFeature();
    }

    private void buttonRemoveFeatureActionPerformed(ActionEvent evt) {
        removeFeature();
    }

    /**
     * Asks for confirmation first because clearing also drops every stored product. Only Yes acts;
     * No, Cancel and closing the dialog leave everything unchanged.
     */
    private void buttonClearFeatureActionPerformed(ActionEvent evt) {
        toolkit.beep();
        int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you wish clean all the feature set?\n"
                + "All existing products will also be cleaned!!!", "Clear Features", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (confirm == JOptionPane.YES_OPTION) {
            // createRoot must come before clearFeatures, so that the updateValues call inside
            // clearFeatures counts the new single-root tree and not the old one.
            createRoot();
            clearFeatures();
        }
    }

    /**
     * Resets products, file name and product buttons. It doesn't touch the tree, so callers that
     * want an empty tree call createRoot first.
     */
    private void clearFeatures() {
        listModel.removeAllElements();
        // Removing every element of the list from itself empties it, which keeps it parallel with
        // listModel, emptied just above.
        productMapList.removeAll(productMapList);
        textFieldXMLFilename.setText(xmlFilename);
        habilitaProductComponentes(false);
        updateValues();
    }

    /**
     * Asks for a name and adds it through the tree. A null result (Cancel) or a blank name does
     * nothing. The returned list is reloaded so the counts update, and the product controls are
     * enabled because the tree now has a non-root feature.
     */
    private void addFeature() {
        String featureName = JOptionPane.showInputDialog(panelLeft, "Inform the feature name: ", "Add Feature",
                JOptionPane.INFORMATION_MESSAGE);
        if (featureName != null && !featureName.trim().isEmpty()) {
            ArrayList<Feature> features = dynamicTree.addFeatureArrayList(featureName);
            loadFeaturesInTree(features);
            habilitaProductComponentes(true);
        }
    }

    /**
     * Enables or disables the two product buttons and the two product popup items together.
     * listProductMapKeyReleased checks only buttonAddProduct, relying on all four sharing one
     * state.
     */
    private void habilitaProductComponentes(boolean bValor) {
        buttonAddProduct.setEnabled(bValor);
        buttonDeleteProduct.setEnabled(bValor);
        menuItemAddProduct.setEnabled(bValor);
        menuItemDeleteProduct.setEnabled(bValor);
    }

    private void removeFeature() {
        DefaultMutableTreeNode parentNode = null;
        // The selected node, not its parent, is the one removed; the variable names say parent,
        // but the node taken is the last component of the selection path.
        TreePath parentPath = dynamicTree.getTree().getSelectionPath();
        if (parentPath != null) {
            parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        }

        // parentNode is null only when parentPath is null, and the || evaluates isRoot only after
        // that check fails, so no null is dereferenced. The tree's root node can never be removed.
        if (parentPath == null || parentNode.isRoot()) {
            toolkit.beep();
            JOptionPane.showMessageDialog(this, "It's necessary to select one feature!!!", "Remove Feature",
                    JOptionPane.WARNING_MESSAGE);
        } else {
            int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you wish remove the selected feature?",
                    "Remove Selected Feature", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (confirm == JOptionPane.YES_OPTION) {
                // The tree removes its current node and returns the remaining features, which are
                // reloaded so the counts and listeners refresh.
                ArrayList<Feature> features = dynamicTree.removeCurrentNodeArrayList();
                loadFeaturesInTree(features);

                // A size of one means only the root remains, so the stored products, file name and
                // product buttons are reset as well.
                if (features.size() == 1) {
                    clearFeatures();
                }
            }
        }
    }

    private void buttonAddProductActionPerformed(ActionEvent evt) {
        saveProductLine("");
    }

    /**
     * Stores the current tree as a new product. An empty initialName prompts the user, while
     * importXML passes "Default" to skip the prompt. Cancel or a blank name adds nothing.
     * Duplicate names are allowed because products are matched by index, not by name.
     */
    private void saveProductLine(String initialName) {
        String productName = initialName;
        if (productName.isEmpty()) {
            productName = JOptionPane.showInputDialog(this, "Inform the Product name: ", "Add Product Line", JOptionPane.INFORMATION_MESSAGE);
        }

        if (productName != null && !productName.trim().isEmpty()) {
            listModel.addElement(productName);
            // Sets the list's model on each save; the model starts out as the list's own default,
            // so the first product added is what makes listModel visible.
            listProductMap.setModel(listModel);

            ArrayList<Feature> features = dynamicTree.getAllFeatures();
            // The new snapshot is appended at the same index as the name added above, keeping the
            // two lists parallel.
            ProductMap productMap = new ProductMap(productName, features);

            productLineName = productName;
            productMapList.add(productMap);

            // Selects the row just added, the last one, so that the field below reads its name.
            listProductMap.setSelectedIndex(listModel.getSize() - 1);

            String selectedProduct = (String) listProductMap.getSelectedValue();
            // For example, a product named "Mobile App" gives the file name "build_mobile app";
            // blanks are left to Util.replaceBlank at build time.
            textFieldXMLFilename.setText("build_" + selectedProduct.toLowerCase());
        }
    }

    private void buttonDeleteProductActionPerformed(ActionEvent evt) {
        deleteProduct();
    }

    /**
     * Removes the selected product from the list and its snapshot from productMapList. The tree
     * itself is left unchanged.
     */
    private void deleteProduct() {
        // -1 means no row is selected, so the user is warned and nothing is removed.
        int selectedIndex = listProductMap.getSelectedIndex();
        if (selectedIndex == -1) {
            toolkit.beep();
            JOptionPane.showMessageDialog(this, "It's necessary to select one product line!!!", "Remove Product Line", JOptionPane.WARNING_MESSAGE);

            return;
        }

        int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you wish remove the \"" + listProductMap.getSelectedValue() + "\" product line?", "Remove Product Line", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (confirm == JOptionPane.YES_OPTION) {
            // Both removals use the same index, so the rows after it shift together and stay
            // parallel.
            listModel.remove(selectedIndex);
            productMapList.remove(selectedIndex);
            // The removed product may have been the one shown, so the field goes back to the
            // default name; the tree and productLineName are left as they are.
            textFieldXMLFilename.setText(xmlFilename);
        }
    }

    /**
     * Loads the selected row's snapshot into the tree and makes it the current product. With no
     * selection it returns at once and changes nothing.
     */
    private void loadFeaturesInTree() {
        if (listProductMap.getSelectedIndex() == -1) {
            return;
        }

        String selectedProduct = (String) listProductMap.getSelectedValue();
        // Relies on productMapList being parallel to listModel; the same index finds the snapshot
        // even when names repeat.
        ArrayList<Feature> features = productMapList.get(listProductMap.getSelectedIndex()).getFeatures();

        loadFeaturesInTree(features);
        // Example: row "Desktop" gives the file name "build_desktop" and the build folder suffix
        // "_desktop".
        textFieldXMLFilename.setText("build_" + selectedProduct.toLowerCase());
        productLineName = selectedProduct;
    }

    private void listProductMapMouseClicked(MouseEvent evt) {
        loadFeaturesInTree();
    }

    /**
     * Up and Down reload the newly selected product. Insert and Delete create or delete a product,
     * but only while the product controls are enabled.
     */
    private void listProductMapKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP) {
            loadFeaturesInTree();
        }

        if (buttonAddProduct.isEnabled()) {
            if (evt.getKeyCode() == KeyEvent.VK_INSERT) {
                saveProductLine("");
            } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                deleteProduct();
            }
        }
    }

    private void menuItemExportActionPerformed(ActionEvent evt) {
        exportXML();
    }

    private void menuItemImportActionPerformed(ActionEvent evt) {
        importXML();
    }

    private void menuItemAddFeatureActionPerformed(ActionEvent evt) {
        addFeature();
    }

    private void menuItemRemoveFeatureActionPerformed(ActionEvent evt) {
        removeFeature();
    }

    private void menuItemClearFeatureActionPerformed(ActionEvent evt) {
        // Reuses the button handler, so the popup clear also beeps and asks for confirmation.
        buttonClearFeatureActionPerformed(evt);
    }

    private void menuItemAddProductActionPerformed(ActionEvent evt) {
        saveProductLine("");
    }

    private void menuItemDeleteProductActionPerformed(ActionEvent evt) {
        deleteProduct();
    }

    /**
     * Opens a file chooser limited to files with the xml extension, starting in the working
     * directory from the user.dir property. Cancel does nothing.
     */
    public void importXML() {
        JFileChooser file = new JFileChooser();
        file.setFileSelectionMode(JFileChooser.FILES_ONLY);
        file.setFileFilter(new FileNameExtensionFilter("(.*xml)", "xml"));
        file.setDialogTitle("Open XML file format from the FeatureIDE");
        file.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            importXML(file.getSelectedFile());
        }
    }

    private void importXML(File selectedFile) {
        // An empty list is treated as an unreadable or empty file, and in that case the tree and
        // products are left untouched.
        ArrayList<Feature> features = xml.open(selectedFile);
        if (features.isEmpty()) {
            toolkit.beep();
            JOptionPane.showMessageDialog(this, "Either the XML file is not a FeatureIDE format or the XML file is empty!!!",
                    "Open XML in FeatureIDE format", JOptionPane.WARNING_MESSAGE);
        } else {
            // On success the tree is replaced, every old product is dropped, and the imported tree
            // is stored as the single product "Default", which also sets productLineName to
            // "Default".
            loadFeaturesInTree(features);

            listModel.removeAllElements();
            productMapList.removeAll(productMapList);
            saveProductLine("Default");

            textFieldXMLFilename.setText("build_default");
            listProductMap.setSelectedIndex(0);
            habilitaProductComponentes(true);
        }
    }

    public void exportXML() {
    }

    /**
     * Every tree rebuild in this panel passes through here, so the counts, scroll view, popup and
     * model listener always follow the latest load.
     */
    private void loadFeaturesInTree(ArrayList<Feature> features) {
        dynamicTree.loadFeatures(features);
        updateValues();
    }

    /**
     * Rewrites both count labels, shows the tree in the scroll pane, and attaches the feature
     * popup and a new MyTreeModelListener to the tree. All of this is done again on every call.
     */
    private void updateValues() {
        labelTotalFeatures.setText("Total Features: " + dynamicTree.getCountFeatures());
        labelSelectedFeatures.setText("Total Selected Features: " + dynamicTree.getCountSelectedFeatures());
        scrollPaneLeft.setViewportView(dynamicTree.getTree());
        dynamicTree.getTree().setComponentPopupMenu(popupMenuImportExport);
        dynamicTree.getTreeModel().addTreeModelListener(new MyTreeModelListener());
    }

    private javax.swing.JButton buttonAddFeature;
    private javax.swing.JButton buttonAddProduct;
    private javax.swing.JButton buttonClearFeature;
    private javax.swing.JButton buttonCreateBuild;
    private javax.swing.JButton buttonDeleteProduct;
    private javax.swing.JButton buttonRemoveFeature;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel labelFeatures;
    private javax.swing.JLabel labelMandatoryFeature;
    private javax.swing.JLabel labelProductMap;
    private javax.swing.JLabel labelSelectedFeatures;
    private javax.swing.JLabel labelTotalFeatures;
    private javax.swing.JLabel labelXMLFilename;
    private javax.swing.JList listProductMap;
    private javax.swing.JMenuItem menuItemAddFeature;
    private javax.swing.JMenuItem menuItemAddProduct;
    private javax.swing.JMenuItem menuItemClearFeature;
    private javax.swing.JMenuItem menuItemDeleteProduct;
    private javax.swing.JMenuItem menuItemExport;
    private javax.swing.JMenuItem menuItemImport;
    private javax.swing.JMenuItem menuItemRemoveFeature;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelBuildXML;
    private javax.swing.JPanel panelLeft;
    private javax.swing.JPanel panelProductMap;
    private javax.swing.JPopupMenu popupMenuAddRemove;
    private javax.swing.JPopupMenu popupMenuImportExport;
    private static javax.swing.JScrollPane scrollPaneLeft;
    private javax.swing.JPopupMenu.Separator separatorMenuItem;
    private javax.swing.JTextField textFieldXMLFilename;
    // End of variables declaration                  

    class MyTreeKeyListener implements KeyListener {

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                addFeature();
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                removeFeature();
            }
        }
    }

    /**
     * Treats each nodes-changed event as a checkbox toggle of the selected node. Any change first
     * marks the tree as custom. It then keeps mandatory features checked, or spreads the new state
     * down to descendants or up to ancestors, and updates the selected count.
     */
    class MyTreeModelListener implements TreeModelListener {

        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            // Any change means the tree no longer matches a stored product, so the default file
            // name returns and the build folder suffix becomes "_custom".
            textFieldXMLFilename.setText(xmlFilename);
            productLineName = "custom";

            // The selected node is taken as the one that changed. With no selection, only the two
            // resets above happen and the selected count is not refreshed.
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) dynamicTree.getTree().getLastSelectedPathComponent();
            if (currentNode != null) {
                Feature currentFeature = (Feature) currentNode.getUserObject();
                // The root is forced back to checked with a warning. The else-if chain below is
                // checked in order, and the first matching rule wins.
                if (currentFeature.isRoot()) {
                    currentFeature.setChecked(true);
                    JOptionPane.showMessageDialog(null, "It's not possible to uncheck the root feature.\nThis is mandatory!!!", "Feature Selection", JOptionPane.WARNING_MESSAGE);
                } else if (currentFeature.isMandatory() && currentFeature.getGroupType() == Feature.Group.feature
                        && currentFeature.getParentFeature().getGroupType() == Feature.Group.and && currentFeature.getParentFeature().isMandatory()) {
                    currentFeature.setChecked(true);
                    JOptionPane.showMessageDialog(null, "It's not possible to uncheck this feature.\nThis one is mandatory!!!", "Feature Selection", JOptionPane.WARNING_MESSAGE);
                } else if (currentFeature.isMandatory() && currentFeature.getGroupType() == Feature.Group.or) {
                    currentFeature.setChecked(true);
                    JOptionPane.showMessageDialog(null, "It's not possible to uncheck this 'or-group' feature.\nThis one is mandatory!!!", "Feature Selection", JOptionPane.WARNING_MESSAGE);
                } else if (currentFeature.isMandatory() && currentFeature.getGroupType() == Feature.Group.alt) {
                    currentFeature.setChecked(true);
                    JOptionPane.showMessageDialog(null, "It's not possible to uncheck this 'alternative-group' feature.\nThis one is mandatory!!!", "Feature Selection", JOptionPane.WARNING_MESSAGE);
                } else if (currentFeature.isMandatory() && currentFeature.getGroupType() == Feature.Group.and) {
                    currentFeature.setChecked(true);
                    JOptionPane.showMessageDialog(null, "It's not possible to uncheck this 'and-group' feature.\nThis one is mandatory!!!", "Feature Selection", JOptionPane.WARNING_MESSAGE);
                } else {
                    // An inner node's new state is copied to every descendant. The !isRoot test
                    // always passes here because the root is handled by the first branch.
                    if (!currentNode.isLeaf() && !currentFeature.isRoot()) {
                        checkAndUncheckFeatures(currentNode, currentFeature.isChecked());

                        // Collapsing and then expanding the node's row repaints the changed
                        // children.
                        int row = dynamicTree.getTree().getRowForPath(new TreePath(currentNode.getPath()));
                        dynamicTree.getTree().collapseRow(row);
                        dynamicTree.getTree().expandRow(row);
                    } else if (currentNode.isLeaf()) {
                        // Remembers the selected rows before the parent row is collapsed and
                        // expanded, so the same row can be reselected afterwards.
                        int[] linhaAtual = dynamicTree.getTree().getSelectionRows();

                        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) currentNode.getParent();
                        // Under an or-group parent, a leaf change does not spread upward. A null
                        // parent also skips this step.
                        if (parentNode != null && ((Feature) parentNode.getUserObject()).getGroupType() != Feature.Group.or) {
                            // Checking a leaf always checks its ancestors. Unchecking keeps them
                            // checked only if a sibling is still checked. For example, with A
                            // holding A1 and A2, unchecking A1 while A2 is checked leaves A
                            // checked, but unchecking both unchecks A.
                            boolean isPeloMenosUmFilhoSelecionado = true;
                            if (!currentFeature.isChecked()) {
                                isPeloMenosUmFilhoSelecionado = haPeloMenosUmFilhoSelecionado(parentNode);
                            }
                            marcaOuDesmarcaTodosPais(parentNode, isPeloMenosUmFilhoSelecionado);

                            int parentRow = dynamicTree.getTree().getRowForPath(new TreePath(parentNode.getPath()));
                            dynamicTree.getTree().collapseRow(parentRow);
                            dynamicTree.getTree().expandRow(parentRow);

                            // Collapsing and expanding can leave the parent row selected, so it is
                            // deselected and the original row is reselected, but only when exactly
                            // one row was selected before.
                            dynamicTree.getTree().removeSelectionRow(parentRow);
                            if (linhaAtual.length == 1) {
                                dynamicTree.getTree().addSelectionRow(linhaAtual[0]);
                            }
                        }
                    }

                    labelSelectedFeatures.setText("Total Selected Features: " + dynamicTree.getCountSelectedFeatures());
                }
            }
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            // The insert, remove and structure events only print a timestamped line and change no
            // state.
            System.out.println(System.currentTimeMillis() + ": nodes inserted");
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            System.out.println(System.currentTimeMillis() + ": nodes removed");
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            System.out.println(System.currentTimeMillis() + ": structure changed");
        }

        /**
         * Walks depth first and sets every descendant to isChecked, but not currentNode itself. An
         * inner node is set after its subtree. Leaf and inner nodes get the same setChecked; they
         * differ only in the recursion.
         */
        private void checkAndUncheckFeatures(DefaultMutableTreeNode currentNode, boolean isChecked) {
            Enumeration e = currentNode.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (!node.isLeaf()) {
                    checkAndUncheckFeatures(node, isChecked);
                    Feature f = (Feature) node.getUserObject();
                    f.setChecked(isChecked);
                } else {
                    Feature f = (Feature) node.getUserObject();
                    f.setChecked(isChecked);
                }
            }
        }

        /**
         * Sets parentNode to the given state and climbs toward the root, stopping before it, so
         * the root is never changed here. When true, every ancestor below the root is checked.
         * When false, it climbs only while the grandparent has no checked child. For example, in
         * Root, X, A, A1, unchecking the lone A1 unchecks A, then X if none of X's children
         * remains checked, and stops at Root.
         */
        private void marcaOuDesmarcaTodosPais(DefaultMutableTreeNode parentNode, boolean haPeloMenosUmFilhoSelecionado) {
            if (parentNode.isRoot()) {
                return;
            }

            Feature fatherFeature = (Feature) parentNode.getUserObject();
            fatherFeature.setChecked(haPeloMenosUmFilhoSelecionado);

            if (!haPeloMenosUmFilhoSelecionado) {
                DefaultMutableTreeNode grandParentNode = (DefaultMutableTreeNode) parentNode.getParent();
                // parentNode was just unchecked, so only a checked sibling of parentNode can make
                // this true and stop the climb.
                boolean isPeloMenosUmFilhoSelecionado = haPeloMenosUmFilhoSelecionado(grandParentNode);

                if (!isPeloMenosUmFilhoSelecionado) {
                    marcaOuDesmarcaTodosPais((DefaultMutableTreeNode) parentNode.getParent(), false);
                }
            } else {
                marcaOuDesmarcaTodosPais((DefaultMutableTreeNode) parentNode.getParent(), true);
            }
        }

        /**
         * Looks only at direct children and stops at the first checked one. A node with no
         * children gives false.
         */
        private boolean haPeloMenosUmFilhoSelecionado(DefaultMutableTreeNode parentNode) {
            boolean isPeloMenosUmFilhoSelecionado = false;
            for (int i = 0; i < parentNode.getChildCount(); i++) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
                Feature fChild = (Feature) childNode.getUserObject();
                if (fChild.isChecked()) {
                    isPeloMenosUmFilhoSelecionado = true;
                    break;
                }
            }
            return isPeloMenosUmFilhoSelecionado;
        }
    }
}

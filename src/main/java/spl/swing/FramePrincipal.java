package spl.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * The main window: the feature set and the build settings, one tab each.
 */
public class FramePrincipal extends javax.swing.JFrame {

    private final PanelBuildSetting panelBuildSetting = new PanelBuildSetting();

    public FramePrincipal() {
        super("SPL-TuPI");
        javax.swing.JTabbedPane tabbedPane = new javax.swing.JTabbedPane();
        tabbedPane.addTab("Feature Set", new PanelFeatureSetting());
        tabbedPane.addTab("Build.xml Settings", panelBuildSetting);
        add(tabbedPane);
        // Closing always goes through formWindowClosing, so the window stays open when the user
        // answers No.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing();
            }
        });
        pack();
        // The panels are laid out for Tahoma; the wider fonts used in its place need more room.
        setSize(getWidth() + 50, getHeight());
        setLocationRelativeTo(null);
    }

    /**
     * Unsaved settings are only left behind once the user confirms.
     */
    private void formWindowClosing() {
        // The confirmation only appears when isToSaved is true; with nothing unsaved the window
        // closes without asking.
        if (!panelBuildSetting.isToSaved() || JOptionPane.showConfirmDialog(this, "The settings were not saved.\n"
                + "Do you wish to close without saving them?", "SPL-TuPI", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            dispose();
            // This ends the whole program, not just this window.
            System.exit(0);
        }
    }

    public static void main(String[] args) throws Exception {
        // Nimbus keeps the panels' fixed widths wide enough for their controls on every platform.
        javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        // The frame is built and shown on the event thread, as Swing requires.
        java.awt.EventQueue.invokeLater(() -> new FramePrincipal().setVisible(true));
    }
}

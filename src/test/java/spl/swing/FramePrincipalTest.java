/*
 * Opens the main window and checks its title and two tab names, then that closing it with unsaved
 * build settings asks the user first and stays open when the answer is No. A second test checks
 * that a label on the feature tab and a button on the settings tab are laid out whole, neither
 * clipped nor narrower than their text. Each test builds the frame on the event thread and
 * disposes of it there at the end.
 */
package spl.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spl.Dialogs.answer;
import static spl.Dialogs.field;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import spl.Dialogs;

public class FramePrincipalTest {

    private FramePrincipal frame;

    @Test
    public void closingWithUnsavedSettingsAsksFirst() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = new FramePrincipal());
        JTabbedPane tabs = Dialogs.find(frame.getContentPane(), JTabbedPane.class, t -> true);
        assertEquals("SPL-TuPI", frame.getTitle());
        assertEquals("Feature Set", tabs.getTitleAt(0));
        assertEquals("Build.xml Settings", tabs.getTitleAt(1));

        PanelBuildSetting settings = (PanelBuildSetting) tabs.getComponentAt(1);
        JTextField mainClass = field(settings, "textFieldJavaMainClass");
        // A typed key, sent straight to the main-class field's listeners, is what marks the
        // settings as unsaved.
        answer(() -> {
            for (KeyListener listener : mainClass.getKeyListeners()) {
                listener.keyTyped(new KeyEvent(mainClass, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            }
        });
        assertTrue(settings.isToSaved());
        // Exactly one dialog is expected, the unsaved-settings question, and answering No must
        // keep the frame displayable.
        List<String> asked = answer(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)), "No");
        assertEquals(1, asked.size());
        assertTrue(frame.isDisplayable());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void bothTabsShowTheirControlsWhole() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new FramePrincipal();
            frame.validate();
        });
        JTabbedPane tabs = Dialogs.find(frame.getContentPane(), JTabbedPane.class, t -> true);
        JLabel selected = field(tabs.getComponentAt(0), "labelSelectedFeatures");
        // The label must be at least as wide as its text in its own font.
        assertTrue(selected.getWidth() >= selected.getFontMetrics(selected.getFont()).stringWidth(selected.getText()));
        for (JComponent control : List.<JComponent>of(selected, field(tabs.getComponentAt(1), "buttonLoadSettings"))) {
            // A visible rectangle as wide as the control means its parent does not cut any of it
            // off.
            assertEquals(control.getWidth(), control.getVisibleRect().width);
        }
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}

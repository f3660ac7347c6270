package spl;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Drives the panels as a user would: runs an action on the event thread and answers the dialogs
 * it opens, in order.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Each reply is a button's text, the text typed into an input dialog before OK, or the path a
     * file chooser approves. Returns the messages of the option panes that were answered.
     */
    public static List<String> answer(Runnable action, String... replies) throws Exception {
        Deque<String> left = new ArrayDeque<>(Arrays.asList(replies));
        List<String> messages = new ArrayList<>();
        // A modal dialog keeps the event queue running, so this timer still fires every 20 ms
        // while the action waits inside the dialog.
        Timer timer = new Timer(20, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // A dialog with no reply left is recorded and closed so the action can still
                    // finish.
                    if (left.isEmpty()) {
                        messages.add("unexpected dialog");
                        window.dispose();
                    } else {
                        // Replies are used in the order the dialogs appear.
                        reply((JDialog) window, left.poll(), messages);
                    }
                }
            }
        });
        timer.start();
        try {
            // Blocks until the action returns, that is, until every dialog it opened has been
            // closed.
            SwingUtilities.invokeAndWait(action);
        } finally {
            // Stopped even when the action throws, so no timer runs on into the next test.
            timer.stop();
        }
        // Every reply must have been used; any left over fails the test.
        assertEquals("replies left", List.of(), new ArrayList<>(left));
        return messages;
    }

    private static void reply(JDialog dialog, String reply, List<String> messages) {
        // The file chooser is checked first because a chooser dialog holds no option pane.
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        if (chooser != null) {
            chooser.setSelectedFile(new File(reply));
            chooser.approveSelection();
            return;
        }
        // A dialog without a JOptionPane throws NullPointerException here.
        messages.add(String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage()));
        JTextField input = find(dialog, JTextField.class, t -> true);
        String button = reply;
        if (input != null) {
            input.setText(reply);
            // In an input dialog the reply is typed into the field, and OK confirms it.
            button = "OK";
        }
        String text = button;
        // A reply that matches no button's text throws NullPointerException.
        find(dialog, JButton.class, b -> text.equals(b.getText())).doClick();
    }

    /**
     * Searches depth first and returns the first match, or null if nothing matches.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A private field of a panel, such as one of its buttons. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        // Needed to read private fields.
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
